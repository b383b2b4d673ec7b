package com.jallenor.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.jallenor.driverclient.activity.AboutActivity;
import com.jallenor.driverclient.activity.ChangJianActivity;
import com.jallenor.driverclient.activity.FWGuiFanActivity;
import com.jallenor.driverclient.activity.FeedBackActivity;
import com.jallenor.driverclient.consts.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** Jobs 28-32: messages, settings, feedback, about / service rules / FAQ, exit. */
@RunWith(RobolectricTestRunner.class)
public class MessagesSettingsTest {

	@Before
	public void setUp() {
		TestSupport.fresh();
		Consts.CITYID = "1";
		Consts.CONTENT_USER = TestSupport.DRIVER;
	}

	/** Job 30: empty text is refused on the spot; text reaches the backend, the reply shows, the screen closes. */
	@Test
	public void feedback() {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("提交内容为空", TestSupport.toast());
		((EditText) a.findViewById(R.id.et)).setText(" 希望增加夜间模式 ");
		a.findViewById(R.id.btnSubmit).performClick();
		TestSupport.waitUntil("feedback sent", a::isFinishing);
		assertEquals("提交成功", TestSupport.toast());
		assertEquals(List.of(TestSupport.DRIVER + ": 希望增加夜间模式"), BackendServer.feedback);
	}

	/** Job 31: about, service rules and FAQ show their text, and back closes them. */
	@Test
	public void textScreens() {
		check(AboutActivity.class, R.id.tv_about, "关于我们", "司机端");
		check(FWGuiFanActivity.class, R.id.tv_fuwuguifan, "服务规范", "附加费");
		check(ChangJianActivity.class, R.id.tv_cjwt, "常见问题", "认证");
	}

	private void check(Class<? extends Activity> type, int text, String title, String words) {
		Activity a = Robolectric.buildActivity(type).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.about_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(text)).getText().toString().contains(words));
		a.findViewById(R.id.about_back).performClick();
		assertTrue(a.isFinishing());
	}
}
