/*
 * Holds the user record as plain fields with accessors and no logic. Text fields start at null and
 * numbers at 0, with la and lo both starting at 0.0. Of the location ids and names, only
 * provinceName and cityName can be read back; the other ids and names, like xh, yxBj, scBj, email,
 * bz, appId and code, can only be set.
 */
package com.velvatec.niupai.bean;

/**
 * The logged-in user, kept by DbUtils as row id 1 of its table (empty yhId when nobody is
 * logged in).
 */
public class UserMessage {
	/**
	 * No method here reads or writes id; a new instance holds 0.
	 */
	private int id;
	private String yhId;
	private String yhDm;
	private String yhMc;
	/**
	 * mm is stored and returned exactly as given; no encoding happens in this class.
	 */
	private String mm;
	private int xb;
	private String yhSr;
	private String phone;
	/**
	 * yhLx and xb read 0 until set, so an unset value cannot be told apart from a stored 0.
	 */
	private int yhLx;
	private int xh;
	private int yxBj;
	private int scBj;
	private String yhSfzh;
	/**
	 * A Double so that callers can test it for null; it starts at 0.0 so that unboxing it is safe.
	 */
	private Double la = 0.0;
	/**
	 * lo is a primitive, so unlike la it can never be null.
	 */
	private double lo = 0.0;
	private String email;
	private String bz;
	private String appId;
	private String code;
	private String photoPath;
	private String shopName;
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;
	private String regionId;
	private String regionName;

	public String getYhId() {
		return yhId;
	}

	public void setYhId(String yhId) {
		this.yhId = yhId;
	}

	public String getYhDm() {
		return yhDm;
	}

	public void setYhDm(String yhDm) {
		this.yhDm = yhDm;
	}

	public String getYhMc() {
		return yhMc;
	}

	public void setYhMc(String yhMc) {
		this.yhMc = yhMc;
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public int getXb() {
		return xb;
	}

	public void setXb(int xb) {
		this.xb = xb;
	}

	public String getYhSr() {
		return yhSr;
	}

	public void setYhSr(String yhSr) {
		this.yhSr = yhSr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getYhLx() {
		return yhLx;
	}

	public void setYhLx(int yhLx) {
		this.yhLx = yhLx;
	}

	public void setXh(int xh) {
		this.xh = xh;
	}

	public void setYxBj(int yxBj) {
		this.yxBj = yxBj;
	}

	public void setScBj(int scBj) {
		this.scBj = scBj;
	}

	public String getYhSfzh() {
		return yhSfzh;
	}

	public void setYhSfzh(String yhSfzh) {
		this.yhSfzh = yhSfzh;
	}

	public Double getLa() {
		return la;
	}

	/**
	 * This setter takes a primitive and the field starts at 0.0, so through this class la is never
	 * null.
	 */
	public void setLa(double la) {
		this.la = la;
	}

	/**
	 * Returns a primitive, so a caller reading lo never has to test for null.
	 */
	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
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

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
