/*
 * Holds one goods or resource item of a list as plain fields with accessors and no logic.
 * Coordinates and distance are text while jg and cl are doubles, so a reader has to parse la, lo
 * and distance itself. typeId, jldw, gg, gybz, cl and cityName can be set but not read back here.
 */
package com.velvatec.niupai.bean;

import java.util.ArrayList;

/**
 * A goods (state 10) or resource item of the surround, hot and search lists.
 */
public class SurroundObjectMessage {
	private String id;
	private String yhId;
	private String title;
	private String discription;
	private String typeId;
	private int state;
	/**
	 * favorite reads false and state reads 0 until set.
	 */
	private boolean favorite;
	private double jg;
	private String dw;
	private String jldw;
	private String gg;
	private String gybz;
	private double cl;
	/**
	 * startTime starts as null here, unlike ProductMessage, which starts it as the text "null".
	 */
	private String startTime;
	private String endTime;
	private String addTime;
	private String cityName;
	private String phone;
	/**
	 * Coordinates as the server sends them, as text.
	 */
	private String la;
	private String lo;
	/**
	 * null when the reply has no distance; "0" means unknown.
	 */
	private String distance;
	/**
	 * The list given to setAttacheFiles is kept as the same object, not copied, and is null until
	 * set, so readers test for null before iterating.
	 */
	private ArrayList<SurroundPictureMessage> attacheFiles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYhId() {
		return yhId;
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

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public double getJg() {
		return jg;
	}

	public void setJg(double jg) {
		this.jg = jg;
	}

	public String getDw() {
		return dw;
	}

	public void setDw(String dw) {
		this.dw = dw;
	}

	public void setJldw(String jldw) {
		this.jldw = jldw;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public void setGybz(String gybz) {
		this.gybz = gybz;
	}

	public void setCl(double cl) {
		this.cl = cl;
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

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns the text unchanged; a caller that wants a number must parse it and deal with null or
	 * non-numeric text.
	 */
	public String getLa() {
		return la;
	}

	public void setLa(String la) {
		this.la = la;
	}

	public String getLo() {
		return lo;
	}

	public void setLo(String lo) {
		this.lo = lo;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Stores any text as given, so both null and "0" reach readers, and each needs its own check.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<SurroundPictureMessage> getAttacheFiles() {
		return attacheFiles;
	}

	public void setAttacheFiles(ArrayList<SurroundPictureMessage> attacheFiles) {
		this.attacheFiles = attacheFiles;
	}
}
