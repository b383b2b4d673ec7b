/*
 * Shows one image URL, chosen by "position" from the "images" list extra, loaded into a single
 * view with Picasso. A tap anywhere on the image closes the screen.
 */
package com.jallenor.driverclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallenor.driverclient.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 全屏查看证件照片: "images" 中第 "position" 张, 点一下关闭
 */
public class SpaceImageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_image_detail_layout);
		ImageView image = (ImageView) findViewById(R.id.space_image);
		@SuppressWarnings("unchecked")
		ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		int position = getIntent().getIntExtra("position", 0);
		// If the list is missing or the position is past its end, the view stays empty but a tap
		// still closes the screen.
		if (images != null && position < images.size()) {
			Picasso.with(this).load(images.get(position)).into(image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, this suppresses the exit animation.
				overridePendingTransition(0, 0);
			}
		});
	}
}
