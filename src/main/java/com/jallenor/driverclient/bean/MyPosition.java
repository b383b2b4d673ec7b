/*
 * Serializable latitude and longitude pair; the no-argument constructor leaves both at 0.0.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

/**
 * 定位坐标, 0 表示未定位
 */
public class MyPosition implements Serializable {

	private double lat;// 纬度
	private double lon;// 经度

	public MyPosition() {
	}

	public MyPosition(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * 作为 point 参数上传, "经度,纬度"
	 */
	@Override
	public String toString() {
		// Longitude comes first. Example: lat 31.2 and lon 121.5 give "121.5,31.2".
		return lon + "," + lat;
	}

}
