/*
 * Splits the width evenly among laneCount lanes and paints each as a blue or grey bar; it draws
 * nothing without lane info or with no lanes.
 */
package com.baidu.navi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.navi.view.LaneInfoView;

/** Draws one box per lane; lanes with a non-zero entry (recommended) are highlighted. */
public class LaneView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LaneInfoView.LaneInfo laneInfo;

	public LaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLaneInfo(LaneInfoView.LaneInfo laneInfo) {
		this.laneInfo = laneInfo;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (laneInfo == null || laneInfo.laneCount <= 0) {
			return;
		}
		// Example: a 300 px view with 4 lanes gives 75 px per lane.
		float w = (float) getWidth() / laneInfo.laneCount;
		for (int i = 0; i < laneInfo.laneCount; i++) {
			// When lanes is null or shorter than laneCount, the extra lanes are drawn grey.
			boolean on = laneInfo.lanes != null && i < laneInfo.lanes.length && laneInfo.lanes[i] != 0;
			paint.setColor(on ? 0xff3385ff : 0xff666666);
			// A 2 px inset on each side leaves a 4 px gap between neighbouring bars.
			canvas.drawRect(i * w + 2, 0, (i + 1) * w - 2, getHeight(), paint);
		}
	}
}
