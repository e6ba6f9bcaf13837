/*
 * Gathers the registration form: owner identity and address, electric bicycle details, password, a
 * verification code, two pictures kept as strings with their file paths, and a registered flag. It
 * implements Serializable so the whole form can be written out and read back as one object. Every
 * property is a plain getter and setter pair with no checks, so fields stay null until set and
 * hold exactly what was given.
 */
package com.zallatia.userapp.bean;

import java.io.Serializable;

/**
 * 类（RegistBean）注册表单类需要序列化
 *
 */
public class RegistBean  implements Serializable{

    private static long serialVersionUID = -8996841200868541592L;  //Serializable的序列号

    /**
     * A primitive boolean, so a new form reports false until setRegistered(true) is called.
     */
    private boolean registered;//是否注册

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Both accessors are static, so they read and change one value shared by every RegistBean
     * rather than anything held per form.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static void setSerialversionuid(long serialversionuid) {
        serialVersionUID = serialversionuid;
    }

    private String province;//省
    private String city;//市
    /**
     * The field and its accessors are spelled distrct, while UserInfo uses district, so copying
     * between the two classes means pairing getDistrict with setDistrct.
     */
    private String distrct;//区
    private String loginId;//登录id
    /**
     * Kept as a string, so test it against "1" as text, not as a number.
     */
    private String identityFlag;//证件类型 1表示身份证
    private String idcardNum;//身份证号码
    private String verifyCode;//验证码
    private String idcardPic;//身份证头像照(bitmap字节存储)
    private String name;//姓名
    private String street;//街道
    private String detailAdress;//详细地址
    private String simId;//sim卡号
    private String brand;//品牌型号
    private String ebicyclePic;//电动车照片(bitmap字节存储)
    private String buyTime;//购买时间
    private String frameId;//车架号
    private String pwd;//密码

    /**
     * Nothing here ties a path to its picture string, so when idcardPic or ebicyclePic changes,
     * callers must update idPhotoPath or ecPhotoPath themselves to keep each pair consistent.
     */
    private String idPhotoPath;//身份证照片路径
    private String ecPhotoPath;//电动车照片路径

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

    public String getDistrct() {
        return distrct;
    }

    public void setDistrct(String distrct) {
        this.distrct = distrct;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(String identityFlag) {
        this.identityFlag = identityFlag;
    }

    public String getIdcardNum() {
        return idcardNum;
    }

    public void setIdcardNum(String idcardNum) {
        this.idcardNum = idcardNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getIdcardPic() {
        return idcardPic;
    }

    public void setIdcardPic(String idcardPic) {
        this.idcardPic = idcardPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getEbicyclePic() {
        return ebicyclePic;
    }

    public void setEbicyclePic(String ebicyclePic) {
        this.ebicyclePic = ebicyclePic;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getIdPhotoPath() {
        return idPhotoPath;
    }

    public void setIdPhotoPath(String idPhotoPath) {
        this.idPhotoPath = idPhotoPath;
    }

    public String getEcPhotoPath() {
        return ecPhotoPath;
    }

    public void setEcPhotoPath(String ecPhotoPath) {
        this.ecPhotoPath = ecPhotoPath;
    }
}
