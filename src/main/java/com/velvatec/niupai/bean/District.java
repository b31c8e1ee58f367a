/*
 * Holds one district's name, its id and its city's id, all fixed at construction; only the name
 * and the id have getters.
 */
package com.velvatec.niupai.bean;

/**
 * A district of the bundled region list (assets/citys.json).
 */
public class District {
	private String districtName;
	private String districtID;
	private String cityID;

	public District(String districtName, String districtID, String cityID) {
		this.districtName = districtName;
		this.districtID = districtID;
		this.cityID = cityID;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getDistrictID() {
		return districtID;
	}
}
