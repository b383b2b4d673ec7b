/*
 * Shared HttpUtil holding one lazily created DefaultHttpClient, which keeps cookies across calls.
 * myPost sends form fields as a UTF-8 URL-encoded body, and myGet fetches a URL. Both return the
 * body text only on status 200 and null otherwise. On an exception myPost returns "NetError",
 * while myGet returns null, so for GET a failure looks the same as a non-200 status.
 */
package com.jallenor.driverclient.util;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 用于从主机上获取东西
 * 
 */

public class HttpUtil {

	private HttpClient httpClient;
	private static HttpUtil httpUtil;

	/**
	 * 私有构造函数
	 */
	private HttpUtil() {

	}

	/**
	 * 自动给一个http 类
	 * 
	 * @return
	 */
	public static HttpUtil getInstent() {
		if (httpUtil == null)
			httpUtil = new HttpUtil();
		return httpUtil;
	}

	/**
	 * 用于得到一个HttpClient
	 * 
	 * @return
	 */
	public HttpClient getHttpClient() {
		if (httpClient == null)
			httpClient = new DefaultHttpClient();
		return httpClient;
	}

	/**
	 * 
	 * @param path
	 *            路径
	 * @param list
	 *            内容
	 * @return
	 */
	public String myPost(String path, ArrayList<NameValuePair> list) {
		String res = null;
		try {
			HttpPost httpPost = new HttpPost(path);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			// Goes through the shared instance, so every request reuses the same client.
			HttpResponse httpResponse = getInstent().getHttpClient().execute(
					httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				res = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Lets callers tell a thrown error apart from a non-200 status, which leaves null.
			res = "NetError";
		}
		return res;
	}

	public String myGet(String path) {
		String res = null;
		try {
			HttpGet httpGet = new HttpGet(path);
			HttpResponse httpResponse = getInstent().getHttpClient().execute(
					httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				res = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
			// 出错时返回null
		}
		return res;

	}

	public String upLoadFile(File file, String path) {
		return null;
	}

}
