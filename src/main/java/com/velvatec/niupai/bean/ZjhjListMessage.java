package com.velvatec.niupai.bean;

/**
 * A named entry of a short server list: supply-chain links (np-zjhj-list), pay types,
 * specifications.
 */
public class ZjhjListMessage {
	/**
	 * One class serves several lists, so only the link grid gives xh its ticked meaning.
	 */
	private String id;
	/**
	 * On the link grid, "1" when the link is ticked.
	 */
	private String xh;
	private String name;

	/**
	 * For callers that fill entries through setters. The five-argument form drops two of its
	 * arguments.
	 */
	public ZjhjListMessage() {
	}

	/**
	 * The third and fifth arguments are "" at every caller and are not kept.
	 */
	public ZjhjListMessage(String id, String xh, String unused3, String name, String unused5) {
		this.id = id;
		this.xh = xh;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
