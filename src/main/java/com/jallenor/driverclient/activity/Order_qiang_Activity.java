/*
 * Shows a short dialog-style summary of an order offered for grabbing, read from the serialized
 * MyOrder in the "orderlist_bundle" extra, and lets the driver claim it or close. Claiming posts
 * an "order_grab" request through QiangDanBiz, along with driver details taken from Consts. A
 * reply with a non-empty "error" shows a toast and closes. A reply with a non-empty "order_num"
 * opens ChaKanOrderActivity with that number as "qiang_num" and closes. onCreate calls init before
 * setData and setListeners, and skips setData when no order arrived.
 */
package com.jallenor.driverclient.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.QiangDanBiz;
import com.jallenor.driverclient.consts.Consts;

import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_qiang_Activity extends BaseActivity implements View.OnClickListener {

	private TextView tv_order_num;
	private TextView order_date;
	private TextView order_startdian;
	private TextView order_enddian;
	private TextView order_rennum;
	private TextView order_lichengshu;
	private Button order_submit;
	private Button order_close;
	private MyOrder qiang_order = null;
	private String order_num = null;
	private final Timer timer = new Timer();
	/**
	 * Shared between onPreExecute and onPostExecute of the grab request.
	 */
	private ProgressDialog dialog;// 加载等待对话框
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiang_dialog);

		// 取出订单并显示
		qiang_order = (MyOrder) getIntent().getSerializableExtra("orderlist_bundle");

		init();
		// Without an order, every field keeps its layout default text.
		if (qiang_order != null) {
			setData();
		}
		setListeners();
	}

	private void setData() {
		if (qiang_order.getOrderNum() != null) {
			tv_order_num.setText(qiang_order.getOrderNum());
		}
		if (qiang_order.getReservTime() != null) {
			order_date.setText(qiang_order.getReservTime());
		}
		if (qiang_order.getOrderFrom() != null) {
			order_startdian.setText(qiang_order.getOrderFrom());
		}
		if (qiang_order.getOrderTo() != null) {
			order_enddian.setText(qiang_order.getOrderTo());
		}
		// A people count of 0 is treated as unset and leaves the default text.
		if (qiang_order.getNeedsPepole() != 0) {
			order_rennum.setText(String.valueOf(qiang_order.getNeedsPepole()));
		}
		if (qiang_order.getLine() != null) {
			order_lichengshu.setText(qiang_order.getLine());
		}
	}

	private void setListeners() {
		order_submit.setOnClickListener(this);
		order_close.setOnClickListener(this);
	}

	private void init() {
		tv_order_num = (TextView) findViewById(R.id.activity_qiang_order_ordernum);
		order_date = (TextView) findViewById(R.id.activity_qiang_order_date);
		order_startdian = (TextView) findViewById(R.id.activity_qiang_order_startdian);
		order_enddian = (TextView) findViewById(R.id.activity_qiang_order_enddian);
		order_rennum = (TextView) findViewById(R.id.activity_qiang_order_rennum);
		order_lichengshu = (TextView) findViewById(R.id.activity_qiang_order_lichengshu);
		order_submit = (Button) findViewById(R.id.activity_qiang_order_btn);
		order_close = (Button) findViewById(R.id.activity_qiang_order_btn_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_qiang_order_btn_close:
			finish();
			break;
		case R.id.activity_qiang_order_btn:

			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
			NameValuePair np4 = new BasicNameValuePair("Apitype", "order_grab");
			// With no order, the order_num parameter is sent as null.
			NameValuePair np5 = new BasicNameValuePair("order_num", qiang_order == null ? null : qiang_order.getOrderNum());
			NameValuePair np7 = new BasicNameValuePair("name", Consts.CONTENT_NAME);
			NameValuePair np8 = new BasicNameValuePair("plate", Consts.CONTENT_PLATE);
			NameValuePair np9 = new BasicNameValuePair("remover", Consts.CONTENT_REMOVER);
			new QiangDanBiz() {
				protected void onPreExecute() {
					dialog = new ProgressDialog(Order_qiang_Activity.this);
					dialog.setMessage("正在抢单，请稍后");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				};

				@SuppressLint("NewApi")
				protected void onPostExecute(String result) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// A null or empty reply does nothing further: the dialog is gone and the
					// activity stays open with no message.
					if (result != null && !result.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// get throws JSONException when "error" is absent; the catch only
							// prints the trace and leaves the activity open.
							if (jsonObject.get("error") != null && !jsonObject.get("error").equals("")) {
								Toast.makeText(Order_qiang_Activity.this, jsonObject.get("error").toString(), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								// An empty order_num ends the handling silently, leaving this
								// screen open.
								order_num = jsonObject.getString("order_num");
								if (order_num != null && !order_num.equals("")) {
									Intent intent = new Intent(Order_qiang_Activity.this, ChaKanOrderActivity.class);
									intent.putExtra("qiang_num", order_num);
									startActivity(intent);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				};
			}.execute(np, np1, np2, np3, np4, np5, np7, np8, np9);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer's background thread when the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Returns the player in both branches. When notification volume is zero, it has a data source
	 * but is never prepared or started.
	 */
	private MediaPlayer ring() throws Exception {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		player = new MediaPlayer();
		player.setDataSource(Order_qiang_Activity.this, alert);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.setLooping(true);
			player.prepare();
			player.start();
			// The posted runnable sleeps 500 ms on the UI thread and then stops the player, so the
			// looping sound lasts about half a second.
			Order_qiang_Activity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						player.stop();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return player;
	}
}
