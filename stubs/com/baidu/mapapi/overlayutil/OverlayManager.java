/* Stand-in for the Baidu map demo's OverlayManager (overlay helpers shipped with the map SDK's samples, which no registry serves). */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** 覆盖物的点序列 */
	public abstract List<LatLng> getOverlayPoints();

	public final void addToMap() {
		if (getOverlayPoints() != null) {
			mBaiduMap.addRoute(getOverlayPoints());
		}
	}

	public final void removeFromMap() {
		mBaiduMap.clear();
	}

	public void zoomToSpan() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
