/*
 * Holds one task rule record as plain fields with accessors and no logic. Being Serializable, an
 * instance can be written whole by Java serialization, as Intent extras do; every field here is a
 * String or an int, so nothing more is needed for that.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * A task rule of a product (np-taskRule-get), kept by DbUtils as row id 1 of its table.
 */
public class ProductTaskRule implements Serializable {
	/**
	 * No method here reads or writes id; a new instance holds 0.
	 */
	private int id;
	private String trId;
	private String goodsId;
	private String zyId;
	private String yhId;
	private String ownYhId;
	private String other;
	private String title;
	private String content;
	/**
	 * state and perTime read as 0 until set; state can be set but not read back through this
	 * class.
	 */
	private int state;
	private int perTime;
	/**
	 * startTime starts as null here, unlike ProductMessage, which starts it as the text "null".
	 */
	private String startTime;
	private String endTime;
	/**
	 * time and refId are columns that update(...) names; no screen reads or sets them.
	 */
	private String time;
	private String refId;

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setZyId(String zyId) {
		this.zyId = zyId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}

	public void setOwnYhId(String ownYhId) {
		this.ownYhId = ownYhId;
	}

	public void setOther(String other) {
		this.other = other;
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
}
