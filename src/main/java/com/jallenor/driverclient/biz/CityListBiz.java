/*
 * Runs a blocking POST off the main thread. doInBackground copies the given pairs in order into a
 * list, posts them through the shared HttpUtil instance, logs the reply and returns it unchanged
 * to onPostExecute.
 */
package com.jallenor.driverclient.biz;

import android.os.AsyncTask;

import com.jallenor.driverclient.util.HttpUtil;
import com.jallenor.driverclient.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CityListBiz extends AsyncTask<NameValuePair, Void, String>{

	@Override
	protected String doInBackground(NameValuePair... params) {

		String url = "http://www.service.example/Api/driver_v2/city_list.php";
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i++) {
			list.add(params[i]);
		}
		String res = HttpUtil.getInstent().myPost(url, list);
		LogUtil.myLog("获取城市列表", res);
		return res;
	}
	

}
