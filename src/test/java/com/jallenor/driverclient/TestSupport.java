package com.jallenor.driverclient;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.LoginActivity;
import com.jallenor.driverclient.activity.MainBaseActivity;
import com.jallenor.driverclient.consts.Consts;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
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
		Entry_Activity.showState = 0;
		ShadowView.setUseRealViewAnimations(false);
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

	/**
	 * Starts the launcher activity and lets its splash hand over to the login form. LoginActivity and
	 * Entry_Activity inherit the splash's animation on a view their layouts replace, which a device never
	 * draws; Robolectric's stand-in animations would run it, so real ones are used after the splash.
	 */
	public static LoginActivity launch() {
		ShadowView.setUseRealViewAnimations(false);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.jallenor.driverclient", MainBaseActivity.class.getName());
		MainBaseActivity splash = Robolectric.buildActivity(MainBaseActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ShadowView.setUseRealViewAnimations(true);
		return next(splash);
	}

	/** From the launcher, waits for the city, then logs in through the form and opens the main screen. */
	public static Entry_Activity login(String phone) {
		LoginActivity login = launch();
		waitUntil("the city", () -> !Consts.CITYID.equals(""));
		((EditText) login.findViewById(R.id.et_name)).setText(phone);
		waitUntil("check_register", () -> login.findViewById(R.id.et_pwd).hasFocus());
		((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("user_login", () -> phone.equals(Consts.CONTENT_USER));
		assertTrue(login.isFinishing());
		return next(login);
	}

	/** Leaves the screen for good, as the back key does: pause, stop and destroy. */
	public static void leave(Activity a) {
		Instrumentation i = new Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnDestroy(a);
	}

	/**
	 * Idles until the app's requests (AsyncTasks) have all finished, then runs their results. The pool
	 * must stay idle for five polls, as a task handed on to a starting thread is briefly counted nowhere.
	 */
	public static void tasksDone() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] idlePolls = {0};
		waitUntil("requests", () -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? ++idlePolls[0] : (idlePolls[0] = 0)) >= 5);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
