/*
 * Photo-source dialog; a subclass handles the choice in clickCallBack.
 */
package com.jallenor.driverclient.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallenor.driverclient.R;

/**
 * 选择照片来源的对话框: 点 "拍照" 或 "从相册选择", 由 clickCallBack 收到所点的文字
 */
public abstract class MyAlerDialog extends Dialog implements View.OnClickListener {

	public MyAlerDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.alerdialog);
		findViewById(R.id.alerdialog_camera).setOnClickListener(this);
		findViewById(R.id.alerdialog_photos).setOnClickListener(this);
		findViewById(R.id.alerdialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.alerdialog_cancel) {
			dismiss();
		} else {
			// The camera and photos views must be TextViews, and their shown text is the label
			// passed on. The dialog stays open, so clickCallBack must dismiss it when needed.
			clickCallBack(((TextView) v).getText().toString());
		}
	}

	public abstract void clickCallBack(String label);
}
