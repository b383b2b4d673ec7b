/* Stand-in for the Baidu map SDK's RouteLine (the map maker's route server, which no registry serves). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
	private int distance;
	private List<LatLng> points;

	/** 路线长度, 单位米 */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = points;
	}
}
