/*
 * Starts the app from its launcher under Robolectric with native graphics and waits for the city
 * id to be set. It then walks the login window's view tree to collect each shown TextView's text,
 * checks for the login label and a visible name field, and renders the whole window into a PNG
 * under target.
 */
package com.jallenor.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallenor.driverclient.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The launcher's splash hands over to the login form (also the README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	@Test
	public void launcherOpensLoginForm() throws Exception {
		TestSupport.fresh();
		LoginActivity login = TestSupport.launch();
		// Waiting until Consts.CITYID is no longer an empty string lets the screen finish the step
		// that sets it before its texts are read.
		TestSupport.waitUntil("the city", () -> !com.jallenor.driverclient.consts.Consts.CITYID.equals(""));
		View screen = login.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(screen, texts);
		System.out.println("Screen texts:" + texts);
		assertTrue(texts.toString(), texts.indexOf("登录") >= 0);
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_name).getVisibility());

		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero. With native graphics mode, draw() paints real pixels, so the PNG shows the form
		// as laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen-login.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Depth-first walk. Each shown TextView adds an indented line with its text, or with its hint
	 * in brackets when the text is empty. A ViewGroup recurses into its children in index order,
	 * so the lines follow the layout order.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			texts.append("\n  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
