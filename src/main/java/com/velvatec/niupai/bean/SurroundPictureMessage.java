package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * A picture of a surround goods or resource item.
 */
public class SurroundPictureMessage implements Serializable {
	/**
	 * Only attPath and path have getters; every other field is write-only here.
	 */
	private String id;
	private String goodsId;
	private String yhId;
	private String content;
	private String attPath;
	private String path;
	private String time;
	private String xh;
	/**
	 * PublishedActivity uploads its pictures with isGt "1" and isSj "0".
	 */
	private int isGt;
	private int isSj;

	public void setId(String id) {
		this.id = id;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setTime(String time) {
		this.time = time;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public void setIsGt(int isGt) {
		this.isGt = isGt;
	}

	public void setIsSj(int isSj) {
		this.isSj = isSj;
	}

	/**
	 * The screens pass "" + picture as the image path extra, so the text form is the path.
	 */
	@Override
	public String toString() {
		// When attPath was never set this returns null, and "" + picture then yields the text
		// "null".
		return attPath;
	}
}
