/*
 * Posts the caller's pairs in order on a worker thread and returns the reply string unchanged for
 * onPostExecute. Unlike the sibling tasks, it writes nothing to the log.
 */
package com.jallenor.driverclient.biz;

import android.os.AsyncTask;

import com.jallenor.driverclient.util.HttpUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class GetMyInfoMsg extends AsyncTask<NameValuePair, Void, String> {

	@Override
	protected String doInBackground(NameValuePair... params) {
		String url = "http://www.service.example/Api/driver_v2/user.php";
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i++) {
			list.add(params[i]);
		}
		String res = HttpUtil.getInstent().myPost(url, list);
		return res;
	}
}
