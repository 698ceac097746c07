/*
 * Places round dot markers for a driving route's start, optional pass points and end on an AMap
 * map, then removes them or fits the camera around them. addToMap creates each marker through
 * addMarker, which draws a fresh dot with dot() and records the marker in markers. removeFromMap
 * and zoomToSpan work only on that list. Colour, width and pass-point visibility are read when
 * markers are created, so they must be set before addToMap to take effect.
 */
package com.example.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：在地图上标出起点、途经点和终点（圆点，颜色和大小由 setRouteStyle 定）
 */
public class DriveRouteOverlay {
	private AMap aMap;
	/**
	 * start and end must be non-null before addToMap, because addMarker reads their coordinates
	 * directly; passPoints may be null and is then skipped.
	 */
	private LatLonPoint start, end;
	private List<LatLonPoint> passPoints;
	private int color = 0xFF3366CC;
	private float width = 10;
	private boolean passPointVisible = true;
	/**
	 * Every marker this overlay has put on the map, in the order added; calling addToMap twice
	 * without removeFromMap leaves both sets here.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	// path 的分段形状不画，只标两端和途经点
	public DriveRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
			List<LatLonPoint> passPoints) {
		this.aMap = aMap;
		this.start = start;
		this.end = end;
		this.passPoints = passPoints;
	}

	public void setRouteStyle(int color, float width) {
		this.color = color;
		this.width = width;
	}

	// 路口节点来自分段，不画，故无可隐藏
	public void setNodeIconVisible(boolean visible) {
	}

	public void setPassPointIconVisible(boolean visible) {
		passPointVisible = visible;
	}

	/**
	 * Removes each marker from the map and then empties the list, so a later addToMap starts from
	 * nothing and a second call here does nothing.
	 */
	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	public void addToMap() {
		addMarker(start, "起点");
		if (passPointVisible && passPoints != null) {
			for (LatLonPoint p : passPoints) {
				addMarker(p, "途经点");
			}
		}
		addMarker(end, "终点");
	}

	// 移动镜头，显示全部标记
	public void zoomToSpan() {
		// The bounds cover only markers currently in the list, so this belongs after addToMap;
		// after removeFromMap there is no point to include. The 50 is the padding passed with the
		// bounds.
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		for (Marker m : markers) {
			boundsBuilder.include(m.getPosition());
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
	}

	private void addMarker(LatLonPoint p, String title) {
		// An anchor of 0.5, 0.5 centres the dot on the point instead of hanging it from an edge.
		markers.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(new LatLng(p.getLatitude(), p.getLongitude())).title(title).icon(dot())));
	}

	private BitmapDescriptor dot() {
		// The diameter is twice the route width and at least 2 pixels. The default width 10 gives
		// a 20 px bitmap with a circle of radius 10 at (10, 10); a width of 0.4 gives (int) 0.8 =
		// 0, which is raised to 2.
		int diameter = Math.max(2, (int) (width * 2));
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
