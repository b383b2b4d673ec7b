/*
 * Shows the driver's messages fetched from a server in a pull-to-refresh list, and lets the user
 * clear all messages or delete the ones named in a broadcast. onCreate registers the clean
 * receiver, binds the views and builds the adapter, sets the click listeners, and then initData
 * loads page 1. Every network call runs through an anonymous GetMyinfo task: its form parameters
 * go to execute, and onPostExecute parses the returned JSON string on the UI thread. A non-empty
 * "error" field is treated as failure. Paging state lives in currentPage, which the refresh path
 * advances; the adapter msgListAdapter is shared by every load.
 */
package com.jallenor.driverclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.MsgListAdapter;
import com.jallenor.driverclient.bean.Msg;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.view.CustomDialog;
import com.jallenor.driverclient.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
	private ListView listView;
	private Intent intent;
	private ImageView iv_xxzx;
	/**
	 * Replaced with a fresh list on each response before parsing, so it holds only that response's
	 * messages when it is passed to the adapter.
	 */
	private Collection<Msg> collection;
	private MsgListAdapter msgListAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView tv_msg;
	private TextView tv_clean;
	private CleanReceiver cleanReceiver;
	/**
	 * Starts at 1 because initData always loads page 1. onRefresh requests currentPage+1, so the
	 * first pull asks for page 2; if that reply carries a non-empty msg_list, currentPage becomes
	 * 2 and the next pull asks for page 3.
	 */
	private int currentPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		cleanReceiver = new CleanReceiver();
		// Delivery is limited to senders holding Consts.BROADCAST_PERMISSION; the matching
		// unregisterReceiver in onDestroy must stay paired with this call.
		registerReceiver(cleanReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.msgclean"), Consts.BROADCAST_PERMISSION, null);
		// initView must run first, because initListener and initData both use the views and
		// msgListAdapter that it creates.
		initView();
		initListener();
		initData();
	}
	/**
	 * Requests page 1 of the message center and shows a non-cancelable progress dialog until the
	 * reply arrives.
	 */
	private void initData() {
		NameValuePair np, np1, np2, np3, np4,np5;
		np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		np4 = new BasicNameValuePair("Apitype", "msg_center");
		np5 = new BasicNameValuePair("page", "1");
		new GetMyinfo() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(MessageActivity.this);
				dialog.setMessage("正在获取数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("NetError")) {
					Toast.makeText(MessageActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
				if (result != null && !result.equals("")) {
					try {
						JSONObject jb = new JSONObject(result);
						collection = new ArrayList<Msg>();
						// A non-empty "error" field means no messages, so the clear button and
						// list are hidden and the tv_msg image is shown instead.
						if (!jb.getString("error").equals("")) {
							tv_clean.setVisibility(View.GONE);
							tv_msg.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							Toast.makeText(MessageActivity.this, jb.getString("error"),
									Toast.LENGTH_SHORT).show();
						}else{
							tv_clean.setVisibility(View.VISIBLE);
							String msg_list = jb.getString("msg_list");
							// getString returns the array's text form, so an empty string here
							// means the server sent no list and the view is left as is.
							if (msg_list != null && !msg_list.equals("")) {
								JSONArray jsonArray = jb.getJSONArray("msg_list");
								// Each array entry is copied field by field into a Msg; the read
								// state comes from the "order_type" key.
								for (int i = 0; i < jsonArray.length(); i++) {
									 Msg msg = new Msg(); 
									 msg.setIds(jsonArray.getJSONObject(i).getString("id"));
									 msg.setMsg_title(jsonArray.getJSONObject(i).getString("msg_title"));
									 msg.setMsg_content(jsonArray.getJSONObject(i).getString("msg_content"));
									 msg.setPush_time(jsonArray.getJSONObject(i).getString("push_date"));
									 msg.setPush_date(jsonArray.getJSONObject(i).getString("push_time"));
									 msg.setMsg_tips(jsonArray.getJSONObject(i).getString("msg_tips"));
									 msg.setOrder_num(jsonArray.getJSONObject(i).getString("order_num"));
									 msg.setRead_state(jsonArray.getJSONObject(i).getString("order_type"));
									 msg.setMsg_type(jsonArray.getJSONObject(i).getString("msg_type"));
									 // Empties the adapter on each pass, so after the loop the
									 // adapter holds none of its earlier rows and this load
									 // replaces the list rather than appending to it.
									 msgListAdapter.cleanData();
									 collection.add(msg);
								}
								if (collection == null) {
									Toast.makeText(MessageActivity.this, "没有更多数据",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									tv_msg.setVisibility(View.GONE);
									// Inserts the parsed page at index 0, rebinds the adapter, and
									// scrolls to the last row, so the list opens at its bottom.
									msgListAdapter.addCollection(0,collection);
									listView.setAdapter(msgListAdapter);
									msgListAdapter.notifyDataSetChanged();
									listView.smoothScrollToPosition(listView.getCount() - 1);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(np, np1, np2, np3, np4, np5);
	}
	
	
	/**
	 * Loads the given page without a progress dialog, inserting its messages at index 0 ahead of
	 * the rows already shown. Called only from onRefresh.
	 */
	private void chageListView(int pageStart) {
		NameValuePair np, np1, np2, np3, np4, np5;
		np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		np4 = new BasicNameValuePair("Apitype", "msg_center");
		np5 = new BasicNameValuePair("page", pageStart+"");
		new GetMyinfo() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.equals("NetError")) {
					Toast.makeText(MessageActivity.this, "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null && !result.equals("")) {
					try {
						 JSONObject jsonObject = new JSONObject(result);
						 collection = new ArrayList<Msg>();
						if (!jsonObject.getString("error").equals("")) {
							Toast.makeText(MessageActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						} else {

							String msg_list = jsonObject.getString("msg_list");
							if (msg_list != null && !msg_list.equals("")) {
								JSONArray jsonArray = jsonObject.getJSONArray("msg_list");
								for (int i = 0; i < jsonArray.length(); i++) {
									 Msg msg = new Msg(); 
									 msg.setIds(jsonArray.getJSONObject(i).getString("id"));
									 msg.setMsg_title(jsonArray.getJSONObject(i).getString("msg_title"));
									 msg.setMsg_content(jsonArray.getJSONObject(i).getString("msg_content"));
									 msg.setPush_time(jsonArray.getJSONObject(i).getString("push_date"));
									 msg.setPush_date(jsonArray.getJSONObject(i).getString("push_time"));
									 msg.setMsg_tips(jsonArray.getJSONObject(i).getString("msg_tips"));
									 msg.setOrder_num(jsonArray.getJSONObject(i).getString("order_num"));
									 msg.setRead_state(jsonArray.getJSONObject(i).getString("order_type"));
									 msg.setMsg_type(jsonArray.getJSONObject(i).getString("msg_type"));
									 collection.add(msg);
								}
								// An empty array still passes the text check above, so it is
								// caught here and reported as no more data.
								if(collection.size()!=0){
									 msgListAdapter.addCollection(0, collection);
									 listView.setAdapter(msgListAdapter);
									 msgListAdapter.notifyDataSetChanged();
								}else{
									Toast.makeText(MessageActivity.this, "没有更多数据",
											Toast.LENGTH_SHORT).show();
								}
								// Advances the page counter whenever msg_list is non-empty text,
								// even when the array had no entries, so a pull on an exhausted
								// list still moves on to the next page.
								currentPage+=1;
							} else {
								Toast.makeText(MessageActivity.this, "没有更多数据",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MessageActivity.this, "数据请求有误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(np, np1, np2, np3, np4, np5);
	}
	/**
	 * Binds the views, creates the adapter that every load fills, and sets up the swipe layout
	 * with this activity as both its refresh and load listener.
	 */
	@SuppressLint({ "InlinedApi", "ResourceAsColor" }) private void initView() {
		listView = (ListView) findViewById(R.id.xxzx_listView);
		tv_msg = (ImageView) findViewById(R.id.tv_msg);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		iv_xxzx = (ImageView) findViewById(R.id.iv_xxzx);
		msgListAdapter= new MsgListAdapter(this);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Only a pull from the start of the list is enabled, which fires onRefresh.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		mSwipeLayout.setLoadNoFull(false);
	}

	private void initListener() {
		iv_xxzx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared Entry_Activity.showState flag and returns result code 1011
				// before finishing with a slide animation; onBackPressed repeats the same steps.
				Entry_Activity.showState=2;
				intent = new Intent();
				setResult(1011, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		});
		tv_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Must be removed here, or the registration from onCreate would outlive the activity.
		unregisterReceiver(cleanReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Mirrors the back-arrow click: flag, result code 1011, finish and slide animation, then
		// the default back handling.
		Entry_Activity.showState=2;
		intent = new Intent();
		setResult(1011, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		super.onBackPressed();
	}
	
	/** Deletes the messages whose ids arrive with the clean broadcast. */
	private class CleanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "ids" extra is forwarded unchanged as the "id" parameter of the delete request;
			// a broadcast without it is ignored.
			String ids = intent.getStringExtra("ids");
			if (ids != null) {
				getCleanids(ids);
			}
		}
	}
	
	@Override
	public void onLoad() {
		// Clears the loading indicator after one second and redraws the list; no request is made
		// on this path.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setLoading(false);
				msgListAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		// After two seconds the spinner is stopped and the next page is requested. The
		// notifyDataSetChanged right after runs before the reply arrives, so the new rows appear
		// only when chageListView's onPostExecute adds them.
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				mSwipeLayout.setRefreshing(false);
				chageListView(currentPage+1);
				msgListAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}
	
	/**
	 * Asks for confirmation before clearing; only the positive button sends the request, and the
	 * negative one just closes the dialog.
	 */
	private void showClearDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("清空消息记录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				getAllClean();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Sends the "clear" action for the current user. Only an error reply changes the screen: the
	 * list and clear button are hidden and the empty image is shown. A successful reply leaves the
	 * displayed rows as they are.
	 */
	protected void getAllClean() {
		NameValuePair np, np1, np2, np3, np4,np5;
		np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		np3 = new BasicNameValuePair("Apitype", "msg_update");
		np4 = new BasicNameValuePair("act", "clear");
		np5 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		new GetMyinfo() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(MessageActivity.this);
				dialog.setMessage("正在获取数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The result is checked against "NetError" for the network-failure toast before
				// the JSON is parsed.
				if (result.equals("NetError")) {
					Toast.makeText(MessageActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null && !result.equals("")) {
					try {
						JSONObject jb = new JSONObject(result);
						if (!jb.getString("error").equals("")) {
							tv_msg.setVisibility(View.VISIBLE);
							tv_clean.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							Toast.makeText(MessageActivity.this, jb.getString("error"), Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(np, np1, np2, np3, np4, np5);
	
	}
	
	/**
	 * Sends the "del" action with the ids string as received from the broadcast, behind a progress
	 * dialog. Only an error reply is surfaced, as a long toast; the list itself is not updated
	 * here.
	 */
	protected void getCleanids(String ids) {
		NameValuePair np, np1, np2, np3, np4,np5,np6;
		np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		np3 = new BasicNameValuePair("Apitype", "msg_update");
		np4 = new BasicNameValuePair("act", "del");
		np5 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		np6 = new BasicNameValuePair("id", ids);
		new GetMyinfo() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(MessageActivity.this);
				dialog.setMessage("正在删除数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result.equals("NetError")) {
					Toast.makeText(MessageActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null && !result.equals("")) {
					try {
						JSONObject jb = new JSONObject(result);
						if (!jb.getString("error").equals("")) {
							Toast.makeText(MessageActivity.this, jb.getString("error"), Toast.LENGTH_LONG).show();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(np, np1, np2, np3, np4, np5,np6);
	}
}
