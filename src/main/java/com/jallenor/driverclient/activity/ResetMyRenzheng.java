/*
 * Lets a driver view, edit and resubmit identity verification: name, sex, ID number and photos of
 * the front and back of the ID card. onCreate reads a MyInfoRenZheng extra, binds the views, fills
 * them in setData according to the audit state (0 not filled, 1 pending and editable, 9 verified
 * and read-only) and then registers click handling. New photos come back through onActivityResult,
 * which uses the static picnum_state to pick the front or back view and stores a converted string
 * in the static Url_idzm or Url_idfm. Existing server images are either read from a local copy
 * under Consts.path or downloaded by two AsyncTasks, and each success is reported through
 * mHandler, which marks the image loaded and points the upload field at the server URL. Tapping
 * submit posts every field through RegistBiz and shows the JSON reply.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyInfoRenZheng;
import com.jallenor.driverclient.biz.RegistBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.BitmapUtils;
import com.jallenor.driverclient.util.CameraUtil;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.ImageUtil;
import com.jallenor.driverclient.util.MyAlerDialog;
import com.jallenor.driverclient.util.SaveFileImageUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息认证的操作
 */
public class ResetMyRenzheng extends BaseActivity implements View.OnClickListener {
	private Button btn_usecamar_pic_geren, btn_uselocal_pic_geren,
			btn_next_submit;
	private ImageView img_back, img_idzm_grrz, img_idfm_grrz, img_male,
			img_female;
	private TextView rz_tijiao, radio_male, radio_female;
	private EditText et_name, et_shenfenzheng_num, et_address;
	private LinearLayout ll_nan, ll_nv, rz_title_ll;
	private RelativeLayout ll_grrz_btn;
	private ImageLoader il;
	/**
	 * Audit state parsed from getAuditing(). Only 0, 1 and 9 have branches in setData and in the
	 * image taps, so any other value leaves the layout defaults and makes image taps do nothing.
	 */
	private int state;
	protected MyInfoRenZheng myinfoList;
	private SelectGetPhotoMethDialog dialog;
	private BitmapDrawable bitmapDrawable;
	/**
	 * REQUEST_CODE_TACKPHOTO has the same value as OPEN_PHOTO_REQUEST (1), and
	 * REQUEST_CODE_GETLOCAL the same as SET_PHOTO_REQUEST (2). Camera launches from the image taps
	 * are therefore handled by the first case of onActivityResult and gallery picks by the second.
	 */
	private static final int OPEN_PHOTO_REQUEST = 1;
	private static final int OPEN_CAMER_REQUEST = 3;
	private static final int REQUEST_CODE_TACKPHOTO = 1;
	private static final int REQUEST_CODE_GETLOCAL = 2;
	private static final int SET_PHOTO_REQUEST = 2;
	// 图片计数器：正面为1，反面为2
	private static int picnum_state = 1;
	private String sex = "1";// 1:男 2：女
	private String mSDCardPath = null;
	/**
	 * Server image URLs handed to SpaceImageDetailActivity. The front is added before the back, so
	 * when both exist the viewer positions 0 and 1 match the two image views.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	/**
	 * Values sent as idcard_img1 and idcard_img2. They hold the server URL once mHandler confirms
	 * an existing image, or the bitmapToString result after a new photo is chosen.
	 */
	private static String Url_idzm, Url_idfm;// 身份证正面、反面
	private final int MSG_SET_IMAGE_Z = 1006;
	private final int MSG_SET_IMAGE_F = 1007;
	// 加载完成
	private boolean img1 = false;
	private boolean img2 = false;
	private String idcard, name;
	private String idcard_img1, idcard_img2;
	// 临时文件夹名称
	private static final String APP_FOLDER_NAME = "DriverClient/imgtemp";
	private File imgTmp;
	// 本地保存的身份证图片目录
	private String imageUri = "file://" + Consts.path;
	private DisplayImageOptions options;
	// 图片加载结果
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_IMAGE_Z:
				if ((Boolean) msg.obj) {
					img1 = (Boolean) msg.obj;
					Url_idzm = idcard_img1;
				}
				break;
			case MSG_SET_IMAGE_F:
				if ((Boolean) msg.obj) {
					img2 = (Boolean) msg.obj;
					Url_idfm = idcard_img2;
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
		// imgTmp is restored before anything else so that a camera result delivered to a recreated
		// screen still finds the file it wrote to.
		if (savedInstanceState != null) {
			imgTmp = (File) savedInstanceState.getSerializable("imgTmp");
		}
		setContentView(R.layout.my_info_layout_renzheng);
		Intent intent = getIntent();
		// setData reads the audit state from this object, so the screen expects the "grrz" extra.
		if (intent != null && intent.getSerializableExtra("grrz") != null) {
			myinfoList = (MyInfoRenZheng) intent.getSerializableExtra("grrz");
		}
		// init must run first because setData and setListeners both use the bound views.
		init();
		setData();
		setListeners();
	}

