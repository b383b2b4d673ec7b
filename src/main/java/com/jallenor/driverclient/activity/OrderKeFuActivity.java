/*
 * Shows a service phone prompt: the number is displayed, the cancel icon just closes the screen,
 * and the confirm icon starts a call to that number and then closes it.
 */
package com.jallenor.driverclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallenor.driverclient.R;

public class OrderKeFuActivity extends BaseActivity {

	private ImageView ivCancel, ivConfirm;
	private TextView tv_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.orderkefuactivity_mine);
		initView();
	}

	private void initView() {

		tv_tel = (TextView) findViewById(R.id.textView2);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		ivConfirm = (ImageView) findViewById(R.id.ivConfirm);
		
		// The shown number and the tel: URI below are separate literals and must be changed
		// together.
		tv_tel.setText("400-000-0000");

		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		ivConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission,
				// otherwise startActivity throws SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:400-000-0000"));
				startActivity(intent);
				// Closing after starting the call means this prompt is gone when the user returns.
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
