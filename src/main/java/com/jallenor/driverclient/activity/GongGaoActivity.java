/*
 * Fetches a list of notices from a server and shows them in a list. onCreate builds the views,
 * wires the back button, then starts a GetMyinfo request with five name-value pairs. The reply
 * string is parsed as JSON into Gonggao items for a GonggaoAdapter; when ids were stored before
 * through FileSaveUtil, each item also carries that stored list. On destroy, the reply's
 * notice_ids replace the stored ids, so the next visit reads them. Both ways back return result
 * code 1010 with the same extra.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.GonggaoAdapter;
import com.jallenor.driverclient.bean.Gonggao;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FileSaveUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoActivity extends Activity {
	private ImageView iv_back;
	private TextView gg_time, gg_title, gg_contont;
	private ImageView iv_gg;
	private Intent intent;
	private ListView lv;
	private GonggaoAdapter adapter;
	/**
	 * Holds notice_ids from the latest reply and stays null until a reply with a non-empty
	 * notice_list is parsed; onDestroy only saves when it is set.
	 */
	private JSONArray jsonArrayIds;
	/**
	 * Ids loaded from storage; the same list is handed to every item in the first branch and is
	 * refilled in onDestroy.
	 */
	private ArrayList<String> sKey;
	private String idsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws once content
		// has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gonggao);
		String ids = getIntent().getStringExtra("ids");
		if (ids != null) {
			this.idsList = ids;
		}
		// initView must come first: it creates the adapter and iv_gg that the request's callback
		// uses.
		initView();
		initListener();
		initData();

	}

	private void initData() {
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype", "notice_center");
		// execute passes the five pairs; onPreExecute shows a blocking progress dialog and
		// onPostExecute receives the reply string.
		new GetMyinfo() {
			ProgressDialog dialog;

			protected void onPreExecute() {
				dialog = new ProgressDialog(GongGaoActivity.this);
				dialog.setMessage("正在获取数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				super.onPreExecute();
			}

			protected void onPostExecute(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A "NetError" reply also reaches the JSON parse below, which throws; the catch
				// then shows iv_gg.
				if ("NetError".equals(result)) {
					Toast.makeText(GongGaoActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null && !result.equals("")) {
					try {
						JSONObject jb = new JSONObject(result);
						// 若error部分不为空时，提示给用户具体的错误信息
						ArrayList<Gonggao> list = new ArrayList<Gonggao>();
						// getString throws if "error" is absent, which also lands in the catch and
						// shows iv_gg.
						if (!jb.getString("error").equals("")) {
							iv_gg.setVisibility(View.VISIBLE);
							Toast.makeText(GongGaoActivity.this, jb.getString("error"), Toast.LENGTH_SHORT).show();
						} else {
							// 获取公告内容
							JSONArray jsonArray = jb.getJSONArray("notice_list");
							if (jsonArray.length() > 0) {
								jsonArrayIds = jb.getJSONArray("notice_ids");
								sKey = new ArrayList<String>();
								FileSaveUtil.loadArray(getApplicationContext(), sKey);

								// If ids were saved on an earlier visit, each item keeps a
								// reference to that same list alongside its own notice_id.
								if (null != sKey && sKey.size() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										Gonggao gg = new Gonggao();

										gg.setIdsList(sKey);
										gg.setNotice_id(jsonArray.getJSONObject(i).getString("notice_id"));
										gg.setTime(jsonArray.getJSONObject(i).getString("notice_time"));
										gg.setTitle(jsonArray.getJSONObject(i).getString("notice_title"));
										gg.setContent(jsonArray.getJSONObject(i).getString("notice_content"));
										adapter.cleanData();
										list.add(gg);
									}

								} else {
									for (int i = 0; i < jsonArray.length(); i++) {
										Gonggao gg = new Gonggao();

										gg.setNotice_id(jsonArray.getJSONObject(i).getString("notice_id"));
										gg.setTime(jsonArray.getJSONObject(i).getString("notice_time"));
										gg.setTitle(jsonArray.getJSONObject(i).getString("notice_title"));
										gg.setContent(jsonArray.getJSONObject(i).getString("notice_content"));
										adapter.cleanData();
										list.add(gg);

									}

								}
								if (null != list) {
									iv_gg.setVisibility(View.GONE);
									adapter.addDate(list);
									lv.setAdapter(adapter);
									// The adapter is set again on every reply, after the new items
									// are added.
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(GongGaoActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
								}
							} else {
								// An empty notice_list shows iv_gg and leaves jsonArrayIds null,
								// so nothing is saved on destroy.
								iv_gg.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						iv_gg.setVisibility(View.VISIBLE);
					}

				}
			}

		}.execute(np, np1, np2, np3, np4);

	}

	private void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("gongao", "iv_back");
				// Result code 1010 with extra "gongao"="iv_back", the same as onBackPressed, so
				// the caller sees one result either way.
				setResult(1010, intent);
				finish();
			}
		});
	}

	private void initView() {
		iv_gg = (ImageView) findViewById(R.id.iv_gg);
		gg_time = (TextView) findViewById(R.id.gg_time);
		gg_title = (TextView) findViewById(R.id.gg_title);
		gg_contont = (TextView) findViewById(R.id.gg_contont);
		iv_back = (ImageView) findViewById(R.id.reset_bar_back);
		lv = (ListView) findViewById(R.id.gg_listView);
		adapter = new GonggaoAdapter(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Store the current notice IDs as the ones already seen
		try {
			// sKey is set together with jsonArrayIds, so it is non-null here; for reply ids
			// ["3","5"] the stored list becomes exactly [3, 5] and is saved.
			if (null != jsonArrayIds && !jsonArrayIds.equals(sKey)) {
				sKey.clear();
				for (int j = 0; j < jsonArrayIds.length(); j++) {
					String ids = jsonArrayIds.getString(j);
					sKey.add(ids);
				}
				FileSaveUtil.saveArray(this, sKey);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		intent = new Intent();
		intent.putExtra("gongao", "iv_back");
		// The result has to be set before super.onBackPressed, which finishes the activity.
		setResult(1010, intent);
		super.onBackPressed();
	}
}
