/*
 * Holds the customer profile from a successful user-info reply: name, ID number, mobile number,
 * and an address running from province down to street plus a free-text detail line. Instances are
 * made empty and filled through setters, or built whole by the eight-argument constructor. Nothing
 * validates or normalises the strings.
 */
package com.zallatia.userapp.bean;

/**
 * 类（UserInfo）查询用户信息成功响应结果类
 */
public class UserInfo {

    private String cusName;//用户姓名
    private String idCard;//身份证号（登录id）
    private String cusMobile;//手机号码
    private String province;//省
    private String city;//市
    /**
     * Named district here, while RegistBean spells the same address level distrct, so copying
     * between them uses the two different accessor names.
     */
    private String district;//区
    private String street;//街道
    private String detailAdress;//详细地址

    /**
     * Every field stays null until its setter runs.
     */
    public UserInfo(){}

    /**
     * All eight parameters are strings in field order, so passing, say, province and city swapped
     * compiles and goes unnoticed.
     */
    public UserInfo(String cusName, String idCard, String cusMobile, String province, String city, String district, String street, String detailAdress) {
        this.cusName = cusName;
        this.idCard = idCard;
        this.cusMobile = cusMobile;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.detailAdress = detailAdress;
    }

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getCusMobile() {
        return cusMobile;
    }

    public void setCusMobile(String cusMobile) {
        this.cusMobile = cusMobile;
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
}
