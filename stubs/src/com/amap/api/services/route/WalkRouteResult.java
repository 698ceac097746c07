// Stand-in for AMap's WalkRouteResult: only a callback parameter type; the stand-in plans drive routes only (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.route;

public class WalkRouteResult {
}
