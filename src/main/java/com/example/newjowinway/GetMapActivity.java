/*
 * Lets the user pick a place on a map and returns it to the caller with result code 3. A flat
 * marker stays pinned at the screen center, and reverse geocoding of a point fills the list with
 * nearby points of interest. Tapping a row returns that item; pressing back returns the first one.
 * Location comes from LocationHelper, started once after the map loads, and a keyword search
 * screen opened from the search field can move the map through onActivityResult. The activity also
 * registers with the shared RouteHelper and removes itself in onDestroy.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.adapter.PoiAdapter;
import com.example.location.AddressFetcher;
import com.example.location.LocationHelper;
import com.example.location.PositionCallback;
import com.example.model.PositionEntity;

import java.util.ArrayList;
import java.util.List;

public class GetMapActivity extends Activity implements View.OnClickListener
		, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,GeocodeSearch.OnGeocodeSearchListener
		,PositionCallback, RouteHelper.RouteCallback {

	private MapView mapView;
	private AMap aMap;
	private Marker centerMarker;
	private LatLng centerLatLng;
	private LocationHelper locationHelper;
	private AddressFetcher addressFetcher;
	private EditText searchEdit;
	private TextView locationText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_map);
		initViews(savedInstanceState);
		
		locationHelper = LocationHelper.getInstance(getApplicationContext());
		// Location fixes come back through showPosition and savePosition on this activity.
		locationHelper.setCallback(this);
		
		addressFetcher = new AddressFetcher(getApplicationContext());
		
		// This registration and the removeCallback in onDestroy must stay paired.
		RouteHelper.getInstance(getApplicationContext()).addCallback(this);
		
	}
	ListView poiList;
	private void initViews(Bundle savedInstanceState) {
		searchEdit = (EditText) findViewById(R.id.et_get_in);
		searchEdit.setOnClickListener(this);
		// With focus off, a tap fires onClick and opens the keyword search instead of showing the
		// keyboard.
		searchEdit.setFocusable(false);
		poiList = (ListView) findViewById(R.id.geofence_list);
		locationText = (TextView) findViewById(R.id.tv_my_loction);
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded to it: onCreate here, then onResume,
		// onPause and onDestroy below.
		mapView.onCreate(savedInstanceState);
		
		
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnCameraChangeListener(this);
		// Zoom 16 is only the starting level; later camera moves reuse the current zoom from
		// getCameraPosition().
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		
		progressDialog = new ProgressDialog(this);
		
		// 选择地点列表
		poiList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adcode is whatever the latest reverse geocode stored. Coordinates go out as
				// strings, so latitude 36.06 is sent as "36.06".
				PoiItem item = (PoiItem) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.putExtra("adcode", adCode);
				intent.putExtra("name", item.toString());
				intent.putExtra("address", item.getSnippet());
				intent.putExtra("lat", "" + item.getLatLonPoint().getLatitude());
				intent.putExtra("lng", "" + item.getLatLonPoint().getLongitude());
				setResult(3, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // A repeat count of 0 ignores auto-repeat. The first nearby item is returned, or empty
		   // strings when the list is empty; that empty result carries no adcode.
		   if ((keyCode == KeyEvent.KEYCODE_BACK)
				   && (event.getRepeatCount() == 0)) {
			   if (poiItems.isEmpty()) {
					Intent intent = new Intent();
					intent.putExtra("name","");
					intent.putExtra("address","");
					intent.putExtra("lat","");
					intent.putExtra("lng", "");
					setResult(3, intent);
				} else {
					PoiItem item = poiItems.get(0);
					Intent intent = new Intent();
					intent.putExtra("name",item.toString());
					intent.putExtra("address",item.getSnippet());
					intent.putExtra("lat", ""+item.getLatLonPoint().getLatitude());
					intent.putExtra("lng", ""+item.getLatLonPoint().getLongitude());
					setResult(3, intent);
				}
			   finish();
           }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapLoaded() {
		MarkerOptions options = new MarkerOptions();
		// Flat, with a centered anchor, so the icon's middle sits on the point.
		// setPositionByPixels then pins it to the view center, e.g. pixel (540, 960) on a
		// 1080x1920 map.
		options.setFlat(true);
		options.anchor(0.5f, 0.5f);
		options.position(new LatLng(0, 0));
		options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.center)));
		centerMarker = aMap.addMarker(options);
		centerMarker.setPositionByPixels(mapView.getWidth()/ 2, mapView .getHeight() / 2);
		
		// 地图加载完成之后，只加载一次位置
		locationHelper.start();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// target is the coordinate under the screen center, where the marker sits.
		centerLatLng = position.target;
		// The callback is set again before each fetch so the answer comes back to this activity.
		addressFetcher.setCallback(this);
		addressFetcher.fetchAddress(centerLatLng.latitude, centerLatLng.longitude);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void showPosition(PositionEntity pe) {
		// 地图初始化完成之后，会显示当前位置
		locationText.setText(pe.address);
		// This fills the list with places near the fix; the camera then animates there and keeps
		// the current zoom.
		reverseGeocode(new LatLonPoint(pe.latitude,pe.longitude));
		centerLatLng = new LatLng(pe.latitude, pe.longitude);
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom);
		aMap.animateCamera(cu);
	}

	@Override
	public void savePosition(PositionEntity pe) {
		// Overwrites the entity's coordinates with the map center, so centerLatLng must already be
		// set by showPosition, onCameraChangeFinish or onActivityResult.
		pe.latitude = centerLatLng.latitude;
		pe.longitude = centerLatLng.longitude;
		reverseGeocode(new LatLonPoint(pe.latitude,pe.longitude));
		// The center becomes the route start; onRouteResult receives the answer and ignores it.
		RouteHelper.getInstance(getApplicationContext()).setStart(pe);
		RouteHelper.getInstance(getApplicationContext()).requestRoute();
	}

	@Override
	public void onRouteResult(float taxiCost, float distance, int duration) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		RouteHelper.getInstance(getApplicationContext()).removeCallback(this);
	}

	private GeocodeSearch geocodeSearch;
	private ProgressDialog progressDialog = null;

	public void reverseGeocode(LatLonPoint point) {
		// Searches within 500 metres of the point in the AMap coordinate system; the answer
		// arrives asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(point, 500, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	PoiAdapter poiAdapter;
	List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private String adCode;
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 1000 refreshes the list.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Without a formatted address, poiItems and adCode keep their previous values, and
				// the adapter is still rebuilt from them.
				poiItems = result.getRegeocodeAddress().getPois();
				adCode = result.getRegeocodeAddress().getAdCode();
			}
			poiAdapter = new PoiAdapter(this, poiItems);
			poiList.setAdapter(poiAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4 is the keyword search started in onClick, which must answer with result code
		// 5; missing lat or lng extras default to 0.
		if (requestCode == 4 && resultCode == 5 ) {
			String address = data.getStringExtra("address");
			if (!"".equals(address)) {
				double latitude = data.getDoubleExtra("lat", 0);
				double longitude = data.getDoubleExtra("lng", 0);
				searchEdit.setText(address);
				// Before the map exists this only fetches it; otherwise it reverse-geocodes and
				// jumps the camera there without animation.
				if (aMap == null) {
					aMap = mapView.getMap();
				} else {
					reverseGeocode(new LatLonPoint(latitude,longitude));
					centerLatLng = new LatLng(latitude, longitude);
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom);
					aMap.moveCamera(cu);
				}
			}
		}
	}
	/**
	 * Zoom level captured when the search screen opens.
	 */
	private float zoom = 16;
	@Override
	public void onClick(View v) {
		Intent searchIntent = new Intent();
		switch (v.getId()) {
			// et_get_in is the only id handled; other clicks do nothing.
			case R.id.et_get_in:
				zoom = aMap.getCameraPosition().zoom;
				searchIntent .setClass(GetMapActivity.this, KeywordSearchActivity.class);
				startActivityForResult(searchIntent, 4);
				break;
		}
	}
}
