/*
 * Tests my centre, notices, personal info, avatar upload, verification and edit screens against
 * the BackendServer driver record. setUp fetches that record for DRIVER, and some tests switch it
 * to the unverified driver. Screens are opened from the main screen through myCentre() and
 * myInfo(); each click's started activity is taken with next() or built by Robolectric from the
 * started intent. Images are cached as files under Consts.path, so setUp clears them and tests
 * wait on findPhotoFromSDCard before relying on a cached copy, while settle() and red() advance
 * the main looper's clock so Picasso loads land. Results the screens expect back (notices, photo
 * setting, camera) are handed over explicitly with receiveResult.
 */
package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.DRIVER;
import static com.jallenor.driverclient.TestSupport.next;
import static com.jallenor.driverclient.TestSupport.toast;
import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.GongGaoActivity;
import com.jallenor.driverclient.activity.HistoryOrdersActivity;
import com.jallenor.driverclient.activity.MyInfoActivity;
import com.jallenor.driverclient.activity.ResetCarRenzheng;
import com.jallenor.driverclient.activity.ResetMyRenzheng;
import com.jallenor.driverclient.activity.ResetMyZiLiao;
import com.jallenor.driverclient.activity.SetPhotoActivity;
import com.jallenor.driverclient.activity.SpaceImageDetailActivity;
import com.jallenor.driverclient.bean.MyInfoRenZheng;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.SaveFileImageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import backend.BackendServer;

