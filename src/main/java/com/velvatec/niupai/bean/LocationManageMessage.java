/*
 * Bean for one recipient address record. It holds province, city and district id/name pairs, the
 * recipient's phone, name, detail address and postcode field, a user id, an enable flag, a time
 * string and a free-text field. It can be filled through the no-arg constructor and setters, or
 * mostly at once through the eleven-argument constructor.
 */
package com.velvatec.niupai.bean;

public class LocationManageMessage {
	/**
	 * An int flag with no range enforced; it defaults to 0 when not set.
	 */
	private int isEnable;
	private String other;
	private String id;
	private String shrPhone;
	private String time;
	/**
	 * District, city and province each keep an id and a display name as separate strings. Nothing
	 * here keeps the two in step.
	 */
	private String districtName;
	private String districtId;
	private String shrName;
	private String shrXxdz;
	private String shrYb;
	private String yhId;
	private String cityId;
	private String cityName;
	private String provinceId;
	private String provinceName;
	
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public int getIsEnable() {
		return isEnable;
	}
	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getShrPhone() {
		return shrPhone;
	}
	public void setShrPhone(String shrPhone) {
		this.shrPhone = shrPhone;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public String getShrName() {
		return shrName;
	}
	public void setShrName(String shrName) {
		this.shrName = shrName;
	}
	public String getShrXxdz() {
		return shrXxdz;
	}
	public void setShrXxdz(String shrXxdz) {
		this.shrXxdz = shrXxdz;
	}
	public String getShrYb() {
		return shrYb;
	}
	public void setShrYb(String shrYb) {
		this.shrYb = shrYb;
	}
	public String getYhId() {
		return yhId;
	}
	public void setYhId(String yhId) {
		this.yhId = yhId;
	}
	/**
	 * Leaves every string null and isEnable at 0, for records filled later through the setters.
	 */
	public LocationManageMessage() {
	
	}
	
	/**
	 * Does not set cityId, cityName, provinceId or provinceName. Those stay null until their
	 * setters are called, so province and city must be set separately after using this
	 * constructor.
	 */
	public LocationManageMessage(int isEnable, String other,
			String id, String shrPhone, String time, String districtName,
			String districtId, String shrName, String shrXxdz, String shrYb,
			String yhId) {
		this.isEnable = isEnable;
		this.other = other;
		this.id = id;
		this.shrPhone = shrPhone;
		this.time = time;
		this.districtName = districtName;
		this.districtId = districtId;
		this.shrName = shrName;
		this.shrXxdz = shrXxdz;
		this.shrYb = shrYb;
		this.yhId = yhId;
	}
	
	
	
}
