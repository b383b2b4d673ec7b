/*
 * Shows the driver's account summary. onCreate finds the views, then setData calls getInfo, which
 * runs a GetMyinfo task with Apitype "my_center". The JSON reply is parsed on the UI thread into a
 * MyAccount, the avatar is loaded through Universal Image Loader, and the text fields are filled.
 * The history button opens HistoryOrdersActivity, and the home icon finishes the screen.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyAccount;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView btn_gohome;
	private Button btn_scan_historyOrder;
	/**
	 * Stays null until a successful reply has been parsed in getInfo. It is assigned again on each
	 * successful reply.
	 */
	private MyAccount account;
	private TextView tv_name;
	private TextView tv_job;
	private TextView tv_money;
	private ImageView my_topic;
	private TextView tv_wcl;
	private TextView tv_hpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycount_layout);
		init();
		setData();
		// Listeners are attached after getInfo starts. The request runs in the background, so the
		// buttons work while the progress dialog is up.
		setListeners();
	}

	private void setListeners() {
		btn_gohome.setOnClickListener(this);
		btn_scan_historyOrder.setOnClickListener(this);
	}

	private void setData() {
		getInfo();
	}

	private void init() {
		btn_gohome = (ImageView) findViewById(R.id.img_home);
		tv_name = (TextView) findViewById(R.id.tv_name_count);
		tv_job = (TextView) findViewById(R.id.tv_count_job);
		tv_money = (TextView) findViewById(R.id.tv_remain_sum);
		my_topic = (ImageView) findViewById(R.id.circleImageView1);
		tv_wcl = (TextView) findViewById(R.id.tv_wcl);
		tv_hpl = (TextView) findViewById(R.id.tv_hpl);
		// 历史订单扫描
		btn_scan_historyOrder = (Button) findViewById(R.id.btn_my_historyorder_scan);

		// 设置button的字体样式
		btn_scan_historyOrder.setTypeface(FontUtil.getInstent().getfont(
				getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_historyorder_scan:
			Intent intent = new Intent(getApplicationContext(),
					HistoryOrdersActivity.class);
			startActivity(intent);
			break;
		// 返回主页
		case R.id.img_home:
			finish();
			break;
		}
	}

	/**
	 * Public so that the summary can be fetched again. Each call starts a new task and shows its
	 * own progress dialog.
	 */
	public void getInfo() {
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("Apitype", "my_center");
		NameValuePair np4 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		new GetMyinfo() {
			ProgressDialog dialog;

			protected void onPreExecute() {
				dialog = new ProgressDialog(MyAccountActivity.this);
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
				// Only null is rejected here. An empty string goes on to the parser, which throws
				// JSONException, and the same error toast is shown.
				} else if (result == null) {
					Toast.makeText(getApplicationContext(), "数据请求有误",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Every key read below must be present. A missing key throws
						// JSONException, and no view is updated.
						JSONObject jsonObject = new JSONObject(result);

						// 判断返回字符串是否包含错误信息并提示
						if (!jsonObject.getString("error").equals("")) {
							Toast.makeText(getApplicationContext(),
									jsonObject.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							account = new MyAccount();
							account.setTopic(jsonObject.getString("toppic"));
							account.setName(jsonObject.getString("name"));
							// The job label is a fixed value, not read from the reply.
							account.setJob("司机");
							// Formats the values for display. For example, Balance "120.5" shows
							// as "￥120.5", and praise_rate "98" shows as "98%".
							account.setMoney("￥" + jsonObject.getString("Balance"));
							account.setHpl(jsonObject.getString("praise_rate")
									+ "%");
							account.setWcl(jsonObject
									.getString("complete_rate") + "%");
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.touxiang) // 设置图片在下载期间显示的图片
									.showImageForEmptyUri(R.drawable.touxiang)// 设置图片Uri为空或是错误的时候显示的图片
									.showImageOnFail(R.drawable.touxiang) // 设置图片加载/解码过程中错误时候显示的图片
									.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
									.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
									.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
									.build();// 构建完成
							// The shared ImageLoader must have been set up with ImageLoader.init
							// earlier in the process, or displayImage throws
							// IllegalStateException. The touxiang drawable covers loading,
							// empty-URI and failure cases.
							ImageLoader il = ImageLoader.getInstance();
							il.displayImage(account.getTopic(), my_topic,
									options);
							tv_name.setText(account.getName());
							tv_job.setText(account.getJob());
							tv_money.setText(account.getMoney());
							tv_wcl.setText(account.getWcl());
							tv_hpl.setText(account.getHpl());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "数据请求有误",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
		}.execute(np, np1, np2, np3, np4);
	}
}