	private void init() {
		rz_title_ll = (LinearLayout) findViewById(R.id.rz_title_ll);
		ll_nan = (LinearLayout) findViewById(R.id.ll_nan);
		ll_nv = (LinearLayout) findViewById(R.id.ll_nv);
		ll_grrz_btn = (RelativeLayout) findViewById(R.id.ll_grrz_btn);
		img_back = (ImageView) findViewById(R.id.myinfo_img_back);
		img_idzm_grrz = (ImageView) findViewById(R.id.img_idzm_grrz);
		img_idfm_grrz = (ImageView) findViewById(R.id.img_idfm_grrz);
		et_name = (EditText) findViewById(R.id.et_name_renzheng);
		et_shenfenzheng_num = (EditText) findViewById(R.id.et_shenfenzheng_num);
		et_address = (EditText) findViewById(R.id.et_address);
		radio_male = (TextView) findViewById(R.id.radioMale_grrz);
		rz_tijiao = (TextView) findViewById(R.id.rz_tijiao);
		img_male = (ImageView) findViewById(R.id.img_male_grrz);
		radio_female = (TextView) findViewById(R.id.radioFemale_grrz);
		img_female = (ImageView) findViewById(R.id.img_female_grrz);
		btn_next_submit = (Button) findViewById(R.id.btn_next_submit);
		btn_usecamar_pic_geren = (Button) findViewById(R.id.btn_usecamar_pic_geren);
		btn_uselocal_pic_geren = (Button) findViewById(R.id.btn_uselocal_pic_geren);
		rz_tijiao.setText("提交");
	}

