/*
 * Runs the driver's "more" settings screen. onCreate finds the views, sets the voice switch from
 * the static flag Consts.IFSTARTSOUND, and sends every click to one onClick that switches on the
 * view id. Most rows only start another activity. The profile and update rows instead run
 * background tasks (GetMyinfo, UpdateBiz), whose onPostExecute parses the JSON reply on the UI
 * thread and either shows a toast or goes on. Switching account and logging out both clear stored
 * data through FileSaveUtil, open LoginActivity and finish this screen.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyInfo;
import com.jallenor.driverclient.bean.Update;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.biz.UpdateBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.SaveFileImageUtil;
import com.jallenor.driverclient.util.VersionUtil;
import com.jallenor.driverclient.view.CustomDialog;
import com.jallenor.driverclient.view.SwitchView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_main; // 标题栏返回按钮
	private RelativeLayout btn_myinfo; // 个人信息
	private RelativeLayout btn_restpwd; // 重置密码
	private RelativeLayout btn_check_update; // 检测更新
	private RelativeLayout btn_feedback; // 意见反馈
	private RelativeLayout btn_about; // 关于我们
	private RelativeLayout btn_usesoftware; // 使用帮助
	private RelativeLayout btn_qiehuan;
	private RelativeLayout btn_fuwuguifan;
	private Button btn_exit;
	private CustomDialog ExitDialog;
	/**
	 * Its on/off state is loaded from Consts.IFSTARTSOUND in setDate, and each click flips that
	 * flag.
	 */
	private SwitchView useTTs; // 语音提醒
	private VersionUtil util; // 更新实现
	private ImageView call_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_mor_layout);
		// init must run first because setDate and setListeners call methods on the fields it
		// assigns; otherwise they would throw NullPointerException.
		init(); // 初始化组件事件
		setDate(); // 初始化数据
		setListeners(); // 设置监听器
	}

	/**
	 * Registers this activity as the click listener for each view that init looks up, so onClick
	 * must have a case for every one of these ids.
	 */
	private void setListeners() {
		back_main.setOnClickListener(this);
		btn_exit.setOnClickListener(this);

		btn_myinfo.setOnClickListener(this);
		btn_restpwd.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		call_server.setOnClickListener(this);
		btn_check_update.setOnClickListener(this);
		btn_qiehuan.setOnClickListener(this);
		btn_fuwuguifan.setOnClickListener(this);
		useTTs.setOnClickListener(this);
	}

	private void setDate() {
		// 设置语音提醒的初始状态
		useTTs.setState(Consts.IFSTARTSOUND);
	}

	private void init() {
		back_main = (ImageView) findViewById(R.id.img_mainpage_back);
		call_server = (ImageView) findViewById(R.id.img_more_call);
		btn_myinfo = (RelativeLayout) findViewById(R.id.more_btn_myinfo);
		// 重置密码
		btn_restpwd = (RelativeLayout) findViewById(R.id.more_btn_resetpwd);
		// 语音提醒
		useTTs = (SwitchView) findViewById(R.id.mor_toggleButton1);
		// 检测更新
		btn_check_update = (RelativeLayout) findViewById(R.id.more_btn_check_update);
		// 意见反馈
		btn_feedback = (RelativeLayout) findViewById(R.id.more_btn_feedback);
		// 关于我们
		btn_about = (RelativeLayout) findViewById(R.id.more_btn_about);
		// 服务规范
		btn_fuwuguifan = (RelativeLayout) findViewById(R.id.more_btn_fuwuguifan);
		btn_qiehuan = (RelativeLayout) findViewById(R.id.more_btn_qiehuan);
		// 登出按钮
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 语音提醒开关
		case R.id.mor_toggleButton1:
			// The flag is static, so the choice is shared with other code that reads
			// Consts.IFSTARTSOUND. The next time this screen opens, setDate restores the switch
			// from it.
			Consts.IFSTARTSOUND = !Consts.IFSTARTSOUND;
			break;
		// 个人信息
		case R.id.more_btn_myinfo:
			// Builds the five request pairs. Apitype "my_info" selects the operation, and cityid
			// and username come from the static login values in Consts.
			NameValuePair np = new BasicNameValuePair("apikey",
					"YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("Apitype", "my_info");
			NameValuePair np4 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			// onPreExecute shows a progress dialog that a touch outside cannot close.
			// onPostExecute dismisses it before handling the reply, so the dialog clears on every
			// outcome.
			new GetMyinfo() {
				ProgressDialog dialog;

				protected void onPreExecute() {
					dialog = new ProgressDialog(MoreActivity.this);
					dialog.setMessage("正在获取数据，请稍后");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					super.onPreExecute();
				}

				protected void onPostExecute(String result) {

					if (dialog.isShowing()) {
						dialog.dismiss();
					}

					// 网络连接出错时提示
					if ("NetError".equals(result)) {
						Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
								Toast.LENGTH_SHORT).show();
					} else if (result == null || result.equals("")) {
						Toast.makeText(getApplicationContext(), "数据请求有误",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// The reply is checked in order: the "NetError" marker, then null or
							// empty, then JSON. A non-empty "error" field means the server
							// refused. Any missing key makes getString throw JSONException, which
							// is caught below, so MyInfoActivity starts only when all ten fields
							// are present.
							JSONObject jsonObject = new JSONObject(result);

							// 判断返回字符串是否包含错误信息并提示
							if (!jsonObject.getString("error").equals("")) {
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT).show();
							} else {
								MyInfo info = new MyInfo();
								info.setToppic(jsonObject.getString("toppic"));
								info.setCartype(jsonObject
										.getString("cartype"));
								info.setName(jsonObject.getString("name"));
								info.setCity(jsonObject.getString("city"));
								info.setPlate(jsonObject.getString("plate"));
								info.setTel(jsonObject.getString("tel"));
								info.setId_card(jsonObject.getString("id_card"));
								info.setDriving_card(jsonObject
										.getString("driving_card"));
								info.setCar_license(jsonObject
										.getString("car_license"));
								info.setAuditing(jsonObject
										.getString("auditing"));
								Intent myinfo_intent = new Intent(
										getApplicationContext(),
										MyInfoActivity.class);
								// putExtra with this object only compiles if MyInfo is
								// Serializable or Parcelable. MyInfoActivity reads it back under
								// the key "myinfo".
								myinfo_intent.putExtra("myinfo", info);
								startActivity(myinfo_intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "数据请求有误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}.execute(np, np1, np2, np3, np4);
			break;
		// 重置密码
		case R.id.more_btn_resetpwd:
			Intent resetPwdIntent = new Intent(getApplicationContext(),
					Reset_Pwd_Activity.class);
			startActivity(resetPwdIntent);
			break;
		case R.id.more_btn_check_update:
			// 检测更新
			try {
				// If reading the version fails, code and name stay null and the two pairs are
				// still sent with null values.
				util = new VersionUtil(getApplicationContext());
				String code = null;
				String name = null;
				try {
					code = String.valueOf(util.getVersionCode());

					name = util.getVersionName();
					Log.i("TAG", "当前版本=" + code);
					Log.i("TAG", "当前版本号=" + name);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				NameValuePair np4a = new BasicNameValuePair("version_code",
						code);
				NameValuePair np4b = new BasicNameValuePair("version_name", name);
				// Unlike the profile request, a null or empty reply here means "already the latest
				// version". The null check comes before result.equals("NetError") because that
				// call would throw on null.
				new UpdateBiz() {
					@Override
					protected void onPostExecute(String result) {
						if (result == null || result.equals("")) {
							Toast.makeText(getApplicationContext(), "已经是最新版本",
									Toast.LENGTH_LONG).show();
						} else {
							// 网络连接出错时提示
							if (result.equals("NetError")) {
								Toast.makeText(getApplicationContext(),
										"网络不给力，请稍后再试", Toast.LENGTH_SHORT)
										.show();
							} else {
								// 解析返回数据，取出更新信息
								try {
									JSONObject jb = new JSONObject(result);
									// 判断返回字符串是否包含错误信息并提示
									if (!jb.getString("errormsg").equals("")) {
										Toast.makeText(getApplicationContext(),
												jb.getString("errormsg"),
												Toast.LENGTH_SHORT).show();
									} else {
										Update update = new Update();
										update.setUpdate(jb
												.getString("update_content"));
										update.setVersion(jb
												.getString("version_name"));
										update.setVersioncode(jb
												.getString("version_code"));
										update.setUrl(jb.getString("url"));
										// The "more" type tags the update with where it came from.
										// The field util is then replaced by a VersionUtil built
										// from the activity and this Update, and checkVersion is
										// given the same object.
										update.setType("more");

										// 传递更新信息检测更新
										util = new VersionUtil(MoreActivity.this,
												update);
										util.checkVersion(update);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "数据请求有误",
											Toast.LENGTH_SHORT).show();
								}
							}

						}

					}
				}.execute(np4a, np4b);
			} catch (Exception e1) {
				// Catches anything thrown while building or starting the update task, so a failure
				// here only logs and the screen stays open.
				e1.printStackTrace();
			}
			break;
		// 意见反馈
		case R.id.more_btn_feedback:
			Intent feedbackIntent = new Intent(getApplicationContext(),
					FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		// 关于我们
		case R.id.more_btn_about:
			Intent aboutIntent = new Intent(getApplicationContext(),
					AboutActivity.class);
			startActivity(aboutIntent);
			break;
		// 服务规范
		case R.id.more_btn_fuwuguifan:
			Intent fwgfIntent = new Intent(getApplicationContext(),
					FWGuiFanActivity.class);
			startActivity(fwgfIntent);
			break;
		// 切换账户
		case R.id.more_btn_qiehuan:
			// Switching account clears only the data that cleanSP removes. Logout, below, also
			// clears counts, profile, photos and user info.
			FileSaveUtil.cleanSP(getApplicationContext());
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		// 账户退出
		case R.id.btn_exit:
			// showState is set to 0 as soon as the dialog opens. Only the confirm button sets it
			// back to 1, so choosing "否" leaves it at 0.
			ExitDialog = null;
			// 控制后台验证的标志位
			Entry_Activity.showState = 0;

			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("提示信息");
			customBuilder.setMessage("确定要退出登录吗？");
			customBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Entry_Activity.showState = 1;
							// 停止接单服务
							Consts.isMsg = false;
							Intent stop = new Intent("com.jallenor.driverclient.broadcast.stoptime");
							stop.putExtra("stoptime", "stoptime");
							MoreActivity.this.sendBroadcast(stop);
							FileSaveUtil.cleanCount(getApplicationContext());
							FileSaveUtil.cleanMyInfo(getApplicationContext());
							// Deletes the saved photos under Consts.path before the preference and
							// user-info stores are cleared.
							SaveFileImageUtil.deleteAllPhoto(Consts.path);
							FileSaveUtil.cleanSP(getApplicationContext());
							FileSaveUtil.cleanUserInfo(getApplicationContext());
							Intent intent = new Intent(getApplicationContext(),
									LoginActivity.class);
							// finish removes this screen, so pressing back from the login page
							// does not return to it.
							startActivity(intent);
							finish();
						}
					});

			customBuilder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			ExitDialog = customBuilder.create();
			ExitDialog.show();
			break;
		// 返回主页
		case R.id.img_mainpage_back:
			finish();
			break;
		case R.id.img_more_call:
			Intent intent1 = new Intent(getApplicationContext(),
					OrderKeFuActivity.class);
			startActivity(intent1);
			break;
		}
	}

}
