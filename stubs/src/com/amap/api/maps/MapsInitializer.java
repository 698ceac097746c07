// Stand-in for AMap's MapsInitializer: only the offline map folder setting (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

public class MapsInitializer {
	public static String sdcardDir;
}
