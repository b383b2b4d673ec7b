/*
 * Posts the given name-value pairs to the version endpoint on a background thread and returns the
 * raw reply string as the task result for onPostExecute.
 */
package com.jallenor.driverclient.biz;

import android.os.AsyncTask;

import com.jallenor.driverclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;

/**
 * 检查版本更新, 提交 version_code 和 version_name, 返回空表示已是最新
 */
public class UpdateBiz extends AsyncTask<NameValuePair, Void, String> {

	@Override
	protected String doInBackground(NameValuePair... params) {
		String url = "http://www.service.example/Api/driver_v2/version.php";
		return HttpUtil.getInstent().myPost(url,
				new ArrayList<NameValuePair>(Arrays.asList(params)));
	}
}
