/*
 * Serializable bean for how an order is delivered. It holds the nationwide and same-city delivery
 * flags with their freight amounts, the pickup flag and pickup address, the send flag and the
 * order id. Accessors only read or assign, and toString prints every field in declaration order.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * 订单商家发货/自提信息
 * 
 * 
 */
public class PersonOrderSHFS implements Serializable {
	/**
	 * An int flag with no range enforced; it is 0 when unset.
	 */
	private int isQgDelivery;
	/**
	 * 商家同城配送
	 */
	private int isTcDelivery;
	/**
	 * 全国配送运费
	 */
	private double qgyf;
	/**
	 * 自提地址
	 */
	private String isSelfAddress;
	/**
	 * 是否自提
	 */
	private int isSelf;
	/**
	 * An int flag; nothing here ties it to isSelf.
	 */
	private int isSend;
	/**
	 * 同城配送运费
	 */
	private double tcyf;
	/**
	 * Stored as given; nothing here checks it against other order fields.
	 */
	private String orderId;
	
	public int getIsQgDelivery() {
		return isQgDelivery;
	}
	public void setIsQgDelivery(int isQgDelivery) {
		this.isQgDelivery = isQgDelivery;
	}
	public int getIsTcDelivery() {
		return isTcDelivery;
	}
	public void setIsTcDelivery(int isTcDelivery) {
		this.isTcDelivery = isTcDelivery;
	}
	public double getQgyf() {
		return qgyf;
	}
	public void setQgyf(double qgyf) {
		this.qgyf = qgyf;
	}
	public String getIsSelfAddress() {
		return isSelfAddress;
	}
	public void setIsSelfAddress(String isSelfAddress) {
		this.isSelfAddress = isSelfAddress;
	}
	public int getIsSelf() {
		return isSelf;
	}
	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}
	public int getIsSend() {
		return isSend;
	}
	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}
	public double getTcyf() {
		return tcyf;
	}
	public void setTcyf(double tcyf) {
		this.tcyf = tcyf;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	@Override
	public String toString() {
		// Null strings print as the text null.
		return "PersonOrderSHFS [isQgDelivery=" + isQgDelivery
				+ ", isTcDelivery=" + isTcDelivery + ", qgyf=" + qgyf
				+ ", isSelfAddress=" + isSelfAddress + ", isSelf=" + isSelf
				+ ", isSend=" + isSend + ", tcyf=" + tcyf + ", orderId="
				+ orderId + "]";
	}

	
	
	
}
