// Stand-in for AMap's AMapLocationClientOption: the options are accepted and have no effect, the stand-in client answers once per startLocation() (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long millis) {
		return this;
	}

	public AMapLocationClientOption setInterval(long millis) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
		return this;
	}

	public AMapLocationClientOption setSensorEnable(boolean enable) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean scan) {
		return this;
	}
}
