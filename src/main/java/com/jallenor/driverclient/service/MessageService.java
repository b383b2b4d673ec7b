/*
 * Keeps a line-based TCP connection to the push host on a worker thread started in onCreate. Reads
 * time out every HEART_BEAT_RATE. A timeout sends PING, and a second timeout with no line in
 * between drops the connection. Lines starting with ORDER or MSG become local broadcasts. Any drop
 * waits three seconds and reconnects, until onDestroy clears running and closes the socket.
 */
package com.jallenor.driverclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jallenor.driverclient.consts.Consts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 推送通道: 与服务器保持长连接(定时发 PING, 收 PONG), 收到 "ORDER 订单号" / "MSG 内容" 时发本地广播,
 * 断线后重连, 重连成功后发全局广播 org.song.heart_back_ACTION(cqmsg=yes)
 */
public class MessageService extends Service implements Runnable {
	public static final int HEART_BEAT_RATE = 10 * 1000;// 心跳间隔
	private volatile boolean running = true;
	/**
	 * Kept so that onDestroy can close the socket from the main thread, which unblocks readLine.
	 */
	private volatile Socket socket;

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(this, "MessageService").start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IBackService.Stub() {
		};
	}

	@Override
	public void run() {
		boolean reconnect = false;
		while (running) {
			try (Socket s = new Socket(Consts.PUSH_HOST, Consts.PUSH_PORT)) {
				socket = s;
				s.setSoTimeout(HEART_BEAT_RATE);
				if (reconnect) {
					// Skipped on the first connection; every later successful connect sends it.
					sendBroadcast(new Intent("org.song.heart_back_ACTION").putExtra("cqmsg", "yes"));
				}
				reconnect = true;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				OutputStream out = s.getOutputStream();
				boolean waitPong = false;
				while (running) {
					String line;
					try {
						line = in.readLine();
					} catch (SocketTimeoutException e) {
						if (waitPong) break;// 上次心跳没有回应, 重连
						out.write("PING\n".getBytes("UTF-8"));
						out.flush();
						waitPong = true;
						continue;
					}
					// Null means the server closed the stream, so the loop leaves and reconnects.
					if (line == null) break;
					// Any received line counts as a reply, not only PONG.
					waitPong = false;
					if (line.startsWith("ORDER ")) {
						// 6 is the length of "ORDER ", so "ORDER 1024" delivers "1024".
						deliver("org.song.heart_beat_ACTION", "orderBundle", line.substring(6));
					} else if (line.startsWith("MSG ")) {
						deliver("org.song.message_ACTION", "message", line.substring(4));
					}
				}
			} catch (Exception e) {
				if (running) e.printStackTrace();// 停止服务时关闭连接不算错误
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void deliver(String action, String key, String value) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra(key, value));
	}

	@Override
	public void onDestroy() {
		running = false;
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
