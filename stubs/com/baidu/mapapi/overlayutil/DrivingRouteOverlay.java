/* Stand-in for the Baidu map demo's DrivingRouteOverlay (overlay helpers shipped with the map SDK's samples, which no registry serves). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<LatLng> getOverlayPoints() {
		return mRouteLine == null ? null : mRouteLine.getPoints();
	}

	/** 起点图标, null 为默认图标 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标, null 为默认图标 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
