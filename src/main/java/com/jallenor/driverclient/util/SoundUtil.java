/*
 * Plays a sound resource through a new SoundPool on each call. Playback waits for the
 * load-complete callback, because a sample cannot play before loading finishes. It also plays only
 * when Consts.IFSTARTSOUND is set. A returned id of 0 means loading failed, and only a log line
 * reports it.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.jallenor.driverclient.consts.Consts;

public class SoundUtil {
	public static void play(int soundResId, Context context) {
		final SoundPool sp = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		final int soundId = sp.load(context, soundResId, 1);
		try {

			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					if (Consts.IFSTARTSOUND) {
						sp.play(soundId, 20, 100, 1, 0, 1f);
					}
				}
			});

			if (0 == soundId) {
				LogUtil.myLog("加载声音", "加载失败");
			} else {
				LogUtil.myLog("加载声音", "加载成功");
			}
			sp.autoPause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
