/*
 * Holds one advert as ten String fields, each filled through its own setter; there is no check or
 * parsing here.
 */
package com.velvatec.niupai.bean;

/**
 * One advert of the np-advert-list reply on the surround page.
 */
public class AdvertMessage {
	private String id;
	private String content;
	private String time;
	private String attPath;
	/**
	 * xh and size are kept as text, not numbers, so any ordering or sizing is left to the caller.
	 */
	private String xh;
	private String proName;
	private String cityName;
	private String path;
	private String href;
	private String size;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
