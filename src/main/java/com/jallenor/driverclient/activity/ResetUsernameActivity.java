/*
 * Lets the user change their name. Tapping save sends the input through ResetInfo as action
 * "change_name" with parameter "name", or shows a toast when the field is empty, and back closes
 * the screen.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @ClassName: ResetUsernameActivity
 * @Description: (更改姓名)
 * 
 */
public class ResetUsernameActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_save;
	private ImageView img_back;
	private EditText et_rest_usernam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_name_activity_layout);
		init();
		setData();
		setListeners();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.reset_bar_tv_title);
		tv_save = (TextView) findViewById(R.id.reset_bar_tv_save);
		img_back = (ImageView) findViewById(R.id.reset_bar_back);
		et_rest_usernam = (EditText) findViewById(R.id.et_resetname);
	}

	private void setData() {
		tv_title.setText("更改姓名");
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
			// The ResetInfo object is created before the emptiness check, so it is built even when
			// nothing is sent.
			ResetInfo restInfo = new ResetInfo(this);
			// The text is not trimmed here, unlike the phone screen, so input of only spaces
			// passes the check and is sent unchanged with its spaces.
			if (et_rest_usernam.getText() != null
					&& !et_rest_usernam.getText().toString().equals("")) {
				NameValuePair np = new BasicNameValuePair("name",
						et_rest_usernam.getText().toString());
				restInfo.resetInfo("change_name", np);
			} else {
				Toast.makeText(this, "修改信息为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
