package com.velvatec.niupai.bean;

import java.util.ArrayList;

/**
 * A shop of the surround, search and restock lists.
 */
public class SurroundShopMessage {
	private String id;
	private String title;
	private String phone;
	/**
	 * On the restock screen this holds the seller's yhId rather than a picture path.
	 */
	private String photoPath;
	/**
	 * The restock screen puts the distance here and the seller's yhId in photoPath.
	 */
	private String regionName;
	/**
	 * Goods of this shop in the cart (restock screen).
	 */
	private int count;
	/**
	 * There is no default list, so tags is null until setTags is called; check it before
	 * iterating.
	 */
	private ArrayList<SurroundShopTagsMessage> tags;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<SurroundShopTagsMessage> getTags() {
		return tags;
	}

	public void setTags(ArrayList<SurroundShopTagsMessage> tags) {
		this.tags = tags;
	}
}
