/*
 * Shows a promotion image with a caption bar along its bottom while the image loads in the
 * background. createView must run first, because it stores the context and builds the container.
 * It then calls showImage(null), which adds a placeholder, a spinner and the caption while a
 * thumbnail load runs. The load reports to onBitmapLoaded, which redraws with the bitmap or, on a
 * null result, shows a 100 px caption alone. Detaching the container clears the shared fields, so
 * a late callback finds container null and returns.
 */
package com.baidu.baidumaps.promote.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.util.ThumbnailLoadTask;

public class ImagePromoteView extends PromoteView implements
		ThumbnailLoadTask.BitmapCallback {
	private String imageUrl = null;
	private int textSize = 0;
	private String textHtml = "";

	private ViewGroup container = null;
	private Context context = null;
	private ImageView imageView = null;

	/**
	 * Stays set once the first spinner is added, and addProgressBar returns early while it is
	 * non-null.
	 */
	private ProgressBar progressBar;
	private ThumbnailLoadTask imageTask;

	public ImagePromoteView(int textSize, String textHtml, String imgUrl) {
		this.textSize = textSize;
		this.textHtml = textHtml;
		this.imageUrl = imgUrl;
	}

	@Override
	public ViewGroup createView(Context context) {
		this.context = context;
		container = new ImageContainer(context);
		container.setPadding(10, 10, 10, 10);
		showImage(null);
		return container;
	}

	public void showImage(Bitmap bitmap) {
		// Each call rebuilds the container from nothing; views added later draw above earlier
		// ones, so the caption added last overlays the image.
		container.removeAllViews();
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		if (bitmap == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.promote_white_space);
			// Any earlier load is dropped before a new one starts, so imageTask holds one task at
			// a time.
			cancelImageTask();
			// Requests a 560 by 160 thumbnail of imageUrl with this view as the callback.
			imageTask = new ThumbnailLoadTask(this, 560, 160);
			imageTask.setUseThumbnail(true);
			try {
				imageTask.execute(imageUrl);
			} catch (Exception e) {
				// 加载图片出错，只显示文案
				container.removeAllViews();
				addTextLine(100); // 设置TextView高度
				return;
			}
			container.addView(imageView, imgParams);
			addProgressBar();
		} else {
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
				container.addView(imageView, imgParams);
			}
		}
		addTextLine(0);
	}

	public int getTextSize() {
		return textSize;
	}

	public String getTextHtml() {
		return textHtml;
	}

	public void cancelImageTask() {
		if (imageTask != null) {
			imageTask.clearCallback();
			imageTask.cancel(true);
			imageTask = null;
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (container == null || context == null) {
			return;
		}
		if (bitmap != null) {
			showImage(bitmap);
		} else {
			// 加载图片出错，只显示文案
			container.removeAllViews();
			addTextLine(100);
		}
	}

	protected void addProgressBar() {
		if (container == null || progressBar != null) {
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(context);
		container.addView(progressBar, lp);
	}

	/**
	 * A height of 0 means wrap the content; any other value is a fixed pixel height, passed as 100
	 * when the image cannot be shown.
	 */
	private void addTextLine(int height) {
		if (container == null) {
			return;
		}
		// 为了加在container最底部
		RelativeLayout.LayoutParams textParams;
		if (height == 0) {
			textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// 用于图片无法加载时显示的文案
			textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, height);
		}
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// false selects TextLineView's translucent dark style with white text.
		TextLineView textLineView = new TextLineView(false, textSize, textHtml);
		container.addView(textLineView.createView(context), textParams);
	}

	class ImageContainer extends RelativeLayout {

		public ImageContainer(Context context) {
			super(context);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// With these nulled, onBitmapLoaded, addProgressBar and addTextLine see the view is
			// gone and return early.
			container = null;
			context = null;
			progressBar = null;
			imageTask = null;
			imageView = null;
		}

	}
}
