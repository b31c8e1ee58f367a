/*
 * Holds a province id, name and city list, fixed by the constructor; the list is stored and
 * returned as the same object, so edits made through getCities change this province.
 */
package com.velvatec.niupai.bean;

import java.util.ArrayList;

/**
 * A province of the bundled region list with its cities.
 */
public class Province {
	private String provinceID;
	private String provinceName;
	private ArrayList<City> cities;

	public Province(String provinceID, String provinceName, ArrayList<City> cities) {
		this.provinceID = provinceID;
		this.provinceName = provinceName;
		this.cities = cities;
	}

	public String getProvinceID() {
		return provinceID;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<City> getCities() {
		return cities;
	}
}
