/*
 * Holds one shop tag's id, icon, xh and name, fixed at construction; only name can be read back
 * through this class.
 */
package com.velvatec.niupai.bean;

/**
 * A certification tag of a shop.
 */
public class SurroundShopTagsMessage {
	private String id;
	private String icon;
	private int xh;
	private String name;

	public SurroundShopTagsMessage(String id, String icon, int xh, String name) {
		this.id = id;
		this.icon = icon;
		this.xh = xh;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
