/*
 * Holds an account type's id, xh and name; with setters only, nothing in this class reads them
 * back.
 */
package com.velvatec.niupai.bean;

/**
 * An account type of np-account-type-list.
 */
public class ShopAccountMessage {
	private String id;
	private String xh;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public void setName(String name) {
		this.name = name;
	}
}
