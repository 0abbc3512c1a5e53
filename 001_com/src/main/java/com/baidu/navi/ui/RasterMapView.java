/*
 * Shows a navigation raster panel. It binds to child views of a parent layout, decodes a
 * background image and an arrow image fetched from NavEngine by name, and redraws one of two
 * layouts (a direction board or a road-name grid) along with the remaining distance and a progress
 * bar. bindViews must run first, because every later step touches the bound views and the Activity
 * behind rasterLayout. updateFromBundle stores the latest guidance values in fields and posts
 * updateRunnable to the UI thread; the runnable reads those fields and the bitmaps that loadImages
 * last decoded. When an image name changes, the old bitmap is detached from both image views and
 * recycled on the UI thread. release recycles whatever is still held.
 */
package com.baidu.navi.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;

import java.lang.ref.WeakReference;

public class RasterMapView {
    private static final String TAG = "NaviRasterMapView";
    private View rasterLayout;
    private View infoLayout;
    private ImageView rasterImage;
    private ImageView virtualImageView;
    private TextView roadNameView;
    private TextView remainDistView;
    private ProgressBar progressBar;

    private Bitmap arrowBitmap;  // 箭头图片
    private Bitmap bgBitmap;  // 路网背景图片
    /**
     * Names of the currently decoded images. loadImages compares incoming names against them to
     * skip decoding again, and release nulls them so the next load decodes afresh.
     */
    private String arrowName;
    private String bgName;
    private String roadName;
    private String rasterType;  // 路网图类型
    /**
     * Share of the section already covered, as a whole percentage computed in updateFromBundle and
     * pushed to progressBar by refreshDisplay.
     */
    private int progress;
    private int totalDist;
    private int remainDist;
    /**
     * True when the last updateFromBundle call got flag == false. Only then does updateRunnable
     * switch the image layout; distance and progress refresh either way.
     */
    private boolean updating;

    /**
     * Held weakly so this panel does not keep the listener alive. Once the listener is collected,
     * touches fall through unconsumed.
     */
    private WeakReference<RasterTouchListener> listenerRef;
    
    public interface RasterTouchListener {
        public boolean onRasterTouch(View v, MotionEvent ev);
    }

