package com.velvatec.niupai.bean;

/**
 * The last weather reply, kept by DbUtils as row id 1 of its table.
 */
public class WeatherJson {
	private int id;
	private String json;

	/**
	 * DbUtils builds the object with this before it fills the fields from a stored row.
	 */
	public WeatherJson() {
	}

	public WeatherJson(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
