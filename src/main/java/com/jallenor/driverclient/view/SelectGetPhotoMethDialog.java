/*
 * Plain dialog with the default theme; whoever creates it sets its content.
 */
package com.jallenor.driverclient.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 选择头像来源(相册/拍照)的对话框, 内容由调用者设置(dialog_select_getphoto_methed)
 */
public class SelectGetPhotoMethDialog extends Dialog {

	public SelectGetPhotoMethDialog(Context context) {
		super(context);
	}
}
