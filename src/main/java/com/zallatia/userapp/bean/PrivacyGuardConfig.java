/*
 * Holds three on/off switches from a successful privacy-setting query, each kept as a string.
 * Instances start empty and are filled through setters, or take all three values in one
 * constructor call.
 */
package com.zallatia.userapp.bean;

/**
 * 类（PrivacyGuardConfig）查询隐私王成功响应结果类
 */
public class PrivacyGuardConfig {

    /**
     * The field shares the class's name, so the setter and constructor assign it without this.,
     * relying on the parameter's lowercase first letter to avoid shadowing it.
     */
    private String PrivacyGuardConfig;//隐私王模式（0 关闭，1 开启）
    private String anchorFlag;//开启寻车达（0 关闭，1 开启）,防盗器
    private String trackFlag;//开启失窃追踪（0 关闭，1 开启）,防盗器

    public String getPrivacyGuardConfig() {
        return PrivacyGuardConfig;
    }

    public void setPrivacyGuardConfig(String privacyGuardConfig) {
        PrivacyGuardConfig = privacyGuardConfig;
    }

    public String getAnchorFlag() {
        return anchorFlag;
    }

    public void setAnchorFlag(String anchorFlag) {
        this.anchorFlag = anchorFlag;
    }

    public String getTrackFlag() {
        return trackFlag;
    }

    public void setTrackFlag(String trackFlag) {
        this.trackFlag = trackFlag;
    }

    public PrivacyGuardConfig(){}

    public PrivacyGuardConfig(String privacyGuardConfig, String anchorFlag, String trackFlag) {
        PrivacyGuardConfig = privacyGuardConfig;
        this.anchorFlag = anchorFlag;
        this.trackFlag = trackFlag;
    }
}
