/* Stand-in for the Baidu map SDK's BaiduMap (the map controller of a renderer no registry serves): keeps the routes drawn on its MapView. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<List<LatLng>> routes = new ArrayList<List<LatLng>>();
	private boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void clear() {
		routes.clear();
		view.invalidate();
	}

	/** 添加一条路线(点序列) */
	public void addRoute(List<LatLng> points) {
		routes.add(points);
		view.invalidate();
	}

	public List<List<LatLng>> getRoutes() {
		return routes;
	}
}
