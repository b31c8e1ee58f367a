// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final BaiduMap map;
	private LatLng position;
	final BitmapDescriptor icon;
	private final String title;
	final boolean draggable;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, String title, boolean draggable) {
		this.map = map;
		this.position = position;
		this.icon = icon;
		this.title = title;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.invalidate();
	}

	public String getTitle() {
		return title;
	}
}
