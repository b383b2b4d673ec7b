/*
 * Splash screen and base class for the app's activities. It hides the title bar, plays a
 * three-second alpha animation on an image, and when the animation ends it opens LoginActivity and
 * finishes. Subclasses inherit its back-key handling: a first press arms a two-second exit window,
 * and a second press inside that window sends a stop-time broadcast and shows the home screen. It
 * also offers a foreground check over the running processes.
 */
package com.jallenor.driverclient.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.application.MainApplication;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 起始页面
 */
public class MainBaseActivity extends FragmentActivity {

    private ImageView iv_dh;
    private boolean isActive;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 去掉系统标题栏
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_base);

	iv_dh = (ImageView) findViewById(R.id.iv_dh);
	// 淡入淡出效果的自定义动画
	AlphaAnimation anima = new AlphaAnimation(0.8f, 3.0f);
	// 持续3秒
	anima.setDuration(3000);
	iv_dh.startAnimation(anima);
	// 监听
	anima.setAnimationListener(new AnimationImpl());
	MainApplication.getInstance().addActivity(this);
    }

    /**
     * 双击退出标记
     */
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first back event counts; auto-repeats from a held key (repeat count above zero) go
	// to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getRepeatCount() == 0) {
	    exitBy2Click(); // 调用双击退出函数
	    // Returning true consumes the key, so back never finishes the activity by itself.
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStop() {
	super.onStop();
	}


	@Override
	protected void onResume() {
		super.onResume();
		}


	@Override
	protected void onPause() {
		super.onPause();
		}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	// 动画监听类
    private class AnimationImpl implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	    // 启动动画把背景图片换回来
	    iv_dh.setBackgroundResource(R.drawable.fr_launcher);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    skip();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

    }

    /**
     * 跳转 登陆界面
     */
    private void skip() {
	Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
	startActivity(intent);
	overridePendingTransition(R.anim.fade, R.anim.hold);
	finish();

    }

    /**
     * 退出程序
     */
    private void exitBy2Click() {
	Timer tExit = new Timer();
	// isExit is static, so the armed state is shared by every activity using this base; the timer
	// clears it 2000 ms after the first press.
	if (!isExit) {
	    isExit = true; // 准备退出
	    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	    tExit.schedule(new TimerTask() {
		@Override
		public void run() {
		    isExit = false; // 取消退出
		}
	    }, 2000);

	} else {
	    // A second press within two seconds broadcasts the stop-time action and shows the home
	    // screen instead of finishing the activity.
	    intent = new Intent("com.jallenor.driverclient.broadcast.stoptime");
		intent.putExtra("stoptime", "stoptime");

		sendBroadcast(intent);
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
    }


    /**
     * Returns true only when a running process whose name equals this package name has foreground
     * importance; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	 return true;
            }
        }
        return false;
    }
}
