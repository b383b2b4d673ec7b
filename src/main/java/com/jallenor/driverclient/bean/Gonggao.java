/*
 * Holds one announcement: its id, time, title and content, plus a list of previously seen
 * announcement ids.
 */
package com.jallenor.driverclient.bean;

import java.util.ArrayList;

/**
 * 公告
 */
public class Gonggao {
	private String notice_id;// 公告编号
	private String time;// 时间
	private String title;// 标题
	private String content;// 内容
	/**
	 * Not filled by the other setters; it is set separately through setIdsList and may be null.
	 */
	private ArrayList<String> idsList;// 上次看过的公告编号

	public String getNotice_id() { return notice_id; }
	public void setNotice_id(String notice_id) { this.notice_id = notice_id; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public ArrayList<String> getIdsList() { return idsList; }
	public void setIdsList(ArrayList<String> idsList) { this.idsList = idsList; }
}
