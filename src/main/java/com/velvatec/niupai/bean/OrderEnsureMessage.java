/*
 * Serializable bean for one resource order, so it can travel in Intent extras. Every accessor only
 * reads or stores its field, with no checks or conversion. Unset strings stay null, and state and
 * perTime stay 0.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * A resource order waiting for the owner's confirmation (np-ZyOrder-list).
 */
public class OrderEnsureMessage implements Serializable {
	/**
	 * orderId identifies the order itself, while goodsId and zyId hold the linked goods and
	 * resource.
	 */
	private String orderId;
	private String goodsId;
	private String goodsName;
	private String zyId;
	private String zyName;
	private String ownYhId;
	private String yhName;
	private String yhPhone;
	private String title;
	private String content;
	/**
	 * An int with no range check here; its values are given meaning by the screens that read it.
	 */
	private int state;
	/**
	 * perTime is 0 until set.
	 */
	private int perTime;
	/**
	 * startTime and endTime stay plain strings, with no date parsing or order check between them.
	 */
	private String startTime;
	private String endTime;
	private String time;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setZyId(String zyId) {
		this.zyId = zyId;
	}

	public String getZyName() {
		return zyName;
	}

	public void setZyName(String zyName) {
		this.zyName = zyName;
	}

	public void setOwnYhId(String ownYhId) {
		this.ownYhId = ownYhId;
	}

	public String getYhName() {
		return yhName;
	}

	public void setYhName(String yhName) {
		this.yhName = yhName;
	}

	public String getYhPhone() {
		return yhPhone;
	}

	public void setYhPhone(String yhPhone) {
		this.yhPhone = yhPhone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPerTime() {
		return perTime;
	}

	public void setPerTime(int perTime) {
		this.perTime = perTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
