/*
 * Serializable holder for the user fields from a successful login. It exposes only setters, so
 * values can be stored but not read back through this class.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

/**
 * 登录成功返回的用户信息
 */
public class LoginSuccedReturn implements Serializable {

	private String name;
	private String password;
	private String plate;
	private String remover;
	private String cartype;
	private String username;

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public void setRemover(String remover) {
		this.remover = remover;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
