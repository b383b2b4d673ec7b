/*
 * Base screen that hides the window title bar and registers every created instance with the shared
 * MainApplication.
 */
package com.jallenor.driverclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.jallenor.driverclient.application.MainApplication;

public class BaseActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before subclasses call setContentView, which the platform requires for title
		// removal.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainApplication.getInstance().addActivity(this);
	}
}
