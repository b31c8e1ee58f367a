/*
 * Holds one cart line as plain fields with accessors and no logic; yhId and gg can be set but not
 * read back here. Text fields start at null and numbers at 0.
 */
package com.velvatec.niupai.bean;

/**
 * A line of the older cart screen (np-purchase-list).
 */
public class ShoppingCartMessage {
	private String id;
	private String yhId;
	private String goodsId;
	private String title;
	/**
	 * attPath is kept exactly as given; this class neither checks nor builds it.
	 */
	private String attPath;
	private String dw;
	private String gg;
	private double jg;
	private int num;
	/**
	 * delete is an int, not a boolean, so readers compare it with a number; it reads 0 until set.
	 */
	private int delete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAttPath() {
		return attPath;
	}

	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public double getJg() {
		return jg;
	}

	public void setJg(double jg) {
		this.jg = jg;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getDelete() {
		return delete;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}
}
