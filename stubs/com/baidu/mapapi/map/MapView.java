/* Stand-in for the Baidu map SDK's MapView (a map renderer no registry serves): a plain View that draws the routes added to its BaiduMap as straight lines. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (List<LatLng> line : map.getRoutes()) {
			// 起点画在左下角, 终点画在右上角
			for (int i = 1; i < line.size(); i++) {
				float w = getWidth(), h = getHeight(), step = 0.8f / (line.size() - 1);
				canvas.drawLine(w * (0.1f + step * (i - 1)), h * (0.9f - step * (i - 1)),
						w * (0.1f + step * i), h * (0.9f - step * i), paint);
			}
		}
	}
}
