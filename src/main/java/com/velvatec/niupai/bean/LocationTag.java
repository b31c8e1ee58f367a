/*
 * Small value object attached to views as a tag, carrying a tag code plus one or two positions so
 * a click handler can tell which row was tapped.
 */
package com.velvatec.niupai.bean;

public class LocationTag {

	private int tags;
	private int position;
	private int positionTwo;

	/**
	 * positionTwo stays 0 with this constructor.
	 */
	public LocationTag(int tag, int position) {
		this.tags = tag;
		this.position = position;
	}

	public LocationTag(int tag, int position, int positionTwo) {
		this.tags = tag;
		this.position = position;
		this.positionTwo = positionTwo;
	}

	public int getPositionTwo() {
		return positionTwo;
	}

	public void setPositionTwo(int positionTwo) {
		this.positionTwo = positionTwo;
	}

	public int getTags() {
		return tags;
	}

	public void setTags(int tag) {
		this.tags = tag;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Leaves all three values at 0.
	 */
	public LocationTag() {
	}

	@Override
	public String toString() {
		// positionTwo is not printed.
		return "LocationTag [tags=" + tags + ", position=" + position + "]";
	}

}
