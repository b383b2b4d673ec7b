/*
 * Shows a static About page: it loads its layout, sets the title text, and closes itself when the
 * back view is tapped.
 */
package com.jallenor.driverclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallenor.driverclient.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		((TextView) findViewById(R.id.about_title)).setText("关于我们");
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
