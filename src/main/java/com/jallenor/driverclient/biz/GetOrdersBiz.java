/*
 * Builds orders in memory from fixed literal values, with no network call, through three static
 * methods that return fresh lists of five entries, one entry or none. Each call creates new
 * MyOrder objects, so callers may change what they get without affecting later calls.
 */
package com.jallenor.driverclient.biz;

import com.jallenor.driverclient.bean.MyOrder;

import java.util.ArrayList;

/**
 *
 * 获取订单
 */
public class GetOrdersBiz {
	public static ArrayList<MyOrder> getOrders() {
		ArrayList<MyOrder> list = new ArrayList<MyOrder>();
		MyOrder order = new MyOrder();
		order.setKind("搬家");
		order.setNeedsPepole(4);
		order.setOrderFrom("庄胜广场");
		order.setOrderNum("R2346787627281");
		order.setOrderTo("潘家园");
		order.setReservTime("2015-04-13 周五");
		order.setState("等待中");
		order.setLine("18公里");
		order.setLxr("张三");
		order.setTel("13000000000");
		order.setOther("无");

		// Unlike order, order1 and order2 never set other, so getOther returns null for them.
		MyOrder order1 = new MyOrder();
		order1.setKind("货运");
		order1.setNeedsPepole(2);
		order1.setOrderFrom("中关村");
		order1.setOrderNum("R2346783478985");
		order1.setOrderTo("回龙观");
		order1.setReservTime("2015-08-5  周三");
		order1.setState("等待中");
		order1.setLine("20公里");
		order1.setLxr("李四");
		order1.setTel("13000000000");

		MyOrder order2 = new MyOrder();
		order2.setKind("搬家");
		order2.setNeedsPepole(2);
		order2.setOrderFrom("示例路1号");
		order2.setOrderNum("R2346783434563");
		order2.setOrderTo("示例路2号");
		order2.setReservTime("2015-08-6  周四");
		order2.setState("等待中");
		order2.setLine("20公里");
		order2.setLxr("王五");
		order2.setTel("13000000000");

		// The list gets five entries from three objects: order1 and order are each added twice as
		// the same instance, so editing one entry also changes its repeat.
		list.add(order1);
		list.add(order);
		list.add(order2);

		list.add(order1);
		list.add(order);

		return list;
	}

	public static ArrayList<MyOrder> getSearchResult() {
		ArrayList<MyOrder> list = new ArrayList<MyOrder>();
		MyOrder order = new MyOrder();
		order.setKind("搬家");
		order.setNeedsPepole(4);
		order.setOrderFrom("庄胜广场");
		order.setOrderNum("R2346787627281");
		order.setOrderTo("潘家园");
		order.setReservTime("2015-04-13 周五");
		order.setState("等待中");
		order.setLine("18公里");
		order.setLxr("张三");
		order.setTel("13000000000");
		order.setOther("无");
		list.add(order);
		return list;
	}

	/**
	 * This returns an empty, modifiable list rather than null, so callers can test isEmpty.
	 */
	public static ArrayList<MyOrder> getNullResult() {
		ArrayList<MyOrder> list = new ArrayList<MyOrder>();

		return list;
	}
}
