/*
 * Loads the image named by the "url" extra, either through the ContentResolver or from a file
 * path. It crops the image to its centred square, scales it to 200x200 and shows it. Done returns
 * the image as PNG bytes in "photo_bytes"; cancel closes without a result.
 */
package com.jallenor.driverclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallenor.driverclient.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 设置头像: 显示所选图片(内容 Uri 或文件路径)的正中方块, 确定后以 "photo_bytes" 返回
 */
public class SetPhotoActivity extends BaseActivity implements View.OnClickListener {
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_photo_layout);
		findViewById(R.id.doneBtn).setOnClickListener(this);
		findViewById(R.id.cancle_set_photo).setOnClickListener(this);
		String url = getIntent().getStringExtra("url");
		Bitmap src = null;
		try {
			// Content and file URIs go through the ContentResolver; any other value is treated as
			// a plain file path.
			if (url.startsWith("content:") || url.startsWith("file:")) {
				InputStream in = getContentResolver().openInputStream(Uri.parse(url));
				src = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				src = BitmapFactory.decodeFile(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Covers both a failed read and data that BitmapFactory cannot decode; either way the
		// screen closes before photo is set.
		if (src == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 取正中的方块, 缩成 200x200 的头像
		int side = Math.min(src.getWidth(), src.getHeight());
		// Example: an 800x600 source gives side 600 and offsets (100, 0), so the crop is the
		// middle 600x600, which is then scaled to 200x200.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		photo = Bitmap.createScaledBitmap(square, 200, 200, true);
		((ImageView) findViewById(R.id.clipSquareIV)).setImageBitmap(photo);
	}

	@Override
	public void onClick(View v) {
		// Only done sets RESULT_OK. Cancel finishes without setResult, so the caller receives the
		// default RESULT_CANCELED.
		if (v.getId() == R.id.doneBtn) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect on the bytes.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			setResult(RESULT_OK, new Intent().putExtra("photo_bytes", out.toByteArray()));
		}
		finish();
	}
}
