/*
 * Holds one 所需信息 record as twenty-four private String fields, each read and written through a
 * plain getter and setter pair. No constructor is declared, so a new instance starts with every
 * field null. Setters store the given reference with no check for null, empty or format. Fields
 * share no state and can be set in any order, and a getter returns null until its setter has run.
 * Many names match ResourceMessage, but id here is a String rather than an int.
 */
package com.velvatec.niupai.bean;

/**
 * 所需信息表
 */
public class ProductResourceListMessage {

    /**
     * Kept as a String, unlike the int id in ResourceMessage, so an id such as "007" keeps its
     * leading zeros and non-numeric ids are accepted too.
     */
    private String id ; //表ID
    private String goodsId ; // 所需信息主键
    private String zyId ; // 资源主键
    private String time ;
    private String xh ;
    private String yhId ;//发布人ID
    /**
     * Longitude and latitude are stored as text and nothing here parses or range-checks them, so a
     * caller turning them into numbers must handle null or non-numeric values itself.
     */
    private String lo ;//经度
    private String la ;//纬度
    /**
     * Stored independently of lo and la; nothing in this class keeps the three consistent with
     * each other.
     */
    private String dw ;//定位
    private String shYhId ;//审核用户ID
    private String cityName ;//所需城市名称
    /**
     * A flag held as a String rather than a boolean, so it may take any value the producer writes;
     * this class accepts every value, null included.
     */
    private String isMianyi ;//是否是免费资源
    /**
     * A single String, not a collection; any list structure inside it is left to whoever reads it.
     */
    private String attacheList ;//附件集合
    private String zjhjId ;//质检环节ID
    private String zytd ;
    private String shYy ;
    private String shTime ;
    private String scbj ;
    private String typeName ;
    private String shzt ;
    private String title; //所需主题
    private String zjhjName ; // 质检环节名称
    private String zydj ;  //资源等级
    private String typeId ; //所需种类ID


    /**
     * 所需信息表ID
     * @return 所需信息表ID
     */
    public String getId() {
        return id;
    }

    /**
     * Overwrites the key with no check, so passing null clears it and a later getId returns null.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 所需类型ID
     * @return 所需类型ID
     */
    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }//所需类型ID

    /**
     * 所需信息资源主键
     * @return 所需信息资源主键
     */
    public String getZyId() {
        return zyId;
    }

    public void setZyId(String zyId) {
        this.zyId = zyId;
    }

    /**
     * 上传时间
     * @return 上传时间
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 序号
     * @return 序号
     */
    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    /**
     * 发布人ID
     * @return 发布人ID
     */
    public String getYhId() {
        return yhId;
    }

    public void setYhId(String yhId) {
        this.yhId = yhId;
    }

    /**
     * 经度
     * @return 经度
     */
    public String getLo() {
        return lo;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }

    /**
     * Returns the stored text unchanged; it is not rebuilt from lo or la.
     */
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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getIsMianyi() {
        return isMianyi;
    }

    /**
     * Stores the flag text exactly as given; no mapping to true or false happens here.
     */
    public void setIsMianyi(String isMianyi) {
        this.isMianyi = isMianyi;
    }

    public String getAttacheList() {
        return attacheList;
    }

    public void setAttacheList(String attacheList) {
        this.attacheList = attacheList;
    }

    public String getZjhjId() {
        return zjhjId;
    }

    public void setZjhjId(String zjhjId) {
        this.zjhjId = zjhjId;
    }

    public String getZytd() {
        return zytd;
    }

    public void setZytd(String zytd) {
        this.zytd = zytd;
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

    /**
     * 所需信息主题
     * @return 所需信息主题
     */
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

    /**
     * 纬度
     * @return 纬度
     */
    public String getLa() {
        return la;
    }

    public void setLa(String la) {
        this.la = la;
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
     * Returns shzt as last set, or null if it was never set; no translation of its values is done
     * here.
     */
    public String getShzt() {
        return shzt;
    }

    public void setShzt(String shzt) {
        this.shzt = shzt;
    }


}
