// Stand-in for AMap's Marker: a marker kept by the AMap stand-in and drawn by the MapView stand-in (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;

public class Marker {
	private final MarkerOptions options;
	private final AMap map;
	private Point pixels; // set: pinned to the screen, not to a place

	public Marker(MarkerOptions options, AMap map) {
		this.options = options;
		this.map = map;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPositionByPixels(int x, int y) {
		pixels = new Point(x, y);
		map.runOnDrawFrame();
	}

	public void remove() {
		map.getMapScreenMarkers().remove(this);
		map.runOnDrawFrame();
	}

	// draws the icon at its anchor, or a dot, at the given screen point (the pinned pixels win)
	public void draw(Canvas canvas, Point at, Paint paint) {
		Point p = pixels != null ? pixels : at;
		Bitmap b = options.icon == null ? null : options.icon.getBitmap();
		if (b == null) {
			canvas.drawCircle(p.x, p.y, 8, paint);
		} else {
			canvas.drawBitmap(b, p.x - b.getWidth() * options.anchorU, p.y - b.getHeight() * options.anchorV, null);
		}
	}
}
