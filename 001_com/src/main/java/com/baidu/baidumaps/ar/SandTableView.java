/*
 * Draws a circular sand-table radar: the decoded bitmap turned by the heading-derived angle, a red
 * dot for each offset in the shared ArPointManager, and a translucent blue wedge marking the view
 * direction. Each constructor sets the manager's radius to half the bitmap width and computes
 * offsets once. The dots therefore show the location at construction until computeOffsets runs
 * again.
 */
package com.baidu.baidumaps.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.BaiduMap.fute.R;

public class SandTableView extends View {

	private Paint paint = new Paint();
	Bitmap sandBitmap = null;
	Matrix rotateMatrix = new Matrix();
	float angle = 0;
	Context context = null;
	int bitmapWidth = 0;
	int bitmapHeight = 0;
	RectF arcRect = new RectF();
	private PaintFlagsDrawFilter drawFilter;

	public SandTableView(Context context) {
		super(context);
		this.context = context;
		// Applied to the canvas in onDraw so the rotated bitmap is drawn smoothed.
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		rotateMatrix.setRotate(angle);
		sandBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.shapan);
		// The radius has to be set before computeOffsets, because offsets are scaled by radius
		// over range.
		ArDataHolder.getInstance().getPointManager()
				.setRadius(sandBitmap.getWidth() / 2);
		ArDataHolder.getInstance().getPointManager().computeOffsets();
	}

	// Constructor
	public SandTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		rotateMatrix.setRotate(angle);
		sandBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.shapan);
		ArDataHolder.getInstance().getPointManager()
				.setRadius(sandBitmap.getWidth() / 2);
		ArDataHolder.getInstance().getPointManager().computeOffsets();
	}

	public SandTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		rotateMatrix.setRotate(angle);
		sandBitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.shapan);
		ArDataHolder.getInstance().getPointManager()
				.setRadius(sandBitmap.getWidth() / 2);
		ArDataHolder.getInstance().getPointManager().computeOffsets();

	}
	
	public void setAngle(float angdegree) {
		// Stored as 360 minus the given degrees, so 90 becomes 270 and the table turns opposite to
		// the heading.
		angle = 360 - angdegree;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Pairs with restore at the end so these rotations do not carry over to later drawing.
		canvas.save();
		if (sandBitmap == null) {
			sandBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shapan);
		}
		bitmapWidth = sandBitmap.getWidth();
		bitmapHeight = sandBitmap.getHeight();
		// Rotates about the bitmap center, which matches the view center only because the bitmap
		// is drawn at the origin.
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		canvas.setDrawFilter(drawFilter);
		paint.setAlpha(255);
		// rotateMatrix was set from the initial angle of 0, so the bitmap is placed unrotated and
		// the canvas rotation alone turns it.
		canvas.drawBitmap(sandBitmap, rotateMatrix, paint);

		if (ArDataHolder.getInstance().getPointManager() != null
				&& ArDataHolder.getInstance().getPointManager().offsets != null) {
			if (ArDataHolder.getInstance().getPointManager().offsets.size() > 0) {
				paint.setColor(Color.rgb(216, 101, 96));
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(255);
				for (int i = 0; i < ArDataHolder.getInstance()
						.getPointManager().offsets.size(); i++) {
					// Offsets are relative to the table center, so half the bitmap size is added;
					// with a 200-pixel bitmap an x offset of 50 lands at 150.
					int x = ArDataHolder.getInstance().getPointManager().offsets
							.get(i).x + bitmapWidth / 2;
					int y = ArDataHolder.getInstance().getPointManager().offsets
							.get(i).y + bitmapHeight / 2;
					canvas.drawCircle(x, y, 3, paint);
				}
			}
		}
		// Rotating by 360 minus angle brings the total to 360, so the wedge stays fixed on screen
		// while the table turns.
		canvas.rotate(360 - angle, bitmapWidth / 2, bitmapHeight / 2);
		paint.setColor(Color.rgb(44, 115, 244));
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(120);
		arcRect.left = 0;
		arcRect.right = bitmapWidth;
		arcRect.top = 0;
		arcRect.bottom = bitmapHeight;
		// Android arc angles run clockwise from three o'clock, so a 100-degree sweep from 220 to
		// 320 is centered on 270, straight up.
		canvas.drawArc(arcRect, 220, 100, true, paint);
		canvas.restore();
	}

}
