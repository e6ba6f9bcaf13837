/*
 * Holds the result of a lost-report query: status and last update time, how often the report was
 * looked up in thirty days, where the loss happened from province down to a detail line, the
 * responsible police office with address, phone and contact, and whether the current user has
 * upvoted. Objects come from the empty constructor plus setters, or from the fourteen-argument
 * constructor, which copies each argument into its same-named field. The class name starts
 * lowercase, so every reference must spell it getLostReport exactly.
 */
package com.zallatia.userapp.bean;

/**
 * 类（getLostReport）查询报案信息成功响应结果类
 */
public class getLostReport {

    private String reportStatus;//报案状态
    /**
     * A boxed Long that can be null, unlike count; unboxing a null value throws
     * NullPointerException.
     */
    private Long lastUpdateTime;//更新时间
    /**
     * A primitive int, so an object built with the empty constructor reports 0 rather than null,
     * which looks the same as a report never searched.
     */
    private  int count;//30天内被检索次数
    private String province;//省
    private String city;//市
    private String district;//区
    private String street;//街道
    private String detailAdress;//详细地址
    private String psbDistrict;//公安机关辖区
    private String psbStation;//公安机关派出所
    private String psbAddress;//公安机关联系地址
    private String psbTelephone;//公安机关联系电话
    private String psbContact;//公安机关联系人
    /**
     * Kept as a string rather than a boolean, so tests must compare its text.
     */
    private String isUpvoted;//是否点赞过

    public getLostReport(){}

    /**
     * Province, city and district keep field order in the parameter list even though the body
     * assigns district before city; swapping any two adjacent string arguments still compiles.
     */
    public getLostReport(String reportStatus, Long lastUpdateTime, int count, String province, String city, String district, String street, String detailAdress, String psbDistrict, String psbStation, String psbAddress, String psbTelephone, String psbContact, String isUpvoted) {
        this.reportStatus = reportStatus;
        this.lastUpdateTime = lastUpdateTime;
        this.count = count;
        this.province = province;
        this.district = district;
        this.city = city;
        this.street = street;
        this.detailAdress = detailAdress;
        this.psbDistrict = psbDistrict;
        this.psbStation = psbStation;
        this.psbAddress = psbAddress;
        this.psbTelephone = psbTelephone;
        this.psbContact = psbContact;
        this.isUpvoted = isUpvoted;
    }

    public String getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetailAdress() {
        return detailAdress;
    }

    public void setDetailAdress(String detailAdress) {
        this.detailAdress = detailAdress;
    }

    public String getPsbDistrict() {
        return psbDistrict;
    }

    public void setPsbDistrict(String psbDistrict) {
        this.psbDistrict = psbDistrict;
    }

    public String getPsbStation() {
        return psbStation;
    }

    public void setPsbStation(String psbStation) {
        this.psbStation = psbStation;
    }

    public String getPsbAddress() {
        return psbAddress;
    }

    public void setPsbAddress(String psbAddress) {
        this.psbAddress = psbAddress;
    }

    public String getPsbTelephone() {
        return psbTelephone;
    }

    public void setPsbTelephone(String psbTelephone) {
        this.psbTelephone = psbTelephone;
    }

    public String getPsbContact() {
        return psbContact;
    }

    public void setPsbContact(String psbContact) {
        this.psbContact = psbContact;
    }

    public String getIsUpvoted() {
        return isUpvoted;
    }

    public void setIsUpvoted(String isUpvoted) {
        this.isUpvoted = isUpvoted;
    }
}
