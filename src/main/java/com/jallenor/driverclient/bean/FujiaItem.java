/*
 * Serializable surcharge item whose name and amount are kept as the strings read from the server
 * and from the edit field.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

/**
 * 附加费项: 名称和金额
 */
public class FujiaItem implements Serializable {

	private String name;// 名称
	private String price;// 金额

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
