/*
 * Downloads an update apk on a worker thread, shows progress in one status-bar notification, and
 * opens the installer when done. onStartCommand reads the url and a string resource id from the
 * intent, picks a directory, builds the notification and starts UpdateRunnable. The runnable
 * either downloads or reuses an existing file, depending on a flag read through FileSaveUtil. It
 * then posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which handles them on the main
 * thread. Every notice uses id 0, so each one replaces the last.
 */
package com.jallenor.driverclient.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.LoginActivity;
import com.jallenor.driverclient.util.FileSaveUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	private String url;
	/**
	 * String resource id whose text becomes the apk file name; a title "X" gives "X.apk".
	 */
	private int titleId = 0;
	File updateDir;
	/**
	 * Written by UpdateRunnable, then either installed or deleted by updateHandler.
	 */
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	/**
	 * Opens LoginActivity while the download runs; the complete branch swaps it for an install
	 * intent.
	 */
	private PendingIntent updatePendingIntent = null;

	/**
	 * Message.what codes that UpdateRunnable sends to updateHandler.
	 */
	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;
	private Thread downThread;

	private Handler updateHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Stores "0" under "success"; UpdateRunnable re-downloads an existing file only
				// when this value reads "update", so a later run installs the saved file directly.
				FileSaveUtil.saveUpdate(getApplicationContext(), "success", "0");
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);
				// Set before setLatestEventInfo, because that method copies defaults from the old
				// notification into the rebuilt one.
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				setLatestEventInfo(UpdateService.this,
						"大管家服务端", "下载完成，点击安装", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				// Besides the clickable notice, the installer opens at once; NEW_TASK is required
				// because startActivity is called from a service, not an activity.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(updateFile),// 下载完成地址
						"application/vnd.android.package-archive");
				startActivity(intent);

				stopSelf();
				break;
			// The file is deleted because UpdateRunnable treats any existing file as a finished
			// download unless the flag says "update". The service is not stopped here.
			case DOWNLOAD_FAIL:
				// 下载失败
				updateFile.delete();
				setLatestEventInfo(UpdateService.this,
						"大管家服务端", "下载失败，sorry", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				break;
			default:

				stopSelf();
				break;
			}
		}
	};
	/**
	 * Relative to the external storage root; used only when media is mounted.
	 */
	public String downloadDir = "DriverClient/apk/";

	// Notification.setLatestEventInfo 已从新系统中移除, 这里用 Notification.Builder 重建通知
	@SuppressWarnings("deprecation")
	private void setLatestEventInfo(Context context, String title, String text, PendingIntent intent) {
		// Reads tickerText and defaults from the current updateNotification before replacing it,
		// so that object must already exist and any sound default must be set on it first. The
		// icon is set again here because fields set directly on the old object are not carried
		// over.
		updateNotification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(updateNotification.tickerText).setDefaults(updateNotification.defaults)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// titleId must name a real string resource, because getString on it builds the apk file
		// name below.
		titleId = intent.getIntExtra("titleId", 0);
		url = intent.getStringExtra("url");
		// 创建文件
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			updateDir = new File(Environment.getExternalStorageDirectory(),
					downloadDir); // SD卡对应的存储目录
		else
			updateDir = getFilesDir(); // /data/data/<application
										// package>/files目录

		updateFile = new File(updateDir.getPath(),
				getResources().getString(titleId) + ".apk");

		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Placeholder that holds the icon, ticker and defaults until setLatestEventInfo copies
		// them into a built notification.
		updateNotification = new Notification();

		// 设置下载过程中，点击通知落的样式
		updateIntent = new Intent(this, LoginActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		// 设置通知显示的参数
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		setLatestEventInfo(this, "大管家服务端", "0%",
				updatePendingIntent);

		// 发出通知
		updateNotificationManager.notify(0, updateNotification);

		// 开启一个新的子线程进行软件更新
		downThread = new Thread(new UpdateRunnable());

		downThread.start();
		return START_REDELIVER_INTENT;// 进程被杀后以原 intent 重启下载
	}

	@Override
	public void onDestroy() {
		// Only drops the reference to the worker thread.
		downThread = null;
		super.onDestroy();
	}

	/**
	 * A single Message is obtained when the runnable is built and reused. Each path below sends it
	 * at most once, with what preset to COMPLETE and switched to FAIL only on an exception.
	 */
	class UpdateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists())
					updateDir.mkdirs();
				// No file yet, so download it. A zero-byte result sends no message.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
					updateFile.delete();

					long downloadSize = downloadUpdateFile(url, updateFile);
					if (downloadSize > 0) {
						// 下载成功
						updateHandler.sendMessage(message);
					}

					return;
				} else if (FileSaveUtil.getUpdate(getApplicationContext(),
						"success").equals("update")) {
					// The file exists and the stored flag is "update", so it is replaced. If zero
					// bytes arrive, the code falls through and nothing is sent.
					updateFile.delete();

					long downloadSize = downloadUpdateFile(url, updateFile);
					if (downloadSize > 0) {
						// 下载成功
						updateHandler.sendMessage(message);
						return;
					}

				} else {
					// The file exists and the flag is not "update", so it is handed straight to
					// the install branch without downloading.
					Log.i("TAG",
							FileSaveUtil.getUpdate(getApplicationContext(),
									"success"));
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including the non-200 throw in downloadUpdateFile, ends as
				// DOWNLOAD_FAIL, whose handler deletes the partial file.
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				updateHandler.sendMessage(message);
			}

		}

		// 下载文件并在通知栏显示进度，返回已下载的字节数
		@SuppressWarnings("deprecation")
		private long downloadUpdateFile(String downloadUrl, File saveFile)
				throws Exception {
			// Percentage threshold of the last progress notice; 0 means none has been shown yet.
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			// Content-Length of the response, used as the divisor for the progress percentage.
			int updateTotalSize = 0;
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection
						.setRequestProperty("User-Agent", "PacificHttpClient");
				if (currentSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes="
							+ currentSize + "-");
				}
				httpConnection.setConnectTimeout(3000);
				// 文件大小
				updateTotalSize = httpConnection.getContentLength();
				// Only 200 is accepted; any other status throws, so run() reports DOWNLOAD_FAIL.
				if (httpConnection.getResponseCode() != 200) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				// false truncates any earlier content of saveFile.
				fos = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[1024 * 10];
				int readsize = 0;
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
					if ((downloadCount == 0)
							|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
						// Trace: the first chunk notifies and sets the threshold to 9. The next
						// notice needs percent − 10 > 9, which is 20%, then 29%, then 38%.
						downloadCount += 9;
						setLatestEventInfo(
								UpdateService.this, "正在下载",
								(int) (totalSize * 100 / updateTotalSize) + "%",
								updatePendingIntent);
						updateNotificationManager.notify(0, updateNotification);
					}
				}
			} finally {
				// Runs on success and on failure; exceptions still propagate to run().
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}

			// Bytes actually written. run() treats 0 as nothing to install.
			return totalSize;
		}
	}
}
