package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * A picture of the product, resource, shop or task being edited, kept by DbUtils
 * (rows found by name, the local file name).
 */
public class UpdatePictureMessage implements Serializable {
	/**
	 * id is the local row key; rows are looked up by name instead.
	 */
	private int id;
	private String name;
	private String picId;
	/**
	 * goodsId has a getter but no setter, so this class never assigns it.
	 */
	private String goodsId;
	private String pictureUrl;
	private String attPath;
	private String path;
	private String content;
	/**
	 * xh likewise has a getter but no setter.
	 */
	private String xh;
	/**
	 * isGt and isSj are ints here but are sent as text in upload requests.
	 */
	private int isGt;
	private int isSj;
	/**
	 * "1" when the picture came from the server, "0" when taken here.
	 */
	private String isNet;
	/**
	 * "1" once uploaded, "0" before.
	 */
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getAttPath() {
		return attPath;
	}

	public void setAttPath(String attPath) {
		this.attPath = attPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getXh() {
		return xh;
	}

	public int getIsGt() {
		return isGt;
	}

	public void setIsGt(int isGt) {
		this.isGt = isGt;
	}

	public int getIsSj() {
		return isSj;
	}

	public void setIsSj(int isSj) {
		this.isSj = isSj;
	}

	public String getIsNet() {
		return isNet;
	}

	public void setIsNet(String isNet) {
		this.isNet = isNet;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
