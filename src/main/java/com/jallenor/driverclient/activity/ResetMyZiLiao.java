/*
 * Shows the driver's identity and vehicle verification status and opens the detail screen for
 * each. Every time the screen resumes, a GetMyinfo request with Apitype "real_auth" runs, and its
 * idcard_auditing and car_auditing codes become status labels. Tapping the personal row requests
 * "idcard_auth_info" and hands a MyInfoRenZheng to ResetMyRenzheng. Tapping the vehicle row
 * requests "car_auth_info" and hands plain string extras to ResetCarRenzheng. onActivityResult
 * chains a picked image through SetPhotoActivity, then uploads the returned bytes with ResetInfo
 * under "change_topic".
 */
package com.jallenor.driverclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyInfoRenZheng;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.biz.ResetInfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.view.CircleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetMyZiLiao extends BaseActivity implements View.OnClickListener {

	protected RelativeLayout rl_gerenrenzheng;
	protected RelativeLayout rl_chexingrenzheng;
	protected ImageView img_back;

	protected TextView tv_rz_geren;
	protected TextView tv_rz_geren_shifou;
	protected TextView tv_rz_car;
	protected TextView tv_rz_car_shifou;

	private CircleImageView myphoto_img;

	MyInfoRenZheng myinfo;
	protected ArrayList<MyInfoRenZheng> myinfoList;

	// 初始化处理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_layout_ziliao);
		init();
		setListeners();
	}

	// 共点击事件
	private void setListeners() {
		img_back.setOnClickListener(this);
		rl_gerenrenzheng.setOnClickListener(this);
		rl_chexingrenzheng.setOnClickListener(this);
	}

	// 初始化空间事件
	private void init() {
		// Must run after setContentView, because findViewById only searches the layout already
		// inflated; setListeners depends on these fields being bound.
		rl_gerenrenzheng = (RelativeLayout) findViewById(R.id.my_info_gerenrenzheng);
		rl_chexingrenzheng = (RelativeLayout) findViewById(R.id.my_info_chexingrenzheng);
		img_back = (ImageView) findViewById(R.id.myinfo_img_back);

		tv_rz_geren = (TextView) findViewById(R.id.rz_geren);
		tv_rz_geren_shifou = (TextView) findViewById(R.id.rz_geren_shifou);
		tv_rz_car = (TextView) findViewById(R.id.rz_car);
		tv_rz_car_shifou = (TextView) findViewById(R.id.rz_car_shifou);
	}

	// 请求认证状态并显示
	@SuppressLint("ResourceAsColor")
	private void setData() {
		// Called from onResume, so the labels are refreshed whenever the screen returns to the
		// foreground, for example after coming back from a verification screen.
		getDataZiLiao();

	}

	private String car;
	private String ren;

	private void getDataZiLiao() {
		// Each request sends the same five pairs; only Apitype changes, and it selects which query
		// the server answers.
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("Apitype", "real_auth");
		NameValuePair np4 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		new GetMyinfo() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// There is no else here, so the "NetError" string also reaches the JSON parse
				// below, which throws JSONException and is caught.
				if ("NetError".equals(result)) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A non-empty "error" field means the request was refused, and its text is
						// shown as is; a missing key makes getString throw, which is caught below.
						if (!jsonObject.getString("error").equals("")) {
							Toast.makeText(getApplicationContext(),
									jsonObject.getString("error"),
									Toast.LENGTH_SHORT).show();
						} else {
							// Codes map as "0" to not verified, "1" to submitted and "9" to
							// verified. Any other value, or an empty one, leaves the label's
							// current text unchanged.
							String idaud = jsonObject
									.getString("idcard_auditing");
							if (idaud != null && !idaud.equals("")) {
								if (idaud.equals("0")) {
									tv_rz_geren_shifou.setText("未认证");
								} else if (idaud.equals("1")) {
									tv_rz_geren_shifou.setText("资料已提交");
								} else if (idaud.equals("9")) {
									tv_rz_geren_shifou.setText("已认证");
								}
							}
							// Same three-code mapping as above, applied to the vehicle label.
							String caraud = jsonObject.getString("car_auditing");
							if (caraud != null && !caraud.equals("")) {
								if (caraud.equals("0")) {
									tv_rz_car_shifou.setText("未认证");
								} else if (caraud.equals("1")) {
									tv_rz_car_shifou.setText("资料已提交");
								} else if (caraud.equals("9")) {
									tv_rz_car_shifou.setText("已认证");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(getApplicationContext(), "数据请求有误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new NameValuePair[] { np, np1, np2, np3, np4 });

	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * results apart.
	 */
	private static final int OPEN_PHOTO_REQUEST = 0x01;
	private static final int SET_PHOTO_REQUEST = 0x02;
	private static final int OPEN_CAMER_REQUEST = 0x03;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The chosen image's URI is passed as the string extra "url" to SetPhotoActivity, whose
		// result returns here under SET_PHOTO_REQUEST.
		case OPEN_PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String url = uri.toString();
				Intent intent = new Intent(this, SetPhotoActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, SET_PHOTO_REQUEST);
			}
			break;
		case SET_PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				// The returned "photo_bytes" are Base64-encoded with DEFAULT flags, which insert
				// line breaks, and sent as "toppic". The same bytes are then decoded locally into
				// the bitmap that is displayed.
				byte[] bitmapByte = data.getByteArrayExtra("photo_bytes");
				String toppic = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
				ResetInfo reset = new ResetInfo(this);
				NameValuePair np = new BasicNameValuePair("toppic", toppic);
				reset.resetInfo("change_topic", np);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
						bitmapByte.length);
				myphoto_img.setImageBitmap(bitmap);
			}
			break;

		default:
			break;
		}
	}

	// 对应布局的重写onClick()
	@Override
	public void onClick(View v) {
		// Dispatches by view id: back closes the screen, and each verification row starts its own
		// server request.
		switch (v.getId()) {
		case R.id.myinfo_img_back:
			finish();
			break;
		case R.id.my_info_gerenrenzheng:// 跳到个人认证
			// The personal-verification query uses Apitype "idcard_auth_info".
			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("Apitype",
					"idcard_auth_info");
			NameValuePair np4 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			new GetMyinfo() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					// Unlike the status request, the else-if here keeps a "NetError" result from
					// being parsed.
					if ("NetError".equals(result)) {
						Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
								Toast.LENGTH_SHORT).show();
					} else if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.getString("error").equals("")) {
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT).show();
							} else {
								// getJSONObject(0) throws JSONException on an empty "info" array,
								// which lands in the catch below and shows the request-error
								// toast.
								if (jsonObject.getJSONArray("info")
										.getJSONObject(0) != null) {
									JSONArray listrz = jsonObject
											.getJSONArray("info");
									// The top-level "status" is copied into every item's auditing
									// field, but only when it is non-empty.
									String state = jsonObject
											.getString("status");
									ArrayList<MyInfoRenZheng> list = new ArrayList<MyInfoRenZheng>();
									MyInfoRenZheng info = null;
									for (int i = 0; i < listrz.length(); i++) {
										// Each array element is read as a string and parsed again
										// into a JSONObject before its five fields are taken.
										String str = listrz.getString(i);
										JSONObject joInfo = new JSONObject(str);
										String name = joInfo.getString("name");
										String sex = joInfo.getString("sex");
										String idcard = joInfo
												.getString("idcard");
										String idcard_img1 = joInfo
												.getString("idcard_img1");
										String idcard_img2 = joInfo
												.getString("idcard_img2");
										info = new MyInfoRenZheng();
										if (state != null && !state.equals("")) {
											info.setAuditing(state);
										}
										info.setName(name);
										info.setSex(sex);
										info.setIdcard(idcard);
										info.setIdcard_img1(idcard_img1);
										info.setIdcard_img2(idcard_img2);

										list.add(info);
									}
									// After the loop, info refers to the last element; the whole
									// list is attached to it, so that one object carries every
									// entry as the "grrz" extra.
									info.setSetList(list);
									Intent setIntentShiMing = new Intent(
											getApplicationContext(),
											ResetMyRenzheng.class);

									setIntentShiMing.putExtra("grrz", info);
									startActivity(setIntentShiMing);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "数据请求有误",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), "数据请求有误",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new NameValuePair[] { np, np1, np2, np3, np4 });
			break;

		case R.id.my_info_chexingrenzheng:// 跳到车辆认证

			// The vehicle query uses Apitype "car_auth_info"; its fields are read from the
			// top-level object, not an array.
			NameValuePair np5 = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np6 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np7 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np8 = new BasicNameValuePair("Apitype",
					"car_auth_info");
			NameValuePair np9 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			new GetMyinfo() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					// As in the status request, there is no else, so "NetError" is also parsed and
					// caught below.
					if ("NetError".equals(result)) {
						Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (!jsonObject.getString("error").equals("")) {
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT).show();
							} else {
								// Five response fields become string extras. A missing key throws
								// and is only logged, so no screen opens and no toast appears.
								Intent setIntentCar = new Intent(
										getApplicationContext(),
										ResetCarRenzheng.class);
								setIntentCar.putExtra("car_name",
										jsonObject.getString("cartype_name"));
								setIntentCar.putExtra("plate",
										jsonObject.getString("plate"));
								setIntentCar.putExtra("img_a",
										jsonObject.getString("driving_img"));
								setIntentCar.putExtra("img_b",
										jsonObject.getString("car_license"));
								setIntentCar.putExtra("car_auditing",
										jsonObject.getString("car_auditing"));
								startActivity(setIntentCar);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getApplicationContext(), "数据请求有误",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute(new NameValuePair[] { np5, np6, np7, np8, np9 });
			break;
		}
	}

	// 重写OnResume()
	@Override
	protected void onResume() {
		// setData starts the request before super.onResume, and the labels are updated only when
		// the response arrives.
		setData();
		super.onResume();
	}
}
