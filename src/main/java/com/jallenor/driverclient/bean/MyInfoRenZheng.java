/*
 * Serializable record of personal verification data: audit state, name, sex, ID number and the two
 * ID card image references.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人认证资料(idcard_auth_info)
 */
public class MyInfoRenZheng implements Serializable {
	private String auditing;// 审核状态
	private String name;// 姓名
	/**
	 * Kept as a string code: "1" for male, "2" for female.
	 */
	private String sex;// 性别 1男 2女
	private String idcard;// 身份证号
	private String idcard_img1;// 身份证正面
	private String idcard_img2;// 身份证反面
	/**
	 * Holds records of this same type; it can only be set, not read back through this class.
	 */
	private ArrayList<MyInfoRenZheng> setList;// 全部认证记录

	public String getAuditing() { return auditing; }
	public void setAuditing(String auditing) { this.auditing = auditing; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getIdcard() { return idcard; }
	public void setIdcard(String idcard) { this.idcard = idcard; }
	public String getIdcard_img1() { return idcard_img1; }
	public void setIdcard_img1(String idcard_img1) { this.idcard_img1 = idcard_img1; }
	public String getIdcard_img2() { return idcard_img2; }
	public void setIdcard_img2(String idcard_img2) { this.idcard_img2 = idcard_img2; }
	public void setSetList(ArrayList<MyInfoRenZheng> setList) { this.setList = setList; }
}
