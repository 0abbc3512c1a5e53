/*
 * Shows a circle-cropped image inside a RelativeLayout, with a centred spinner drawn over it while
 * a URL loads in the background. setImageUrl chooses between the rounded default avatar, the
 * cached bitmap for an unchanged URL, or a new ThumbnailLoadTask. That task reports back through
 * onBitmapLoaded. imageUrl and currentBitmap hold the last requested URL and its unrounded result.
 * cancelLoad, or a null result, clears both, and a result arriving with no URL recorded blanks the
 * image instead of showing it.
 */
package com.baidu.baidumaps.ugc.usercenter.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.res.ResourceIds;
import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.util.ThumbnailLoadTask;

public class UserCenterImageView extends RelativeLayout implements ThumbnailLoadTask.BitmapCallback {

    /**
     * Indexed by the first styled attribute's integer value, so the order matters: 1 gives FIT_XY
     * and 6 gives CENTER_CROP.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private ImageView imageView;
    private ProgressBar progressBar;

    private Bitmap currentBitmap;
    private String imageUrl;
    private ThumbnailLoadTask imageLoadTask;
    private int imageWidth;
    private int imageHeight;
    private boolean roundEnabled;

    public UserCenterImageView(Context context) {
        this(context, null);
    }

    public UserCenterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.UserCenterImageView, defStyle, 0);
        imageView = new ImageView(context);
        // This is -1 when the attribute is absent; a non-negative value indexes SCALE_TYPES,
        // otherwise FIT_XY is used.
        int scaleType = a.getInt(0, -1);
        if (scaleType >= 0) {
            imageView.setScaleType(SCALE_TYPES[scaleType]);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        int width = a.getDimensionPixelSize(1, -1);
        int height = a.getDimensionPixelSize(2, -1);
        // Both sizes must be positive to be kept; otherwise imageWidth and imageHeight stay 0, and
        // those zeros are what ThumbnailLoadTask receives.
        if (width > 0 && height > 0)
            setImageSize(width, height);

        // Defaults to true. It only feeds setUseThumbnail in loadImage; toRoundBitmap rounds every
        // image regardless of it.
        this.roundEnabled = a.getBoolean(3, true);

        RelativeLayout.LayoutParams imageViewParams
                = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The image is added before the progress bar, so the spinner draws on top of it.
        addView(imageView, imageViewParams);

        RelativeLayout.LayoutParams progressParams
                = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.progressBar = new ProgressBar(context);
        // Any non-zero value turns this rule on. The bar stays hidden until loadImage shows it.
        progressParams.addRule(CENTER_IN_PARENT, 1);
        progressBar.setVisibility(GONE);
        addView(progressBar, progressParams);


        // Every attribute read must come before this call, which hands the typed array back for
        // reuse.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * 设置图片url
     * @param url
     *      图片地址
     */
    public void setImageUrl(String url) {
        hideProgress();
        // An empty or null URL stops any load, forgets the cached state and shows the default
        // avatar, rounded the same way as loaded images.
        if (TextUtils.isEmpty(url)) {
            cancelLoad();
            currentBitmap = null;
            imageUrl = null;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_center_user_pic_default);
            bitmap = toRoundBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        } else {
            // 如果和之前的url不一样，先清空背景
            if (!url.equals(imageUrl))
                imageView.setImageBitmap(null);
            // For an unchanged URL with a cached result, the cached bitmap is reused without a new
            // load. The rounded copy replaces currentBitmap, so later reuses round an already
            // square bitmap, which keeps its size.
            if (currentBitmap != null && url.equals(imageUrl)) {
                currentBitmap = toRoundBitmap(currentBitmap);
                imageView.setImageBitmap(currentBitmap);
            } else {
                // A different URL, or the same URL still loading with no result yet, starts a
                // fresh task; the old task is cancelled inside loadImage.
                loadImage(url);
            }
        }
    }

    /**
     * 设置图片资源id
     * @param resourceId
     */
    public void setImageResource(int resourceId) {
        // The resource is shown unrounded. This does not cancel a pending load, so a later
        // onBitmapLoaded can replace it.
        if (imageView != null) {
            imageView.setImageResource(resourceId);
        }
    }

    /**
     * 设置图片大小
     * @param width
     *      图片宽 单位px
     * @param height
     *      图片高 单位px
     */
    public void setImageSize(int width, int height) {
        // Only loads started afterwards use the new size, because loadImage passes it to the task
        // constructor.
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * 停止远程加载图片
     */
    public void cancelLoad() {
        // State is cleared only when a task object exists. The reference is not dropped when a
        // load completes, so a cancel after a finished load still clears imageUrl and
        // currentBitmap. The callback is detached before the task is cancelled.
        if (imageLoadTask != null) {
            imageLoadTask.clearCallback();
            imageLoadTask.cancel(true);
            imageLoadTask = null;
            imageUrl = null;
            currentBitmap = null;
        }
    }

    private void loadImage(String url) {
        // cancelLoad also resets imageUrl, which is set again right after execute; this lets
        // onBitmapLoaded tell a live request from a cancelled one.
        cancelLoad();
        showProgress();
        imageLoadTask = new ThumbnailLoadTask(this, imageWidth, imageHeight);
        imageLoadTask.setUseThumbnail(roundEnabled);
        try {
            imageLoadTask.execute(url);
            imageUrl = url;
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        hideProgress();
        // A null result, or a URL cleared in the meantime by cancelLoad or an empty setImageUrl,
        // resets the state and blanks the image.
        if (bitmap == null || imageUrl == null) {
            currentBitmap = null;
            imageUrl = null;
            imageView.setImageBitmap(null);
        } else {
            // The unrounded bitmap is cached, and only a rounded copy is displayed.
            currentBitmap = bitmap;
            bitmap = toRoundBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Crops a square and masks it to a circle. Wide images lose equal strips on both sides; tall
     * images keep their top square. For a 200x100 bitmap, roundPx is 50 and clip is 50, giving src
     * (50,0,150,100), a 100x100 output and dst (0,0,100,100), so the rounded rect is a full
     * circle.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx = 0.0f;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // Computed in int before widening, so an odd difference drops the half pixel: for
            // 201x100, clip is 50 and a 101-pixel-wide source is scaled into 100.
            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);


        final RectF rectF = new RectF(dst);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The canvas starts fully transparent, so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, the bitmap's pixels survive only where the grey circle was drawn, so the
        // circle acts purely as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
