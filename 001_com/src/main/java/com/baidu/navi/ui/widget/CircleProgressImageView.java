/*
 * Draws a blue ring clockwise from the top for the progress value, then optional black text
 * centred over the image.
 */
package com.baidu.navi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Icon with a progress ring (0..100) and a short text drawn in the middle. */
public class CircleProgressImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int mainProgress;
	private String text;

	public CircleProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	public int getMainProgress() {
		return mainProgress;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is one twelfth of the smaller side but at least 2 px; a 96×96 view gives 8
		// px.
		float w = getWidth(), h = getHeight(), s = Math.max(2f, Math.min(w, h) / 12f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(s);
		paint.setColor(0xff3385ff);
		// The oval is inset by the stroke width so the ring stays inside the view's bounds.
		oval.set(s, s, w - s, h - s);
		// Starts at 12 o'clock; for example, 25 sweeps 90 degrees and 100 a full circle. The value
		// is not clamped to 0..100.
		canvas.drawArc(oval, -90, 360f * mainProgress / 100, false, paint);
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff000000);
			paint.setTextSize(h / 3);
			paint.setTextAlign(Paint.Align.CENTER);
			// Subtracting ascent (negative) and descent centres the glyph box vertically; text
			// height is a third of the view height.
			canvas.drawText(text, w / 2, (h - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