    /**
     * Looks up every child from parent. rasterLayout must exist, because the touch listener is set
     * on it and the progress bar is looked up inside it; a missing id throws NullPointerException
     * here.
     */
    public void bindViews(View parent) {
        virtualImageView = (ImageView) parent.findViewById(R.id.nav_virtual_image);
        rasterLayout = parent.findViewById(R.id.nav_raster_layout);
        infoLayout = parent.findViewById(R.id.nav_raster_txt_info_layout);
        rasterImage = (ImageView) parent.findViewById(R.id.raster_image);
        roadNameView = (TextView) parent.findViewById(R.id.raster_road_name);
        remainDistView = (TextView) parent.findViewById(R.id.raster_remain_dist);
        rasterLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are forwarded only when a listener was registered and is still
                // reachable; otherwise false lets the event pass on.
                if(listenerRef != null) {
                    RasterTouchListener l = listenerRef.get();
                    if(l != null) {
                        return l.onRasterTouch(v, event);
                    }
                }
                return false;
            }            
        });
        progressBar = (ProgressBar) rasterLayout.findViewById(R.id.raster_progress);
        // Starts full at 100, the same value updateFromBundle falls back to when either distance
        // is not positive.
        progressBar.setProgress(100);
    }

    public void setVisible(boolean visible) {
        if (rasterLayout != null) {
            rasterLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each image is fetched and decoded again only when its new name is non-empty and differs from
     * the stored one. An empty or unchanged name keeps the current bitmap. The stored name is
     * updated before the fetch, so a failed fetch is not retried for the same name. Returns true
     * only if both bitmaps exist afterwards; an empty buffer or a null result from decodeByteArray
     * makes it false.
     */
    public boolean loadImages(String bgName, String arrowName) {
        Logger.debug(TAG, "isRasterImageValid===>bgName=" + bgName + ", arrowName=" + arrowName);
        if (!TextUtils.isEmpty(bgName) && !bgName.equals(this.bgName)) {
            Logger.debug(TAG, "start query bg bitmap===>mBGName=" + this.bgName + ", bitmap=" + bgBitmap);
            // Recycle the old bitmap on the UI thread once no view draws it, so its pixel memory is
            // freed and not left for the garbage collector.
            recycleDetached(bgBitmap);
            bgBitmap = null;
            this.bgName = bgName;
            byte[] bgbuf = null;
            // Type 1 is passed for the background here and type 0 for the arrow below.
            bgbuf = NavEngine.getInstance().getImageBuffer(this.bgName, 1); // 路网信息图片的背景
            if (bgbuf != null && bgbuf.length > 0) {
                Logger.debug(TAG, "BG Image Buf is not Null!");
                bgBitmap = BitmapFactory.decodeByteArray(bgbuf, 0, bgbuf.length);
            }
        }
        if (!TextUtils.isEmpty(arrowName) && !arrowName.equals(this.arrowName)) {
            Logger.debug(TAG, "start query arrow bitmap===>mArrowName=" + this.arrowName + ", bitmap=" + arrowBitmap);
            recycleDetached(arrowBitmap);
            arrowBitmap = null;
            this.arrowName = arrowName;
            byte[] arrowbuf = null;
            arrowbuf = NavEngine.getInstance().getImageBuffer(this.arrowName, 0); // 路网信息图片
            if (arrowbuf != null && arrowbuf.length > 0) {
                Logger.debug(TAG, "Arrow Image Buf is not Null!");
                arrowBitmap = BitmapFactory.decodeByteArray(arrowbuf, 0, arrowbuf.length);
            }
        }
        return ((arrowBitmap != null) && (bgBitmap != null));
    }

    /**
     * Missing int keys read as 0 through Bundle.getInt. The road name is overwritten only when
     * present, while rasterType is always replaced, so a missing type leaves updateRunnable
     * switching no layout. A true flag keeps the current layout and refreshes only distance and
     * progress.
     */
    public void updateFromBundle(boolean flag, Bundle bNavi) {
        String roadName = bNavi.getString("road_name");
        int totalDist = bNavi.getInt("total_dist");
        int remDist = bNavi.getInt("rem_dist");
        String rasterType = bNavi.getString("raster_type");
        if (roadName != null) {
            this.roadName = roadName;
        }
        this.rasterType = rasterType;
        this.totalDist = totalDist;
        this.remainDist = remDist;
        updating = !flag;
        int nPos = 100;
        // Integer percentage, for example total 1000 and remaining 250 give 100 * 750 / 1000 = 75.
        // If either value is 0 or below, the bar stays at 100.
        if (remDist > 0 && totalDist > 0) {
            nPos = 100 * (totalDist - remDist) / totalDist;
        }
        Logger.debug(TAG, "mRoadName=" + this.roadName + ", rasterType=" + rasterType + ", update = " + updating);
        Logger.info("Raster Pos = " + nPos + " Total = " + this.totalDist + " Rem = " + this.remainDist);
        progress = nPos;
        postUpdate();
    }

    /**
     * Runs on the UI thread and reads fields that updateFromBundle wrote just before posting.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug(TAG, "update raster, raster type=" + rasterType);
            if (updating) {
                // Only these two type strings switch the layout; any other value leaves the
                // visible views as they are.
                if ("raster_direct_board".equals(rasterType)) {
                    showDirectBoard();
                } else if ("raster_grid".equals(rasterType)) {
                    showRoadName();
                }
            }
            refreshDisplay();
        }
    };

    /**
     * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise.
     * The layout's context must be an Activity for the cast.
     */
    private void postUpdate() {
        ((Activity) rasterLayout.getContext()).runOnUiThread(updateRunnable);
    }

    /**
     * With no layout bound, no view can be drawing the bitmap, so it is recycled at once.
     * Otherwise, on the UI thread, any drawable in the two image views that wraps this exact
     * bitmap is cleared first, so no view draws a recycled bitmap. isRecycled is checked again
     * because release may have recycled it before the task ran.
     */
    private void recycleDetached(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (rasterLayout == null) {
            bitmap.recycle();
            return;
        }
        ((Activity) rasterLayout.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detachBitmap(rasterImage, bitmap);
                detachBitmap(virtualImageView, bitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        });
    }

    /**
     * Compares bitmaps by identity, so views showing other bitmaps are left alone. Both the image
     * and the background are checked because the show methods put the arrow in one and the
     * background in the other.
     */
    private static void detachBitmap(ImageView view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        Drawable d = view.getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == bitmap) {
            view.setImageDrawable(null);
        }
        d = view.getBackground();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == bitmap) {
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * Direction-board layout: hides the virtual image and road name, clears the info background
     * and shows rasterImage. Bitmaps are set only when both are loaded, and a recycled one is
     * skipped.
     */
    private void showDirectBoard() {
        virtualImageView.setVisibility(View.GONE);
        infoLayout.setBackgroundResource(0);
        roadNameView.setVisibility(View.GONE);
        if (arrowBitmap != null && bgBitmap != null) {
            if (!arrowBitmap.isRecycled()) {
                rasterImage.setImageBitmap(arrowBitmap);
            }
            if (!bgBitmap.isRecycled()) {
                rasterImage.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
            }
        }
        rasterImage.setVisibility(View.VISIBLE);
    }
    
    /**
     * Grid layout: the reverse of showDirectBoard. It shows the road-name background and text and
     * draws the same two bitmaps into virtualImageView. An empty road name keeps the previous
     * text.
     */
    private void showRoadName() {
        infoLayout.setBackgroundResource(R.drawable.nav_road_name_bg);
        roadNameView.setVisibility(View.VISIBLE);
        rasterImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(roadName)) {
            roadNameView.setText(roadName);
        }
        
        if (arrowBitmap != null && bgBitmap != null) {
            if (!arrowBitmap.isRecycled()) {
                virtualImageView.setImageBitmap(arrowBitmap);
            }
            if (!bgBitmap.isRecycled()) {
                virtualImageView.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
            }
        }
        virtualImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Formats remainDist with Chinese units into a buffer that NaviUtil fills in.
     */
    private void refreshDisplay() {
        StringBuffer distance = new StringBuffer();
        NaviUtil.formatDistance(remainDist, NaviUtil.LangEnum.ZH, distance);
        remainDistView.setText(distance.toString());
        progressBar.setProgress(progress);
    }
    
    /**
     * Drops the old reference before wrapping the new one. The caller must keep its own strong
     * reference, or the listener can be collected. Passing null wraps null, so touches go
     * unconsumed.
     */
    public void setTouchListener(RasterTouchListener l) {
        if(listenerRef != null) {
            listenerRef.clear();            
        }
        listenerRef = new WeakReference<RasterTouchListener>(l);    
    }
    
    public View getLayout() {
        return rasterLayout;
    }

    /**
     * Unlike loadImages, this recycles both bitmaps directly on the calling thread. Clearing the
     * names makes the next loadImages call decode both images again.
     */
    public void release() {
        Logger.debug(TAG, "releaseWhenHide start.");
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            Logger.debug(TAG, "releaseWhenHide recycle arrow bitmap.");
            arrowBitmap.recycle();
        }
        arrowBitmap = null;
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            Logger.debug(TAG, "releaseWhenHide recycle background bitmap.");
            bgBitmap.recycle();
        }
        bgBitmap = null;
        bgName = null;
        arrowName = null;
        Logger.debug(TAG, "releaseWhenHide end.");
    }
    
    
}
