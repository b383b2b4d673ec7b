/*
 * First registration step. Typing an 11-character number triggers a check_register lookup. An
 * empty error in the reply means the number is already taken, and the rest of the form stays
 * disabled. A non-empty error unlocks the code, password and send-code controls. Sending a code
 * stores the verify_list from the reply and starts a ten-step countdown on handler. isCanSend
 * blocks repeat sends during that countdown. register sends the code, verify_list and both
 * passwords. On success it stores the phone in Consts.CONTENT_USER and moves on to
 * Regist_paper_upload_Activity.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.GetCheckNum;
import com.jallenor.driverclient.biz.LoginBiz;
import com.jallenor.driverclient.biz.RegistBiz;
import com.jallenor.driverclient.consts.Consts;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步: 校验手机号未注册, 获取验证码, 设置密码, 然后上传证件
 */
public class Regist_phone_check_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private Button btn_get_yzm, btn_submit;
	private EditText et_phone, et_check_num, et_pwd, et_checkpwd;
	/**
	 * Filled from a successful send_verify_code reply and sent back with register; it stays null
	 * if no code was requested.
	 */
	protected String verify_list;
	/**
	 * Cleared when the send button is tapped, and set again on a failed send or when the countdown
	 * reaches 0.
	 */
	private boolean isCanSend = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_check_phone_layout);
		img_back = (ImageView) findViewById(R.id.title_back_image);
		((TextView) findViewById(R.id.tv_regist_step)).setText("手机验证");
		btn_get_yzm = (Button) findViewById(R.id.btn_get_yzm);
		btn_submit = (Button) findViewById(R.id.btn_registstep1_submit);
		et_phone = (EditText) findViewById(R.id.et_regist_phone_num);
		et_check_num = (EditText) findViewById(R.id.et_regist_check_num);
		et_pwd = (EditText) findViewById(R.id.et_regist_pwd);
		et_checkpwd = (EditText) findViewById(R.id.et_regist_checkpwd);
		// 手机号校验通过(未注册)后才启用其余输入框
		setFormEnabled(false);
		img_back.setOnClickListener(this);
		btn_get_yzm.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so a check is sent each time the raw, untrimmed text becomes
				// exactly 11 characters. Shorter or longer text never triggers a check.
				if (s.length() == 11) {
					checkPhone(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Also swaps the send button's background, so its grey look matches the disabled state.
	 */
	private void setFormEnabled(boolean enabled) {
		et_check_num.setEnabled(enabled);
		et_pwd.setEnabled(enabled);
		et_checkpwd.setEnabled(enabled);
		btn_get_yzm.setEnabled(enabled);
		btn_get_yzm.setBackgroundResource(enabled ? R.drawable.btn_shap : R.drawable.btn_shap_hui);
	}

	private String phone() {
		return et_phone.getText().toString().trim();
	}

	private void netError() {
		Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	// 校验手机号: check_register 返回错误(未注册)才可以注册
	private void checkPhone(String phone) {
		// Only username and Apitype are sent here, not the common fields that std adds. On a
		// network failure the form state is left unchanged.
		new LoginBiz() {
			@Override
			protected void onPostExecute(String result) {
				if (result == null || result.equals("NetError")) {
					netError();
					return;
				}
				try {
					if (new JSONObject(result).getString("error").equals("")) {
						setFormEnabled(false);
						Toast.makeText(getApplicationContext(), "该手机号已注册", Toast.LENGTH_SHORT).show();
					} else {
						setFormEnabled(true);
						// Moves the cursor to the code field once the number is accepted.
						et_phone.clearFocus();
						et_check_num.requestFocus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(new BasicNameValuePair("username", phone),
				new BasicNameValuePair("Apitype", "check_register"));
	}

	/**
	 * Puts the five common fields first, in a fixed order, then copies the extras after them.
	 * Example: std("register", four pairs) returns 9 entries. username is read from the phone
	 * field at call time.
	 */
	private NameValuePair[] std(String apitype, NameValuePair... more) {
		NameValuePair[] nps = new NameValuePair[5 + more.length];
		nps[0] = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		nps[1] = new BasicNameValuePair("apiid", "YOUR_API_ID");
		nps[2] = new BasicNameValuePair("cityid", Consts.CITYID);
		nps[3] = new BasicNameValuePair("username", phone());
		nps[4] = new BasicNameValuePair("Apitype", apitype);
		System.arraycopy(more, 0, nps, 5, more.length);
		return nps;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		case R.id.btn_get_yzm:
			// Taps are ignored while a send is in progress or the countdown is running.
			if (!isCanSend) {
				return;
			}
			isCanSend = false;
			sendCode();
			break;
		case R.id.btn_registstep1_submit:
			regist();
			break;
		default:
			break;
		}
	}

	// 获取验证码, 成功后倒计时10秒才可重发
	private void sendCode() {
		new GetCheckNum() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(Regist_phone_check_Activity.this, null, "正在发送验证码...");
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (result == null || result.equals("NetError")) {
					// Sending is allowed again after a network failure or a server error, so the
					// driver can retry at once.
					isCanSend = true;
					netError();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.getString("error").equals("")) {
						isCanSend = true;
						Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
					} else {
						verify_list = jsonObject.getString("verify_list");
						// A message with what = 10 starts the countdown in handler.
						handler.sendEmptyMessage(10);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(std("send_verify_code", new BasicNameValuePair("class", "worker_register")));
	}

	// 倒计时: 每秒发一次, 到0可重新获取
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: what 10 shows "已发送(10)" and posts 9 one second later, and so on down to 1,
			// which posts 0. Message 0 re-enables sending and relabels the button, about ten
			// seconds after the send.
			if (msg.what == 0) {
				isCanSend = true;
				btn_get_yzm.setText("重新获取");
			} else {
				btn_get_yzm.setText("已发送(" + msg.what + ")");
				sendEmptyMessageDelayed(msg.what - 1, 1000);
			}
		}
	};

	// 提交注册, 成功后进入上传证件
	private void regist() {
		final String pwd = et_pwd.getText().toString().trim();
		// All four fields must be non-empty after trimming before anything is sent.
		if (phone().equals("") || et_check_num.getText().toString().trim().equals("") || pwd.equals("")
				|| et_checkpwd.getText().toString().trim().equals("")) {
			Toast.makeText(this, "项目不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The passwords are compared after trimming, and the trimmed values are what register
		// sends.
		if (!pwd.equals(et_checkpwd.getText().toString().trim())) {
			Toast.makeText(this, "密码两次输入不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		new RegistBiz() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(Regist_phone_check_Activity.this, null, "正在注册...");
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (result == null || result.equals("NetError")) {
					netError();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.getString("error").equals("")) {
						Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
					} else {
						// Stores the registered phone in the shared Consts.CONTENT_USER. This
						// screen is finished, so Back from the next step does not return here.
						Consts.CONTENT_USER = phone();
						startActivity(new Intent(Regist_phone_check_Activity.this, Regist_paper_upload_Activity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(std("register", new BasicNameValuePair("verify_code", et_check_num.getText().toString().trim()),
				new BasicNameValuePair("verify_list", verify_list), new BasicNameValuePair("password", pwd),
				new BasicNameValuePair("repassword", et_checkpwd.getText().toString().trim())));
	}
}
