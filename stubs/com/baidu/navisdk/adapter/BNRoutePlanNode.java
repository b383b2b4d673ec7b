/* Stand-in for the Baidu navigation SDK's route node (a device navigation engine no registry serves). */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * Immutable route point: longitude, latitude, name, description and coordinate type, Serializable
 * so it can travel in intent extras.
 */
public class BNRoutePlanNode implements Serializable {
	public enum CoordinateType {
		GCJ02, WGS84, BD09_MC, BD09LL
	}

	private final double longitude, latitude;
	private final String name, description;
	private final CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	public CoordinateType getCoordinateType() {
		return coordinateType;
	}
}
