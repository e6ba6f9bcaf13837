/*
 * Holds the five string values of a successful version-check reply: whether a newer version
 * exists, whether updating is forced, where to download it, its description and its size. An
 * object is either built empty and filled through setters, or filled all at once by the
 * five-argument constructor. Every value stays a string, so callers must parse the flags and the
 * size themselves.
 */
package com.zallatia.userapp.bean;

/**
 * 类（CheckVersionInfo）查询版本成功响应结果类
 */
public class CheckVersionInfo {

    private String versionFlag;//是否有新版本
    private String isForcedToUpload;//是否强制更新
    private String newVersionUrl;//软件下载地址
    private String versionInfo;//版本描述
    private String versionSize;//版本大小

    /**
     * Leaves every field null until its setter runs, so readers of an empty object must handle
     * null.
     */
    public CheckVersionInfo(){}

    /**
     * Arguments follow field order: flag, forced flag, URL, description, size; swapping two of
     * these strings still compiles without warning.
     */
    public CheckVersionInfo(String versionFlag, String isForcedToUpload, String newVersionUrl, String versionInfo, String versionSize) {
        this.versionFlag = versionFlag;
        this.isForcedToUpload = isForcedToUpload;
        this.newVersionUrl = newVersionUrl;
        this.versionInfo = versionInfo;
        this.versionSize = versionSize;
    }

    public String getVersionFlag() {
        return versionFlag;
    }

    public void setVersionFlag(String versionFlag) {
        this.versionFlag = versionFlag;
    }

    public String getIsForcedToUpload() {
        return isForcedToUpload;
    }

    public void setIsForcedToUpload(String isForcedToUpload) {
        this.isForcedToUpload = isForcedToUpload;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public void setNewVersionUrl(String newVersionUrl) {
        this.newVersionUrl = newVersionUrl;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }
}
