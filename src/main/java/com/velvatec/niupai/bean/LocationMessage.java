/*
 * Holds one region's six string fields, all fixed in the single constructor; only id, haschildren
 * and name have getters.
 */
package com.velvatec.niupai.bean;

/**
 * A region of np-region-list / np-region-getChildren.
 */
public class LocationMessage {
	private String id;
	private String parentId;
	private String xh;
	/**
	 * "1" when the region has sub-regions.
	 */
	private String haschildren;
	private String name;
	private String areaid;

	/**
	 * All values are strings, including haschildren, so callers compare it as text.
	 */
	public LocationMessage(String id, String parentId, String xh, String haschildren, String name, String areaid) {
		this.id = id;
		this.parentId = parentId;
		this.xh = xh;
		this.haschildren = haschildren;
		this.name = name;
		this.areaid = areaid;
	}

	public String getId() {
		return id;
	}

	public String getHaschildren() {
		return haschildren;
	}

	public String getName() {
		return name;
	}
}
