/*
 * Bean holding three string identifiers, with getters, setters and a toString that prints all
 * three.
 */
package com.velvatec.niupai.bean;

/**
 * 新建产品指标删除
 * 
 * 
 */
public class AddProSixDeleteMessage {
	private String zjhjId;
	private String zyId;
	private String cpId;

	public String getZjhjId() {
		return zjhjId;
	}

	public void setZjhjId(String zjhjId) {
		this.zjhjId = zjhjId;
	}

	public String getZyId() {
		return zyId;
	}

	public void setZyId(String zyId) {
		this.zyId = zyId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	@Override
	public String toString() {
		// Null fields print as the text null.
		return "AddProSixDeleteMessage [zjhjId=" + zjhjId + ", zyId=" + zyId
				+ ", cpId=" + cpId + "]";
	}

}
