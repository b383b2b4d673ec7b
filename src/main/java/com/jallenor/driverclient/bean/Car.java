/*
 * Holds one car type: id and name have getters and setters, while intro and img can only be set.
 */
package com.jallenor.driverclient.bean;

/**
 * 车型(get_cartype 的 cartype 项)
 */
public class Car {
	private String id;// 车型编号
	private String name;// 车型名称
	private String intro;// 说明
	private String img;// 图片

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setIntro(String intro) { this.intro = intro; }
	public void setImg(String img) { this.img = img; }
}
