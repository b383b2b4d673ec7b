/*
 * Stand-in for the Baidu location SDK's fix (the SDK is a device service no registry serves).
 * The fix comes from the setting "driver.location" = "lat,lon,city,address"; "none" = no fix.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;
	private static final String DEFAULT_FIX = "39.915,116.404,北京市,北京市东城区东长安街1号";

	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;
	private int locType = TypeServerError;

	/** The device's current fix, read from the setting each time. */
	static BDLocation current() {
		BDLocation location = new BDLocation();
		String[] fix = System.getProperty("driver.location", DEFAULT_FIX).split(",", 4);
		if (fix.length == 4) {
			location.setLatitude(Double.parseDouble(fix[0]));
			location.setLongitude(Double.parseDouble(fix[1]));
			location.city = fix[2];
			location.addrStr = fix[3];
			location.locType = TypeNetWorkLocation;
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getLocType() {
		return locType;
	}
}