/** My centre, notices, personal info and avatar, verification, edits, my account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCentreTest {
	/**
	 * Backend record of the driver under test. Tests read its fields for expected values, set
	 * fields to create states, and check that edits made through the screens changed it.
	 */
	private BackendServer.Driver driver;

	@Before
	public void setUp() {
		TestSupport.fresh();
		// Storage is reported mounted and cached photos under Consts.path are deleted, so every
		// test starts without images from an earlier test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SaveFileImageUtil.deleteAllPhoto(Consts.path);
		driver = BackendServer.drivers.get(DRIVER);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// row that is not wired.
		assertTrue(a.findViewById(id).performClick());
		waitUntil("click", () -> true);
	}

	/** Lets tasks that have just saved a file post their results, and the clock run for Picasso's batching. */
	private static void settle() {
		// Runs for at least 300 ms of wall time. On each check it idles the main looper by 100 ms
		// of its clock, so posted results and delayed work such as Picasso's batch get to run.
		long end = System.currentTimeMillis() + 300;
		waitUntil("settle", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return System.currentTimeMillis() > end;
		});
	}

	/** Waits for the "修改成功,请等待审核" dialog, presses OK and checks the screen closes. */
	private static void confirm(Activity a) {
		// A ProgressDialog is itself an AlertDialog and may still be the latest dialog, so it is
		// excluded and the real dialog must be showing.
		waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
			&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修改成功,请等待审核", shadowOf(d).getMessage().toString());
		// OK must finish the edit screen. The idle runs the work the click posted before
		// isFinishing is read.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** Personal info, opened from my centre's 个人设置 row. */
	private MyInfoActivity myInfo(Entry_Activity host) {
		click(host, R.id.rl_grsz);
		MyInfoActivity info = next(host);
		// The name field showing the backend's name means the screen's data request has been
		// applied.
		waitUntil("my_info", () -> text(info, R.id.name).equals(driver.name));
		return info;
	}

	/** Pauses and resumes the screen, as leaving it and coming back does. */
	private static void resume(Activity a) {
		// Pause followed by resume reruns the screen's onResume work, which tests use to make my
		// centre fetch again.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** Whether the picture an ImageView shows is red in the centre, letting the clock run for Picasso. */
	private static boolean red(ImageView v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getCurrent() unwraps a wrapping drawable. Anything that is not a BitmapDrawable counts
		// as not red.
		return v.getDrawable() instanceof BitmapDrawable && red(((BitmapDrawable) v.getDrawable().getCurrent()).getBitmap());
	}

	/** From the launcher, logged in as driver: the main screen on its my-centre tab, filled from my_center. */
	private Entry_Activity myCentre() {
		Entry_Activity main = TestSupport.login(driver.phone);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2)).getChildAt(0).performClick(); // the 个人中心 tab
		// my_center_name may not exist until the tab's page is built, so null is checked before
		// the text.
		waitUntil("my_center", () -> main.findViewById(R.id.my_center_name) != null && text(main, R.id.my_center_name).equals(driver.name));
		return main;
	}

	/** My centre shows the stand-in's name, plate, orders, stars, balance and notices; the notices screen clears the badge. */
	@Test
	public void myCentreShowsSummaryAndNoticesClearBadge() {
		Entry_Activity host = myCentre();
		assertEquals("京A12345", text(host, R.id.my_center_chepai));
		assertEquals("4", text(host, R.id.my_center_jiedanshu_num));
		assertEquals("368.50", text(host, R.id.my_center_item_yuer));
		assertEquals("4.3", text(host, R.id.my_center_pfnum));
		// With a score of 4.3 the fourth star is on and the fifth off: only whole points light a
		// star.
		assertEquals(R.drawable.icon_star_on_huang, shadowOf(((ImageView) host.findViewById(R.id.my_center_star_d)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_star_off_huang, shadowOf(((ImageView) host.findViewById(R.id.my_center_star_e)).getDrawable()).getCreatedFromResId());
		assertEquals("2条新通知", text(host, R.id.my_center_item_tz));
		assertEquals(View.GONE, host.findViewById(R.id.driver_home_rl3).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.driver_home_rl7).getVisibility());
		// Rated orders become 2 stars. The resume refetches, so the score becomes 2.0 and the
		// third star turns off.
		for (BackendServer.Order o : BackendServer.orders.values()) if (o.stars > 0) o.stars = 2;// 新的低分评价
		resume(host);
		waitUntil("score 2.0", () -> text(host, R.id.my_center_pfnum).equals("2.0"));
		assertEquals(R.drawable.icon_star_off_huang, shadowOf(((ImageView) host.findViewById(R.id.my_center_star_c)).getDrawable()).getCreatedFromResId());
		waitUntil("avatar cached", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "iconimg"));
		click(host, R.id.my_center_rl_c);
		GongGaoActivity gg = next(host);
		gg.onBackPressed();
		// The notices screen's code and data are handed to host explicitly. Host then resets its
		// count to 0 new notices.
		shadowOf(host).receiveResult(gg.getIntent(), shadowOf(gg).getResultCode(), shadowOf(gg).getResultIntent());
		assertEquals("0条新通知", text(host, R.id.my_center_item_tz));
	}

	/** An unrated driver (praise_rate "") gets 0.0 and no stars; leaving before my_center answers is quiet. */
	@Test
	public void myCentreTakesNoRatingsAndALeftScreen() {
		// With no order rated, the screen must show 0.0 and leave every star off.
		for (BackendServer.Order o : BackendServer.orders.values()) o.stars = 0;
		Entry_Activity host = myCentre();
		assertEquals("0.0", text(host, R.id.my_center_pfnum));
		assertEquals(R.drawable.icon_star_off_huang, shadowOf(((ImageView) host.findViewById(R.id.my_center_star_a)).getDrawable()).getCreatedFromResId());
		// resume starts another my_center request, and the screen is left before it answers.
		// tasksDone lets the outstanding work finish, and the test passes if nothing fails while
		// it does.
		resume(host);// my_center again
		TestSupport.leave(host);
		TestSupport.tasksDone();
	}

	/** The balance row opens my account with its figures; it opens the order history. */
	@Test
	public void myAccountShowsFigures() {
		Entry_Activity host = myCentre();
		click(host, R.id.my_center_rl_a);
		// The balance toast comes from the click itself, before the account screen's own request
		// answers.
		assertEquals("我的余额:368.50", toast());
		Activity account = next(host);
		waitUntil("my account", () -> text(account, R.id.tv_remain_sum).equals("￥368.50"));
		assertEquals("张师傅", text(account, R.id.tv_name_count));
		// tv_hpl shows the praise rate followed by a percent sign, so 4.3 becomes 4.3%.
		assertEquals("4.3%", text(account, R.id.tv_hpl));
		assertEquals("57%", text(account, R.id.tv_wcl));
		click(account, R.id.btn_my_historyorder_scan);
		assertEquals(HistoryOrdersActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	/** The notices list marks unseen notices; back returns 1010, and the next visit shows them as seen. */
	@Test
	public void noticesMarkUnseenAndBackReturnsClear() {
		Entry_Activity host = myCentre();
		click(host, R.id.my_center_rl_c);
		// Built from the started intent with a controller rather than next(), so the screen can be
		// paused, stopped and destroyed before the second visit.
		ActivityController<GongGaoActivity> c = Robolectric.buildActivity(GongGaoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		GongGaoActivity gg = c.get();
		assertEquals(null, gg.findViewById(R.id.reset_bar_tv_save));
		ListView lv = gg.findViewById(R.id.gg_listView);
		waitUntil("notices", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// getView with a null convertView builds a fresh row, and the unseen dot on row 0 must be
		// visible.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon_dian).getVisibility());
		gg.onBackPressed();
		// Code 1010 with gongao=iv_back is the result host receives in the first test, where it
		// clears the badge.
		assertEquals(1010, shadowOf(gg).getResultCode());
		assertEquals("iv_back", shadowOf(gg).getResultIntent().getStringExtra("gongao"));
		c.pause().stop().destroy();
		// a newer notice: only it is unseen, and the older rows keep their place
		BackendServer.notices.add(0, new String[] {"3", "2026-12-16", "新公告", "内容"});
		click(host, R.id.my_center_rl_c);
		GongGaoActivity again = next(host);
		ListView lv2 = again.findViewById(R.id.gg_listView);
		waitUntil("notices again", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.icon_dian).getVisibility());
		assertEquals(View.GONE, lv2.getAdapter().getView(1, null, lv2).findViewById(R.id.icon_dian).getVisibility());
		assertEquals(View.GONE, lv2.getAdapter().getView(2, null, lv2).findViewById(R.id.icon_dian).getVisibility());
	}

	/** Personal info shows the profile and photos; a photo opens full screen. */
	@Test
	public void personalInfoShowsProfileAndPreviewsPhoto() {
		MyInfoActivity info = myInfo(myCentre());
		assertEquals("京A12345", text(info, R.id.myinfo_car_num));
		assertEquals("小面包车", text(info, R.id.myinfo_car_kind));
		assertEquals("认证已通过，资料只能查看", text(info, R.id.btn_rz_submit));
		// Once car_license is cached the photos have downloaded, and settle lets them be drawn, so
		// the tap has an image to preview.
		waitUntil("photos", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "car_license"));
		settle();
		click(info, R.id.iv_jsz);
		Intent preview = shadowOf(info).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), preview.getComponent().getClassName());
		// The preview gets a list of image URLs and a position, and the item at that position must
		// equal driver.drivingImg.
		assertEquals(driver.drivingImg, ((ArrayList<?>) preview.getSerializableExtra("images")).get(preview.getIntExtra("position", -1)));
		SpaceImageDetailActivity full = Robolectric.buildActivity(SpaceImageDetailActivity.class, preview).setup().get();
		// A tap on the full-screen image closes it.
		full.findViewById(R.id.space_image).performClick();
		assertTrue(full.isFinishing());
	}

	/** A new avatar from the camera goes through SetPhotoActivity, uploads, and shows in personal info and my centre. */
	@Test
	public void newAvatarUploadsAndSurvivesRestart() throws IOException {
		// a second visit: the old avatar is already cached, not downloaded in this visit
		Entry_Activity host = myCentre();
		// The first visit caches toppic. Closing it and opening personal info again makes the
		// second visit read that file.
		myInfo(host).finish();
		waitUntil("cached", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "toppic"));
		MyInfoActivity info = myInfo(host);
		String old = driver.toppic;
		waitUntil("my centre's avatar cached", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "iconimg"));
		settle(); // the old avatar is on screen before the new one is taken
		click(info, R.id.line_photo);
		// AccountTest.Media is registered for the MediaStore authority, and its files map resolves
		// the camera's output Uri to a real file.
		Robolectric.setupContentProvider(AccountTest.Media.class, MediaStore.AUTHORITY);
		// button2 of the chooser dialog is the one that starts the camera for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// A 300x200 all-red PNG goes into the file behind the output Uri, so the centre pixel
		// (150,100) tells the new avatar apart from the old one.
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(AccountTest.Media.files.get(output.getLastPathSegment()))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera result carries no data; the picture exists only in the output file.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		SetPhotoActivity set = next(info);
		Intent setIntent = set.getIntent();
		set.findViewById(R.id.doneBtn).performClick();
		assertTrue(set.isFinishing());
		// SetPhotoActivity's result is handed back to info explicitly, and only after that does
		// the upload toast appear.
		shadowOf(info).receiveResult(setIntent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		waitUntil("upload", () -> "上传成功".equals(toast()));
		// The upload gives the backend a new toppic URL.
		assertNotEquals(old, driver.toppic);
		assertTrue(red((ImageView) info.findViewById(R.id.myimg)));
		// restart: the avatar is read from the saved file, which holds the new picture
		waitUntil("saved", () -> red(saved("toppic")));
		info.finish();
		ImageView again = myInfo(host).findViewById(R.id.myimg);
		waitUntil("the next visit shows the new avatar", () -> red(again));
		waitUntil("my centre's copy dropped", () -> !SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "iconimg"));
		resume(host);
		waitUntil("my centre shows the new avatar", () -> red((ImageView) host.findViewById(R.id.my_center_icon)));
	}

	private static Bitmap saved(String name) {
		// Reads Consts.path/<name>.png. A missing file returns null through the catch, so red()
		// answers false rather than throwing while waitUntil polls.
		try (FileInputStream in = new FileInputStream(Consts.path + "/" + name + ".png")) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean red(Bitmap b) {
		// Integer halves pick the centre pixel; for an 8x8 bitmap that is (4,4). A null bitmap is
		// not red.
		return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
	}

	/** Verification shows the verified state read-only, and pending ID and car edits submit without retaking photos. */
	@Test
	public void verificationStatesAndPendingEditsSubmit() {
		MyInfoActivity info = myInfo(myCentre());
		click(info, R.id.btn_rz_submit);
		// The click sends a request first, and the verification screen starts only when that
		// request answers.
		waitUntil("real_auth", () -> shadowOf(info).peekNextStartedActivity() != null);
		ResetMyZiLiao zl = next(info);
		waitUntil("labels", () -> text(zl, R.id.rz_car_shifou).equals("已认证"));
		click(zl, R.id.my_info_chexingrenzheng);
		waitUntil("car_auth_info", () -> shadowOf(zl).peekNextStartedActivity() != null);
		ResetCarRenzheng car9 = next(zl);
		// For a verified car the submit control reads as verified and is disabled, and
		// car_title_ll, the bar pressed later to submit, is hidden.
		assertEquals("已认证", text(car9, R.id.btn_next_submit_catrz));
		assertFalse(car9.findViewById(R.id.btn_next_submit_catrz).isEnabled());
		assertEquals(View.GONE, car9.findViewById(R.id.car_title_ll).getVisibility());
		click(zl, R.id.my_info_gerenrenzheng);
		waitUntil("idcard_auth_info", () -> shadowOf(zl).peekNextStartedActivity() != null);
		ResetMyRenzheng id9 = next(zl);
		assertEquals(driver.idName, text(id9, R.id.et_name_renzheng));
		assertEquals(View.GONE, id9.findViewById(R.id.rz_title_ll).getVisibility());

		// Both audits are set pending with status 1 on the backend, which makes the ID and car
		// forms editable.
		driver.idStatus = driver.carAuditing = "1";
		// The old photo URLs are kept, to check that submitting without retaking photos leaves
		// them unchanged.
		String img1 = driver.idImg1, licence = driver.licenseImg;
		click(zl, R.id.my_info_gerenrenzheng);
		waitUntil("idcard_auth_info", () -> shadowOf(zl).peekNextStartedActivity() != null);
		ResetMyRenzheng id = next(zl);
		((EditText) id.findViewById(R.id.et_name_renzheng)).setText("张新名");
		// Submission waits until both ID photos are cached and settled on screen.
		waitUntil("id photos", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "idcardimga")
			&& SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "idcardimgb"));
		settle();
		click(id, R.id.rz_tijiao);
		confirm(id);
		assertEquals("张新名", driver.idName);
		assertEquals("1", driver.idStatus);
		assertEquals(img1, driver.idImg1);

		click(zl, R.id.my_info_chexingrenzheng);
		waitUntil("car_auth_info", () -> shadowOf(zl).peekNextStartedActivity() != null);
		ResetCarRenzheng car = next(zl);
		Spinner types = car.findViewById(R.id.et_car_kind);
		waitUntil("car form", () -> types.getAdapter() != null && ((Spinner) car.findViewById(R.id.sp_car_kind)).getAdapter() != null
			&& SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "jszimg") && SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "xszimg"));
		settle();
		// Spinner position 2 must save car type id 3. The number is typed as B54321 and arrives on
		// the backend as 京B54321.
		types.setSelection(2);
		((EditText) car.findViewById(R.id.et_car_num)).setText("B54321");
		click(car, R.id.car_title_ll);
		confirm(car);
		assertEquals("京B54321", driver.plate);
		assertEquals("3", driver.carTypeId);
		assertEquals("1", driver.carAuditing);
		assertEquals(licence, driver.licenseImg);
	}

	/** A verified driver's edits are refused; an unverified driver's long-press edits reach the backend and personal info. */
	@Test
	public void longPressEditsReachBackend() {
		MyInfoActivity verified = myInfo(myCentre());
		// The verified driver's edit screen opens, but saving is refused with a toast and the
		// backend name stays unchanged.
		verified.findViewById(R.id.my_info_setname).performLongClick();
		Activity refused = next(verified);
		((EditText) refused.findViewById(R.id.et_resetname)).setText("王师傅");
		click(refused, R.id.reset_bar_tv_save);
		waitUntil("refused", () -> "认证已通过,资料只能查看".equals(toast()));
		assertEquals("张师傅", driver.name);

		// fresh() resets state in the middle of the test, and the unverified driver's record takes
		// over for the accepted edits.
		TestSupport.fresh();
		driver = BackendServer.drivers.get(TestSupport.UNVERIFIED);
		Entry_Activity host = myCentre();
		MyInfoActivity info = myInfo(host);
		int[] rows = {R.id.my_info_setname, R.id.rl_cartype, R.id.my_info_setcarnum, R.id.my_info_settel};
		int[] fields = {R.id.et_resetname, R.id.reset_et_car_kind, R.id.et_reset_car_num, R.id.et_reset_tel};
		String[] values = {"王师傅", "中货车", "京C77777", "13912345678"};
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performLongClick();
			Activity edit = next(info);
			((EditText) edit.findViewById(fields[i])).setText(values[i]);
			// Every save shows the same success text, so toasts are reset before each save to make
			// the awaited toast belong to that save.
			ShadowToast.reset();
			click(edit, R.id.reset_bar_tv_save);
			waitUntil("save " + values[i], () -> "修改成功".equals(toast()));
		}
		// Choosing 中货车 on the type edit must store car type id 4.
		assertEquals("4", driver.carTypeId);
		info.finish();
		MyInfoActivity shown = myInfo(host);
		assertEquals("中货车", text(shown, R.id.myinfo_car_kind));
		assertEquals("京C77777", text(shown, R.id.myinfo_car_num));
		assertEquals("13912345678", text(shown, R.id.myinfo_phone_num));
	}

	/** A server error on my account shows the error message. */
	@Test
	public void myAccountOnServerError() throws IOException {
		Entry_Activity host = myCentre();
		AccountTest.serverError(() -> {
			click(host, R.id.my_center_rl_a);
			Activity account = next(host);
			waitUntil("error shown", () -> "数据请求有误".equals(toast()));
			assertFalse(account.isFinishing());
		});
	}

	/** Under review, photos cached on an earlier visit open full screen at their own place. */
	@Test
	public void underReviewPreviewsCachedPhotos() {
		driver.idStatus = "1";
		Entry_Activity host = myCentre();
		myInfo(host).finish();
		// The first visit caches the three photos under these names, and the second visit previews
		// from those cached copies.
		waitUntil("photos cached", () -> SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "id_card")
			&& SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "driving_card") && SaveFileImageUtil.findPhotoFromSDCard(Consts.path, "car_license"));
		MyInfoActivity info = myInfo(host);
		settle();
		click(info, R.id.iv_xsz);
		Intent preview = shadowOf(info).getNextStartedActivity();
		// Tapping the iv_xsz image must pass the list position that holds driver.licenseImg.
		assertEquals(driver.licenseImg, ((ArrayList<?>) preview.getSerializableExtra("images")).get(preview.getIntExtra("position", -1)));
	}

	/** The camera returning to a recreated personal info screen still hands its picture on. */
	@Test
	public void avatarFromCameraAfterRestart() {
		// The activity is built directly without a login, so the city and user Consts are filled
		// in explicitly.
		Consts.CITYID = "1";
		Consts.CONTENT_USER = DRIVER;
		Robolectric.setupContentProvider(AccountTest.Media.class, MediaStore.AUTHORITY);
		ActivityController<MyInfoActivity> c = Robolectric.buildActivity(MyInfoActivity.class).setup();
		click(c.get(), R.id.line_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		String file = AccountTest.Media.files.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		// recreate() destroys and rebuilds the activity. The camera's output path must survive
		// that, because the result still forwards it as the url extra.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(file, shadowOf(c.get()).getNextStartedActivity().getStringExtra("url"));
	}

	/** ID photos from a camera that returns the Uri of its own copy, or an empty result, are sent with the form. */
	@Test
	public void idPhotosFromCameraResults() throws IOException {
		Consts.CITYID = "1";
		Consts.CONTENT_USER = TestSupport.UNVERIFIED;
		driver = BackendServer.drivers.get(TestSupport.UNVERIFIED);
		Robolectric.setupContentProvider(AccountTest.Media.class, MediaStore.AUTHORITY);
		MyInfoRenZheng grrz = new MyInfoRenZheng();
		// Auditing 0 gives the editable form for a driver with no verification yet.
		grrz.setAuditing("0");
		ResetMyRenzheng id = Robolectric.buildActivity(ResetMyRenzheng.class,
			new Intent(RuntimeEnvironment.getApplication(), ResetMyRenzheng.class).putExtra("grrz", grrz)).setup().get();
		for (int side : new int[] {R.id.img_idzm_grrz, R.id.img_idfm_grrz}) {
			boolean front = side == R.id.img_idzm_grrz;
			click(id, side);
			ShadowDialog.getLatestDialog().findViewById(R.id.alerdialog_camera).performClick();
			Intent camera = shadowOf(id).getNextStartedActivityForResult().intent;
			// The front side writes to a cache file and returns that file's Uri as the result
			// data. The back side writes to the requested output Uri and returns an empty intent.
			// Both must yield an image that is sent with the form.
			String file = front ? id.getCacheDir() + "/shot.png"
				: AccountTest.Media.files.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(id).receiveResult(camera, Activity.RESULT_OK, front ? new Intent().setData(AccountTest.Media.add(file)) : new Intent());
		}
		((EditText) id.findViewById(R.id.et_name_renzheng)).setText("李建");
		((EditText) id.findViewById(R.id.et_shenfenzheng_num)).setText("110101198001015678");
		click(id, R.id.rz_tijiao);
		confirm(id);
		// Both ID image fields on the backend record must be filled after the submit.
		assertFalse(driver.idImg1.isEmpty());
		assertFalse(driver.idImg2.isEmpty());
	}

	/** Submitting the car form before its lists have loaded asks for them. */
	@Test
	public void carFormSubmittedWithoutLists() {
		Consts.CITYID = "1";
		Consts.CONTENT_USER = TestSupport.UNVERIFIED;
		// With the backend stopped, the form's list requests fail and the network toast appears.
		BackendServer.stop();
		ResetCarRenzheng car = Robolectric.buildActivity(ResetCarRenzheng.class,
			new Intent(RuntimeEnvironment.getApplication(), ResetCarRenzheng.class).putExtra("car_auditing", "0")).setup().get();
		waitUntil("lists failed", () -> "网络不给力，请稍后再试".equals(toast()));
		// Submitting while the area list is empty shows the choose-area toast instead of sending.
		click(car, R.id.car_title_ll);
		assertEquals("请选择区域", toast());
	}
}
