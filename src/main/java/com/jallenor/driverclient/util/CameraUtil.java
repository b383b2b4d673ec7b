/*
 * Starts the system camera or gallery for a result; the caller reads the photo in onActivityResult
 * under the same requestCode.
 */
package com.jallenor.driverclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照与从相册选图
 */
public class CameraUtil {

	/**
	 * The context is not kept.
	 */
	public CameraUtil(Context context) {
	}

	/**
	 * 打开相机, 照片写入 out
	 */
	public void openCamera(Activity activity, int requestCode, File out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail in the result intent
		// instead of writing a full-size file.
		if (out != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开相册选择一张图片
	 */
	public void openPhotos(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

}
