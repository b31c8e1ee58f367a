// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: the map's state: its markers, its status and the listeners, called by MapView.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	OnMapTouchListener touchListener;
	OnMarkerDragListener markerDragListener;
	private MapStatus status = new MapStatus.Builder().build();

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** The plain map has one look only. */
	public void setMapType(int mapType) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}
}
