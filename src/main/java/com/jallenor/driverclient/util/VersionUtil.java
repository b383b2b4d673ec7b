/*
 * Reads the installed version from the package manager and compares it with an Update from the
 * server. When the server's code is higher, it asks the user and starts UpdateService with the
 * download URL.
 */
package com.jallenor.driverclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.Update;
import com.jallenor.driverclient.service.UpdateService;

/**
 * 版本号读取与更新提示
 */
public class VersionUtil {
	private Context context;
	private Update update;

	public VersionUtil(Context context) {
		this.context = context;
	}

	public VersionUtil(Context context, Update update) {
		this.context = context;
		this.update = update;
	}

	public int getVersionCode() throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionCode;
	}

	public String getVersionName() throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/**
	 * 服务器版本较新时提示下载(UpdateService), 否则提示已是最新
	 */
	public void checkVersion(final Update update) {
		int code = 0;
		try {
			// If the lookup fails, code stays 0, so any positive server code counts as newer.
			code = getVersionCode();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// vCode must parse as an integer after trimming. E.g. with installed code 12, " 13 " shows
		// the dialog and "12" shows the toast.
		if (Integer.parseInt(update.getvCode().trim()) <= code) {
			Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + update.getVersion())
				.setMessage(update.getvDesc())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// UpdateService 只有在标记为 update 时才重新下载已存在的文件
						FileSaveUtil.saveUpdate(context, "success", "update");
						// The flag is saved first, so the service sees it when it starts.
						Intent intent = new Intent(context, UpdateService.class);
						intent.putExtra("url", update.getDownLoadUrl());
						// A string resource id, passed as an int extra.
						intent.putExtra("titleId", R.string.update_apk_name);
						context.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
