/*
 * Drives a password-reset screen in three server round trips. Typing an 11-character phone number
 * sends a check_register request, and an empty error in its JSON reply unlocks the code and
 * password fields. Tapping the code button sends send_verify_code, stores the returned verify_list
 * token and starts TimerRun, which posts one message per second to the handler; the handler
 * relabels the button and re-arms sending. Tapping save checks that every field is filled and both
 * passwords match, then sends change_pass with the typed code and the stored verify_list, and
 * closes the screen on success. The flags isCanSend, sendYzm and isRegisted are shared by the
 * click handler, the async callbacks and the countdown handler.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.jallenor.driverclient.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Reset_Pwd_Activity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;
	private TextView tv_save;
	private Button btn_get_yzm;
	private EditText et_phone;
	private EditText et_check_num;
	private EditText et_pwd;
	private EditText et_checkpwd;
	/**
	 * Token from the send_verify_code reply, echoed back by regist() next to the typed code; if no
	 * code was requested successfully it is still null when change_pass is sent.
	 */
	protected String verify_list;
	private boolean registRes;
	/**
	 * Polled by TimerRun before each tick; when true the countdown stops early and posts 9898,
	 * which puts the button back to its first-time state.
	 */
	private boolean isRegisted;
	private boolean isCanSend = true;
	/**
	 * Stays false until a countdown reaches 0; after that, taps take the resend branch, whose
	 * request is the same and which differs only in its dialog text, log line and error toast
	 * length.
	 */
	private boolean sendYzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd_activity_layout);
		init();
		setData();
		setListeners();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.reset_bar_tv_title);
		tv_save = (TextView) findViewById(R.id.reset_bar_tv_save);
		img_back = (ImageView) findViewById(R.id.reset_bar_back);
		btn_get_yzm = (Button) findViewById(R.id.btn_get_yzm);
		et_phone = (EditText) findViewById(R.id.et_regist_phone_num);
		et_check_num = (EditText) findViewById(R.id.et_regist_check_num);
		et_pwd = (EditText) findViewById(R.id.et_regist_pwd);
		et_checkpwd = (EditText) findViewById(R.id.et_regist_checkpwd);
		
		// These fields stay disabled until the reply in ifLoginUser accepts the number, so a code
		// and password can only be typed for a checked number.
		et_check_num.setEnabled(false);
		et_pwd.setEnabled(false);
		et_checkpwd.setEnabled(false);
	}

	private void setData() {
		tv_title.setText("更改账户密码");
	}

	private void setListeners() {
		tv_save.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_get_yzm.setOnClickListener(this);
		
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//获取到内容
				if(s.length()==11){
					ifLoginUser(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	
	//校验此手机号码，通过后启用其余输入框
		protected void ifLoginUser(CharSequence s) {
			
			// Sends the number with Apitype check_register through LoginBiz; the reply arrives in
			// onPostExecute on the UI thread, where the views can be changed.
			NameValuePair np1 = new BasicNameValuePair("username", s.toString());
			NameValuePair np2 = new BasicNameValuePair("Apitype",
					"check_register");
			
			new LoginBiz() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				
				@Override
				protected void onPostExecute(String result) {
					// After this toast, control still reaches the JSON parsing below; "NetError"
					// is not a JSON object, so the parse throws and the catch only prints the
					// trace.
					if("NetError".equals(result)){
						Toast.makeText(getApplicationContext(),"网络不给力，请稍后再试" , Toast.LENGTH_SHORT).show();
					}
					  if(result == null || result.equals("")){
						  return;
					  }else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// JSONObject.get throws when the key is missing, so a reply must carry
							// an "error" key; an empty value means the number is accepted and the
							// form is unlocked.
							if(jsonObject.get("error") == null || jsonObject.get("error").equals("")){
								et_check_num.setEnabled(true);
								et_pwd.setEnabled(true);
								btn_get_yzm.setClickable(true);
								btn_get_yzm.setBackgroundResource(R.drawable.btn_shap);
								et_checkpwd.setEnabled(true);
								//获取焦点
								et_phone.clearFocus();
								et_check_num.requestFocus();
							}else{//服务器返回错误
								// A server error makes the code button unclickable until a later
								// check of another number succeeds.
								btn_get_yzm.setClickable(false);
								Toast.makeText(getApplicationContext(),jsonObject.get("error").toString() , Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			}.execute(np1,np2);
			
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_yzm:
			et_check_num.requestFocus();
			// isCanSend works as a latch against repeated taps. It is cleared before any request
			// and set back on an empty phone number, on a server error, on a failed request, or when
			// the countdown reaches 0.
			if(!isCanSend){
				return;
			}else{
				// Cleared before validation and before the request, so a second tap while the
				// request is in flight returns above.
				isCanSend = false;
			}
			if(!sendYzm){
				if (et_phone.getText().toString().trim() == null||et_phone.getText().toString().trim().equals("")) {
					isCanSend = true;
					LogUtil.iToast(this, "手机号不能为空");
					return;
				}
				// The request names the account by the trimmed phone number and uses class
				// worker_changepass and Apitype send_verify_code to ask for a password-change
				// code.
				NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
				NameValuePair np3 = new BasicNameValuePair("username", et_phone.getText().toString().trim());
				NameValuePair np4 = new BasicNameValuePair("class", "worker_changepass");
				NameValuePair np5 = new BasicNameValuePair("Apitype", "send_verify_code");
				new GetCheckNum() {
					ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(Reset_Pwd_Activity.this);
						dialog.setMessage("正在发送验证码...");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						// A null result means the request produced no reply; the else branch
						// closes the dialog, re-arms sending and reports a network problem.
						if (result != null) {
							if(result.equals("NetError")){
								Toast.makeText(getApplicationContext(),"网络不给力，请稍后再试" , Toast.LENGTH_SHORT).show();
							}
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}

								JSONObject jsonObject = new JSONObject(result);
								// A non-empty error re-arms sending at once; on success isCanSend
								// stays false until the countdown reaches 0.
								if (jsonObject.get("error") != null && !jsonObject.get("error").equals("")) {
									isCanSend = true;
									Toast.makeText(Reset_Pwd_Activity.this, jsonObject.get("error").toString(), Toast.LENGTH_SHORT)
											.show();
								} else {
									// getString throws if verify_list is missing, and the catch
									// then re-arms sending so the user can try again.
									verify_list = jsonObject.getString("verify_list");
									new TimerRun().start();
								}
							} catch (JSONException e) {
								isCanSend = true;
								e.printStackTrace();
							}

						} else {
							dialog.dismiss();
							isCanSend = true;
							Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(np,np1,np2,np3,np4,np5);
			}else{//重发验证码
				// Resend branch, taken once a countdown has finished; it repeats the empty-number
				// check and sends the same six parameters.
				if (et_phone.getText().toString().trim() == null||et_phone.getText().toString().trim().equals("")) {
					isCanSend = true;
					LogUtil.iToast(this, "手机号不能为空");
					return;
				}
				NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
				NameValuePair np3 = new BasicNameValuePair("username", et_phone.getText().toString().trim());
				Log.i("username", "username="+et_phone.getText().toString().trim());
				NameValuePair np4 = new BasicNameValuePair("class", "worker_changepass");
				NameValuePair np5 = new BasicNameValuePair("Apitype", "send_verify_code");
				new GetCheckNum() {
					ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(Reset_Pwd_Activity.this);
						dialog.setMessage("正在重发验证码...");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						if("NetError".equals(result)){
							Toast.makeText(getApplicationContext(),"网络不给力，请稍后再试" , Toast.LENGTH_SHORT).show();
						}
						if (result != null) {
							try {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("error") != null && !jsonObject.get("error").equals("")) {
									isCanSend = true;
									// Server errors on resend stay on screen longer (LENGTH_LONG)
									// than on the first send.
									Toast.makeText(Reset_Pwd_Activity.this, jsonObject.getString("error"), Toast.LENGTH_LONG)
											.show();
								} else {
									verify_list = jsonObject.getString("verify_list");
									new TimerRun().start();
								}
							} catch (JSONException e) {
								isCanSend = true;
								e.printStackTrace();
							}
						} else {
							dialog.dismiss();
							isCanSend = true;
							Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(np,np1,np2,np3,np4,np5);
				
			}
			break;
		case R.id.reset_bar_back:
			this.finish();
			break;
		case R.id.reset_bar_tv_save:
			regist();
			break;
		default:
			break;
		}
	}

	/**
	 * The request runs asynchronously, so the returned value does not carry the server's answer;
	 * the outcome shows only through toasts and closing the screen.
	 */
	public boolean regist() {
		// These checks use the untrimmed text, so a field holding only spaces passes here and is
		// then sent trimmed, as an empty value.
		if (et_phone.getText().toString().equals("")
				|| et_check_num.getText().toString().equals("") || et_pwd.getText().toString().equals("")
				|| et_checkpwd.getText().toString().equals("")) {
			Toast.makeText(this, "项目不能为空", Toast.LENGTH_SHORT).show();
			return registRes;
		}
		// Both passwords are compared after trimming, so "abc " and "abc" count as equal.
		if (!checkPWD(et_pwd.getText().toString().trim(), et_checkpwd.getText().toString().trim())) {
			Toast.makeText(this, "密码两次输入不一致", Toast.LENGTH_SHORT).show();
			return registRes;
		}
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("Apitype", "change_pass");
		NameValuePair np4 = new BasicNameValuePair("username", et_phone.getText().toString().trim());
		NameValuePair np5 = new BasicNameValuePair("verify_code", et_check_num.getText().toString().trim());
		NameValuePair np6 = new BasicNameValuePair("verify_list", verify_list);
		NameValuePair np7 = new BasicNameValuePair("password", et_pwd.getText().toString().trim());
		NameValuePair np8 = new BasicNameValuePair("repassword", et_checkpwd.getText().toString().trim());

		new RegistBiz() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(Reset_Pwd_Activity.this);
				dialog.setMessage("正在修改密码...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					if(result.equals("NetError")){
						Toast.makeText(getApplicationContext(),"网络不给力，请稍后再试" , Toast.LENGTH_SHORT).show();
					}
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject jsonObject = new JSONObject(result);
						// On an error the screen stays open so the user can correct the input and
						// save again; on success it closes.
						if (jsonObject.get("error") != null && !jsonObject.get("error").equals("")) {
							Toast.makeText(Reset_Pwd_Activity.this, jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Reset_Pwd_Activity.this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
							Reset_Pwd_Activity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					dialog.dismiss();
				}
			}
		}.execute(np, np1, np2, np3, np4, np5, np6, np7, np8);
		return registRes;
	}

	/**
	 * 校验两次输入的密码是否一致
	 * 
	 * @param pwd
	 * @param checkPwd
	 * @return
	 */
	public boolean checkPWD(String pwd, String checkPwd) {
		// Exact, case-sensitive comparison; the callers always pass getText().toString() results,
		// so pwd is not null here.
		if (pwd.equals(checkPwd))
			return true;
		else
			return false;
	}

	/************************ 点击一次获取按钮之后进入重发倒计时 ***********************/
	/**
	 * 倒计时的线程
	 *
	 */
	private class TimerRun extends Thread {

		@Override
		public void run() {
			super.run();
			// Counts from 10 down to 0 with one-second sleeps, which is eleven messages: the
			// button shows 已发送(10) down to 已发送(1), and 0 arrives about 10 s after the first tick.
			for (int i = 10; i >= 0; i--) {
				// Checked before each tick, so setting isRegisted ends the countdown within one
				// second.
				if (isRegisted) {
					handler.sendEmptyMessage(9898);
					break;
				}
				handler.sendEmptyMessage(i);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so messages sent from TimerRun
	 * are handled on the UI thread, where the button can be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.out.println(msg.what);
			// 0 ends the countdown: sending is allowed again and sendYzm makes later taps take the
			// resend branch.
			if (msg.what == 0) {
				isCanSend = true;
				sendYzm = true;
				btn_get_yzm.setText("重新获取");
			} else if(msg.what==9898){// 表示已经注册成功
				isCanSend = true;
				isRegisted = false;
				sendYzm = false;
				btn_get_yzm.setText("获取验证码");
			} else {
				// Values 1 to 10 are shown as the seconds left before another code can be
				// requested.
				btn_get_yzm.setText("已发送(" + msg.what + ")");
			}
		}
	};

}
