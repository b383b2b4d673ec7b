/*
 * Judges pull gestures on the first child only when the finger lifts. The vertical distance since
 * the press, the mode and the child's scroll edges choose refresh or load. The matching flag is
 * set and its listener called. The flag stays until the caller clears it with setRefreshing(false)
 * or setLoading(false), and while either flag is set no new gesture triggers. dispatchDraw shows
 * the active flag as a four-color bar.
 */
package com.jallenor.driverclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包住列表的刷新布局: 列表在顶部时下拉触发 onRefresh, 在底部时上拉触发 onLoad; 进行中在顶部/底部画一条彩条
 */
public class SwipeRefreshLayout extends FrameLayout {
	/**
	 * PULL_FROM_START allows only refresh, PULL_FROM_END only load, BOTH either.
	 */
	public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private Mode mode = Mode.BOTH;
	/**
	 * loadNoFull defaults to true, so a list shorter than the screen can still load.
	 */
	private boolean loadNoFull = true, refreshing, loading;
	private int[] colors = { Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED };
	private final Paint paint = new Paint();
	private float downY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/** 四个颜色资源 id */
	public void setColor(int c1, int c2, int c3, int c4) {
		// Takes color resource ids and resolves them once, here.
		colors = new int[] { getResources().getColor(c1), getResources().getColor(c2),
				getResources().getColor(c3), getResources().getColor(c4) };
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** 列表未占满一屏时是否也允许上拉加载 */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0
				&& !refreshing && !loading) {
			View list = getChildAt(0);
			// The threshold is 48 dp, e.g. 96 px at density 2.
			float dy = ev.getY() - downY, min = 48 * getResources().getDisplayMetrics().density;
			// Being unable to scroll up means the list is at its top; a 120 px downward drag there
			// at density 2 triggers a refresh.
			if (dy > min && mode != Mode.PULL_FROM_END && !list.canScrollVertically(-1)) {
				setRefreshing(true);
				if (refreshListener != null) refreshListener.onRefresh();
			} else if (-dy > min && mode != Mode.PULL_FROM_START && !list.canScrollVertically(1)
					&& (loadNoFull || list.canScrollVertically(-1))) {
				setLoading(true);
				if (loadListener != null) loadListener.onLoad();
			}
		}
		// The event is always passed on, so the child still scrolls and receives clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!refreshing && !loading) return;
		// Four equal segments, each a quarter of the width and 4 dp tall.
		float w = getWidth() / 4f, h = 4 * getResources().getDisplayMetrics().density;
		// A refresh draws the bar at the top and a load at the bottom; when both flags are set,
		// the top wins.
		float top = refreshing ? 0 : getHeight() - h;
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * w, top, (i + 1) * w, top + h, paint);
		}
	}
}
