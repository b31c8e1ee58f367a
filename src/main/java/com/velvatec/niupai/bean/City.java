/*
 * Holds a city's ids, name, zip code and districts, all set only in the constructor and read back
 * through getters.
 */
package com.velvatec.niupai.bean;

import java.util.ArrayList;

/**
 * A city of the bundled region list with its districts.
 */
public class City {
	private String provinceID;
	private String cityID;
	private String cityName;
	private String zipCode;
	/**
	 * The caller's list is stored as it is, so changes made on either side show in both.
	 */
	private ArrayList<District> districts;

	public City(String provinceID, String cityID, String cityName, String zipCode, ArrayList<District> districts) {
		this.provinceID = provinceID;
		this.cityID = cityID;
		this.cityName = cityName;
		this.zipCode = zipCode;
		this.districts = districts;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public ArrayList<District> getDistricts() {
		return districts;
	}
}
