/*
 * Holds one day of weather as text fields with accessors and no logic. Every value, temperatures
 * included, stays a String, so no number or unit conversion happens here. nightPictureUrl and
 * pmTwoPointFive can be set but not read back through this class.
 */
package com.velvatec.niupai.bean;

/**
 * One day of the np-wether-getWether reply.
 */
public class WeatherInfo {
	/**
	 * date and dayName are independent texts; nothing here keeps them consistent with each other.
	 */
	private String date;
	private String dayName;
	/**
	 * Picture addresses are kept as given; nothing here loads or checks them.
	 */
	private String dayPictureUrl;
	private String nightPictureUrl;
	private String location;
	private String nlDate;
	private String pmTwoPointFive;
	/**
	 * tempertureNow and tempertureOfDay are separate fields, so a reply that fills only one leaves
	 * the other null.
	 */
	private String tempertureNow;
	private String tempertureOfDay;
	private String weather;
	private String week;
	private String wind;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNlDate() {
		return nlDate;
	}

	public void setNlDate(String nlDate) {
		this.nlDate = nlDate;
	}

	public void setPmTwoPointFive(String pmTwoPointFive) {
		this.pmTwoPointFive = pmTwoPointFive;
	}

	public String getTempertureNow() {
		return tempertureNow;
	}

	public void setTempertureNow(String tempertureNow) {
		this.tempertureNow = tempertureNow;
	}

	public String getTempertureOfDay() {
		return tempertureOfDay;
	}

	public void setTempertureOfDay(String tempertureOfDay) {
		this.tempertureOfDay = tempertureOfDay;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
