/*
 * Stand-in for the Baidu map SDK's RoutePlanSearch (the map maker's route server, which no registry serves).
 * A driving search answers, later on the main looper like the real one, with one straight route between
 * its two points, its distance in metres computed from the coordinates.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (option.from == null || option.to == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			DrivingRouteLine line = new DrivingRouteLine();
			LatLng a = option.from.location, b = option.to.location;
			line.setPoints(Arrays.asList(a, b));
			line.setDistance((int) Math.round(distance(a, b)));
			result.getRouteLines().add(line);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** 两点间的球面距离, 单位米 */
	private static double distance(LatLng a, LatLng b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
