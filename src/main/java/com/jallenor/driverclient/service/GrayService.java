/*
 * Keeps the process running as a foreground service with an ongoing notification while orders are
 * being taken.
 */
package com.jallenor.driverclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jallenor.driverclient.R;

/**
 * 保活服务: 以前台服务运行, 让接单中的进程不易被系统回收
 */
public class GrayService extends Service {
	private static final int GRAY_SERVICE_ID = 1001;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command posts the same notification under id 1001, so repeated starts update
		// it instead of adding another.
		startForeground(GRAY_SERVICE_ID, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("正在接单").getNotification());
		// The system recreates the service after killing it and calls this again with a null
		// intent, which the method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
