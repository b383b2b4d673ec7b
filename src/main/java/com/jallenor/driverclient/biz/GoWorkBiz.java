/*
 * Reports that the driver is starting work. startWork sends the go_work request with the common
 * fields, and onPostExecute passes the raw reply to the handler given to the constructor.
 */
package com.jallenor.driverclient.biz;

import android.content.Context;
import android.os.Handler;

import com.jallenor.driverclient.consts.Consts;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 司机上班(开始接单)上报, 提交到 user.php, 结果(返回字符串)发给 handler
 */
public class GoWorkBiz extends GetMyInfoMsg {
	private Handler handler;

	/**
	 * The context argument is not stored; only the handler is kept, and it must be non-null for
	 * onPostExecute.
	 */
	public GoWorkBiz(Context context, Handler handler) {
		this.handler = handler;
	}

	public void startWork() {
		execute(new BasicNameValuePair("apikey", "YOUR_API_KEY"),
				new BasicNameValuePair("apiid", "YOUR_API_ID"),
				new BasicNameValuePair("cityid", Consts.CITYID),
				new BasicNameValuePair("username", Consts.CONTENT_USER),
				new BasicNameValuePair("Apitype", "go_work"));
	}

	@Override
	protected void onPostExecute(String result) {
		// The reply is delivered as message what = 1, with the result string, possibly "NetError"
		// or null, as obj.
		handler.obtainMessage(1, result).sendToTarget();
	}
}
