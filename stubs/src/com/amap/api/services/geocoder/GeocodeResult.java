// Stand-in for AMap's GeocodeResult: only a callback parameter type; the stand-in does no forward geocoding (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
