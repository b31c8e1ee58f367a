// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: what a marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/** One layer here: markers are drawn in the order they are added. */
	public MarkerOptions zIndex(int zIndex) {
		// The argument is dropped here, unlike the Baidu SDK, where it stacks overlapping markers.
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		return new Marker(map, position, icon, title, draggable);
	}
}
