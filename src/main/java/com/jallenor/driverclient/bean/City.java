/*
 * Serializable city entry that pairs a city id with its name.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

public class City implements Serializable {

	private String id;// 城市ID
	private String city;// 城市名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
