/*
 * Plain bean for one product: coordinates, unit, title, description, four int delivery flags,
 * price, discount, count, goods id and an attachment path. Setters only assign values; none of
 * them validates or derives anything.
 */
package com.velvatec.niupai.bean;

public class JinHuoProductMessage {
	private double la;// 纬度
	private double lo;
	private String dw;
	private String title;
	private String discription;
	/**
	 * These four flags are plain ints, and no range is enforced here.
	 */
	private int isZiTi;
	private int isPeiSong;
	private int isTongCheng;
	private int isKuaiDi;
	/**
	 * Price and discount are doubles and carry floating-point rounding. Nothing in this class
	 * applies the discount to the price.
	 */
	private double price;
	private double discut;
	/**
	 * Stored as given; negative values are not rejected.
	 */
	private int numCount;
	private String goodsId;
	/**
	 * Only the path string is stored; nothing here loads the file.
	 */
	private String attPath;

	
	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public int getIsZiTi() {
		return isZiTi;
	}

	public void setIsZiTi(int isZiTi) {
		this.isZiTi = isZiTi;
	}

	public int getIsPeiSong() {
		return isPeiSong;
	}

	public void setIsPeiSong(int isPeiSong) {
		this.isPeiSong = isPeiSong;
	}

	public int getIsTongCheng() {
		return isTongCheng;
	}

	public void setIsTongCheng(int isTongCheng) {
		this.isTongCheng = isTongCheng;
	}

	public int getIsKuaiDi() {
		return isKuaiDi;
	}

	public void setIsKuaiDi(int isKuaiDi) {
		this.isKuaiDi = isKuaiDi;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscut() {
		return discut;
	}

	public void setDiscut(double discut) {
		this.discut = discut;
	}

	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int numCount) {
		this.numCount = numCount;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getAttPath() {
		return attPath;
	}

	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}

}
