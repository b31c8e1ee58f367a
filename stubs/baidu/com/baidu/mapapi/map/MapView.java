// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: a plain View that draws the markers on a blank ground; a drag pans the map,
// a long press on a draggable marker and a drag move the marker.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private static final int GROUND = 0xFFEAE6DA;
	private static final float MARKER_RADIUS = 24;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker pressed;
	private Marker dragged;
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
		paint.setColor(0xFFD03020);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFD03020);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Degrees per pixel at the current zoom (256 pixels span the world at zoom 0). */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, map.getMapStatus().zoom));
	}

	private float screenX(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - map.getMapStatus().target.longitude) / degreesPerPixel());
	}

	private float screenY(LatLng point) {
		// Latitude maps to pixels linearly in this stub, unlike the Baidu SDK, whose map uses a
		// Mercator projection.
		return (float) (getHeight() / 2f - (point.latitude - map.getMapStatus().target.latitude) / degreesPerPixel());
	}

	private LatLng pointAt(float x, float y) {
		LatLng target = map.getMapStatus().target;
		return new LatLng(target.latitude - (y - getHeight() / 2f) * degreesPerPixel(),
				target.longitude + (x - getWidth() / 2f) * degreesPerPixel());
	}

	/**
	 * Paints only a flat ground colour and the markers, unlike the Baidu SDK's MapView, which
	 * draws map tiles.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND);
		for (Overlay overlay : map.overlays) {
			Marker marker = (Marker) overlay;
			if (marker.getPosition() == null) {
				continue;
			}
			float x = screenX(marker.getPosition());
			float y = screenY(marker.getPosition());
			if (marker.icon != null) {
				canvas.drawBitmap(marker.icon.bitmap, x - marker.icon.bitmap.getWidth() / 2f,
						y - marker.icon.bitmap.getHeight(), null);
			} else {
				canvas.drawCircle(x, y, MARKER_RADIUS / 2, paint);
			}
		}
	}

	/** The topmost draggable marker under the point; its picture hangs above its position. */
	private Marker draggableMarkerAt(float x, float y) {
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Marker marker = (Marker) map.overlays.get(i);
			if (!marker.draggable || marker.getPosition() == null) {
				continue;
			}
			float mx = screenX(marker.getPosition());
			float my = screenY(marker.getPosition());
			float halfWidth = marker.icon == null ? MARKER_RADIUS : marker.icon.bitmap.getWidth() / 2f;
			float height = marker.icon == null ? MARKER_RADIUS : marker.icon.bitmap.getHeight();
			if (x >= mx - halfWidth && x <= mx + halfWidth && y >= my - height && y <= my + MARKER_RADIUS / 2) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * Tracks one pointer only, so a two-finger pinch pans here, unlike the Baidu SDK's map, which
	 * zooms on a pinch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = draggableMarkerAt(x, y);
			dragged = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged == null && pressed != null
					&& event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				dragged = pressed;
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragStart(dragged);
				}
			}
			pressed = null;
			if (dragged != null) {
				dragged.setPosition(pointAt(x, y));
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDrag(dragged);
				}
			} else {
				LatLng target = pointAt(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
				map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
						new MapStatus.Builder().target(target).zoom(map.getMapStatus().zoom).build()));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = null;
			if (dragged != null) {
				Marker marker = dragged;
				dragged = null;
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragEnd(marker);
				}
				return true;
			}
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		if (dragged == null && map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		invalidate();
		return true;
	}
}
