/*
 * Posts a ready-made pair list on a worker thread, logs the reply and returns it unchanged.
 */
package com.jallenor.driverclient.biz;

import android.os.AsyncTask;

import com.jallenor.driverclient.util.HttpUtil;
import com.jallenor.driverclient.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class FujiafeiBiz extends
		AsyncTask<ArrayList<NameValuePair>, Void, String> {
	@Override
	protected String doInBackground(ArrayList<NameValuePair>... params) {
		String url = "http://www.service.example/Api/driver_v2/order.php";
		// Only the first list is sent, and execute must get at least one, or params[0] throws
		// inside the background thread.
		String res = HttpUtil.getInstent().myPost(url, params[0]);
		LogUtil.myLog("附加费", res);
		return res;
	}

}
