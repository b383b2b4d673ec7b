/*
 * Dialog-style screen for one order offer whose number arrives as the "qiang_num" extra, with a
 * close button and a grab button. Grabbing sets Entry_Activity.showState to 2, so the main screen
 * lands on its second page when resumed. It then broadcasts the number on the startqiangdan
 * action, which Entry_Activity's QiangOrderReceiver turns into a refresh broadcast. Both buttons
 * finish the screen.
 */
package com.jallenor.driverclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jallenor.driverclient.R;

public class ChaKanOrderActivity extends BaseActivity implements View.OnClickListener {

	private Button                  btn_zdl;
	private Button                  btn_qiang;
	private String                  qiang_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chakan_order__dialog);


		// Null when the extra is absent; the receiver then drops the broadcast.
		qiang_order = getIntent().getStringExtra("qiang_num");
		initView();

		initListener();
	}
	private void initListener() {
		btn_zdl.setOnClickListener(this);
		btn_qiang.setOnClickListener(this);
	}
	private void initView() {

		btn_zdl = (Button) findViewById(R.id.activity_qiang_order_btn_close);
		btn_qiang = (Button) findViewById(R.id.activity_qiang_order_btn);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_qiang_order_btn_close:
				finish();
				break;
			case R.id.activity_qiang_order_btn:
				Entry_Activity.showState = 2;
				Intent intent = new Intent("com.jallenor.driverclient.broadcast.startqiangdan");
				intent.putExtra("qiang_num", qiang_order);
				sendBroadcast(intent);
				finish();
				break;
			default:
				break;
		}
	}
}
