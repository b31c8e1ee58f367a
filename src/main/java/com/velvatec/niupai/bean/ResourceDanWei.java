package com.velvatec.niupai.bean;

/**
 * A unit of np-dw-list.
 */
public class ResourceDanWei {
	/**
	 * id is stored but has no getter; only xh and name are read back.
	 */
	private String id;
	private String xh;
	private String name;

	/**
	 * The third argument is "" at every caller and is not kept.
	 */
	public ResourceDanWei(String id, String xh, String unused, String name) {
		this.id = id;
		this.xh = xh;
		this.name = name;
	}

	public String getXh() {
		return xh;
	}

	public String getName() {
		return name;
	}
}
