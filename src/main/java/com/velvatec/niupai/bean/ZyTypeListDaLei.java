/*
 * Holds one type-tree node fixed by the constructor; parentId links it to its parent. hasChildren
 * is text, not a boolean, so callers compare it as a string, and xh is stored with no getter.
 */
package com.velvatec.niupai.bean;

/**
 * A goods/resource type of the type tree (np-zy-types-list / getChildren).
 */
public class ZyTypeListDaLei {
	private String id;
	private String parentId;
	private String hasChildren;
	private String xh;
	private String name;

	public ZyTypeListDaLei(String id, String parentId, String hasChildren, String xh, String name) {
		this.id = id;
		this.parentId = parentId;
		this.hasChildren = hasChildren;
		this.xh = xh;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getHasChildren() {
		return hasChildren;
	}

	public String getName() {
		return name;
	}
}
