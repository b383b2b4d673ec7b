/*
 * Carries one order's data as strings plus two ints, a list of extra-charge items and a position
 * object, exposed only through getters and setters. Nothing is computed or cross-checked: totals,
 * distances and states are stored exactly as set. Related fields, such as the fee parts and
 * fee_total, or state and stateInfo, can disagree unless the code filling them keeps them aligned.
 * Unset strings and references are null and unset ints are 0. The class is Serializable with no
 * declared serialVersionUID, so its stream identity follows the class shape, and field changes
 * break previously serialized orders.
 */
package com.jallenor.driverclient.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrder implements Serializable {

	private String all_Order; // 全部订单
	private String order_tag; // 订单标签
	/**
	 * line_info_long, line_info, classInfoName and line are separate strings that are never
	 * derived from each other, so the caller must set each one it shows.
	 */
	private String line_info_long;// 车系单精确距离
	private String line_info; // 车系单距离
	private String info_name; // 车系单精确单位
	/**
	 * This is a primitive int, so an order whose flag was never set reads as 0 and cannot be told
	 * apart from an explicit 0.
	 */
	private int state_yue;// 约单标识
	private String car_name;// 车系
	private String classInfoName; // 车系单显示的距离
	private String classInfo; // 车系汇报里程数
	private String budanorder; // 是否补单
	private String youhuiquan; // 优惠券

	private String order_gjdh; // 关键点
	private String order_msg; // 订单备注
	private String client_point; // 客户位置

	/**
	 * Serializing an order whose list is non-null requires every FujiaItem element to be
	 * Serializable, or writeObject fails with NotSerializableException; a null list serializes
	 * fine.
	 */
	private ArrayList<FujiaItem> fjfList; // 附加费列表

	/**
	 * This is separate from tel further down; neither falls back to the other.
	 */
	private String urgent_tel; // 紧急联系电话

	/**
	 * The overtime and stall start and finish times are stored as text and no duration is computed
	 * from them, so time_out, time_in and time_total must be set separately.
	 */
	private String out_begin_time; // 超时开始时间
	private String out_finish_time; // 超时结束时间

	private String in_begin_time; // 停滞开始时间
	private String in_finish_time; // 停滞结束时间

	/**
	 * oterCharge and other_fee are two separate fields with no link between them.
	 */
	private String oterCharge;// 其他费用

	/**
	 * stateInfo and state are independent, so setting one leaves the other unchanged.
	 */
	private String stateInfo; // 订单状态

	private String begin_point;
	private String end_point;
	/**
	 * fee_total is stored as given; it is not summed from space_fee, time_fee or the other fee
	 * fields.
	 */
	private String fee_total;
	private String space_fee;// 路程费用

	private String time_out; // 超时
	private String time_in; // 停滞

	private String other_fee;
	private String time_fee;
	private String time_total;
	
	private String removerState;

	/**
	 * This is not linked to car_name, and both are set independently.
	 */
	private String cartype;// 车类型 例如4米2
	private String state; // 订单状态
	private String line; // 路程
	private String lxr; // 联系人
	private String tel; // 电话
	private String other; // 其他要求
	private String kind;// 类型 例如搬家
	private String orderNum;// 订单编号
	/**
	 * It is kept as display text that nothing parses, so sorting or comparing orders by time needs
	 * the caller to parse it first.
	 */
	private String reservTime;// 订单起始时间
	private String orderFrom;// 起点
	private String orderTo;// 终点
	/**
	 * This is a primitive, so it defaults to 0 when not set.
	 */
	private int needsPepole;// 需帮手的人数
	/**
	 * As with fjfList, a non-null position must be Serializable for the order to serialize.
	 */
	private MyPosition position;

	public MyPosition getPosition() {
		return position;
	}

	public void setPosition(MyPosition position) {
		this.position = position;
	}

	public String getClient_point() {
		return client_point;
	}

	public void setClient_point(String client_point) {
		this.client_point = client_point;
	}

	public String getOrder_gjdh() {
		return order_gjdh;
	}

	public void setOrder_gjdh(String order_gjdh) {
		this.order_gjdh = order_gjdh;
	}

	public String getOrder_msg() {
		return order_msg;
	}

	public void setOrder_msg(String order_msg) {
		this.order_msg = order_msg;
	}

	public String getAll_Order() {
		return all_Order;
	}

	public void setAll_Order(String all_Order) {
		this.all_Order = all_Order;
	}

	public String getOrder_tag() {
		return order_tag;
	}

	public void setOrder_tag(String order_tag) {
		this.order_tag = order_tag;
	}

	public String getLine_info_long() {
		return line_info_long;
	}

	public void setLine_info_long(String line_info_long) {
		this.line_info_long = line_info_long;
	}

	public String getLine_info() {
		return line_info;
	}

	public void setLine_info(String line_info) {
		this.line_info = line_info;
	}

	public String getInfo_name() {
		return info_name;
	}

	public void setInfo_name(String info_name) {
		this.info_name = info_name;
	}

	public int getState_yue() {
		return state_yue;
	}

	/**
	 * It takes any int; the meaning of each value is not defined in this class.
	 */
	public void setState_yue(int state_yue) {
		this.state_yue = state_yue;
	}

	public String getCar_name() {
		return car_name;
	}

	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}

	public String getClassInfoName() {
		return classInfoName;
	}

	public void setClassInfoName(String classInfoName) {
		this.classInfoName = classInfoName;
	}

	public String getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(String classInfo) {
		this.classInfo = classInfo;
	}

	public String getBudanorder() {
		return budanorder;
	}

	public void setBudanorder(String budanorder) {
		this.budanorder = budanorder;
	}

	public String getYouhuiquan() {
		return youhuiquan;
	}

	public void setYouhuiquan(String youhuiquan) {
		this.youhuiquan = youhuiquan;
	}

	/**
	 * It returns the stored list itself, so changes made by the caller show up in this order; the
	 * setter likewise keeps the reference it is given.
	 */
	public ArrayList<FujiaItem> getFjfList() {
		return fjfList;
	}

	public void setFjfList(ArrayList<FujiaItem> fjfList) {
		this.fjfList = fjfList;
	}

	public String getUrgent_tel() {
		return urgent_tel;
	}

	public void setUrgent_tel(String urgent_tel) {
		this.urgent_tel = urgent_tel;
	}

	public String getOut_begin_time() {
		return out_begin_time;
	}

	public void setOut_begin_time(String out_begin_time) {
		this.out_begin_time = out_begin_time;
	}

	public String getOut_finish_time() {
		return out_finish_time;
	}

	public void setOut_finish_time(String out_finish_time) {
		this.out_finish_time = out_finish_time;
	}

	public String getIn_begin_time() {
		return in_begin_time;
	}

	public void setIn_begin_time(String in_begin_time) {
		this.in_begin_time = in_begin_time;
	}

	public String getIn_finish_time() {
		return in_finish_time;
	}

	public void setIn_finish_time(String in_finish_time) {
		this.in_finish_time = in_finish_time;
	}

	public String getOterCharge() {
		return oterCharge;
	}

	public void setOterCharge(String oterCharge) {
		this.oterCharge = oterCharge;
	}

	public String getStateInfo() {
		return stateInfo;
	}

	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}

	public String getBegin_point() {
		return begin_point;
	}

	public void setBegin_point(String begin_point) {
		this.begin_point = begin_point;
	}

	public String getEnd_point() {
		return end_point;
	}

	public void setEnd_point(String end_point) {
		this.end_point = end_point;
	}

	public String getFee_total() {
		return fee_total;
	}

	public void setFee_total(String fee_total) {
		this.fee_total = fee_total;
	}

	public String getSpace_fee() {
		return space_fee;
	}

	public void setSpace_fee(String space_fee) {
		this.space_fee = space_fee;
	}

	public String getTime_out() {
		return time_out;
	}

	public void setTime_out(String time_out) {
		this.time_out = time_out;
	}

	public String getTime_in() {
		return time_in;
	}

	public void setTime_in(String time_in) {
		this.time_in = time_in;
	}

	public String getTime_total() {
		return time_total;
	}

	public void setTime_total(String time_total) {
		this.time_total = time_total;
	}

	public String getTime_fee() {
		return time_fee;
	}

	public void setTime_fee(String time_fee) {
		this.time_fee = time_fee;
	}

	public String getRemoverState() {
		return removerState;
	}

	public void setRemoverState(String removerState) {
		this.removerState = removerState;
	}

	public String getOther_fee() {
		return other_fee;
	}

	public void setOther_fee(String other_fee) {
		this.other_fee = other_fee;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getLxr() {
		return lxr;
	}

	public void setLxr(String lxr) {
		this.lxr = lxr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getReservTime() {
		return reservTime;
	}

	public void setReservTime(String reservTime) {
		this.reservTime = reservTime;
	}

	public String getOrderFrom() {
		return orderFrom;
	}

	public void setOrderFrom(String orderFrom) {
		this.orderFrom = orderFrom;
	}

	public String getOrderTo() {
		return orderTo;
	}

	public void setOrderTo(String orderTo) {
		this.orderTo = orderTo;
	}

	public int getNeedsPepole() {
		return needsPepole;
	}

	/**
	 * It accepts any int, including negatives, since no range is enforced.
	 */
	public void setNeedsPepole(int needsPepole) {
		this.needsPepole = needsPepole;
	}

}
