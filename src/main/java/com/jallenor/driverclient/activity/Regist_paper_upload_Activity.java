/*
 * Collects four document photos during registration, each taken with the camera or picked from the
 * gallery, and then submits them. picnum_state chooses which slot the next returned photo fills.
 * Each successful result in onActivityResult displays the image, records a local path for that
 * slot and advances the counter. When all four slots are filled, the gallery button's label
 * changes and its click becomes the submit action. That click encodes each path with
 * BitmapUtils.bitmapToString and sends the results as idcard1, idcard2, driving_license and
 * car_license, together with the account fields, through an anonymous RegistBiz. The reply shows
 * either the server's error or a message dialog whose OK button closes the screen.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.biz.RegistBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.BitmapUtils;
import com.jallenor.driverclient.util.CameraUtil;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 注册 --上传证件页面
 */
public class Regist_paper_upload_Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btn_back;
	/**
	 * The file the camera is told to write into. It is kept across recreation so that a result
	 * with no data can still be located.
	 */
	private File imgTmp;
	/**
	 * Request codes that let onActivityResult tell a camera shot from a gallery pick.
	 */
	private static final int REQUEST_CODE_GETLOCAL = 2;
	private static final int REQUEST_CODE_TACKPHOTO = 1;
	/**
	 * Values 1 to 4 name the next document slot, and 5 means all four are filled.
	 */
	private int picnum_state = 1;
	private TextView tv_stepname;
	private ImageView img_idzm, img_idfm, img_jsz, img_xsz;
	/**
	 * Local paths used at submit time, one for each slot. Camera results store the Uri string,
	 * while gallery results store the path that ImageUtil resolves from the content Uri.
	 */
	private String Url_idzm, Url_idfm, Url_jsz, Url_xsz;
	private Button btn_use_localpic, btn_use_camar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file when the activity was recreated while the camera was
		// open.
		if (savedInstanceState != null) {
			imgTmp = (File) savedInstanceState.getSerializable("imgTmp");
		}
		setContentView(R.layout.activity_regist_check_paper_layout);
		init();
		setData();
		setListeners();
	}

	private void init() {

		TextView text1 = (TextView) findViewById(R.id.tv_upload_reminder);
		Drawable draw_exi = getResources().getDrawable(
				R.drawable.lelabel_image_exc);

		/**
		 * 这一步必须要做,否则不会显示.
		 */
		draw_exi.setBounds(0, 0, 70, 70);
		text1.setCompoundDrawables(draw_exi, null, null, null);
		img_idzm = (ImageView) findViewById(R.id.img_idzm);
		img_idfm = (ImageView) findViewById(R.id.img_idfm);
		img_jsz = (ImageView) findViewById(R.id.img_jsz);
		img_xsz = (ImageView) findViewById(R.id.img_xsz);
		tv_stepname = (TextView) findViewById(R.id.tv_regist_step);
		btn_back = (ImageView) findViewById(R.id.title_back_image);
		btn_use_camar = (Button) findViewById(R.id.btn_usecamar_pic);
		btn_use_localpic = (Button) findViewById(R.id.btn_uselocal_pic);
	}

	private void setData() {
		tv_stepname.setText("身份认证");

	}

	private void setListeners() {
		btn_back.setOnClickListener(this);
		btn_use_camar.setOnClickListener(this);
		btn_use_localpic.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to imgTmp, which onActivityResult reads even if this screen is recreated.
		outState.putSerializable("imgTmp", imgTmp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_TACKPHOTO:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri;
				// When the camera returns no Uri, the photo is read from imgTmp. Parsing a bare
				// absolute path gives a Uri whose string is that path.
				if (data == null || data.getData() == null) {
					uri = Uri.parse(imgTmp.getAbsolutePath());
				} else {
					uri = data.getData();
				}
				String path1 = uri.toString();
				String path2 = ImageDownloader.Scheme.FILE.wrap(path1);
				switch (picnum_state) {
				case 1:
					ImageLoader.getInstance().displayImage(path2, img_idzm);
					Url_idzm = path1;
					break;
				case 2:
					ImageLoader.getInstance().displayImage(path2, img_idfm);
					Url_idfm = path1;
					break;
				case 3:
					ImageLoader.getInstance().displayImage(path2, img_jsz);
					Url_jsz = path1;
					break;
				case 4:
					ImageLoader.getInstance().displayImage(path2, img_xsz);
					Url_xsz = path1;
					btn_use_localpic.setText("完成注册");
					break;
				default:
					break;
				}

				// The counter advances only on RESULT_OK, so a cancelled capture leaves the same
				// slot pending. Moving from 4 to 5 marks all slots as filled.
				picnum_state++;
			}
			break;
		case REQUEST_CODE_GETLOCAL:
			if (resultCode == Activity.RESULT_OK) {
				
				// The gallery Uri is shown directly. A file path is resolved separately because
				// the upload step encodes from a path.
				Uri uri = data.getData();
				String path1 = uri.toString();

				switch (picnum_state) {
				case 1:
					ImageLoader.getInstance().displayImage(path1, img_idzm);
					Url_idzm = ImageUtil.getImageAbsolutePath(this, uri);
					break;
				case 2:
					ImageLoader.getInstance().displayImage(path1, img_idfm);
					Url_idfm = ImageUtil.getImageAbsolutePath(this, uri);
					break;
				case 3:
					ImageLoader.getInstance().displayImage(path1, img_jsz);
					Url_jsz = ImageUtil.getImageAbsolutePath(this, uri);
					break;
				case 4:
					ImageLoader.getInstance().displayImage(path1, img_xsz);
					Url_xsz = ImageUtil.getImageAbsolutePath(this, uri);
					btn_use_localpic.setText("完成注册");
					break;
				default:
					break;
				}

				picnum_state++;

			}
			break;
		
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back_image:
			finish();
			break;
		case R.id.btn_usecamar_pic:
			// Slots 1 to 4 are still open; at 5 the camera is refused with a toast.
			if (picnum_state <= 4) {
				CameraUtil camerautil2 = new CameraUtil(getApplicationContext());
				// A fresh target file is prepared for each shot. If none can be made, the camera
				// is not opened.
				imgTmp = FileSaveUtil
						.initDirs("DriverClient/imgtemp");
				if (imgTmp != null) {
					camerautil2.openCamera(this, REQUEST_CODE_TACKPHOTO,
							imgTmp);
				}

			} else {
				Toast.makeText(getApplicationContext(), "您的照片已拍够", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.btn_uselocal_pic:
			// Below 5 this button picks a gallery image; at 5 it falls through to the submission
			// below.
			if (picnum_state <= 4) {

				CameraUtil camerautil = new CameraUtil(getApplicationContext());
				camerautil.openPhotos(this, REQUEST_CODE_GETLOCAL);
			} else {
				Toast.makeText(getApplicationContext(), "您的照片已拍够", Toast.LENGTH_SHORT)
						.show();

				/**
				 * 打印Url,测试
				 */
				System.out.println(Url_idzm + "\n" + Url_idfm + "\n" + Url_jsz
						+ "\n" + Url_xsz);

				/**
				 * 上传证件信息
				 */


				NameValuePair nameValuePair1 = new BasicNameValuePair("idcard1",
						BitmapUtils.bitmapToString(Url_idzm));
				NameValuePair nameValuePair2 = new BasicNameValuePair("idcard2",
						BitmapUtils.bitmapToString(Url_idfm));
				NameValuePair nameValuePair3 = new BasicNameValuePair(
						"driving_license", BitmapUtils.bitmapToString(Url_jsz));
				NameValuePair nameValuePair4 = new BasicNameValuePair(
						"car_license", BitmapUtils.bitmapToString(Url_xsz));
				NameValuePair nameValuePair5 = new BasicNameValuePair("apikey",
						"YOUR_API_KEY");
				NameValuePair nameValuePair6 = new BasicNameValuePair("apiid",
						"YOUR_API_ID");
				NameValuePair nameValuePair7 = new BasicNameValuePair("cityid",
						Consts.CITYID);
				NameValuePair nameValuePair8 = new BasicNameValuePair("Apitype",
						"update_license");
				NameValuePair nameValuePair9 = new BasicNameValuePair(
						"username", Consts.CONTENT_USER);

				// The account and API pairs are passed first, followed by the four encoded
				// documents.
				new RegistBiz() {
					ProgressDialog dialog;

					protected void onPreExecute() {
						dialog = new ProgressDialog(
								Regist_paper_upload_Activity.this);
						dialog.setMessage("正在提交证件信息...");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						super.onPreExecute();
					};

					protected void onPostExecute(String result) {
						// The network-error toast does not stop the parse below. A non-JSON result
						// then ends in the caught JSONException.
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
								// A non-empty error field shows the server's text. Otherwise the
								// reply's msg appears in a dialog, and pressing OK there finishes
								// the activity.
								if (jsonObject.get("error") != null
										&& !jsonObject.get("error").equals("")) {
									Toast.makeText(
											Regist_paper_upload_Activity.this,
											jsonObject.get("error").toString(),
											Toast.LENGTH_SHORT).show();
								} else {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											Regist_paper_upload_Activity.this);
									builder.setMessage(jsonObject
											.getString("msg"));
									builder.setTitle("提示");
									builder.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();

												}
											});
									AlertDialog dialog = builder.create();
									dialog.show();

									// The success toast shows at the same time as the dialog, not
									// after it is confirmed.
									Toast.makeText(
											Regist_paper_upload_Activity.this,
											"信息提交成功", Toast.LENGTH_SHORT)
											.show();

								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}

					}
				}.execute(nameValuePair5, nameValuePair6, nameValuePair7,
						nameValuePair8, nameValuePair9, nameValuePair1,
						nameValuePair2, nameValuePair3, nameValuePair4);

				// Sets the label again after the request starts; the button stays in submit mode,
				// so another tap sends the four documents again.
				btn_use_localpic.setText("完成注册");
			}
			break;
		default:
			break;
		}

	}

}
