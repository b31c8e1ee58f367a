/*
 * Holds one product record as plain fields with accessors and no logic. Most fields have a getter
 * and a setter; yhId, discut, isGh, cityName, la, lo and scBj can only be set here, and id has
 * neither. Numbers start at 0 and text at null, except startTime.
 */
package com.velvatec.niupai.bean;

/**
 * The product being edited, kept by DbUtils as row id 1 of its table; also one row of
 * the product list.
 */
public class ProductMessage {
	/**
	 * No method of this class reads or writes id, so a new instance holds 0 here.
	 */
	private int id;
	private String cpId;
	private String yhId;
	private String title;
	private String discription;
	private String typeId;
	private String typeName;
	/**
	 * state, isGh and scBj are ints that read as 0 until set.
	 */
	private int state;
	private double jg;
	private double discut;
	private int isGh;
	private String dw;
	private String jldw;
	private String gg;
	private String gybz;
	private double cl;
	/**
	 * The text "null" until a start time is saved, as the JSON replies give it and as
	 * AddProductThreeActivity tests it.
	 */
	private String startTime = "null";
	/**
	 * endTime starts as a real null, not the text "null" that startTime starts with, so readers of
	 * the two fields need different checks.
	 */
	private String endTime;
	private String addressSelf;
	private String cityName;
	/**
	 * la and lo are doubles here, while SurroundObjectMessage keeps coordinates as text; a value
	 * set here cannot be read back through this class.
	 */
	private double la;
	private double lo;
	private int scBj;
	private double sortXh;

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getJg() {
		return jg;
	}

	public void setJg(double jg) {
		this.jg = jg;
	}

	public void setDiscut(double discut) {
		this.discut = discut;
	}

	public void setIsGh(int isGh) {
		this.isGh = isGh;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public String getJldw() {
		return jldw;
	}

	public void setJldw(String jldw) {
		this.jldw = jldw;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getGybz() {
		return gybz;
	}

	public void setGybz(String gybz) {
		this.gybz = gybz;
	}

	public double getCl() {
		return cl;
	}

	public void setCl(double cl) {
		this.cl = cl;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Passing null stores a real null, which a comparison with the text "null" no longer matches.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAddressSelf() {
		return addressSelf;
	}

	public void setAddressSelf(String addressSelf) {
		this.addressSelf = addressSelf;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public void setScBj(int scBj) {
		this.scBj = scBj;
	}

	public double getSortXh() {
		return sortXh;
	}

	public void setSortXh(double sortXh) {
		this.sortXh = sortXh;
	}
}
