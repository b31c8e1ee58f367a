// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: a new map status to apply.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
