package com.baidu.baidumaps.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.res.R;
import com.baidu.mapframework.common.util.ThumbnailLoadTask;

/**
 * An image view fills the layout, with a centred progress bar shown while a ThumbnailLoadTask,
 * which calls back into this view, is loading.
 */
public class AsyncImageView extends RelativeLayout implements ThumbnailLoadTask.BitmapCallback{
	/**
	 * ScaleType
	 */
	private static final ImageView.ScaleType[] scaleTypes = new ImageView.ScaleType[] {
			ImageView.ScaleType.MATRIX,
			ImageView.ScaleType.FIT_XY,
			ImageView.ScaleType.FIT_START,
			ImageView.ScaleType.FIT_CENTER,
			ImageView.ScaleType.FIT_END,
			ImageView.ScaleType.CENTER,
			ImageView.ScaleType.CENTER_CROP,
			ImageView.ScaleType.CENTER_INSIDE
	};
	/**
	 * ImageView
	 */
	protected ImageView imageView;
	/**
	 * ProgressBar
	 */
	protected ProgressBar progressBar;

	/**
	 * Url当前
	 */
	protected String currentUrl;

	/**
	 * Bitmap当前
	 */
	protected Bitmap currentBitmap;

	/**
	 * Width的请求
	 */
	protected int requestWidth;

	/**
	 * Height的请求
	 */
	protected int requestHeight;

	protected boolean useCache;

	/**
	 * 加载任务
	 */
	protected ThumbnailLoadTask loadTask;

	public AsyncImageView(Context context) {
		this(context, null);
	}

	/**
	 * <p>This constructor is used by the layout engine to construct a {@link AsyncImageView}
	 * from a set of XML attributes.</p>
	 *
	 * @param context The Context the view is running in, through which it can
	 * 		access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * <p>This constructor allows subclasses of {@link AsyncImageView} to construct the
	 * object from a set of XML attributes.</p>
	 *
	 * @param context The Context the view is running in, through which it can
	 * 		access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 * 		reference to a style resource that supplies default values for
	 * 		the view. Can be 0 to not look for defaults.
	 */
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AsyncImageView, defStyle, 0);
		
		imageView = new ImageView(context);
		// 0: scaleType, 1: width, 2: height, 3: useCache
		final int index = a.getInt(0, -1);
		if(index >= 0) {
			imageView.setScaleType(scaleTypes[index]);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		// The request size is set only when both are positive. Otherwise it stays 0×0.
		final int width = a.getDimensionPixelSize(1, -1);
		final int height = a.getDimensionPixelSize(2, -1);
		if(width > 0 && height > 0) {
			setRequestSize(width, height);
		}
		
		// Defaults to true and is passed to the task as setUseThumbnail.
		useCache = a.getBoolean(3, true);
		
		RelativeLayout.LayoutParams lp = null;
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(imageView, lp);
		
		lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressBar = new ProgressBar(context);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, lp);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * null clears the URL, bitmap and image. The same URL with a loaded bitmap reuses it without
	 * loading. A new URL blanks the image first. The same URL with no bitmap yet restarts the
	 * load.
	 */
	public void setImageUrl(String imageUrl) {
		hideProgress();

		if(imageUrl == null) {// 重置图片
			currentBitmap = null;
			currentUrl = null;
			imageView.setImageBitmap(null);
		}
		else {
			if(!imageUrl.equals(currentUrl)) {
				imageView.setImageBitmap(null);
			}
			if(currentBitmap != null && imageUrl.equals(currentUrl)) {// load
				imageView.setImageBitmap(currentBitmap);
			}
			else {// re-load
				loadImage(imageUrl);
			}
		}
	}

	public void setImageResource(int resId) {
		if(imageView != null) {
			imageView.setImageResource(resId);
		}
	}

	/**
	 * Method
	 * 
	 * @param width
	 * @param height
	 * @description set的请求
	 */
	public void setRequestSize(int width, int height) {
		requestWidth = width;
		requestHeight = height;
	}

	/**
	 * Method
	 * 
	 * @description 取消加载
	 */
	public void cancelLoad() {
		// The callback is cleared before cancelling, so a task already finishing cannot deliver
		// into this view. URL and bitmap are forgotten only when a task existed.
		if(loadTask != null) {
			loadTask.clearCallback();
			loadTask.cancel(true);
			loadTask = null;
			currentUrl = null;
			currentBitmap = null;
		}
	}

	/**
	 * Method
	 * 
	 * @param imageUrl
	 * @description 加载图片
	 */
	protected void loadImage(String imageUrl) {
		cancelLoad();
		showProgress();

		loadTask = new ThumbnailLoadTask(this, requestWidth, requestHeight);
		loadTask.setUseThumbnail(useCache);
		try {
			loadTask.execute(new String[] {imageUrl});
			// Set only after execute returns without throwing. An exception from execute is
			// dropped.
			currentUrl = imageUrl;
		} catch (Exception e) {
		}
	}

	/**
	 * Method
	 * 
	 * @description 显示进度
	 */
	protected void showProgress() {
		if(progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Method
	 * 
	 * @description 隐藏进度
	 */
	protected void hideProgress() {
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		hideProgress();

		// A null bitmap, or one arriving after currentUrl was cleared, leaves the view empty.
		if(bitmap != null && currentUrl != null) {// load url
			currentBitmap = bitmap;
			imageView.setImageBitmap(bitmap);
		} else {
			currentBitmap = null;
			currentUrl = null;
			imageView.setImageBitmap(null);
		}
	}
}
