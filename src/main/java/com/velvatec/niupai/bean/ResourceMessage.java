/*
 * Carries one resource record as an int id plus seventeen String fields, each exposed through a
 * getter and setter pair with no checks or derived values. With no declared constructor, id starts
 * at 0 and every String field starts at null until it is set. Most names match
 * ProductResourceListMessage, but goodsId, time, lo, la, cityName and attacheList are absent, and
 * id is an int.
 */
package com.velvatec.niupai.bean;

/**
 * 获取资源信息实体类
 */
public class ResourceMessage {

    /**
     * Primitive int, so a record whose id was never set reads as 0 rather than null, and that
     * cannot be told apart from a real id of 0.
     */
    private int id ;
    private String xh ;
    private String dw ;//地点
    private String shYhId ;
    private String isMianyi ;//是否免费
    private String zytd ;
    private String zjhjId ;//质检环节ID
    private String shYy ;// 审核原因
    private String shTime ;// 审核时间
    private String scbj ;
    private String typeName ;//所需类型名称
    /**
     * Held separately from id; both are stored as given and nothing here links one to the other.
     */
    private String zyId ;//主键ID
    private String title ;//主题
    private String zjhjName ;//质检环节名称
    private String yhId ;//发布人ID
    private String zydj ;//资源等级
    private String typeId ;//所需类型ID
    private String shzt ;//审核状态


    public int getId() {
        return id;
    }

    /**
     * Accepts any int, including negative values and 0, with no range check.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getShYhId() {
        return shYhId;
    }

    public void setShYhId(String shYhId) {
        this.shYhId = shYhId;
    }

    public String getIsMianyi() {
        return isMianyi;
    }

    /**
     * Stores the free-resource flag as text, so its accepted values are whatever the caller
     * passes.
     */
    public void setIsMianyi(String isMianyi) {
        this.isMianyi = isMianyi;
    }

    public String getZytd() {
        return zytd;
    }

    public void setZytd(String zytd) {
        this.zytd = zytd;
    }

    public String getZjhjId() {
        return zjhjId;
    }

    public void setZjhjId(String zjhjId) {
        this.zjhjId = zjhjId;
    }

    public String getShYy() {
        return shYy;
    }

    public void setShYy(String shYy) {
        this.shYy = shYy;
    }

    public String getShTime() {
        return shTime;
    }

    public void setShTime(String shTime) {
        this.shTime = shTime;
    }

    public String getScbj() {
        return scbj;
    }

    public void setScbj(String scbj) {
        this.scbj = scbj;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getZyId() {
        return zyId;
    }

    public void setZyId(String zyId) {
        this.zyId = zyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZjhjName() {
        return zjhjName;
    }

    public void setZjhjName(String zjhjName) {
        this.zjhjName = zjhjName;
    }

    public String getYhId() {
        return yhId;
    }

    public void setYhId(String yhId) {
        this.yhId = yhId;
    }

    public String getZydj() {
        return zydj;
    }

    public void setZydj(String zydj) {
        this.zydj = zydj;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns the stored status text unchanged, or null if setShzt was never called.
     */
    public String getShzt() {
        return shzt;
    }

    public void setShzt(String shzt) {
        this.shzt = shzt;
    }
}
