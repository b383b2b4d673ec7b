/*
 * Caches bitmaps as PNG files named name + ".png" in a directory, with lookup and deletion using
 * the same naming.
 */
package com.jallenor.driverclient.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缓存: dir/name.png
 */
public class SaveFileImageUtil {

	public static boolean findPhotoFromSDCard(String dir, String name) {
		return new File(dir, name + ".png").exists();
	}

	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllPhoto(String dir) {
		// Null when dir is missing or not a directory; only .png files are removed.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".png")) {
					file.delete();
				}
			}
		}
	}

	public static void deletePhotoAtPathAndName(String dir, String name) {
		new File(dir, name + ".png").delete();
	}

}
