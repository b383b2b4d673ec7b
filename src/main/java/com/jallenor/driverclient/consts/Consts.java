/*
 * Mutable static fields shared across the app: login and location data filled in at runtime,
 * setting flags, map points, the image cache directory and the push socket address.
 */
package com.jallenor.driverclient.consts;

import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.jallenor.driverclient.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与登录后的共享数据
 */
public class Consts {
	/**
	 * Sent as "cityid" with profile requests in ResetInfo.
	 */
	public static String CITYID = "";// 当前城市ID
	public static String CITYNAME = "";// 定位城市名
	public static String ADDRESSNAME = "";// 定位地址
	/**
	 * Sent as "username" with profile requests in ResetInfo.
	 */
	public static String CONTENT_USER = "";// 登录手机号
	public static String CONTENT_NAME = "";
	public static String CONTENT_PWD = "";
	public static String CONTENT_PLATE = "";
	public static String CONTENT_REMOVER = "";
	public static String CONTENT_AUDITING = "";// "1" 已认证
	public static String CONTENT_CARTYPE = "";
	public static String tel = "";
	public static boolean isMsg = true;// 登录页是否开始定位
	public static boolean IFSTARTSOUND = true;// 新订单提示音
	public static List<City> cities = new ArrayList<City>();
	public static int STATE_DINGWEI_NUM = 0;// 定位失败次数
	public static int STATE_GOSERVER = 1;// 服务步骤的起始状态
	/**
	 * Resolved once, when the class loads.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			+ "/DriverClient/imgcache";// 图片缓存目录
	public static LatLng pt_start;
	public static LatLng pt_end;
	/**
	 * Host and port that MessageService opens its socket to.
	 */
	public static String PUSH_HOST = "www.service.example";// 推送通道
	public static int PUSH_PORT = 8090;
	public static final String BROADCAST_PERMISSION = "com.jallenor.driverclient.permission.BROADCAST";// 只收本应用(同签名)发出的广播
}
