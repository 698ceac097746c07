// Stand-in for AMap's AMap: keeps the markers and the camera of a MapView stand-in and tells the listeners, on the main thread, when the camera moves or the view is first laid out (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	// opens on Qingdao's centre (the real SDK opens on Beijing), at the real default zoom
	private LatLng target = new LatLng(36.062, 120.384);
	private float zoom = 10;
	private OnCameraChangeListener cameraListener;
	private OnMapLoadedListener loadedListener;
	private boolean loaded;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, this);
		markers.add(m);
		runOnDrawFrame();
		return m;
	}

	// moveToCenter: fit the camera to the new markers
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (MarkerOptions o : options) {
			Marker m = addMarker(o);
			added.add(m);
			b.include(m.getPosition());
		}
		if (moveToCenter && !added.isEmpty()) {
			moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
		}
		return added;
	}

	/**
	 * Returns every marker, off-screen ones included, as the live list that Marker.remove edits;
	 * the real call lists only the markers inside the visible area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	public void runOnDrawFrame() {
		view.invalidate();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
		if (loaded) {
			main.post(() -> listener.onMapLoaded());
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update); // no animation: the camera jumps
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			fit(update.bounds, update.padding);
		} else {
			if (update.target != null) target = update.target;
			// Zoom from zoomTo or newLatLngZoom is taken unclamped here, while the real map keeps
			// zoom within its minimum and maximum levels.
			if (!Float.isNaN(update.zoom)) zoom = update.zoom;
		}
		runOnDrawFrame();
		final CameraPosition p = getCameraPosition();
		main.post(() -> {
			if (cameraListener != null) {
				cameraListener.onCameraChange(p);
				cameraListener.onCameraChangeFinish(p);
			}
		});
	}

	// the map counts as loaded once its view has a size
	void onLaidOut() {
		if (!loaded) {
			loaded = true;
			if (loadedListener != null) main.post(() -> loadedListener.onMapLoaded());
		}
	}

	// web-mercator scale at the camera: pixels per degree of longitude
	private double scale() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	private double cos() {
		return Math.cos(Math.toRadians(target.latitude));
	}

	/**
	 * Latitude is scaled by the cosine at the centre only, so far points sit away from where the
	 * real Mercator map draws them.
	 */
	Point toScreen(LatLng p) {
		double k = scale();
		return new Point((int) (view.getWidth() / 2 + (p.longitude - target.longitude) * k),
				(int) (view.getHeight() / 2 - (p.latitude - target.latitude) * k / cos()));
	}

	private void fit(LatLngBounds b, int padding) {
		target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2);
		// an unlaid-out view fits a phone-sized box
		int w = Math.max((view.getWidth() > 0 ? view.getWidth() : 480) - 2 * padding, 1);
		int h = Math.max((view.getHeight() > 0 ? view.getHeight() : 800) - 2 * padding, 1);
		double k = Math.min(w / (b.northeast.longitude - b.southwest.longitude),
				h * cos() / (b.northeast.latitude - b.southwest.latitude));
		zoom = (float) Math.max(3, Math.min(19, Math.log(k * 360 / 256) / Math.log(2)));
	}
}
