/*
 * Carries one electric bicycle's details from a successful query reply as nine strings: model,
 * bid, plate, frame number, SIM number, colour, brand type, photo address and status. It is filled
 * either field by field through setters after the empty constructor, or in one call through the
 * nine-argument constructor. No method checks or converts any value.
 */
package com.zallatia.userapp.bean;

/**
 * 类（EbicycleInfo）查询电动车成功响应结果类
 */
public class EbicycleInfo {

    private String brand;//品牌型号
    private String bid;//车辆编号
    private String plateNumber;//车牌号
    private String bicycleFrameId;//车架号
    private String simId;//sim卡号
    private String color;//颜色
    private String brandType;//品牌类型
    private String pictureUrl;//照片地址
    private String status;//电动车状态（0 正常，1 失窃，2 停止支持）

    /**
     * All nine fields start as null and stay so until set.
     */
    public EbicycleInfo(){}

    /**
     * All nine parameters are strings in field order, so the compiler cannot catch two swapped
     * arguments such as plateNumber and bicycleFrameId.
     */
    public EbicycleInfo(String brand,String bid,String plateNumber,String bicycleFrameId,String simId,String color,String brandType,String pictureUrl,String status){
        this.brand=brand;
        this.bid=bid;
        this.plateNumber=plateNumber;
        this.bicycleFrameId=bicycleFrameId;
        this.simId=simId;
        this.color=color;
        this.brandType=brandType;
        this.pictureUrl=pictureUrl;
        this.status=status;
    }

    public String getPlateNumber(){return plateNumber;}

    public void setPlateNumber(String plateNumber){this.plateNumber=plateNumber;}

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand){this.brand=brand;}

    public String getBid() {
        return bid;
    }

    public void setBid(String bid){this.bid=bid;}

    public String getBicycleFrameId() {
        return bicycleFrameId;
    }

    public void setBicycleFrameId(String bicycleFrameId){this.bicycleFrameId=bicycleFrameId;}

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId){
        this.simId=simId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color){this.color=color;}

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType){this.brandType=brandType;}

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl){this.pictureUrl=pictureUrl;}

    /**
     * Status is kept as text, so compare it with "0", "1" or "2" as strings, not numbers.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status){
        this.status=status;
    }
}
