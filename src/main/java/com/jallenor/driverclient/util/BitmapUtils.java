/*
 * Turns an image file into Base64 JPEG text for upload.
 */
package com.jallenor.driverclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * 读取图片(文件路径或 file:// Uri), 压缩后转成 Base64 文本用于上传
	 */
	public static String bitmapToString(String path) {
		if (path == null) {
			return "";
		}
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// inSampleSize 2 halves both sides, e.g. 4000x3000 decodes as 2000x1500; a missing or
		// undecodable file gives null and so "".
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		// Base64.DEFAULT inserts line breaks into the output.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

}
