/*
 * Holds one pushed message as plain strings with getters and setters. Nothing is parsed or
 * checked, so dates, times and the read state keep whatever text a caller sets, and unset fields
 * stay null. The class is Serializable but declares no serialVersionUID, so the runtime derives
 * one from the class shape. Changing the class's fields therefore makes bytes written earlier fail
 * to deserialize.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;

public class Msg implements Serializable {

	
	private String msg_type;// 消息类型
	/**
	 * This is kept as text, not a boolean, so callers compare string values themselves.
	 */
	private String read_state;// 是否阅读
	private String ids;// 消息ID
	private String push_date;// 推送日期
	private String order_num;// 订单编号
	private String msg_title;// 消息标题
	private String msg_content;// 消息内容

	private String push_time;// 推送时间
	private String msg_tips;// 消息提示语

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getRead_state() {
		return read_state;
	}

	public void setRead_state(String read_state) {
		this.read_state = read_state;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getPush_date() {
		return push_date;
	}

	public void setPush_date(String push_date) {
		this.push_date = push_date;
	}

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}

	public String getMsg_tips() {
		return msg_tips;
	}

	public void setMsg_tips(String msg_tips) {
		this.msg_tips = msg_tips;
	}

}
