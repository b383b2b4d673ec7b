/*
 * Lets a driver edit a vehicle certification by choosing a plate prefix and a car type from two
 * spinners filled by network calls, typing the plate number and attaching two document photos,
 * then sending a car_auth_update request. The car_auditing extra picks the mode: "0" or "1" makes
 * the form editable, while "9" shows the stored name, plate and images read-only and turns image
 * taps into a full-screen viewer. Camera and gallery results arrive in onActivityResult, where
 * picnum_state decides whether slot 1 or slot 2 is filled, and the picture is turned by
 * BitmapUtils.bitmapToString into Url_idzm or Url_idfm. Existing images are loaded from
 * jszimg/xszimg files under Consts.path when present; otherwise two AsyncTasks download them,
 * write those files and report back through mHandler, which sets the img flags and the Url fields.
 */
package com.jallenor.driverclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.Car;
import com.jallenor.driverclient.bean.MyInfoRenZheng;
import com.jallenor.driverclient.biz.RegistBaseInfoBiz;
import com.jallenor.driverclient.biz.RegistBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.BitmapUtils;
import com.jallenor.driverclient.util.CameraUtil;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.ImageUtil;
import com.jallenor.driverclient.util.KeyBoardUtils;
import com.jallenor.driverclient.util.MyAlerDialog;
import com.jallenor.driverclient.util.SaveFileImageUtil;
import com.jallenor.driverclient.view.CircleImageView;
import com.jallenor.driverclient.view.SelectGetPhotoMethDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆认证
 * 
 */
public class ResetCarRenzheng extends BaseActivity implements View.OnClickListener {
	
	
	private Button btn_usecamar_pic_clrz;// 使用相机
	private Button btn_uselocal_pic_clrz;// 使用本地
	private Button btn_next_submit_catrz;// 提交
	private TextView car_tijiao;
	
	/**
	 * Static, so the value outlives this instance; each picker click sets it before launching the
	 * camera or gallery, and onActivityResult reads it to route the result.
	 */
	private static int picnum_state = 1;// 当前选取的图片（1 正面，2 反面）
	
	private EditText et_car_kind_name;// 车辆品牌
	private Spinner et_car_kind;// 车型
	private Spinner sp_car_kind;
	private EditText et_car_num;// 车牌号码
	private RelativeLayout rl_clrz_btn;// 按钮布局
    
    private File imgTmp;

	private SelectGetPhotoMethDialog dialog;

	private ImageView img_back; // 返回

	private ImageView img_xsz_car;// 行驶证
	private ImageView img_jsz_car; // 驾驶证

	private CircleImageView myphoto_img;

	/**
	 * Message codes for mHandler; msg.obj is always a Boolean telling whether the image for that
	 * slot is available.
	 */
	private final int MSG_SET_IMAGE_Z = 1008;
	private final int MSG_SET_IMAGE_F = 1009;
	private String mSDCardPath = null;
	private LinearLayout car_title_ll;
	private ImageLoader il;
	private DisplayImageOptions options;
	protected ArrayList<Car> carTypes;
	/**
	 * Car type names in the same order as carTypes, so a spinner position maps straight back to
	 * carTypes.get(position).
	 */
	ArrayList<String> items;
	ArrayList<String> itemPlate;
	private String plateHead;
	private String carTypeId;
	private static final String APP_FOLDER_NAME = "DriverClient/imgtemp";//图片路径
	private static final int REQUEST_CODE_TACKPHOTO = 1;// 相机
	private static final int REQUEST_CODE_GETLOCAL = 2;// 本地
	private MyInfoRenZheng myinfo;
	private static final int OPEN_PHOTO_REQUEST = 1;//本地
	private static final int SET_PHOTO_REQUEST = 2;//set
	private static final int OPEN_CAMER_REQUEST= 3;//相机
	
