// Stand-in for AMap's MapView: a plain light view that draws the map's markers as icons or dots, no tiles (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.Marker;

public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8EFE0);
		paint.setColor(0xFF3366CC);
	}

	public AMap getMap() {
		return map;
	}

	// the activities forward their lifecycle; a placeholder has nothing to start, stop or save
	public void onCreate(Bundle state) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle out) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		map.onLaidOut();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Marker m : map.getMapScreenMarkers()) {
			m.draw(canvas, map.toScreen(m.getPosition()), paint);
		}
	}
}