	private void setData() {
		// 图片加载
		il = ImageLoader.getInstance();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888. Images are scaled exactly
		// to the view, cached in memory and on disk, and rotated according to EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		state = Integer.parseInt(myinfoList.getAuditing());
		// 认证状态(0:未填写 1:待审核 9:已认证)
		// 未填写的情况
		if (state == 0) {
			ll_nan.setSelected(true);
			et_name.setHint("(姓名未填写)");
			et_shenfenzheng_num.setHint("(身份证未填写)");
			rz_title_ll.setVisibility(View.VISIBLE);
		}
		// 待审核的情况：可以重新修改
		else if (state == 1) {
			// Pending state: the stored values are copied into the editable fields, and the cursor
			// is placed after the last character.
			name = myinfoList.getName();
			if (name != null && !name.equals("")) {
				et_name.setText(name);
				et_name.setSelection(et_name.getText().length());
			}
			sex = myinfoList.getSex();
			// "1" highlights male and "2" female. Any other value falls back to the male
			// highlight, while sex keeps the server value until the user taps a choice.
			if (sex.equals("1")) {
				ll_nan.setSelected(true);
			} else if (sex.equals("2")) {
				ll_nv.setSelected(true);
			} else {
				ll_nan.setSelected(true);
			}
			idcard = myinfoList.getIdcard();
			if (idcard != null && !idcard.equals("")) {
				et_shenfenzheng_num.setText(idcard);
				et_shenfenzheng_num.setSelection(et_shenfenzheng_num.getText()
						.length());
			}
			idcard_img1 = myinfoList.getIdcard_img1();
			// If a local copy of the front image already exists, Picasso shows it and a loaded
			// message is posted so mHandler sets Url_idzm to the server URL. Otherwise the URL is
			// downloaded by GetImageidcard_img1.
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimga")) {
				Picasso.with(this).load(imageUri + "/idcardimga.png")
						.into(img_idzm_grrz);
				if (idcard_img1 != null && !idcard_img1.equals("")) {
					imgList.add(idcard_img1);
					img1 = true;
					mHandler.obtainMessage(MSG_SET_IMAGE_Z, true).sendToTarget();
				}
			} else {
				// The list is emptied before the front URL is added, so the front URL takes index
				// 0.
				imgList.clear();
				if (idcard_img1 != null && !idcard_img1.equals("")) {
					imgList.add(idcard_img1);
					new GetImageidcard_img1().execute(idcard_img1);
				}
			}
			idcard_img2 = myinfoList.getIdcard_img2();
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimgb")) {
				Picasso.with(this).load(imageUri + "/idcardimgb.png")
						.into(img_idfm_grrz);
				if (idcard_img2 != null && !idcard_img2.equals("")) {
					imgList.add(idcard_img2);
					img2 = true;
					mHandler.obtainMessage(MSG_SET_IMAGE_F, true).sendToTarget();
				}
			} else {
				if (idcard_img2 != null && !idcard_img2.equals("")) {
					imgList.add(idcard_img2);
					new GetImageidcard_img2().execute(idcard_img2);
				}
			}
			rz_title_ll.setVisibility(View.VISIBLE);
		}
		// 已认证：不能修改，显示已审核，隐藏选图按钮
		else if (state == 9) {
			name = myinfoList.getName();
			if (name != null && !name.equals("")) {
				et_name.setText(name);
				// Verified state: turning off focus and touch focus makes the fields read-only
				// while still showing their text.
				et_name.setFocusable(false);
				et_name.setFocusableInTouchMode(false);
			} 
			  
			sex = myinfoList.getSex();
			if (sex.equals("1")) {
				ll_nan.setSelected(true);
			} else if (sex.equals("2")) {
				ll_nv.setSelected(true);
			} else {
				ll_nan.setSelected(true);
			}
			idcard = myinfoList.getIdcard();
			if (idcard != null && !idcard.equals("")) {
				et_shenfenzheng_num.setText(idcard);
				et_shenfenzheng_num.setFocusable(false);
				et_shenfenzheng_num.setFocusableInTouchMode(false);
			} else {
				et_shenfenzheng_num.setHint("(身份证未填写)");
				et_shenfenzheng_num.setFocusable(false);
				et_shenfenzheng_num.setFocusableInTouchMode(false);
			}
			idcard_img1 = myinfoList.getIdcard_img1();
			imgList.clear();
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimga")) {
				Picasso.with(this).load(imageUri + "/idcardimga.png")
						.into(img_idzm_grrz);
				if (idcard_img1 != null && !idcard_img1.equals("")) {
					imgList.add(idcard_img1);
					img1 = true;
				}
			} else {
				if (idcard_img1 != null && !idcard_img1.equals("")) {
					imgList.add(idcard_img1);
					new GetImageidcard_img1().execute(idcard_img1);
				}
			}
			idcard_img2 = myinfoList.getIdcard_img2();
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimgb")) {
				Picasso.with(this).load(imageUri + "/idcardimgb.png")
						.into(img_idfm_grrz);
				imgList.add(idcard_img2);
				img2 = true;
			} else {
				if (idcard_img2 != null && !idcard_img2.equals("")) {
					imgList.add(idcard_img2);
					new GetImageidcard_img2().execute(idcard_img2);
				}
			}
			// Picker buttons are hidden and the submit button is disabled with a verified label,
			// so nothing on this screen can change the data.
			btn_usecamar_pic_geren.setVisibility(View.GONE);
			btn_uselocal_pic_geren.setVisibility(View.GONE);
			btn_next_submit.setVisibility(View.VISIBLE);
			btn_next_submit.setText("已审核");
			btn_next_submit.setEnabled(false);
		}
	}

	private void setListeners() {
		btn_usecamar_pic_geren.setOnClickListener(this);
		btn_uselocal_pic_geren.setOnClickListener(this);
		img_idzm_grrz.setOnClickListener(this);
		img_idfm_grrz.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_next_submit.setOnClickListener(this);
		ll_nan.setOnClickListener(this);
		ll_nv.setOnClickListener(this);
		rz_tijiao.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to imgTmp, which onActivityResult reads even if this screen is recreated.
		outState.putSerializable("imgTmp", imgTmp);
	}

	/**
	 * 统一处理拍照和本地选择的图片，按正面、反面显示并转化为String
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String imagePath = null;
		String imageurl = null;
		
		switch (requestCode) {
		case OPEN_PHOTO_REQUEST:// 拍照或从图库选择照片
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick returns a content Uri, which is resolved to a file path. A camera
				// result with no Uri is read from imgTmp, the file given to the camera.
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					imagePath = ImageUtil.getImageAbsolutePath(this, uri);
					imageurl = ImageDownloader.Scheme.FILE.wrap(imagePath);
				} else {
					try {
						Uri uri = Uri.parse(commandPath(imgTmp.getAbsoluteFile()
								.getCanonicalPath()));
						Log.i("uri", "" + uri);
						imagePath = uri.toString();
						imageurl = ImageDownloader.Scheme.FILE.wrap(imagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// picnum_state was set by the tapped image view: 1 shows the result in the front
				// view and fills Url_idzm, 2 fills the back.
				switch (picnum_state) {
				case 1:
					il.displayImage(imageurl, img_idzm_grrz, options);
					Url_idzm = BitmapUtils.bitmapToString(imagePath);
					break;
				case 2:
					il.displayImage(imageurl, img_idfm_grrz, options);
					Url_idfm = BitmapUtils.bitmapToString(imagePath);
					break;
				default:
					break;
				}
			}
			break;
		case SET_PHOTO_REQUEST:// 从本地相册选择照片
			if (resultCode == Activity.RESULT_OK) {
				// Here the content Uri string is displayed directly, and only the conversion for
				// upload uses the resolved absolute path.
				Uri uri = data.getData();
				imageurl = uri.toString();
				switch (picnum_state) {
				case 1:
					il.displayImage(imageurl, img_idzm_grrz, options);
					String szzm = ImageUtil.getImageAbsolutePath(this, uri);
					Url_idzm = BitmapUtils.bitmapToString(szzm);
					break;
				case 2:
					il.displayImage(imageurl, img_idfm_grrz, options);
					String szzf = ImageUtil.getImageAbsolutePath(this, uri);
					Url_idfm = BitmapUtils.bitmapToString(szzf);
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
		// button1 opens the gallery and button2 opens the camera into a fresh file from initDirs;
		// both then dismiss dialog.
		case R.id.button1:
			CameraUtil camerautil = new CameraUtil(getApplicationContext());
			camerautil.openPhotos(ResetMyRenzheng.this, OPEN_PHOTO_REQUEST);
			dialog.dismiss();
			break;
		case R.id.button2:
			CameraUtil camerautil1 = new CameraUtil(getApplicationContext());
			imgTmp = initDirs();
			if (imgTmp != null) {
				camerautil1.openCamera(ResetMyRenzheng.this,
						OPEN_CAMER_REQUEST, imgTmp);
			}
			dialog.dismiss();
			break;
		case R.id.myinfo_img_back:
			finish();
			break;
		case R.id.rz_tijiao:
			// Name and ID number must be non-blank after trimming; the photos are not checked and
			// are sent as whatever Url_idzm and Url_idfm hold.
			if (et_name.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "姓名未填写", Toast.LENGTH_SHORT).show();
			} else if (et_shenfenzheng_num.getText().toString().trim()
					.equals("")) {
				Toast.makeText(getApplicationContext(), "身份证未填写", Toast.LENGTH_SHORT).show();
			} else {
				try {
					NameValuePair np = new BasicNameValuePair("apikey",
							"YOUR_API_KEY");
					NameValuePair np1 = new BasicNameValuePair("apiid",
							"YOUR_API_ID");
					NameValuePair np2 = new BasicNameValuePair("cityid",
							Consts.CITYID);
					NameValuePair np3 = new BasicNameValuePair("Apitype",
							"idcard_auth_update");
					NameValuePair np4 = new BasicNameValuePair("username",
							Consts.CONTENT_USER);
					NameValuePair np5 = new BasicNameValuePair("idcard_img1",
							Url_idzm);
					NameValuePair np6 = new BasicNameValuePair("idcard_img2",
							Url_idfm);
					String name = et_name.getText().toString().trim();
					NameValuePair np7 = new BasicNameValuePair("name", name);
					NameValuePair np8 = new BasicNameValuePair("sex", sex);
					// The address is always sent as an empty string; et_address is not read.
					NameValuePair np9 = new BasicNameValuePair("address", "");
					String sfznum = et_shenfenzheng_num.getText().toString()
							.trim();
					NameValuePair np10 = new BasicNameValuePair("idcard",
							sfznum);
					// RegistBiz receives the eleven pairs through execute. The progress dialog is
					// created in onPreExecute and dismissed in onPostExecute, before the reply is
					// parsed.
					new RegistBiz() {
						ProgressDialog dialog;

						@Override
						protected void onPreExecute() {
							dialog = new ProgressDialog(ResetMyRenzheng.this);
							dialog.setMessage("正在修改信息...");
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							super.onPreExecute();
						}

						@Override
						protected void onPostExecute(String result) {
							// "NetError" is not null, so after the toast it also reaches the JSON
							// parse below, which throws and ends in the JSONException catch.
							if ("NetError".equals(result)) {
								Toast.makeText(getApplicationContext(),
										"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
							}
							if (result != null) {
								try {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									JSONObject jsonObject = new JSONObject(
											result);
									// JSONObject.get throws JSONException when the key is absent,
									// so success needs an "error" key whose value is the empty
									// string. Any other value is shown as a toast and the screen
									// stays open.
									if (jsonObject.get("error") != null
											&& !jsonObject.get("error").equals(
													"")) {
										Toast.makeText(ResetMyRenzheng.this,
												jsonObject.get("error")
														.toString(), Toast.LENGTH_SHORT).show();

									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ResetMyRenzheng.this);
										builder.setMessage("修改成功,请等待审核");
										builder.setTitle("提示");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														ResetMyRenzheng.this
																.finish();
													}
												});

										AlertDialog dialog = builder.create();
										dialog.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.execute(np, np1, np2, np3, np4, np5, np6, np7, np8, np9,
							np10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ll_nan:
			// The sex sent on submit is set only here or in setData; the icon and label selection
			// states are kept in step with it.
			sex = "1";
			img_male.setSelected(true);
			img_female.setSelected(false);
			radio_male.setSelected(true);
			radio_female.setSelected(false);
			break;
		case R.id.ll_nv:
			sex = "2";
			img_male.setSelected(false);
			img_female.setSelected(true);
			radio_male.setSelected(false);
			radio_female.setSelected(true);
			break;
		// 上传图片...
		case R.id.img_idzm_grrz:
			// 未填写或待审核时，允许重新从手机中选图片、拍照
			if (state == 1 || state == 0) {
				new MyAlerDialog(this) {
					@Override
					public void clickCallBack(String label) {
						if (label.equals("拍照")) {
							// Set before launching so that onActivityResult routes the result to
							// the front view.
							picnum_state = 1;
							if (picnum_state <= 2) {
								CameraUtil camerautil = new CameraUtil(
										getApplicationContext());
								// Each camera launch gets a new file from FileSaveUtil; when it
								// returns null the camera is not opened and a toast is shown
								// instead.
								imgTmp = FileSaveUtil.initDirs(APP_FOLDER_NAME);
								if (imgTmp != null) {
									camerautil.openCamera(ResetMyRenzheng.this,
											REQUEST_CODE_TACKPHOTO, imgTmp);
								} else {
									picnum_state = 1;
									Toast.makeText(getApplicationContext(),
											"您的照片已拍够", Toast.LENGTH_SHORT).show();
								}
							}
							dismiss();
						} else {
							picnum_state = 1;
							if (picnum_state <= 2) {
								CameraUtil camerautil1 = new CameraUtil(
										getApplicationContext());
								camerautil1
										.openPhotos(ResetMyRenzheng.this,
												REQUEST_CODE_GETLOCAL);
							} else {
								picnum_state = 1;
								Toast.makeText(getApplicationContext(),
										"您的照片已选完", Toast.LENGTH_SHORT).show();
							}
							dismiss();
						}
					}
				}.show();
			} else if (state == 9) {
				// Verified state opens the full-screen viewer at position 0, but only when the
				// front image finished loading.
				if (imgList.size() > 0) {
					// 图片加载成功才能打开
					if (img1) {
						Intent intent = new Intent(this,
								SpaceImageDetailActivity.class);
						intent.putExtra("images", imgList);
						intent.putExtra("position", 0);
						// The view's screen position and size are passed so the viewer can start
						// from the thumbnail's bounds, and the default transition is turned off.
						int[] location = new int[2];
						img_idzm_grrz.getLocationOnScreen(location);
						intent.putExtra("locationX", location[0]);
						intent.putExtra("locationY", location[1]);
						intent.putExtra("width", img_idzm_grrz.getWidth());
						intent.putExtra("height", img_idzm_grrz.getHeight());
						startActivity(intent);
						// 不设置页面切换效果
						overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getApplicationContext(), "图片飞走了", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			break;
		case R.id.img_idfm_grrz:
			if (state == 1 || state == 0) {
				new MyAlerDialog(this) {
					@Override
					public void clickCallBack(String label) {
						if (label.equals("拍照")) {
							// Same chooser as for the front, with picnum_state 2 so the result
							// lands in the back view and Url_idfm.
							picnum_state = 2;
							if (picnum_state <= 2) {
								CameraUtil camerautil = new CameraUtil(
										getApplicationContext());
								imgTmp = FileSaveUtil.initDirs(APP_FOLDER_NAME);
								if (imgTmp != null) {
									camerautil.openCamera(ResetMyRenzheng.this,
											REQUEST_CODE_TACKPHOTO, imgTmp);
								} else {
									picnum_state = 2;
									Toast.makeText(getApplicationContext(),
											"您的照片已拍够", Toast.LENGTH_SHORT).show();
								}
							}
							dismiss();
						} else {
							picnum_state = 2;
							if (picnum_state <= 2) {
								CameraUtil camerautil = new CameraUtil(
										getApplicationContext());
								camerautil.openPhotos(ResetMyRenzheng.this,
										REQUEST_CODE_GETLOCAL);
							} else {
								picnum_state = 2;
								Toast.makeText(getApplicationContext(),
										"您的照片已选完", Toast.LENGTH_SHORT).show();
							}
							dismiss();
						}
					}
				}.show();
			} else if (state == 9) {
				if (imgList.size() > 0) {
					if (img2) {
						Intent intent = new Intent(this,
								SpaceImageDetailActivity.class);
						intent.putExtra("images", imgList);
						// Position 1 selects the back image in imgList when both URLs were added.
						intent.putExtra("position", 1);
						int[] location = new int[2];
						img_idfm_grrz.getLocationOnScreen(location);
						intent.putExtra("locationX", location[0]);
						intent.putExtra("locationY", location[1]);
						intent.putExtra("width", img_idfm_grrz.getWidth());
						intent.putExtra("height", img_idfm_grrz.getHeight());
						startActivity(intent);
						overridePendingTransition(0, 0);
					} else {
						Toast.makeText(getApplicationContext(), "图片飞走了", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @return 返回的是File
	 */
	private File initDirs() {
		// Returns a new file named "img" plus the current milliseconds plus ".jpg" under
		// APP_FOLDER_NAME on external storage, for example img123456.jpg. Returns null when
		// storage is not mounted.
		File file = null;
		mSDCardPath = getSdcardDir();
		if (mSDCardPath != null) {
			File f = new File(mSDCardPath, APP_FOLDER_NAME);
			if (!f.exists()) {
				try {
					f.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
					return file;
				}
			}
			file = new File(f, "img" + System.currentTimeMillis() + ".jpg");
		}
		return file;
	}

	/**
	 * 获取Sdcard路径
	 */
	private String getSdcardDir() {
		// Only the exact mounted state counts; a read-only mount reports a different state string,
		// so the method returns null.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Turns each backslash into a slash, then collapses each non-overlapping "//" into one. A run
	 * of three slashes such as "a///b" becomes "a//b".
	 */
	public static String commandPath(String file) {
		return file.replaceAll("\\\\", "/").replaceAll("//", "/");
	}

	@Override
	protected void onDestroy() {
		// ImageLoader.getInstance() is a process-wide singleton, so clearing its memory and disk
		// caches here also empties them for every other screen.
		if (il != null) {
			il.clearMemoryCache();
			il.clearDiskCache();
		}
		super.onDestroy();
	}

	public void idcard_img1ImageView(Bitmap result) {
		// The message lets mHandler set Url_idzm to the server URL on success. If the download
		// saved the local copy, it is loaded into the front view from that file.
		mHandler.obtainMessage(MSG_SET_IMAGE_Z, result != null).sendToTarget();
		if (result != null) {
			img1 = true;
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimga")) {
				Picasso.with(this)
						.load(imageUri + "/idcardimga.png").into(img_idzm_grrz);
			}
		} else {
			img1 = false;
		}
	}

	public void idcard_img2ImageView(Bitmap result) {
		// Mirror of the front handler for the back image, using MSG_SET_IMAGE_F, img2 and the
		// idcardimgb file.
		mHandler.obtainMessage(MSG_SET_IMAGE_F, result != null).sendToTarget();
		if (result != null) {
			img2 = true;
			if (SaveFileImageUtil.findPhotoFromSDCard(Consts.path,
					"idcardimgb")) {
				Picasso.with(this)
						.load(imageUri + "/idcardimgb.png").into(img_idfm_grrz);
			}
		} else {
			img2 = false;
		}
	}

	/**
	 * Shows the id_nomal placeholder, downloads the front image off the main thread, saves it as
	 * idcardimga under Consts.path, and passes the bitmap (or null) to idcard_img1ImageView.
	 */
	class GetImageidcard_img1 extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			idcard_img1ImageView(result);
		}

		@Override
		protected void onPreExecute() {
			Picasso.with(ResetMyRenzheng.this).load(R.drawable.id_nomal)
					.into(img_idzm_grrz);
		}

		@Override
		protected Bitmap doInBackground(String... args) {

			String website = args[0];
			InputStream ins = null;

			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The connection attempt gives up after 5000 ms with an IOException, which is
				// caught so the task returns null.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				// Only HTTP 200 is decoded and saved; any other status leaves bitmap null, which
				// is reported as a failed load.
				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path,
							"idcardimga");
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
	 * Same download as for the front, with the id_back placeholder, the back image view and the
	 * idcardimgb file name.
	 */
	class GetImageidcard_img2 extends AsyncTask<String, Integer, Bitmap> {
		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			idcard_img2ImageView(result);
		}

		@Override
		protected void onPreExecute() {
			Picasso.with(ResetMyRenzheng.this).load(R.drawable.id_back)
					.into(img_idfm_grrz);
		}

		@Override
		protected Bitmap doInBackground(String... args) {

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
							"idcardimgb");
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
