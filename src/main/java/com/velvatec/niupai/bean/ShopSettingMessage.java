/*
 * Holds a shop's id, title, content and region name as plain fields; all four can be set, but
 * regionName cannot be read back through this class.
 */
package com.velvatec.niupai.bean;

/**
 * The seller's shop as np-shop-list gives it.
 */
public class ShopSettingMessage {
	private String shopId;
	private String title;
	private String content;
	private String regionName;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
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

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
