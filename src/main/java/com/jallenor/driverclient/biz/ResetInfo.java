/*
 * Sends one profile change and shows the server's answer as a toast. resetInfo runs GetMyInfoMsg
 * with fixed credentials, the city and logged-in phone from Consts, the Apitype and one
 * caller-supplied pair. onPostExecute then maps the reply to a message.
 */
package com.jallenor.driverclient.biz;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jallenor.driverclient.consts.Consts;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料(姓名、头像、电话、车型、车牌): 提交到 user.php, 结果直接提示给用户
 */
public class ResetInfo {
	private Context context;

	public ResetInfo(Context context) {
		this.context = context;
	}

	public void resetInfo(final String apitype, NameValuePair value) {
		new GetMyInfoMsg() {
			@Override
			protected void onPostExecute(String result) {
				// This default stays when the result is null or the JSON has no "error" string; a
				// result of "NetError" replaces it with the network message.
				String msg = "数据请求有误";
				if ("NetError".equals(result)) {
					msg = "网络不给力，请稍后再试";
				} else if (result != null) {
					try {
						String error = new JSONObject(result).getString("error");
						boolean toppic = apitype.equals("user_toppic") || apitype.equals("change_topic");
						// An empty error means success. For example, apitype "change_topic" with
						// {"error":""} gives "上传成功", which also fires the broadcast below.
						msg = !error.equals("") ? error : toppic ? "上传成功" : "修改成功";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				// 头像上传成功后通知个人中心删除缓存的头像
				if (msg.equals("上传成功")) {
					context.sendBroadcast(new Intent("com.jallenor.driverclient.broadcast.updateicon").putExtra("errorno", msg));
				}
			}
		}.execute(new BasicNameValuePair("apikey", "YOUR_API_KEY"), new BasicNameValuePair("apiid", "YOUR_API_ID"),
				new BasicNameValuePair("cityid", Consts.CITYID), new BasicNameValuePair("username", Consts.CONTENT_USER),
				new BasicNameValuePair("Apitype", apitype), value);
	}
}
