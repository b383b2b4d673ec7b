/*
 * Shows the driver's rating summary. On creation it binds the views, then sends a request with
 * Apitype my_praise and the current username, then wires the back button. The request runs through
 * an anonymous GetMyinfo: onPreExecute shows a progress dialog the user cannot dismiss by touching
 * outside it, and onPostExecute parses the JSON reply into the views. The reply fills the average
 * score, a five-icon star row, three comparison figures and the order count for each star level.
 * The back bar closes the screen.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.consts.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 评价页面
 * 
 */
public class PingJiaActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_num_zong, tv_pj_zaihuode, tv_pj_sjsj, tv_pj_baifenbi,
			tv_pj_paiming;
	private ImageView iv_a, iv_b, iv_c, iv_d, iv_e;
	private TextView tv_star_a, tv_star_b, tv_star_c, tv_star_d, tv_star_e;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pingjia);
		// initView must run before getData because onPostExecute writes straight into the view
		// fields that initView assigns.
		initView();
		getData();
		iniListenetr();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.reset_bar_back);
		tv_num_zong = (TextView) findViewById(R.id.tv_num_zong);
		iv_a = (ImageView) findViewById(R.id.iv_a);
		iv_b = (ImageView) findViewById(R.id.iv_b);
		iv_c = (ImageView) findViewById(R.id.iv_c);
		iv_d = (ImageView) findViewById(R.id.iv_d);
		iv_e = (ImageView) findViewById(R.id.iv_e);

		tv_pj_zaihuode = (TextView) findViewById(R.id.tv_pj_zaihuode);
		tv_pj_sjsj = (TextView) findViewById(R.id.tv_pj_sjsj);
		tv_pj_baifenbi = (TextView) findViewById(R.id.tv_pj_baifenbi);
		tv_star_a = (TextView) findViewById(R.id.tv_star_a);
		tv_star_b = (TextView) findViewById(R.id.tv_star_b);
		tv_star_c = (TextView) findViewById(R.id.tv_star_c);
		tv_star_d = (TextView) findViewById(R.id.tv_star_d);
		tv_star_e = (TextView) findViewById(R.id.tv_star_e);
		tv_pj_paiming = (TextView) findViewById(R.id.tv_pj_paiming);
	}

	/**
	 * Builds the two request pairs and runs them through a GetMyinfo subclass. All parsing and
	 * view updates happen in onPostExecute, so this method returns at once.
	 */
	private void getData() {

		NameValuePair nameValuePair1 = new BasicNameValuePair("Apitype",
				"my_praise");
		NameValuePair nameValuePair2 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		new GetMyinfo() {
			ProgressDialog dialog;
			private ImageLoader il;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(PingJiaActivity.this);
				dialog.setMessage("正在获取数据，请稍后");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is closed first, so it goes away on every outcome, including
				// a network error or an empty reply.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// After this toast, execution continues. A non-empty "NetError" string then
				// reaches the JSON parse below, where the JSONException is caught and printed.
				if ("NetError".equals(result)) {
					Toast.makeText(PingJiaActivity.this, "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

				if (result != null && !result.equals("")) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						// A non-empty error field shows the server's message and skips every view
						// update. With org.json, getString throws JSONException when a key is
						// absent, which the catch below handles.
						if (!jsonObject.getString("error").equals("")) {
							Toast.makeText(PingJiaActivity.this,
									jsonObject.getString("error"),
									Toast.LENGTH_SHORT).show();

						} else {
							String zong = jsonObject.getString("avg_appraise");
							/**
							 * 处理评星逻辑
							 */

							if (zong != null && !zong.equals("")) {
								tv_num_zong.setText(zong);

								// The parsed average picks a band and only the icons it names are
								// changed; the others keep the layout's images. For example, 3.7
								// falls in (3.5, 4.5) and fills iv_a to iv_d, while exactly 3.5
								// fills three icons and gives iv_d the half icon. Values above 0
								// and below 0.5, or above 5.0, match no branch.
								double star = Double.parseDouble(zong);
								if (star > 0) {
									// Exact equality works here because 0.5, 1.5, 2.5, 3.5 and 4.5
									// are exact in binary, so parsing "2.5" yields exactly 2.5.
									if (star == 0.5) {
										iv_a.setImageResource(R.drawable.icon_star_huang_ban);
									} else if (star > 0.5 && star < 1.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
									} else if (star == 1.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_huang_ban);
									} else if (star > 1.5 && star < 2.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
									} else if (star == 2.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_huang_ban);
									} else if (star > 2.5 && star < 3.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_on_huang);
									} else if (star == 3.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_on_huang);
										iv_d.setImageResource(R.drawable.icon_star_huang_ban);
									} else if (star > 3.5 && star < 4.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_on_huang);
										iv_d.setImageResource(R.drawable.icon_star_on_huang);
									} else if (star == 4.5) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_on_huang);
										iv_d.setImageResource(R.drawable.icon_star_on_huang);
										iv_e.setImageResource(R.drawable.icon_star_huang_ban);
									} else if (star > 4.5 && star <= 5.0) {
										iv_a.setImageResource(R.drawable.icon_star_on_huang);
										iv_b.setImageResource(R.drawable.icon_star_on_huang);
										iv_c.setImageResource(R.drawable.icon_star_on_huang);
										iv_d.setImageResource(R.drawable.icon_star_on_huang);
										iv_e.setImageResource(R.drawable.icon_star_on_huang);
									}

								}

							} else {
								// An empty average shows "0.00" and a long encouragement toast,
								// and leaves the star icons untouched.
								tv_num_zong.setText("0.00");

								Toast.makeText(getApplicationContext(),
										"0分,要加油了哦！！", Toast.LENGTH_LONG).show();
							}

							// The remaining fields are copied as text only when non-empty;
							// otherwise the view keeps its layout text.
							String need = jsonObject.getString("need_appraise");
							if (need != null & (!need.equals(""))) {
								tv_pj_zaihuode.setText(need);
							}

							String xingji = jsonObject
									.getString("all_avg_appraise");
							if (xingji != null && !xingji.equals("")) {
								tv_pj_sjsj.setText(xingji);
							}
							String baifenbi = jsonObject
									.getString("appraise_sort_rate");
							if (baifenbi != null && !baifenbi.equals("")) {
								tv_pj_baifenbi.setText(baifenbi);
							}

							/**
							 * 评级单数显示
							 */

							String star_wu = jsonObject.getString("star5");
							// Counts fill the rows from the top down: star5 goes into tv_star_a
							// and star1 into tv_star_e, each with the 单 suffix.
							if (star_wu != null && !star_wu.equals("")) {
								tv_star_a.setText(star_wu + "单");
							}
							String star_si = jsonObject.getString("star4");
							if (star_si != null && !star_si.equals("")) {
								tv_star_b.setText(star_si + "单");
							}
							String star_san = jsonObject.getString("star3");
							if (star_san != null && !star_san.equals("")) {
								tv_star_c.setText(star_san + "单");
							}
							String star_er = jsonObject.getString("star2");
							if (star_er != null && !star_er.equals("")) {
								tv_star_d.setText(star_er + "单");
							}
							String star_yi = jsonObject.getString("star1");
							if (star_yi != null && !star_yi.equals("")) {
								tv_star_e.setText(star_yi + "单");
							}
						}

					} catch (JSONException e) {

						// A parse failure is only logged. Fields already set before the failing
						// key keep their new values.
						e.printStackTrace();
					}

				} else {
					// A null or empty reply gets a generic request-error toast, and nothing is
					// parsed.
					Toast.makeText(PingJiaActivity.this, "数据请求有误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(nameValuePair1, nameValuePair2);
	}

	private void iniListenetr() {
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only the back bar has a listener here; its id closes the activity.
		switch (v.getId()) {
		case R.id.reset_bar_back:
			finish();
			break;

		default:
			break;
		}

	}

}
