package com.jallenor.driverclient;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallenor.driverclient.consts.Consts;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared test steps: the backend stand-in, waiting for the app, and the way in from the launcher. */
public final class TestSupport {
	public static final String DRIVER = "13800000001";
	public static final String UNVERIFIED = "13800000002";
	public static final String PASSWORD = "123456";

	/** Starts the backend stand-in with its seed data and clears what a login leaves in Consts. */
	public static void fresh() {
		BackendServer.start();
		BackendServer.reset();
		Consts.CITYID = "";
		Consts.CITYNAME = "";
		Consts.ADDRESSNAME = "";
		Consts.CONTENT_USER = "";
		Consts.CONTENT_AUDITING = "";
		Consts.cities = new ArrayList<>();
		Consts.isMsg = true;
	}

	/** Idles the main looper until done holds, so AsyncTasks against the stand-in can finish. */
	public static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
