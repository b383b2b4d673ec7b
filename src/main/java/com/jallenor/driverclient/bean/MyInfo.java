/*
 * Holds a driver's profile as strings with paired getters and setters and no logic. Rates and
 * balance stay text, so arithmetic or formatting needs parsing by the caller, and any field never
 * set is null. The class is Serializable with no declared serialVersionUID, so its stream identity
 * is computed from the class and changing its fields breaks reading instances stored before.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

public class MyInfo implements Serializable {
	private String toppic;// 个人头像
	private String name;// 司机姓名
	private String tel;// 手机号码
	private String cartype;// 车辆类型
	private String plate;// 车牌号
	private String auditing;// 审核标志
	private String id_card;// 身份证照片
	private String driving_card;// 驾驶证照片
	private String car_license;// 行驶证照片
	private String City;// 所在城市
	/**
	 * Nothing checks that these three hold numbers.
	 */
	private String complete_rate;// 准时完成率
	private String praise_rate;// 好评率
	private String balance;// 账户余额

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getDriving_card() {
		return driving_card;
	}

	public void setDriving_card(String driving_card) {
		this.driving_card = driving_card;
	}

	public String getCar_license() {
		return car_license;
	}

	public void setCar_license(String car_license) {
		this.car_license = car_license;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		// The field is named City and the parameter city, so they differ in case and the plain
		// assignment reaches the field. If the two names ever match, the line must use this.City
		// or it only reassigns the parameter.
		City = city;
	}

	public String getComplete_rate() {
		return complete_rate;
	}

	public void setComplete_rate(String complete_rate) {
		this.complete_rate = complete_rate;
	}

	public String getPraise_rate() {
		return praise_rate;
	}

	public void setPraise_rate(String praise_rate) {
		this.praise_rate = praise_rate;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getToppic() {
		return toppic;
	}

	public void setToppic(String toppic) {
		this.toppic = toppic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getAuditing() {
		return auditing;
	}

	public void setAuditing(String auditing) {
		this.auditing = auditing;
	}

}
