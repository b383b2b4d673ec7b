/*
 * Shows and edits a driver's profile screen: cached profile text and locally stored photos appear
 * first, then a server reply updates them and fetches any missing images. The flow starts in
 * onResume, which calls setData while isData is true. setData reads cached fields and image files,
 * clears a per-image flag for each missing file, then calls getDataInfo. That reply refreshes the
 * verification state and text, fills imgList with the three document URLs and starts background
 * downloads that save to the SD card path and then update the views. Profile photo changes go
 * gallery or camera, then SetPhotoActivity, then an upload, with the image file name carried
 * across recreation.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.MyInfo;
import com.jallenor.driverclient.biz.GetMyInfoMsg;
import com.jallenor.driverclient.biz.GetMyinfo;
import com.jallenor.driverclient.biz.ResetInfo;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.CameraUtil;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.SaveFileImageUtil;
import com.jallenor.driverclient.view.CircleImageView;
import com.jallenor.driverclient.view.SelectGetPhotoMethDialog;
import com.squareup.picasso.MemoryPolicy;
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

/**
 * One instance handles short clicks for the back button, verify button, photo row, address row and
 * three document images, and long clicks for the four text rows that open edit screens.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{
	private CircleImageView myphoto_img;
	private ImageView img_back,iv_sfz,iv_jsz,iv_xsz;
	protected RelativeLayout btn_setCartype,btn_setCarNum,btn_setTes;
	RelativeLayout btn_setName;
	private RelativeLayout btn_setPhoto,my_info_setZiliaoRenZheng,rl_address;
	private Button btn_rz;
	protected TextView tv_state;
	/**
	 * Verification state parsed from the auditing text; the code shows distinct labels for 0, 1
	 * and 9, and image previews open only for 1, or for 9 once imgList has entries.
	 */
	private int state;
	private String auditing;
	
	/**
	 * Request codes for onActivityResult; they must stay distinct because one switch there tells
	 * the three results apart.
	 */
	private static final int OPEN_PHOTO_REQUEST = 1;
	private static final int SET_PHOTO_REQUEST = 2;
	private static final int OPEN_CAMER_REQUEST = 3;
	/**
	 * URL last handed to each image download; the fileNa* fields below hold the file name the
	 * matching task saves under.
	 */
	private String toppic;
	private String id_cardB;
	private String driving_cardC;
	private String car_licenseD;
	private String fileNa;
	private String fileNab;
	private String fileNac;
	private String fileNad;
	private Bitmap bitmap;
	private String imgUrl;
	private String id_card;
	private String driving_card;
	private String car_license;
	private TextView tv_cartype,tv_name,tv_address,tv_plate,tv_tel;
	private SelectGetPhotoMethDialog dialog;
	private File imgTmp;
	private static final String APP_FOLDER_NAME = "DriverClient/imgtemp";  

	private String mSDCardPath = null; 
	/**
	 * Document image URLs in fixed order: id_card, driving_card, car_license. The preview
	 * positions 0, 1 and 2 in onClick index into this order.
	 */
	private ArrayList<String>imgList = new ArrayList<String>();
	private final int MSG_SET_IMAGE_A = 1002;

	private final int MSG_SET_IMAGE_B = 1003;

	private final int MSG_SET_IMAGE_C = 1004;

	private final int MSG_SET_IMAGE_D = 1005;
	/**
	 * Whether each document image is ready to preview, in imgList order; onClick shows a toast
	 * instead of opening the preview when the flag is false.
	 */
	private boolean img1 = false,img2 = false,img3 = false;
	private MyInfo myinfo;
	/**
	 * Cleared by every onActivityResult, so a resume after returning from the gallery, camera or
	 * crop screen skips setData and keeps what is already on screen.
	 */
	private boolean isData = true;
	private ProgressDialog infodb;

	/**
	 * Start true and are set false by setData when the matching file is absent, which tells the
	 * server reply which images still need downloading.
	 */
	private boolean sfzimg = true,jszimg = true,xszimg = true,toppicimg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored imgTmp lets a camera result that arrives after recreation still find the file
		// the camera wrote.
		if (savedInstanceState != null) {
			imgTmp = (File) savedInstanceState.getSerializable("imgTmp");
		}
		setContentView(R.layout.my_info_layout);
		// Only views and listeners are set up here; data loading waits for onResume so it also
		// runs on the first show.
		init();
		setListeners();

	}

	/**
	 * Looks up every view this screen uses; the layout must contain all these ids, or later calls
	 * on the null fields fail.
	 */
	private void init() {
		btn_rz = (Button) findViewById(R.id.btn_rz_submit);
		img_back = (ImageView) findViewById(R.id.myinfo_img_back);
		myphoto_img = (CircleImageView) findViewById(R.id.myimg);

		btn_setName = (RelativeLayout) findViewById(R.id.my_info_setname);
		tv_name = (TextView) findViewById(R.id.name);

		btn_setTes = (RelativeLayout) findViewById(R.id.my_info_settel);
		tv_tel = (TextView) findViewById(R.id.myinfo_phone_num);

		btn_setCarNum = (RelativeLayout) findViewById(R.id.my_info_setcarnum);
		tv_plate = (TextView) findViewById(R.id.myinfo_car_num);

		btn_setPhoto = (RelativeLayout) findViewById(R.id.line_photo);
		tv_state = (TextView) findViewById(R.id.myinfo_count_state);
		btn_setCartype = (RelativeLayout) findViewById(R.id.rl_cartype);
		tv_cartype = (TextView) findViewById(R.id.myinfo_car_kind);
		tv_address = (TextView) findViewById(R.id.myinfo_address);
		my_info_setZiliaoRenZheng = (RelativeLayout) findViewById(R.id.my_info_setZiliaoRenZheng);
		rl_address = (RelativeLayout) findViewById(R.id.my_info_changzhu);
		iv_sfz = (ImageView) findViewById(R.id.iv_sfz);
		iv_jsz = (ImageView) findViewById(R.id.iv_jsz);
		iv_xsz = (ImageView) findViewById(R.id.iv_xsz);
	}

	/**
	 * Fills the screen from the local cache before the network answers, then always calls
	 * getDataInfo for fresh data.
	 */
	private void setData() {
		// A cached value equal to "info" is skipped, so the view keeps its layout text for that
		// field.
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "cartype").equals("info")){
			tv_cartype.setText(FileSaveUtil.getMyInfo(getApplicationContext(), "cartype"));
		}
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "name").equals("info")){
			tv_name.setText(FileSaveUtil.getMyInfo(getApplicationContext(), "name"));
		}
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "city").equals("info")){
			tv_address.setText(FileSaveUtil.getMyInfo(getApplicationContext(), "city"));
		}
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "plate").equals("info")){
			tv_plate.setText(FileSaveUtil.getMyInfo(getApplicationContext(), "plate"));
		}
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "tel").equals("info")){
			tv_tel.setText(FileSaveUtil.getMyInfo(getApplicationContext(), "tel"));
		}
		// The cached auditing text must be numeric when non-empty, since Integer.parseInt throws
		// on anything else.
		if(!FileSaveUtil.getMyInfo(getApplicationContext(), "auditing").equals("info")){
			auditing = FileSaveUtil.getMyInfo(getApplicationContext(), "auditing");
			if(auditing != null&&!auditing.equals("")){
				state = Integer.parseInt(auditing);

				if(state == 0){//未认证，进入认证
					btn_rz.setText("未认证，进入认证");
				} else if(state == 1){//资料审核中，进入修改
					btn_rz.setText("资料审核中，进入修改");
				}else if(state == 9){//认证通过
					btn_rz.setText("认证已通过，资料只能查看");	
				}
			}
		}

		// Each image loads from the file URL built from imageUri, for example imageUri +
		// "/toppic.png", and only when findPhotoFromSDCard reports the stored file.
		if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "toppic")){
			Picasso.with(this)
			.load(imageUri+"/toppic.png")
			.memoryPolicy(MemoryPolicy.NO_CACHE)// 换头像后文件名不变
			.resize(50, 50)
			.into(myphoto_img);
		}else{
			// A missing avatar file makes the server reply start GetImageToppic for a non-empty
			// toppic URL.
			toppicimg = false;
		}
		if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "id_card")){
			Picasso.with(this)
			.load(imageUri+"/id_card.png")
			.resize(80, 100)
			.into(iv_sfz);
		}else{
			sfzimg = false;
		}
		if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "driving_card")){
			Picasso.with(this)
			.load(imageUri+"/driving_card.png")
			.resize(80, 100)
			.into(iv_jsz);
		}else{
			jszimg = false;
		}
		if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "car_license")){
			Picasso.with(this)
			.load(imageUri+"/car_license.png")
			.resize(80, 100)
			.into(iv_xsz);
		}else{
			xszimg = false;
		}
		// Runs after the cached images so the flags it reads in the reply already reflect which
		// files exist.
		getDataInfo();
	}

	/**
	 * Sends a my_info request with five name-value pairs and handles the JSON reply on the main
	 * thread in onPostExecute.
	 */
	private void getDataInfo() {
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("Apitype", "my_info");
		NameValuePair np4 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		// Anonymous subclass so the reply handler can write this activity's fields and views
		// directly.
		new GetMyInfoMsg(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// "NetError" only adds the toast; the text then reaches the JSON parser, and the
				// JSONException it raises is caught below.
				if(result != null && result.equals("NetError")){
					Toast.makeText(MyInfoActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				// A null or empty reply stops here, so nothing on screen or in the cache changes.
				if(result==null||result.equals("")){
					Toast.makeText(MyInfoActivity.this, "数据请求有误", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An empty "error" string is the success signal; any other text is shown as a
					// toast.
					if(jsonObject.getString("error").equals("")){

						auditing = jsonObject.getString("auditing");
						String auditingSP = FileSaveUtil.getMyInfo(getApplicationContext(), "auditing");
						// The button label and cached state change only when the server value
						// differs from the cache, for example cached "1" and server "9".
						if(auditing != null&&!auditing.equals(auditingSP)){
							state = Integer.parseInt(auditing);

							if(state == 0){//未认证，进入认证
								btn_rz.setText("未认证，进入认证");
							} else if(state == 1){//资料审核中，进入修改
								btn_rz.setText("资料审核中，进入修改");
							}else if(state == 9){//认证通过
								btn_rz.setText("认证已通过，资料只能查看");	
							}
							FileSaveUtil.saveMyInfo(getApplicationContext(), "auditing", auditing);
						}
						String txInco = jsonObject.getString("toppic");
						// The avatar is downloaded only when the server gives a URL and setData
						// found no local file.
						if(txInco != null && !txInco.equals("") && !toppicimg ){
							fileNa = "toppic";
							imgUrl = txInco;
							toppic = txInco;
							new GetImageToppic().execute(toppic);
						}

						// The text fields are refreshed only while the state is 0 or 1 or nothing
						// is cached for cartype. Once the state is 9 with a cached cartype, the
						// cached text stays as shown.
						if(auditing.equals("0")||auditing.equals("1")||FileSaveUtil.getMyInfo(getApplicationContext(), "cartype").equals("info")){
							String carType = jsonObject.getString("cartype");
							String carTypeSP = FileSaveUtil.getMyInfo(getApplicationContext(), "cartype");
							if(carType != null && !carType.equals(carTypeSP)){
								tv_cartype.setText(carType);
								FileSaveUtil.saveMyInfo(getApplicationContext(), "cartype", carType);
							}else if(carType.equals("")){
								tv_cartype.setText("无");
							}

							String name = jsonObject.getString("name");
							String nameSP = FileSaveUtil.getMyInfo(getApplicationContext(), "name");
							if(name != null && !name.equals(nameSP)){
								tv_name.setText(name);
								FileSaveUtil.saveMyInfo(getApplicationContext(), "name", name);
							}else if(name.equals("")){
								tv_name.setText("无");
							}
							String city = jsonObject.getString("city");
							String citySP = FileSaveUtil.getMyInfo(getApplicationContext(), "city");
							if(city != null && !city.equals(citySP)){
								tv_address.setText(city);
								FileSaveUtil.saveMyInfo(getApplicationContext(), "city", city);
							}else if(city.equals("")){
								tv_address.setText("无");
							}
							String plate = jsonObject.getString("plate");
							String plateSP = FileSaveUtil.getMyInfo(getApplicationContext(), "plate");
							if(plate != null && !plate.equals(plateSP)){
								tv_plate.setText(plate);
								FileSaveUtil.saveMyInfo(getApplicationContext(), "plate", plate);
							}else if(plate.equals("")){
								tv_plate.setText("无");
							}
							String tel = jsonObject.getString("tel");
							String telSP = FileSaveUtil.getMyInfo(getApplicationContext(), "tel");
							if(tel != null && !tel.equals(telSP)){
								tv_tel.setText(tel);
								FileSaveUtil.saveMyInfo(getApplicationContext(), "tel", tel);
							}else if(tel.equals("")){
								tv_tel.setText("无");
							}
						}
						//证件照
						infoIamge(jsonObject);
					} else {
						Toast.makeText(MyInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Builds imgList and sets the three preview flags from the server URLs and from which
			// files setData found.
			private void infoIamge(JSONObject jsonObject) throws JSONException {
				String id_card = jsonObject.getString("id_card");
				String driving_card = jsonObject.getString("driving_card");
				String car_license = jsonObject.getString("car_license");
				// With state 9 and all three files cached, nothing is downloaded and every preview
				// is enabled.
				if(state == 9&&sfzimg&&jszimg&&xszimg){
					imgList.clear();
					imgList.add(id_card);imgList.add(driving_card);imgList.add(car_license);
					img1 = true;img2 = true;img3 = true;
				} else {
					// Only missing images are fetched; cached ones can be previewed at once. All three
					// URLs are listed in that order either way.
					imgList.clear();
					imgList.add(id_card);imgList.add(driving_card);imgList.add(car_license);
					img1 = sfzimg;img2 = jszimg;img3 = xszimg;
					if(id_card != null && !id_card.equals("") && !sfzimg){
						fileNab = "id_card";
						id_cardB = id_card;
						new GetImageidCard().execute(id_cardB);
					}
					if(driving_card != null && !driving_card.equals("") && !jszimg){
						fileNac = "driving_card";
						driving_cardC = driving_card;
						new GetImagedrivingCard().execute(driving_cardC);
					}
					if(car_license != null && !car_license.equals("") && !xszimg){
						fileNad = "car_license";
						car_licenseD = car_license;
						new GetImagecarLicense().execute(car_licenseD);
					}
				}
			}

		}.execute(np,np1,np2,np3,np4);

	}
	/**
	 * Downloads the avatar, saves it under fileNa, then refreshes myphoto_img through
	 * updateImageView.
	 */
	class GetImageToppic extends AsyncTask<String, Integer, Bitmap>{

		@Override
		protected void onPostExecute(Bitmap result) {
			updateImageView(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... arr) {
			// Only arr[0] is used; each task gets a single URL.
			String website = arr[0];
			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A connect timeout of 5000 ms; an IOException from a timeout or bad URL is
				// printed and the task returns the bitmap field as it stands.
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				// Only HTTP 200 is decoded and saved; any other code returns the bitmap unchanged.
				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					// inSampleSize 2 halves each side, so a 1000x800 image decodes to 500x400, a
					// quarter of the pixels.
					optionsImage.inSampleSize = 2;//压缩为原图的1/2
					bitmap=BitmapFactory.decodeStream(ins,null,optionsImage);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path, fileNa);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(ins != null){
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// This task writes and returns the activity's bitmap field, the one distoryBitmap
			// recycles.
			return bitmap;
		}

	}
	/**
	 * Downloads the ID-card image at full size, saves it under fileNab, then calls idCardImageView
	 * to set img1.
	 */
	class GetImageidCard extends AsyncTask<String, Integer, Bitmap>{
		/**
		 * Local to this task, so it leaves the activity's bitmap field alone; it stays null unless
		 * the response is 200.
		 */
		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			idCardImageView(result);
		}

		@Override
		protected void onPreExecute() {
			// Shows the default icon in iv_sfz while the download runs.
			Picasso.with(MyInfoActivity.this).load(R.drawable.icon_sfz).into(iv_sfz);
		}

		@Override
		protected Bitmap doInBackground(String... arr) {
			String website = arr[0];
			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap=BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path, fileNab);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(ins != null){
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
	 * Same steps as GetImageidCard for the driving-card image, saved under fileNac and finished in
	 * drivingCardImageView.
	 */
	class GetImagedrivingCard extends AsyncTask<String, Integer, Bitmap>{
		Bitmap bitmap = null;

		@Override
		protected void onPostExecute(Bitmap result) {
			drivingCardImageView(result);
		}

		@Override
		protected void onPreExecute() {
			Picasso.with(MyInfoActivity.this).load(R.drawable.icon_jsz).into(iv_jsz);
		}

		@Override
		protected Bitmap doInBackground(String... arr) {
			String website = arr[0];
			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap=BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path, fileNac);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(ins != null){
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
	 * Same steps for the car-license image under fileNad, but with no bitmap field of its own, so
	 * it writes the activity's bitmap field.
	 */
	class GetImagecarLicense extends AsyncTask<String, Integer, Bitmap>{
		@Override
		protected void onPostExecute(Bitmap result) {
			carLicenseImageView(result);
		}

		@Override
		protected void onPreExecute() {
			Picasso.with(MyInfoActivity.this).load(R.drawable.icon_xsz).into(iv_xsz);
		}

		@Override
		protected Bitmap doInBackground(String... arr) {
			String website = arr[0];
			InputStream ins = null;
			try {
				URL url = new URL(website);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoInput(true);
				if (conn.getResponseCode() == 200) {
					ins = conn.getInputStream();
					bitmap=BitmapFactory.decodeStream(ins);
					SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path, fileNad);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(ins != null){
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
	 * The four text rows react only to long clicks; the other views react to taps through onClick.
	 */
	private void setListeners() {
		img_back.setOnClickListener(this);
		btn_rz.setOnClickListener(this);
		btn_setPhoto.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		iv_sfz.setOnClickListener(this);
		iv_jsz.setOnClickListener(this);
		iv_xsz.setOnClickListener(this);
		my_info_setZiliaoRenZheng.setOnClickListener(this);
		btn_setName.setOnLongClickListener(this);
		btn_setCartype.setOnLongClickListener(this);
		btn_setCarNum.setOnLongClickListener(this);
		btn_setTes.setOnLongClickListener(this);
	}

	/**
	 * Each long-pressed row opens its own edit screen; a view id not in the switch does nothing.
	 */
	@Override
	public boolean onLongClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.my_info_setname:
			intent = new Intent(getApplicationContext(),ResetUsernameActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_cartype:
			Intent resetCartypeIntent = new Intent(getApplicationContext(),ResetCartypeActivity.class);
			startActivity(resetCartypeIntent);
			break;

		case R.id.my_info_setcarnum:
			Intent resetCarNumIntent = new Intent(getApplicationContext(),ResetCarNumActivity.class);
			startActivity(resetCarNumIntent);
			break;

		case R.id.my_info_settel:
			startActivity(new Intent(getApplicationContext(),ResetPhoneNumActivity.class));
			break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to imgTmp, which onActivityResult reads even if this screen is recreated.
		outState.putSerializable("imgTmp", imgTmp);
	}

	/**
	 * Gallery and camera results both go to SetPhotoActivity; its result comes back as
	 * SET_PHOTO_REQUEST with the finished image bytes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OPEN_PHOTO_REQUEST:
			// A cancelled pick, with any result other than RESULT_OK, starts nothing.
			if(resultCode == Activity.RESULT_OK){
				Uri uri = data.getData();
				String url = uri.toString();
				Intent intent = new Intent(MyInfoActivity.this,SetPhotoActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, SET_PHOTO_REQUEST);
			}
			break;
		case SET_PHOTO_REQUEST:
			// The crop screen returns the image as a byte array under "photo_bytes".
			if(resultCode == Activity.RESULT_OK){
				byte [] bitmapByte = data.getByteArrayExtra("photo_bytes");
				// The bytes are sent Base64-encoded as the toppic field of a user_toppic reset
				// request.
				String toppic = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
				ResetInfo reset = new ResetInfo(MyInfoActivity.this);
				NameValuePair np = new BasicNameValuePair("toppic", toppic);
				reset.resetInfo("user_toppic", np);

				// The same bytes are decoded again so the avatar shows right away, without waiting
				// for the server.
				final Bitmap bitmap=BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				myphoto_img.setImageBitmap(bitmap);
				// Writing to disk runs off the main thread; the view already has the bitmap. It goes
				// under "toppic", the name setData loads the avatar from.
				new Thread(new Runnable(){
					@Override
					public void run() {
						SaveFileImageUtil.savePhotoToSDCard(bitmap, Consts.path, "toppic");
					}
				}).start();
			}
			break;
		// The camera may return its own URI; otherwise the file path chosen in initDirs is used.
		case OPEN_CAMER_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri;
				if (data != null && data.getData() != null) {
					uri = data.getData();
				} else {
					// imgTmp must be set here, either by the camera tap or restored in onCreate;
					// Uri.parse of a bare path gives a URI with no scheme.
					uri = Uri.parse(imgTmp.getAbsolutePath());
				}
				String url_cem = uri.toString();
				Intent intent_cem = new Intent(MyInfoActivity.this,SetPhotoActivity.class);
				intent_cem.putExtra("url", url_cem);
				startActivityForResult(intent_cem, SET_PHOTO_REQUEST);
			}
			break;

		default:
			break;
		}
		// Set after every request code and result, including cancels.
		isData = false;
	}
	/**
	 * Serves both the screen's views and the two buttons of the photo-source dialog, since the
	 * dialog registers this same listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Reachable only from the dialog, so dialog has been created by the line_photo case before
		// this dismiss.
		case R.id.button1://照片
			new CameraUtil(getApplicationContext()).openPhotos(this,
					OPEN_PHOTO_REQUEST);
			dialog.dismiss();
			break;
		case R.id.button2://相机
			CameraUtil camerautil1 = new CameraUtil(getApplicationContext());  
			// initDirs returns null when external storage is not mounted; then the camera is not
			// opened, but the dialog still closes.
			imgTmp = initDirs();  
			if(imgTmp!=null){
				camerautil1.openCamera(this, OPEN_CAMER_REQUEST, imgTmp); 
			}
			dialog.dismiss();
			break;
		// A new dialog is built on every tap and kept in the field so the button cases can dismiss
		// it.
		case R.id.line_photo:
			dialog = new SelectGetPhotoMethDialog(this); // 创建Dialog
			dialog.setContentView(R.layout.dialog_select_getphoto_methed);
			dialog.findViewById(R.id.button1).setOnClickListener(this);
			dialog.findViewById(R.id.button2).setOnClickListener(this);
			dialog.setTitle("请选择头像选取方式");
			dialog.show();
			break;
		case R.id.iv_sfz:
			// A tap does nothing in state 0, and nothing in state 9 until the server reply has
			// filled imgList.
			if(state == 1||(state == 9&& imgList.size()>0)){
				if(img1){
					Intent intent = new Intent(MyInfoActivity.this, SpaceImageDetailActivity.class);
					intent.putExtra("images", imgList);
					// Position picks the entry in imgList: 0 is the ID card, 1 the driving card, 2
					// the car license.
					intent.putExtra("position", 0);

					// 图片的地址int[]，用int[]数组保存，通过intent传值的。 
					int[] location = new int[2];
					// Screen position and size are passed so the preview screen can start its
					// animation from this thumbnail.
					iv_sfz.getLocationOnScreen(location);// 得到最新的图片坐标

					intent.putExtra("locationX", location[0]);// необходимые переменные для
					intent.putExtra("locationY", location[1]);// дальнейшего выполнения анимаций
					intent.putExtra("width", iv_sfz.getWidth());
					intent.putExtra("height", iv_sfz.getHeight());

					startActivity(intent);
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(getApplicationContext(), "图片飞走了", Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.iv_jsz:
			if(state == 1||(state == 9&& imgList.size()>0)){
				if(img2){
					Intent intent = new Intent(MyInfoActivity.this, SpaceImageDetailActivity.class);
					intent.putExtra("images", imgList);
					intent.putExtra("position", 1);
					intent.putExtra("imgurl", car_license);

					//图片的地址int[]，用int[]数组保存，通过intent传值的。 
					int[] location = new int[2];
					iv_jsz.getLocationOnScreen(location);// 得到最新的图片坐标

					intent.putExtra("locationX", location[0]);// необходимые переменные для
					intent.putExtra("locationY", location[1]);// дальнейшего выполнения анимаций
					intent.putExtra("width", iv_jsz.getWidth());
					intent.putExtra("height", iv_jsz.getHeight());


					startActivity(intent);
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(getApplicationContext(), "图片飞走了", Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.iv_xsz:
			if(state == 1||(state == 9&& imgList.size()>0)){
				if(img3){
					Intent intent = new Intent(MyInfoActivity.this, SpaceImageDetailActivity.class);
					intent.putExtra("images", imgList);
					intent.putExtra("position", 2);

					//图片的地址int[]，用int[]数组保存，通过intent传值的。 
					int[] location = new int[2];
					iv_xsz.getLocationOnScreen(location);

					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", iv_xsz.getWidth());
					intent.putExtra("height", iv_xsz.getHeight());

					startActivity(intent);
					overridePendingTransition(0, 0);
				}else{
					Toast.makeText(getApplicationContext(), "图片飞走了", Toast.LENGTH_LONG).show();
				}
			}
			break;

		// Asks the server with a real_auth request before opening the data-editing screen; the
		// edit screen opens only on an empty error.
		case R.id.btn_rz_submit://认证状态，提交
			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("Apitype", "real_auth");
			NameValuePair np4 = new BasicNameValuePair("username", Consts.CONTENT_USER);
			new GetMyinfo(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String result) {
					// A null reply stops here; a "NetError" reply gets a toast and then fails JSON
					// parsing, which is caught below.
					if(result==null){
						Toast.makeText(getApplicationContext(), "数据请求有误", Toast.LENGTH_SHORT).show();
						return;
					}
					if(result.equals("NetError")){
						Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("error").equals("")){
							Intent setIntentShiMing = new Intent(getApplicationContext(), ResetMyZiLiao.class);
							startActivity(setIntentShiMing);
						} else {
							Toast.makeText(getApplicationContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}.execute(np,np1,np2,np3,np4);

			break;

		case R.id.myinfo_img_back:
			finish();
			break;
		default:
			break;
		}

	}
	/*初始化目录和拍照使用图片文件名*/

	private File initDirs() {  
		// Makes sure DriverClient/imgtemp exists under external storage and names a fresh camera
		// file, for example "img" followed by the current milliseconds and ".jpg". It returns null
		// when storage is unavailable or creating the folder throws.
		File imgTmp = null;  
		mSDCardPath = getSdcardDir();  
		if (mSDCardPath != null) {  
			File mImageFolder = new File(mSDCardPath, APP_FOLDER_NAME);  
			if (!mImageFolder.exists()) {  
				try {  
					mImageFolder.mkdirs();  
				} catch (Exception e) {  
					e.printStackTrace(); 
					return imgTmp;
				}  
			}  
			imgTmp = new File(mImageFolder, "img" + System.currentTimeMillis() + ".jpg");  
		}  
		return imgTmp;  
	}

	/**
	 * Returns the external storage root only when its state equals MEDIA_MOUNTED, ignoring case;
	 * otherwise null.
	 */
	private String getSdcardDir() {  
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {  
			return Environment.getExternalStorageDirectory().toString();  
		}  
		return null;  
	}

	//生命周期方法
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume always loads, because isData starts true; onActivityResult turns it off
		// for later resumes.
		if(isData){
			setData();
		}
	}

	/**
	 * The shared bitmap is released before the superclass finishes destroying the activity.
	 */
	@Override
	protected void onDestroy() {
		distoryBitmap();
		super.onDestroy();
	}

	/**
	 * Reloads from the saved file rather than using result directly, so it shows the image only
	 * after it has been saved.
	 */
	public void updateImageView(Bitmap result){
		if(result != null && SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "toppic")){
			Picasso.with(this)
			.load(imageUri+"/toppic.png")
			.memoryPolicy(MemoryPolicy.NO_CACHE)// 换头像后文件名不变
			.resize(50, 50)
			.into(myphoto_img);
		}
	}
	/**
	 * Sets img1 from whether the download produced a bitmap; the thumbnail reloads only if the
	 * file was found afterwards.
	 */
	public void idCardImageView(Bitmap result){
		if(result != null){
			img1 = true;
			if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "id_card")){
				Picasso.with(this)
				.load(imageUri+"/id_card.png")
				.resize(80, 100)
				.into(iv_sfz);
			}
		}else{
			img1 = false;
		}
	}
	public void drivingCardImageView(Bitmap result){
		if(result != null){
			if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "driving_card")){
				Picasso.with(this)
				.load(imageUri+"/driving_card.png")
				.resize(80, 100)
				.into(iv_jsz);
			}

			img2 = true;
		}else{
			img2 = false;
		}
	}
	public void carLicenseImageView(Bitmap result){
		if(result != null){
			if(SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "car_license")){
				Picasso.with(this)
				.load(imageUri+"/car_license.png")
				.resize(80, 100)
				.into(iv_xsz);
			}

			img3 = true;
		}else{
			img3 = false;
		}
	}
	/**
	 * Recycles only the activity's bitmap field, which GetImageToppic and GetImagecarLicense fill;
	 * the other tasks keep their own.
	 */
	public void distoryBitmap() {
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
	}

	/**
	 * Initialised with the instance, so it is ready before onResume first calls setData.
	 */
	private String imageUri = "file://"+Consts.path;
	/**
	 * Shared by every GetImageToppic run; inSampleSize is set just before each decode.
	 */
	private BitmapFactory.Options optionsImage = new BitmapFactory.Options();

}
