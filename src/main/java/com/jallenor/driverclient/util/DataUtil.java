/*
 * Converts one order JSON string into a MyOrder and creates an empty LoginSuccedReturn. Most
 * fields are read with getString and copied only when they are non-empty, so blank values leave
 * the bean's defaults. getString throws JSONException when a key is missing. The single catch then
 * ends parsing, so fields after the missing key stay unset and the partly filled MyOrder is still
 * returned.
 */
package com.jallenor.driverclient.util;

import com.jallenor.driverclient.bean.FujiaItem;
import com.jallenor.driverclient.bean.LoginSuccedReturn;
import com.jallenor.driverclient.bean.MyOrder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

	/**
	 * 该方法用于数据解析，它能够根据接受到的json文件当中的内容，自动地填入 到JavaBean当中
	 */

	public static MyOrder getOrder(String order) {
		// Created before the try, so callers always get a non-null MyOrder, even when the input is
		// not valid JSON.
		MyOrder object = new MyOrder();
		try {
			JSONObject job = new JSONObject(order);
			if (!job.getString("order_class_name").equals(""))
				object.setClassInfoName(job.getString("order_class_name"));
			if (!job.getString("order_class").equals(""))
				object.setClassInfo(job.getString("order_class"));
			if (!job.getString("begin_point").equals(""))
				object.setBegin_point(job.getString("begin_point"));
			if (!job.getString("order_state").equals(""))
				object.setState(job.getString("order_state"));
			// Only the first car is used. An empty carlist leaves the car fields unset, but a
			// missing carlist key throws and stops parsing.
			if (job.getJSONArray("carlist").optJSONObject(0) != null) {
				object.setCartype(job.getJSONArray("carlist").getJSONObject(0)
						.getString("name"));
				object.setCar_name(job.getJSONArray("carlist").getJSONObject(0)
						.getString("car_name"));
			}
			if (!job.getString("end_point").equals(""))
				object.setEnd_point(job.getString("end_point"));
			if (!job.getString("final_price").equals(""))
				object.setFee_total(job.getString("final_price"));
			// type is the only key checked with has(); when it is absent the kind falls back to
			// "搬家".
			object.setKind(job.has("type") ? job.getString("type") :"搬家");
			if (!job.getString("normal_mileage_intro").equals(""))
				object.setLine(job.getString("normal_mileage_intro"));
			if (!job.getString("client_name").equals(""))
				object.setLxr(job.getString("client_name"));//联系人
			// A non-numeric worker_count throws NumberFormatException, which the JSONException
			// catch does not handle, so it reaches the caller.
			if (!job.getString("worker_count").equals(""))
				object.setNeedsPepole(Integer.parseInt(job
						.getString("worker_count")));
			if (!job.getString("begin_address").equals(""))
				object.setOrderFrom(job.getString("begin_address"));
			if (!job.getString("order_num").equals(""))
				object.setOrderNum(job.getString("order_num"));
			if (!job.getString("end_address").equals(""))
				object.setOrderTo(job.getString("end_address"));

			if (!job.getString("order_state_intro").equals(""))
				object.setStateInfo(job.getString("order_state_intro"));
			if (!job.getString("remover_date").equals(""))
				object.setReservTime(job.getString("remover_date"));
			if (!job.getString("client_user").equals(""))
				object.setTel(job.getString("client_user"));
			if (!job.getString("urgent_tel").equals(""))
				object.setUrgent_tel(job.getString("urgent_tel"));
			if (!job.getString("remark").equals(""))
				object.setOther(job.getString("remark"));
			if (!job.getString("remover_state").equals(""))
				object.setRemoverState(job.getString("remover_state"));
			if (!job.getString("out_begin_time").equals(""))
				object.setOut_begin_time(job.getString("out_begin_time"));
			if (!job.getString("out_finish_time").equals(""))
				object.setOut_finish_time(job.getString("out_finish_time"));
			if (!job.getString("in_begin_time").equals(""))
				object.setIn_begin_time(job.getString("in_begin_time"));
			if (!job.getString("in_finish_time").equals(""))
				object.setIn_finish_time(job.getString("in_finish_time"));
			if (!job.getString("mileage_price").equals(""))
				object.setSpace_fee(job.getString("mileage_price"));
			if (!job.getString("other_charge").equals(""))
				object.setOterCharge(job.getString("other_charge"));
			if (!job.getString("in_count_time").equals(""))
				object.setTime_in(job.getString("in_count_time"));
			if (!job.getString("out_count_time").equals(""))
				object.setTime_out(job.getString("out_count_time"));
			if (!job.getString("time_price").equals(""))
				object.setTime_fee(job.getString("time_price"));
			if (!job.getString("coupon_price").equals(""))
				object.setYouhuiquan(job.getString("coupon_price"));
			if (!job.getString("augment_order_num").equals(""))
				object.setBudanorder(job.getString("augment_order_num"));
			if (!job.getString("customer_remark").equals(""))
				object.setOrder_gjdh(job.getString("customer_remark"));

			// FJF
			if (job.getString("other_price_list") != null&&!job.getString("other_price_list").equals("")) {
				// A non-empty value must be a JSON array. Each element is read as text and
				// reparsed as an object that needs both name and price.
				JSONArray ja = job.getJSONArray("other_price_list");
				ArrayList<FujiaItem> fjfList = new ArrayList<FujiaItem>();
				for (int i = 0; i < ja.length(); i++) {
					String fjf = ja.getString(i);
					JSONObject joFjf = new JSONObject(fjf);
					String name = joFjf.getString("name");
					String price = joFjf.getString("price");
					FujiaItem fjfItem = new FujiaItem();
					fjfItem.setName(name);
					fjfItem.setPrice(price);
					fjfList.add(fjfItem);
				}
				object.setFjfList(fjfList);
			}

		} catch (JSONException e) {
			// Fields set before the failing key are kept in the returned bean.
			e.printStackTrace();
		}
		return object;

	}

	/**
	 * 该方法用于new 一个存放账号的javaBean
	 */
	public static LoginSuccedReturn getUserinfo() {

		// Returns a fresh bean with nothing filled in.
		LoginSuccedReturn res = new LoginSuccedReturn();

		return res;

	}

}
