// Stand-in for AMap's BitmapDescriptorFactory: wraps a bitmap as a marker icon (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
