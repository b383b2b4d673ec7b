/*
 * Edits the car plate. The back view finishes the screen. Every other registered click is treated
 * as save: the trimmed text must be non-empty, and ResetInfo is then given the change_plate type
 * with a "plate" parameter. The activity itself does not close after saving; what follows depends
 * on ResetInfo.
 */
package com.jallenor.driverclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.ResetInfo;

import org.apache.http.message.BasicNameValuePair;

/**
 * 更改车牌: 保存时通过 ResetInfo 提交 change_plate
 */
public class ResetCarNumActivity extends BaseActivity implements View.OnClickListener {
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_car_num_activity_layout);
		((TextView) findViewById(R.id.reset_bar_tv_title)).setText("更改车牌");
		et = (EditText) findViewById(R.id.et_reset_car_num);
		findViewById(R.id.reset_bar_tv_save).setOnClickListener(this);
		findViewById(R.id.reset_bar_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reset_bar_back) {
			finish();
		} else if (et.getText().toString().trim().equals("")) {
			Toast.makeText(this, "修改信息为空", Toast.LENGTH_SHORT).show();
		} else {
			new ResetInfo(this).resetInfo("change_plate", new BasicNameValuePair("plate", et.getText().toString().trim()));
		}
	}
}
