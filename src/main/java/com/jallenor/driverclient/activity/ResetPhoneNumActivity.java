/*
 * Lets the user change their phone number. The title bar is labelled, and tapping save sends the
 * trimmed input through ResetInfo as action "change_tel" with parameter "tel". Blank input only
 * shows a toast, and back closes the screen.
 */
package com.jallenor.driverclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.ResetInfo;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @ClassName: ResetPhoneNumActivity
 * @Description: (更改手机号码)
 * 
 */
public class ResetPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_save;
	private ImageView img_back;
	private EditText et_rest_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_tel_activity_layout);
		init();
		setData();
		setListeners();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.reset_bar_tv_title);
		tv_save = (TextView) findViewById(R.id.reset_bar_tv_save);
		img_back = (ImageView) findViewById(R.id.reset_bar_back);
		et_rest_phone = (EditText) findViewById(R.id.et_reset_tel);
	}

	private void setData() {
		tv_title.setText("更改手机号");
	}

	private void setListeners() {
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_bar_back:
			finish();
			break;
		case R.id.reset_bar_tv_save:
			// Trimming means input made only of spaces counts as empty, and the trimmed value is
			// what gets sent, so "  abc " is sent as "abc".
			if (!et_rest_phone.getText().toString().trim().equals("")) {
				new ResetInfo(this).resetInfo("change_tel", new BasicNameValuePair("tel", et_rest_phone.getText().toString().trim()));
			} else {
				Toast.makeText(this, "修改信息为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}
}
