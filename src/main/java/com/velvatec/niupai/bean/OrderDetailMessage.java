/*
 * Serializable bean for one order. It holds goods details, member details, recipient details, time
 * stamps kept as strings, delivery and pickup flags, prices, freight, favourite mark and payment
 * data. Every field is public and also has accessors that only read or assign, so direct field
 * access and getters or setters reach the same storage. No serialVersionUID is declared, so the
 * JVM derives one from the class shape; adding or removing fields changes it.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * 订单数据
 * 
 * 
 */
public class OrderDetailMessage implements Serializable {
	/**
	 * Public fields can be written directly, bypassing the setters.
	 */
	public String goodsTitle;// 订单标题
	/**
	 * goodsState and the later state field are two separate ints; nothing here links them.
	 */
	public int goodsState;//订单状态
	public String goodsDw;//订单商品单位
	/**
	 * An int, while price and totalPrice below are doubles.
	 */
	public int goodsJg;//订单商品价格
	public String goodsGg;//规格
	public String xtyhPhone;//会员手机号
	public String xtyhYhDm;//会员昵称
	public String xtyhAttPath;//会员头像
	public double lo;// 经度
	public double la;// 纬度
	public String cityName;
	public String goodsId;
	public String other;
	public int state;
	/**
	 * The pickup address and the delivery address below are stored separately.
	 */
	public String addressSelf;
	public String tryq;
	public String id;
	public String shrPhone;
	/**
	 * All time fields are plain strings; none is parsed or checked here.
	 */
	public String time;
	public String shrName;
	public String shTime;
	/**
	 * Int flags like this one default to 0 when the source leaves them unset.
	 */
	public int isDelivery;
	public int num;
	public String fhTime;
	public double price;
	public String address;
	public String yhId;
	public String fkTime;
	// 是否是自提
	public int isSelf;
	// 是否发货
	public int isSend;
	/**
	 * Stored as strings without parsing.
	 */
	public String sqthsj;
	public String thclsj;
	/**
	 * Stored independently. Nothing here computes it from price, num and yf, so callers must keep
	 * it consistent.
	 */
	public double totalPrice;
	
	/**
	 * Int flag marking favourite status; it defaults to 0.
	 */
	public int scBj;
	public String payTypeId;
	/**
	 * Kept as a string, separate from the int state fields.
	 */
	public String tradeStatus;
	/**
	 * Freight is an int, unlike the double prices.
	 */
	public int yf;
	public String tradeNo;
	
	/**
	 * 获取订单标题
	 * @return
	 */
	public String getGoodsTitle() {
		return goodsTitle;
	}
	/**
	 * 获取订单状态
	 * @return
	 */
	public int getGoodsState() {
		return goodsState;
	}
	public void setGoodsState(int goodsState) {
		this.goodsState = goodsState;
	}
	/**
	 * 获取订单商品单位
	 * @return
	 */
	public String getGoodsDw() {
		return goodsDw;
	}
	public void setGoodsDw(String goodsDw) {
		this.goodsDw = goodsDw;
	}
	/**
	 * 获取订单商品价格
	 * @return
	 */
	public int getGoodsJg() {
		return goodsJg;
	}
	public void setGoodsJg(int goodsJg) {
		this.goodsJg = goodsJg;
	}
	/**
	 * 获取订单商品规格
	 * @return
	 */
	public String getGoodsGg() {
		return goodsGg;
	}
	public void setGoodsGg(String goodsGg) {
		this.goodsGg = goodsGg;
	}
	/**
	 *  获取会员手机号
	 * @return
	 */
	public String getXtyhPhone() {
		return xtyhPhone;
	}
	public void setXtyhPhone(String xtyhPhone) {
		this.xtyhPhone = xtyhPhone;
	}
	/**
	 *  获取会员昵称
	 * @return
	 */
	public String getXtyhYhDm() {
		return xtyhYhDm;
	}
	public void setXtyhYhDm(String xtyhYhDm) {
		this.xtyhYhDm = xtyhYhDm;
	}
	/**
	 *  获取会员头像
	 * @return
	 */
	public String getXtyhAttPath() {
		return xtyhAttPath;
	}
	public void setXtyhAttPath(String xtyhAttPath) {
		this.xtyhAttPath = xtyhAttPath;
	}
	/**
	 * Setter for goodsTitle, placed after the member accessors; it only assigns.
	 */
	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}
	/**
	 * 获取经度
	 * @return
	 */
	public double getLo() {
		return lo;
	}
	public void setLo(double lo) {
		this.lo = lo;
	}
	/**
	 * 获取纬度
	 * @return
	 */
	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	/**
	 * 获取商品id
	 * @return
	 */
	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	public String getTryq() {
		return tryq;
	}

	public void setTryq(String tryq) {
		this.tryq = tryq;
	}

	/**
	 * 订单id
	 * @return
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 联系方式
	 * @return
	 */
	public String getShrPhone() {
		return shrPhone;
	}

	public void setShrPhone(String shrPhone) {
		this.shrPhone = shrPhone;
	}
	/**
	 * 获取订单时间
	 * @return
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * 获取付款时间
	 * @return
	 */
	public String getFkTime() {
		return fkTime;
	}

	public void setFkTime(String fkTime) {
		this.fkTime = fkTime;
	}

	public String getShrName() {
		return shrName;
	}

	public void setShrName(String shrName) {
		this.shrName = shrName;
	}
	public String getYhId() {
		return yhId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}
	/**
	 *  判断是否发货
	 * @return
	 */
	public int getIsSend() {
		return isSend;
	}
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}
	
	public String getSqthsj() {
		return sqthsj;
	}
	public void setSqthsj(String sqthsj) {
		this.sqthsj = sqthsj;
	}
	
	/**
	 * Returns the stored value as is, without recalculating it.
	 */
	public  double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	
	public String getThclsj() {
		return thclsj;
	}
	public void setThclsj(String thclsj) {
		this.thclsj = thclsj;
	}
	public String getTradeStatus() {
		return tradeStatus;
	}
	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	/**
	 * 获取运费
	 * @return
	 */
	public int getYf() {
		return yf;
	}
	
	public void setYf(int yf) {
		this.yf = yf;
	}
	
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	
	public String getShTime() {
		return shTime;
	}
	public void setShTime(String shTime) {
		this.shTime = shTime;
	}

	/**
	 * 获取配送方式
	 * @return
	 */
	public int getIsDelivery() {
		return isDelivery;
	}
	
	
	public void setIsDelivery(int isDelivery) {
		this.isDelivery = isDelivery;
	}
	
	/**
	 * 获取数量
	 * @return
	 */
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	/**
	 * 商家发货时间
	 * @return
	 */
	public String getFhTime() {
		return fhTime;
	}

	public void setFhTime(String fhTime) {
		this.fhTime = fhTime;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * 收货地址
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 *  判断是否已收藏
	 * @return
	 */
	public int getScBj() {
		return scBj;
	}
	public void setScBj(int scBj) {
		this.scBj = scBj;
	}
	public String getPayTypeId() {
		return payTypeId;
	}
	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}
	
	
	public String getAddressSelf() {
		return addressSelf;
	}
	public void setAddressSelf(String addressSelf) {
		this.addressSelf = addressSelf;
	}

	
	
}