	/**
	 * Image addresses handed to SpaceImageDetailActivity; a tap on the first image opens it at
	 * position 0 and a tap on the second at position 1.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	/**
	 * Set once an image for slot 1 or 2 is shown; in mode "9" a tap opens the viewer only when the
	 * matching flag is true.
	 */
	private boolean img1, img2;
	/**
	 * Values sent as driving_img and license_img: either the server address from the intent or the
	 * bitmapToString result of a newly picked photo; null blocks submission.
	 */
	private String Url_idzm,Url_idfm;
	private String car_auditing;
	private String car_name;
	private String plate;
	private String driving_img;
	private String car_license;
	/**
	 * Prefix that turns files under Consts.path into URIs Picasso can load, e.g. imageUri +
	 * "/jszimg.png".
	 */
	private String imageUri = "file://" + Consts.path;

	/**
	 * Created on the main thread, so messages posted from jszImageView or setData run there. A
	 * true flag records the image and copies the intent address into the Url field; a false flag
	 * changes nothing.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_IMAGE_Z:
				if ((Boolean) msg.obj) {
					img1 = (Boolean) msg.obj;
					Url_idzm = driving_img;
				}
				break;
			case MSG_SET_IMAGE_F:
				if ((Boolean) msg.obj) {
					img2 = (Boolean) msg.obj;
					Url_idfm = car_license;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file so a photo taken while the screen was recreated can
		// still be found in onActivityResult.
		if (savedInstanceState != null) {
			imgTmp = (File) savedInstanceState.getSerializable("imgTmp");
		}
		setContentView(R.layout.my_info_layout_car_renzheng);
		Intent intent = getIntent();
		if (intent != null) {
			car_auditing = intent.getStringExtra("car_auditing");
			// Name, plate and image extras are read only for modes "1" and "9"; in mode "0" those
			// fields stay null and the form starts empty.
			if (car_auditing.equals("1") || car_auditing.equals("9")) {
				car_name = intent.getStringExtra("car_name");
				plate = intent.getStringExtra("plate");
				driving_img = intent.getStringExtra("img_a");
				car_license = intent.getStringExtra("img_b");
			}
		}
		// init must run first because setData and setListeners both use the views it looks up.
		init();
		setData();
		setListeners();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		rl_clrz_btn = (RelativeLayout) findViewById(R.id.rl_clrz_btn);
		car_title_ll = (LinearLayout) findViewById(R.id.car_title_ll);
		img_back = (ImageView) findViewById(R.id.myinfo_img_back_clrz);
		img_jsz_car = (ImageView) findViewById(R.id.img_jsz_car);
		img_xsz_car = (ImageView) findViewById(R.id.img_xsz_car);
		et_car_kind = (Spinner) findViewById(R.id.et_car_kind);
		sp_car_kind = (Spinner) findViewById(R.id.sp_car_kind);
		et_car_kind_name = (EditText) findViewById(R.id.et_car_kind_name);
		et_car_num = (EditText) findViewById(R.id.et_car_num);
		btn_usecamar_pic_clrz = (Button) findViewById(R.id.btn_usecamar_pic_clrz);
		btn_uselocal_pic_clrz = (Button) findViewById(R.id.btn_uselocal_pic_clrz);
		btn_next_submit_catrz = (Button) findViewById(R.id.btn_next_submit_catrz);
		car_tijiao = (TextView) findViewById(R.id.car_tijiao);
		car_tijiao.setText("提交");
	}

	private void setData() {
		il = ImageLoader.getInstance();
		// 16-bit RGB_565 pixels use half the memory of ARGB_8888; images are cached in memory and
		// on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		if (car_auditing != null) {
			// Editable modes: both spinners are filled from the server, and the name and plate
			// from the intent are prefilled when present.
			if (car_auditing.equals("0") || car_auditing.equals("1")) {
				
				et_car_kind.setVisibility(View.VISIBLE);
				car_title_ll.setVisibility(View.VISIBLE);
				initCarType();
				if (car_name != null && !car_name.equals("")) {

					et_car_kind.setVisibility(View.VISIBLE);
					initCarType();
					et_car_kind_name.setText(car_name);
					
				} else {
					et_car_kind.setVisibility(View.VISIBLE);
					initCarType();
				}

				if (plate != null && !plate.equals("")) {
					sp_car_kind.setVisibility(View.VISIBLE);
					initCarTypePlate();
					et_car_num.setVisibility(View.VISIBLE);
					// The first character of the stored plate is left to the prefix spinner, so a
					// stored plate "X12345" shows "12345" here.
					et_car_num.setText(plate.substring(1));
				} else {
					sp_car_kind.setVisibility(View.VISIBLE);
					initCarTypePlate();
					et_car_num.setVisibility(View.VISIBLE);
				}
				
				// A copy saved under Consts.path is used before any download; the handler message
				// is what copies driving_img into Url_idzm so an untouched image can still be
				// submitted.
				if (SaveFileImageUtil
						.findPhotoFromSDCard(Consts.path, "jszimg")) {
					Picasso.with(this).load(imageUri + "/jszimg.png")
							.into(img_jsz_car);
					imgList.add(driving_img);
					img1 = true;
					mHandler.obtainMessage(MSG_SET_IMAGE_Z, true).sendToTarget();
				}else{
					if (driving_img != null && !driving_img.equals("")) {
						imgList.add(driving_img);
						// The download writes the jszimg file and then calls jszImageView, which
						// posts the same handler message on success.
						new GetImageidjsz().execute(driving_img);
					}
				}
				
				if (SaveFileImageUtil
						.findPhotoFromSDCard(Consts.path, "xszimg")) {
					Picasso.with(this).load(imageUri + "/xszimg.png")
							.into(img_xsz_car);
					imgList.add(car_license);
					img2 = true;
					mHandler.obtainMessage(MSG_SET_IMAGE_F, true).sendToTarget();
				}else{
					if (car_license != null && !car_license.equals("")) {
						imgList.add(car_license);
						new GetImageidxsz().execute(car_license);
					}
				}


			} else if (car_auditing.equals("9")) {
				et_car_kind.setVisibility(View.GONE);
				et_car_kind_name.setVisibility(View.VISIBLE);
				et_car_kind_name.setText(car_name);
				// Clearing both focus flags stops the field from taking focus or opening the
				// keyboard, so it cannot be edited.
				et_car_kind_name.setFocusable(false);
				et_car_kind_name.setFocusableInTouchMode(false);
				
				et_car_num.setText(plate);
				et_car_num.setFocusable(false);
				et_car_num.setFocusableInTouchMode(false);
				
				if (SaveFileImageUtil
						.findPhotoFromSDCard(Consts.path, "jszimg")) {
					Picasso.with(this).load(imageUri + "/jszimg.png")
							.into(img_jsz_car);
					Url_idzm = driving_img;
					imgList.add(driving_img);
					img1 = true;
				}else{
					if (driving_img != null && !driving_img.equals("")) {
						Url_idzm=driving_img;
						imgList.add(driving_img);
						new GetImageidjsz().execute(driving_img);
					}
				}
				
				if (SaveFileImageUtil
						.findPhotoFromSDCard(Consts.path, "xszimg")) {
					Picasso.with(this).load(imageUri + "/xszimg.png")
							.into(img_xsz_car);
					Url_idfm=car_license;
					imgList.add(car_license);
					img2 = true;
				}else{
					if (car_license != null && !car_license.equals("")) {
						Url_idfm=car_license;
						imgList.add(car_license);
						new GetImageidxsz().execute(car_license);
					}
				}
				
				btn_usecamar_pic_clrz.setVisibility(View.GONE);
				btn_uselocal_pic_clrz.setVisibility(View.GONE);
				btn_next_submit_catrz.setVisibility(View.VISIBLE);
				btn_next_submit_catrz.setText("已认证");
				btn_next_submit_catrz.setEnabled(false);
			}
		}
	}


	/**
	 * Every tappable view shares one listener; onClick switches on the view id.
	 */
	private void setListeners() {
		img_back.setOnClickListener(this);
		btn_usecamar_pic_clrz.setOnClickListener(this);
		btn_uselocal_pic_clrz.setOnClickListener(this);
		btn_next_submit_catrz.setOnClickListener(this);
		img_jsz_car.setOnClickListener(this);
		img_xsz_car.setOnClickListener(this);
		car_title_ll.setOnClickListener(this);
	}

	
	/**
	 * 接口 获取车牌号
	 */
	private void initCarTypePlate() {
		// （1）把接口所需要的参数封装为NameValuePair
		NameValuePair np = new BasicNameValuePair("Apitype", "car_palte_head");
		// （2）创建AsyncTask对象（重写：doInBackground、onPostExecute）一般使用
		// 匿名对象进行继承
		new RegistBaseInfoBiz() {
			@Override
			protected void onPostExecute(String result) {
				// (4)在onPostExecute的参数：html就可以解析接口数据
				if (result == null || result.equals("NetError")) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// JSONObject.get throws JSONException when the key is absent, so a
						// response without "error" ends in the catch below and the spinner stays
						// empty.
						if (jsonObject.get("error") == null
								|| jsonObject.get("error").equals("")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							itemPlate = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								itemPlate.add(jsonArray.get(i).toString());
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									ResetCarRenzheng.this, android.R.layout.simple_spinner_item, itemPlate);
							sp_car_kind.setAdapter(adapter);
							// Hides the keyboard for the plate field once the prefix list arrives.
							KeyBoardUtils.closeKeybord(et_car_num, getApplicationContext());
						}else{
							Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute(np); //（3）执行AsyncTask的execute()方法
	}
	
	
	/**
	 * 接口 车型
	 */
	private void initCarType() {
		// （1）把接口所需要的参数封装为NameValuePair
		NameValuePair np = new BasicNameValuePair("Apitype", "get_cartype");
		NameValuePair np1 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		// （2）创建AsyncTask对象（重写：doInBackground、onPostExecute）一般使用
		// 匿名对象进行继承
		new RegistBiz() {
			@Override
			protected void onPostExecute(String result) {
				// (4)在onPostExecute的参数：html就可以解析接口数据
				if (result == null || result.equals("NetError")) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.get("error") == null
							|| jsonObject.get("error").equals("")) {
						carTypes = new ArrayList<Car>();
						JSONArray jsonArray = jsonObject.getJSONArray("cartype");
						for (int i = 0; i < jsonArray.length(); i++) {
							Car car = new Car();
							// Each array element is converted to text and parsed again for every
							// field it reads.
							car.setId(new JSONObject(jsonArray.get(i).toString())
									.getString("id"));
							car.setName(new JSONObject(jsonArray.get(i)
									.toString()).getString("name"));
							car.setIntro(new JSONObject(jsonArray.get(i)
									.toString()).getString("intro"));
							car.setImg(new JSONObject(jsonArray.get(i)
									.toString()).getString("img"));
							carTypes.add(car);
						}
						// Names are added in the same order as carTypes so the spinner index and
						// the list index agree.
						items = new ArrayList<String>();
						for (int i = 0; i < carTypes.size(); i++) {
							items.add(carTypes.get(i).getName());
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ResetCarRenzheng.this,
								android.R.layout.simple_spinner_item, items);
						et_car_kind.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(np, np1, np2); // （3）执行AsyncTask的execute()方法
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to imgTmp, which onActivityResult reads even if this screen is recreated.
		outState.putSerializable("imgTmp", imgTmp);
	}

	/**
	 * Only results with RESULT_OK change anything; a cancelled pick leaves the earlier image and
	 * Url value in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_TACKPHOTO:// 调用相机
			if (resultCode == RESULT_OK) {
				Uri uri;
			    if(data == null || data.getData() == null) {
				   uri = Uri.parse(imgTmp.getAbsolutePath());
			    } else {
				   uri = data.getData();
			    }
				String url = uri.toString();
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(url);
				// Slot 1 updates img_jsz_car and Url_idzm; slot 2 updates img_xsz_car and
				// Url_idfm.
				switch (picnum_state) {
				case 1:
					il.displayImage(imageUrl, img_jsz_car);
					Url_idzm = BitmapUtils.bitmapToString(url);
					break;
				case 2:
					il.displayImage(imageUrl, img_xsz_car);
					Url_idfm = BitmapUtils.bitmapToString(url);
					break;
				default:
					break;
				}
			}
			break;
		case SET_PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {
				// Gallery pick: the returned Uri is displayed directly, ImageUtil resolves it to a
				// file path, and that path is converted by bitmapToString.
				Uri uri = data.getData();
				String imageUrl = uri.toString();
				switch (picnum_state) {
				case 1:
					il.displayImage(imageUrl, img_jsz_car);
					Url_idzm = ImageUtil.getImageAbsolutePath(this, uri);
					Url_idzm = BitmapUtils.bitmapToString(Url_idzm);
					break;
				case 2:
					il.displayImage(imageUrl, img_xsz_car);
					Url_idfm = ImageUtil.getImageAbsolutePath(this, uri);
					Url_idfm = BitmapUtils.bitmapToString(Url_idfm);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.myinfo_img_back_clrz:// 返回
			finish();
			break;
		case R.id.car_title_ll:{//提交审核
			// itemPlate and carTypes are filled only by the two network callbacks; until both lists
			// have loaded and have a selection, the missing value stays null.
			plateHead = itemPlate == null || sp_car_kind.getSelectedItemPosition() < 0 ? null : itemPlate.get(sp_car_kind.getSelectedItemPosition());
			carTypeId = carTypes == null || et_car_kind.getSelectedItemPosition() < 0 ? null : carTypes.get(et_car_kind.getSelectedItemPosition()).getId();
			// Trimmed, so a plate made only of spaces counts as empty.
			String chepaihao = et_car_num.getText().toString().trim();
			// Checks run in this order and only the first failure is reported, e.g. a chosen
			// prefix with no car type shows only the car type message.
			if (plateHead == null) {
				Toast.makeText(getApplicationContext(), "请选择区域", Toast.LENGTH_SHORT).show();
			} else if (carTypeId == null) {
				Toast.makeText(getApplicationContext(), "请选择车型", Toast.LENGTH_SHORT).show();
			} else if (chepaihao.equals("")) {
				Toast.makeText(getApplicationContext(), "请填写车牌号", Toast.LENGTH_SHORT).show();
			} else if (Url_idzm == null) {
				Toast.makeText(getApplicationContext(), "请选择行驶证正面", Toast.LENGTH_SHORT).show();
			} else if (Url_idfm == null) {
				Toast.makeText(getApplicationContext(), "请选择行驶证反面", Toast.LENGTH_SHORT).show();
			} else {
				try {
					NameValuePair np0 = new BasicNameValuePair("apikey", "YOUR_API_KEY");// apikey
					NameValuePair np00 = new BasicNameValuePair("apiid", "YOUR_API_ID");
					NameValuePair np000 = new BasicNameValuePair("cityid", Consts.CITYID);// 城市id
					NameValuePair np1 = new BasicNameValuePair("Apitype", "car_auth_update");
					NameValuePair np2 = new BasicNameValuePair("username", Consts.CONTENT_USER);
					NameValuePair np3 = new BasicNameValuePair("driving_img",Url_idzm);// 驾驶证
					NameValuePair np4 = new BasicNameValuePair("license_img",Url_idfm);// 行驶证
					NameValuePair np5 = new BasicNameValuePair("car_type",carTypeId);//车型
					NameValuePair np6 = new BasicNameValuePair("palte_head",plateHead);
					NameValuePair np7 = new BasicNameValuePair("palte",chepaihao);
					// The progress dialog opens before the request and is dismissed only once a
					// non-null result arrives.
					new RegistBiz() {
						ProgressDialog dialog;

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(ResetCarRenzheng.this);
							dialog.setMessage("正在修改信息...");
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							super.onPreExecute();
						}

						@Override
						protected void onPostExecute(String result) {
							// After this toast a "NetError" result is still non-null and goes to
							// the parser, where the non-JSON text throws JSONException, which is
							// only printed.
							if ("NetError".equals(result)) {
								Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
							if (result != null) {
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.get("error") == null
											|| jsonObject.get("error").equals("")) {
										// On success, pressing the button closes the alert and
										// finishes this screen, returning to the previous one.
										AlertDialog.Builder builder = new AlertDialog.Builder(ResetCarRenzheng.this);
										builder.setMessage("修改成功,请等待审核");
										builder.setTitle("提示");
										builder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
														finish();
													}
												});
										// This local AlertDialog hides the task's ProgressDialog
										// field, which was already dismissed above.
										AlertDialog dialog = builder.create();
										dialog.show();
									} else {
										Toast.makeText(ResetCarRenzheng.this, jsonObject.get("error")
												.toString(), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.execute(np0, np00,np000,np1, np2, np3, np4, np5, np6, np7);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case R.id.img_jsz_car:
			// In editable modes a chooser opens: the "拍照" label starts the camera and any other
			// label opens the gallery.
			if (car_auditing.equals("0") || car_auditing.equals("1")) {
				// 拍照
				MyAlerDialog dialog = new MyAlerDialog(this) {
					
					@Override
					public void clickCallBack(String label) {
						if (label.equals("拍照")) {
							// Set before launching so onActivityResult fills slot 1 when the
							// result returns.
							picnum_state = 1;
							if (picnum_state <= 2) {
								CameraUtil camerautil1 = new CameraUtil(getApplicationContext());
					            // imgTmp is kept in a field (and saved in onSaveInstanceState)
					            // because the camera result is read later; a null file means no
					            // camera launch, only a toast.
					            imgTmp = FileSaveUtil.initDirs(APP_FOLDER_NAME);
					            if (imgTmp!=null) {
					            	camerautil1.openCamera(ResetCarRenzheng.this, REQUEST_CODE_TACKPHOTO,imgTmp);
								} else {
									picnum_state = 1;
									Toast.makeText(getApplicationContext(), "您的照片已拍够", Toast.LENGTH_SHORT).show();
								}
							}
							dismiss();
						} else {
							picnum_state = 1;
							if (picnum_state <= 2) {
								CameraUtil camerautil = new CameraUtil(getApplicationContext());
								camerautil.openPhotos(ResetCarRenzheng.this, SET_PHOTO_REQUEST);
							} else {
								picnum_state = 1;
								Toast.makeText(getApplicationContext(), "您的照片已选完", Toast.LENGTH_SHORT).show();
							}
							dismiss();
						}
					}
				};
				dialog.show();
			} else if (car_auditing.equals("9")) {
				// The viewer receives the full list, the start position, and the tapped view's
				// screen position and size; overridePendingTransition(0, 0) turns off the default
				// activity animation.
				if (img1) {
					Intent intent = new Intent(this, SpaceImageDetailActivity.class);
					intent.putExtra("images", imgList);
					intent.putExtra("position", 0);

					int[] location = new int[2];
					img_jsz_car.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);

					intent.putExtra("width", img_jsz_car.getWidth());
					intent.putExtra("height", img_jsz_car.getHeight());

					startActivity(intent);
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "图片飞走了",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.img_xsz_car:
			if (car_auditing.equals("0") || car_auditing.equals("1")) {
				// 拍照
				MyAlerDialog dialog = new MyAlerDialog(this) {
					
					@Override
					public void clickCallBack(String label) {
						if (label.equals("拍照")) {
							// Same flow as the first image, but routes the result to slot 2.
							picnum_state = 2;
							if (picnum_state <= 2) {
								CameraUtil camerautil1 = new CameraUtil(getApplicationContext());
								imgTmp = FileSaveUtil.initDirs(APP_FOLDER_NAME);
								if (imgTmp!=null) {
									camerautil1.openCamera(ResetCarRenzheng.this, REQUEST_CODE_TACKPHOTO,imgTmp);
								} else {
									picnum_state = 2;
									Toast.makeText(getApplicationContext(), "您的照片已拍够", Toast.LENGTH_SHORT).show();
								}
							}
							dismiss();
						} else {
							picnum_state = 2;
							if (picnum_state <= 2) {
								CameraUtil camerautil = new CameraUtil(getApplicationContext());
								camerautil.openPhotos(ResetCarRenzheng.this, SET_PHOTO_REQUEST);
							} else {
								picnum_state = 2;
								Toast.makeText(getApplicationContext(), "您的照片已选完", Toast.LENGTH_SHORT).show();
							}
							dismiss();
						}
					}
				};
				dialog.show();
			} else if (car_auditing.equals("9")) {
				if (img2) {
					Intent intent = new Intent(this, SpaceImageDetailActivity.class);
					intent.putExtra("images", imgList);
					// Position 1 opens the viewer on the second entry of imgList.
					intent.putExtra("position", 1);

					int[] location = new int[2];
					img_xsz_car.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);

					intent.putExtra("width", img_xsz_car.getWidth());
					intent.putExtra("height", img_xsz_car.getHeight());

					startActivity(intent);
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(getApplicationContext(), "图片飞走了",
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 初始化存放图片的文件夹
	 * 
	 * @return
	 */
	private File initDirs() {
		File imgFile = null;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return null;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
				return imgFile;
			}
		}
		imgFile = new File(f, "img" + System.currentTimeMillis() + ".jpg");
		return imgFile;
	}

	/**
	 * 返回SD卡路径
	 * 
	 * @return
	 */
	private String getSdcardDir() {
		// Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// ImageLoader.getInstance is shared across the app, so clearing its memory and disk caches
		// here also empties them for other screens.
		if(il!=null){
			il.clearMemoryCache();
			il.clearDiskCache();
		}
		super.onDestroy();
	}
	
	/**
	 * 下载返回的bitmap设置
	 */
	public void jszImageView(Bitmap result) {
		// The handler message only updates Url_idzm; img1 is set here directly, and on success the
		// image is reloaded from the jszimg file that doInBackground wrote.
		mHandler.obtainMessage(MSG_SET_IMAGE_Z, result != null).sendToTarget();
		if (result!=null) {
			img1 = true;
			if (SaveFileImageUtil
					.findPhotoFromSDCard(Consts.path, "jszimg")) {
				Picasso.with(this).load(imageUri + "/jszimg.png")
						.into(img_jsz_car);
			}
		}else{
			img1 = false;
		}
	}
	class GetImageidjsz extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Stays null unless the server answers 200 and the stream decodes, so any failure reaches
		 * onPostExecute as null.
		 */
		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			jszImageView(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the download and shows a placeholder drawable in the
			// first image slot.
			Picasso.with(ResetCarRenzheng.this).load(R.drawable.drive_id_nomal)
					.into(img_jsz_car);
		}

		@Override
		protected Bitmap doInBackground(String... args) {

			// Uses a 5000 ms connect timeout; malformed URLs and I/O errors are printed and yield
			// null, and the stream is closed in finally whether or not decoding worked.
			String website = args[0];

			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);

				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path,
							"jszimg");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return bitmap;
		}
	}
	
	/**
	 * Mirror of jszImageView for slot 2: posts MSG_SET_IMAGE_F, sets img2, and reloads the xszimg
	 * file on success.
	 */
	public void xszImageView(Bitmap result) {
		mHandler.obtainMessage(MSG_SET_IMAGE_F, result != null).sendToTarget();
		if (result!=null) {
			img2 = true;
			if (SaveFileImageUtil
					.findPhotoFromSDCard(Consts.path, "xszimg")) {
				Picasso.with(this).load(imageUri + "/xszimg.png")
						.into(img_xsz_car);
			}
		}else{
			img2 = false;
		}
	}

	/**
	 * Same download as GetImageidjsz, but writes the xszimg file and reports through xszImageView.
	 */
	class GetImageidxsz extends AsyncTask<String, Integer, Bitmap> {

		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			xszImageView(result);
		}

		@Override
		protected void onPreExecute() {
			// Placeholder shown in the second image slot while the download runs.
			Picasso.with(ResetCarRenzheng.this).load(R.drawable.drive_id_back)
					.into(img_xsz_car);
		}

		@Override
		protected Bitmap doInBackground(String... args) {

			// Only HTTP 200 is decoded; the decoded bitmap is saved as xszimg under Consts.path
			// before being returned.
			String website = args[0];

			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);

				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path,
							"xszimg");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return bitmap;
		}
	}

}
