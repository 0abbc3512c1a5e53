/*
 * Frame layout that, after its children are drawn, paints the hot_cuxiao badge over the primary
 * button when the primary text reads 酒店 and HotChecker reports that word as hot now.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.nearby.config.HotChecker;

public class NearbyFramelayout extends FrameLayout {
	private float topMargin = 2;
	private float leftOffset = 24.5f;
	public NearbyFramelayout(Context context) {
		super(context);
	}

	public NearbyFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NearbyFramelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Looked up on every draw; the layout must contain all three ids for the badge to be
		// placed.
		View primary_button = findViewById(R.id.scene_primary_button);
		View border = findViewById(R.id.scene_list_item_border_kuang);
		TextView key = (TextView)findViewById(R.id.tv_scene_primary_text);

		String data  = key.getText().toString();
		//酒店
		if ("酒店".equals(data) && HotChecker.isHotNow(data)) {
			float left  = primary_button.getLeft();
			float top = border.getTop();
			int width  = primary_button.getWidth();

			final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hot_cuxiao);
			// The badge starts 24.5 dp left of the button's right edge and 2 dp below the border's
			// top; at density 2 that is 49 px and 4 px.
			canvas.drawBitmap(bitmap, width + left - dpToPx(leftOffset), top + dpToPx(topMargin), new Paint());
		}
	
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public View getChildAt(int index) {
		return super.getChildAt(index);
	}


	private int dpToPx(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}	
}
