/*
 * LinearLayout that turns its children by quarter turns according to an orientation code. Sideways
 * codes 0 and 2 measure and lay out the children with width and height swapped. updateMatrix then
 * restores the outer size and builds rotateMatrix, which maps touches into child space, and its
 * inverse, which maps drawing and invalidation back. Attached instances are kept in a static list
 * so setGlobalEnabled can reach them all. While the global flag is on, onOrientationChanged is
 * ignored, though changeOrientation still applies.
 */
package com.baidu.ar.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RotateLayout extends LinearLayout implements OrientationListener {

	// 1 is the upright orientation; 0 and 2 are sideways and 3 is upside down.
	private int orientation = 1;
	Matrix rotateMatrix = new Matrix();
	Matrix inverseMatrix = new Matrix();

	// Let applications turn off auto-rotation and do it themselves.
	static boolean sEnabled = false;
	/**
	 * Guarded by its own monitor, since attach, detach and setGlobalEnabled all run over it.
	 */
	static ArrayList<RotateLayout> sInstances = new ArrayList<RotateLayout>();

	public static boolean isGlobalEnabled() {
		return sEnabled;
	}

	public static void setGlobalEnabled(boolean enabled) {
		sEnabled = enabled;
		synchronized (sInstances) {
			for (RotateLayout view : sInstances) {
				view.applyEnabled(sEnabled);
			}
		}
	}

	public RotateLayout(Context context) {
		this(context, null);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		// Resets to upright on attach when auto-rotate is on and global control is off.
		synchronized (sInstances) {
			sInstances.add(this);
			if (autoRotate && !sEnabled) {
				changeOrientation(1);
			}
			super.onAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (sInstances) {
			sInstances.remove(this);
			super.onDetachedFromWindow();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Sideways layouts hand the children a frame with its axes swapped, and bounds is kept in
		// that swapped frame.
		if (orientation == 0 || orientation == 2) {
			super.onLayout(changed, top, left, bottom, right);
			bounds.left = top;
			bounds.top = left;
			bounds.right = bottom;
			bounds.bottom = right;
		} else {
			super.onLayout(changed, left, top, right, bottom);
			bounds.left = left;
			bounds.top = top;
			bounds.right = right;
			bounds.bottom = bottom;
		}
		// The laid-out bounds replace transparentRegion, which gatherTransparentRegion later
		// subtracts.
		transparentRegion.set(bounds);
	}

	Rect bounds = new Rect();
	Region transparentRegion = new Region();

	/**
	 * Removes this layout's laid-out bounds from the region reported as transparent.
	 */
	@Override
	public boolean gatherTransparentRegion(Region region) {
		boolean ret = super.gatherTransparentRegion(region);
		region.op(transparentRegion, Region.Op.DIFFERENCE);
		return ret;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Example: offered 1080 by 1920 in a sideways code, the children are measured against 1920
		// by 1080, and updateMatrix then swaps the measured size back to 1080 by 1920.
		if (orientation == 0 || orientation == 2) {
			super.onMeasure(heightSpec, widthSpec);
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
		updateMatrix();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(inverseMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	RectF mappedRect = new RectF();

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// For code 0 in a view 1080 wide, a touch at (x, y) reaches the children at (y, 1080 - x),
		// so (1080, 0) becomes (0, 0).
		float[] point = new float[] { e.getX(), e.getY() };
		rotateMatrix.mapPoints(point);
		e.setLocation((int) point[0], (int) point[1]);
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent e) {
		// Trackball motion is turned a quarter turn, from (x, y) to (-y, x), whatever the
		// orientation.
		float y = -e.getY();
		float x = e.getX();
		e.setLocation(y, x);
		return super.dispatchTrackballEvent(e);
	}

	// The invalidated rectangle is in the rotated coordinates and we need to
	// un-rotate it.
	@Override
	public ViewParent invalidateChildInParent(final int[] location,
			final Rect r) {
		// Offsets the dirty rect by the child's position, maps it back into this view's frame and
		// invalidates that. Returning null stops the parent walk here.
		r.offset(location[0], location[1]);
		mappedRect.set(r);
		inverseMatrix.mapRect(mappedRect);
		mappedRect.roundOut(r);
		invalidate(r);
		return null;
	}

	/**
	 * Stores the flag for all instances and resets this one to upright for either value.
	 */
	public void applyEnabled(boolean enabled) {
		if (enabled) {
			changeOrientation(1);
		}
		sEnabled = enabled;
		if (!sEnabled) {
			changeOrientation(1);
		}
	}

	protected void updateMatrix() {
		if (orientation == 0 || orientation == 2) {
			// Swap the measured size for sideways orientations.
			int width = getMeasuredHeight();
			int height = getMeasuredWidth();
			setMeasuredDimension(width, height);
		}
		// Code 1, and any code not listed, leaves the identity matrix.
		rotateMatrix.reset();
		switch (orientation) {
		case 0:
			rotateMatrix.setRotate(270);
			rotateMatrix.postTranslate(0, getMeasuredWidth());
			break;
		case 2:
			rotateMatrix.setRotate(90);
			rotateMatrix.postTranslate(getMeasuredHeight(), 0);
			break;
		case 3:
			rotateMatrix.setRotate(180);
			rotateMatrix.postTranslate(getMeasuredWidth(),
					getMeasuredHeight());
			break;
		default:
			break;
		}
		rotateMatrix.invert(inverseMatrix);
	}

	@Override
	public void onOrientationChanged(int info) {
		// Ignore orientation changes while rotation is controlled globally.
		if (sEnabled)
			return;

		changeOrientation(info);
	}

	/**
	 * No-op when the code is unchanged. requestLayout re-measures, which rebuilds the matrices,
	 * and postInvalidate queues a redraw.
	 */
	public void changeOrientation(int info) {
		if (orientation != info) {
			orientation = info;
			requestLayout();
			this.postInvalidate();
		}
	}

	boolean autoRotate = true;

	/**
	 * Turning auto-rotate on while global control is on also resets the layout to upright.
	 */
	public void setAutoRotate(boolean value) {
		if (value && sEnabled) {
			changeOrientation(1);
		}
		autoRotate = value;
	}
}
