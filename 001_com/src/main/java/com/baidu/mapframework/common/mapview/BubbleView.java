/*
 * Builds a map label from an inflated layout and hands it to the base map as rendered images on a
 * popup layer, not as a live view. show and showWithDelay fill in the title, description, place
 * info and position through applyContent, then updatePopup draws the layout off screen several
 * times with different backgrounds. It passes the pixels, sizes, geographic point and a name hash
 * to the base map in a Bundle. The map view's projection and controller are taken once in the
 * constructor and used by every later call. hide and the delayed hide task switch the popup layer
 * off and clear the shown flag.
 */
package com.baidu.mapframework.common.mapview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.ViewProjection;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.nio.ByteBuffer;

/**
 * 地图标签类，用来显示地物标注.
 */
@SuppressWarnings("unused")
public class BubbleView implements View.OnClickListener {
    /**
     * Controller of the shared map view; its layerIdMap supplies the id of the "popup" layer, and
     * getBaseMap receives the rendered images.
     */
    private MapController mapController;
    /**
     * Wrap-content params pinned to the top-left corner, built once and returned by
     * getLayoutParams.
     */
    private FrameLayout.LayoutParams layoutParams = null;

    private View rootView;

    private LinearLayout mainLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private TextView descText;

    /**
     * Controls the visible side buttons and also how many images go with the popup (four when
     * true, two when false), plus the showLR flag.
     */
    private boolean showButtons = true;
    private boolean canClick = true;
    /**
     * Vertical offset in dp; it is multiplied by the device density only when the popup Bundle is
     * built.
     */
    private int yOffset = 0;
    /**
     * Set by applyContent and cleared by hide; DelayedHideTask checks it before hiding.
     */
    private boolean popupShown = false;

    private ViewProjection projection;
    private GeoPoint geoPoint;
    /**
     * Reused output of geoToPixel, overwritten on each setGeoPoint and refresh.
     */
    private Point pixelPoint;

    private LinearLayout placeLayout;
    private TextView priceText;
    private ImageButton myLocationButton;
    /**
     * Mode from the last show call; updateBackground switches on it, so it must be set before any
     * capture.
     */
    private MapMode bubbleType;

    /**
     * Fixed dp margins that updatePosition subtracts from the screen width to cap the text width.
     */
    private static int baseWidthDp = 80; // base button width in dp
    private static int sideWidthDp = 70; // text box sides in dp
    private DelayedHideTask hideTask;

    /**
     * Left button width in pixels, sent as "iconwidth"; it stays 88 until the first captureBitmap
     * replaces it with the laid-out width.
     */
    private int iconWidth = 88;

    public BubbleView() {
        // Placeholder so getGeoPoint returns a point before the first show.
        geoPoint = new GeoPoint(0, 0);
        pixelPoint = new Point(0, 0);

        // Inflated without a parent, so updatePosition and refresh need rootView attached to a
        // parent view before they run.
        rootView = View.inflate(SdkBootstrap.getContext(), R.layout.bubbleview, null);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (rootView != null) {
            leftButton = (ImageButton) rootView.findViewById(R.id.leftBtn);
            rightButton = (ImageButton) rootView.findViewById(R.id.rightBtn);
            mainLayout = (LinearLayout) rootView.findViewById(R.id.mainView);
            titleText = (TextView) rootView.findViewById(R.id.titleTV);
            descText = (TextView) rootView.findViewById(R.id.descTV);

            // 10 dp of horizontal padding on each side of both buttons, e.g. 20 px at density 2;
            // setBackgroundResource can replace padding with the drawable's own, which is why the
            // capture methods set it again.
            float scale = DeviceInfo.getInstance().getDensity();
            leftButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
            rightButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);

            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            mainLayout.setOnClickListener(this);

            rootView.setOnClickListener(this);
            // Starts invisible; its content reaches the screen as images drawn into the base map's
            // popup layer.
            rootView.setVisibility(View.INVISIBLE);

            placeLayout = (LinearLayout) rootView.findViewById(R.id.place_layout);
            priceText = (TextView) rootView.findViewById(R.id.bubble_price_textview);
            myLocationButton = (ImageButton) rootView.findViewById(R.id.mylocal_btn);
        }

        // The map view must exist when a bubble is constructed; its projection and controller are
        // kept for the object's lifetime.
        MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
        projection = mapView.getProjection();
        mapController = mapView.getMapController();
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getTitle() {
        return titleText.getText().toString();
    }

    /**
     * 设置按钮是否可见.
     *
     * @param bBtnShow the new buttons visible
     */
    public void setButtonsVisible(final boolean bBtnShow) {
        this.showButtons = bBtnShow;

        // GONE rather than INVISIBLE, so buttons and dividers take no space and the measured
        // bubble, and with it every captured image, gets narrower.
        if (showButtons) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.leftdivider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rightdivider).setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.leftdivider).setVisibility(View.GONE);
            rootView.findViewById(R.id.rightdivider).setVisibility(View.GONE);
        }
    }

    /**
     * 显示标签.
     *
     * @param geoPt       the geo pt
     * @param title       the title
     * @param desc        the desc
     * @param offSet      the off set
     * @param bSingleLine the b single line
     * @param placeBundle the place bundle
     */
    public void show(GeoPoint geoPt, String title, String desc, int offSet,
            boolean bSingleLine, Bundle placeBundle, MapMode type) {
        // disable popup when indoormap is current base map
        MapGLSurfaceView view = MapViewManager.getInstance().getMapView();
        // With the indoor map active, this returns before touching the content, the hide timer or
        // the popup layer.
        if (view != null && view.isIndoorEnabled()) {
            return;
        }

        if (projection == null || null == geoPt) {
            return;
        }

        applyContent(geoPt, title, desc, offSet, bSingleLine, placeBundle, type);
        // A delay of zero cancels any hide still pending from an earlier showWithDelay and
        // schedules none, so this popup stays until hide is called.
        scheduleHide(0);

        setCanClick(true);
        updatePopup(placeBundle);
    }

    /**
     * Same steps as show, but the popup hides itself after delaySecond seconds; zero or a negative
     * value schedules no timer.
     */
    public void showWithDelay(GeoPoint geoPt, String title, String desc, int offSet,
            boolean bSingleLine, Bundle placeBundle, MapMode type, int delaySecond) {
        // disable popup when indoormap is current base map
        MapGLSurfaceView view = MapViewManager.getInstance().getMapView();
        if (view != null && view.isIndoorEnabled()) {
            return;
        }

        if (projection == null || null == geoPt) {
            return;
        }

        applyContent(geoPt, title, desc, offSet, bSingleLine, placeBundle, type);
        scheduleHide(delaySecond);

        setCanClick(true);
        updatePopup(placeBundle);
    }

    private void applyContent(GeoPoint geoPt, String title, String desc, int offSet,
            boolean bSingleLine, Bundle placeBundle, MapMode type) {
        // The mode is stored in bubbleType here, before updateBackground reads it during the
        // captures in updatePopup.
        switch (bubbleType = type) {
            case MYPOSLOCATION:
                // MYPOSLOCATION shows the my-location button and gives the title two text sizes,
                // so its title needs at least four characters.
                myLocationButton.setVisibility(View.VISIBLE);
                setStyledTitle(title, bSingleLine);
                setDesc(desc);
                break;

            default:
                myLocationButton.setVisibility(View.GONE);
                setTitle(title, bSingleLine);
                setDesc(desc);
                break;
        }

        // setGeoPoint also recomputes the text width caps from the current showButtons, so call
        // setButtonsVisible before show when changing it.
        setYOffset(offSet);
        setGeoPoint(geoPt);
        setPlaceInfo(placeBundle);

        this.popupShown = true;
    }

    private void scheduleHide(int delaySecond) {
        // The earlier timer is removed first, so an old delay cannot hide the new content.
        if (hideTask != null) {
            rootView.removeCallbacks(hideTask);
        }

        if (delaySecond > 0) {
            hideTask = new DelayedHideTask();
            // Seconds become milliseconds on rootView's message queue, e.g. 3 gives 3000 ms; the
            // task is kept so the next call can cancel it.
            rootView.postDelayed(hideTask, delaySecond * 1000);
        }
    }

    /**
     * Update the popup layer.
     */
	public void updatePopup(Bundle placeBundle) {
        // Nothing is drawn or sent unless the map has registered a "popup" layer id.
        Integer addr = mapController.layerIdMap.get("popup");
        if (addr != null) {
            // Type-0 capture with default backgrounds; it also refreshes iconWidth before
            // buildPopupBundle reads it.
            Bitmap bmp = captureBitmap(0);
            if (bmp != null) {
                // The data is set before the layer is marked primary and shown.
                mapController.getBaseMap().setPopupData(buildPopupBundle(placeBundle, bmp));
                mapController.getBaseMap().setLayerPrimary(addr, true);
                mapController.getBaseMap().showLayer(addr);
                bmp.recycle();
            }
        }
    }

    private Bundle buildPopupBundle(Bundle placeBundle, Bitmap bmp) {
        Bundle popupInfo = new Bundle();

        // Basic popup layer info
        popupInfo.putInt("layeraddr", mapController.layerIdMap.get("popup"));
        popupInfo.putInt("bshow", 1);
        // Coordinates go out as E6 integers (degrees times one million), longitude as x and
        // latitude as y.
        popupInfo.putInt("x", geoPoint.getLongitudeE6());
        popupInfo.putInt("y", geoPoint.getLatitudeE6());
        popupInfo.putInt("imgW", bmp.getWidth());
        popupInfo.putInt("imgH", bmp.getHeight());
        popupInfo.putInt("showLR", showButtons ? 1 : 0);
        popupInfo.putInt("iconwidth", iconWidth);

        bmp.recycle();

        // Popup name, should be distinct for every popup
        String placeString = "place";
        if (placeBundle != null) {
            placeString += placeBundle.getString("src_name");
            String src = placeBundle.getString("discount_title");
            if (src != null) {
                placeString += src;
            }
        }

        // The name is the String hashCode of title + description + button flag + place part, e.g.
        // title "A", description "B", buttons shown and no bundle hash "AB1place".
        popupInfo.putInt("popname",
                (titleText.getText().toString() + descText.getText() + (showButtons ? "1" : "0") + placeString).hashCode());

        // Pictures
        int cnt = showButtons ? 4 : 2;
        for (int i = 0; i < cnt; i++) {
            // Null when the drawing cache is missing or not ARGB_8888; the null goes into the
            // Bundle as is.
            byte[] data = captureBytes(i);
            popupInfo.putByteArray("imgdata" + i, data);
        }

        // dp to px, e.g. an offset of 20 at density 1.5 gives 30 px.
        int vGap = (int) (yOffset * DeviceInfo.getInstance().getDensityDouble());
        popupInfo.putInt("yoffset", vGap);
        return popupInfo;
    }

    private void setPlaceInfo(Bundle bundle) {
        // No bundle, or no "src_name" in it, hides the whole place row, price included.
        if (bundle == null || bundle.getString("src_name") == null) {
            placeLayout.setVisibility(View.GONE);
            return;
        }

        placeLayout.setVisibility(View.VISIBLE);

        String strDiscount_Title = bundle.getString("discount_title");
        // The discount title is shown only when it is non-empty and "d_data_type" equals
        // "discount" ignoring case; otherwise the price is shown after a yuan sign, or hidden when
        // empty.
        if (strDiscount_Title != null && strDiscount_Title.length() > 0
                && "discount".equalsIgnoreCase(bundle.getString("d_data_type"))) {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(strDiscount_Title);
        } else {
            String strOverallRating = bundle.getString("placerate");
            if (strOverallRating != null && !"".equals(strOverallRating)) {
            }

            String strPrice = bundle.getString("price");
            if (strPrice == null || "".equals(strPrice)) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText("￥" + strPrice);
            }
        }
    }

    /**
     * 设置y轴偏移.
     *
     * @param offset the new y offset
     */
    public void setYOffset(int offset) {
        this.yOffset = offset;
    }

    /**
     * 设置地理坐标点.
     *
     * @param pt the new geo point
     */
    public void setGeoPoint(GeoPoint pt) {
        this.geoPoint = pt;
        // Needs the projection from the constructor; the pixel point is overwritten, then the text
        // caps are recomputed.
        this.projection.geoToPixel(this.geoPoint, this.pixelPoint);
        updatePosition(pixelPoint.x, pixelPoint.y);
    }

    private void updatePosition(int x, int y) {
        View parent = (View) rootView.getParent();
        int screenWidth = parent.getWidth();
        // A parent that has not been laid out yet reports 0, so the device screen width is used
        // instead.
        if (screenWidth <= 0) {
            screenWidth = DeviceInfo.getInstance().getScreenWidth();
        }
        // Text cap is the screen width minus 150 dp with buttons or minus 70 dp without; e.g. 1080
        // px at density 2 gives 780 px or 940 px.
        int contentWidth = screenWidth - (int) ((baseWidthDp + sideWidthDp) * DeviceInfo.getInstance().getDensity());
        if (!showButtons) {
            contentWidth = screenWidth - (int) (sideWidthDp * DeviceInfo.getInstance().getDensity());
        }

        titleText.setMaxWidth(contentWidth);
        descText.setMaxWidth(contentWidth);

        // Measured with no limits, so rootView's measured size reflects the new caps.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    public void setClickListener(LayerViewCallback listener) {
        this.clickListener = listener;
    }

    /**
     * 设置标签上展示的标题内容.
     *
     * @param title       the new title
     * @param bSingleLine the b single line
     */
    public void setTitle(CharSequence title, boolean bSingleLine) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setSingleLine(bSingleLine);
        titleText.setText(title);
    }

    private void setStyledTitle(CharSequence title, boolean bSingleLine) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setSingleLine(bSingleLine);

        // The first three characters get 16 dip, index 3 keeps the default size, and the rest gets
        // 12 dip; e.g. "ABCDEF" yields 16-dip "ABC", default "D", 12-dip "EF". A title shorter
        // than four characters makes setSpan throw.
        int stringLength = title.length();
        SpannableString spannableString = new SpannableString(title);

        spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 4, stringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setText(spannableString);
    }

    /**
     * Checks if is popup shown.
     *
     * @return true, if is popup shown
     */
    public boolean isPopupShown() {
        return popupShown;
    }

    /** The popup is shown without animation either way; the navigation screen asks for that. */
    public void setAnimated(boolean animated) {
    }

    private void showView() {
        rootView.setVisibility(View.VISIBLE);
        rootView.requestLayout();
    }

    /**
     * 刷新当前显示的内容.
     */
    public void refresh() {
        // Projects the current geoPoint again, e.g. after the map moved, and asks the parent to
        // lay out again.
        projection.geoToPixel(geoPoint, pixelPoint);
        updatePosition(pixelPoint.x, pixelPoint.y);
        rootView.getParent().requestLayout();
    }

    /**
     * 隐藏标签.
     */
    public void hide() {
        // Only the map layer is hidden; rootView's content and visibility stay, and a later
        // updatePopup shows the layer again.
        popupShown = false;

        if (null != mapController) {
            Integer addr = mapController.layerIdMap.get("popup");
            // Skipped when there is no popup layer id or no base map.
            if (addr != null && mapController.getBaseMap() != null) {
                mapController.getBaseMap().hideLayer(addr);
                mapController.getBaseMap().setLayerPrimary(addr, false);
            }
        }
    }

    /**
     * 获取标签的View.
     *
     * @return the view
     */
    public View getView() {
        return rootView;
    }

    /**
     * 获取当前点击的状态.
     *
     * @return the can click
     */
    public boolean getCanClick() {
        return canClick;
    }

    /**
     * 设置点击属性.
     *
     * @param mCanClick 是否可被点击
     */
    public void setCanClick(boolean mCanClick) {
        // show and showWithDelay reset this to true each time.
        this.canClick = mCanClick;
    }

    /**
     * 获取当前标签的LayoutParam.
     *
     * @return the layout params
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * 设置标签上展示的描述内容.
     *
     * @param desc the new desc
     */
    public void setDesc(CharSequence desc) {
        // Null hides the description, but its previous text stays in the view and still goes into
        // the popup name hash.
        if (desc == null) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }
    }

    private LayerViewCallback clickListener;

    @Override
    @Deprecated
    public void onClick(View v) {
		// Left button maps to onPrimaryClick, right button to onTertiaryClick, and both the main
		// layout and the root view to onSecondaryClick; with no listener, clicks are ignored.
		if (null != clickListener) {
			if (v == leftButton) {
				clickListener.onPrimaryClick(v);
			}

			if (v == rightButton) {
				clickListener.onTertiaryClick(v);
			}

			if (v == mainLayout) {
				clickListener.onSecondaryClick(v);
			}

			if (v == rootView) {
				clickListener.onSecondaryClick(v);
			}
		}
	}

    /**
     * Capture the view to bitmap.
     */
    private Bitmap captureBitmap(int type) {
        Bitmap bitmap = null;
        // The bubble background and my-location image come from bubbleType and type; both button
        // backgrounds are cleared before the switch applies the per-type one.
        updateBackground(type);
        leftButton.setBackgroundResource(0);
        rightButton.setBackgroundResource(0);

        if (showButtons) {
            switch (type) {
                case 0:
                case 1:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(0);
                    break;
                case 2:
                    leftButton.setBackgroundResource(R.drawable.footerbar_bg);
                    rightButton.setBackgroundResource(0);
                    break;
                case 3:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(R.drawable.footerbar_bg);
                    break;
                default:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(0);
                    break;
            }
        }

        float scale = DeviceInfo.getInstance().getDensity();
        leftButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
        rightButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);

        // Measured and laid out at its natural size right here, so the drawing cache gets real
        // dimensions even though the view is invisible.
        rootView.setDrawingCacheEnabled(true);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        // The width from this layout pass, so it matches the captured bitmap.
        iconWidth = leftButton.getWidth();
        // An exception while building the cache is swallowed and null is returned, which
        // updatePopup treats as nothing to show.
        try {
            rootView.buildDrawingCache();
            bitmap = rootView.getDrawingCache();
            rootView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Same rendering as captureBitmap, but returns raw pixel bytes; type 4 is handled like types 0
     * and 1.
     */
    private byte[] captureBytes(int type) {
        byte[] data = null;
        updateBackground(type);
        leftButton.setBackgroundResource(0);
        rightButton.setBackgroundResource(0);

        if (showButtons) {
            switch (type) {
                case 0:
                case 1:
                case 4:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(0);
                    break;
                case 2:
                    leftButton.setBackgroundResource(R.drawable.footerbar_bg);
                    rightButton.setBackgroundResource(0);
                    break;
                case 3:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(R.drawable.footerbar_bg);
                    break;
                default:
                    leftButton.setBackgroundResource(0);
                    rightButton.setBackgroundResource(0);
                    break;
            }
        }

        float scale = DeviceInfo.getInstance().getDensity();
        leftButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
        rightButton.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);

        rootView.setDrawingCacheEnabled(true);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();

        if (bitmap != null) {
            Bitmap.Config config = bitmap.getConfig();
            if (config == Bitmap.Config.ARGB_8888) // Only support ARGB8888
            {
                // Four bytes per pixel, e.g. a 200×60 bitmap gives 48000 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
                bitmap.copyPixelsToBuffer(buffer);
                // On every branch the cache is disabled, and any bitmap is recycled, before
                // returning.
                rootView.setDrawingCacheEnabled(false);
                bitmap.recycle();

                data = buffer.array();
            } else {
                rootView.setDrawingCacheEnabled(false);
                bitmap.recycle();
            }
        } else {
            rootView.setDrawingCacheEnabled(false);
        }

        return data;
    }

    /**
     * bubbleType must be non-null: a switch on a null enum throws NullPointerException, so show
     * must run before updatePopup. MYPOSLOCATION uses the pointer background and the _click image
     * only for type 1; other modes use popup_bg.
     */
    private void updateBackground(int type) {
        switch (bubbleType) {
            case MYPOSLOCATION:
                if (type == 1) {
                    myLocationButton.setImageResource(R.drawable.btn_bubble_my_position_click);
                } else {
                    myLocationButton.setImageResource(R.drawable.btn_bubble_my_position_default);
                }

                rootView.setBackgroundResource(R.drawable.popup_pointer_button);
                break;

            default:
                rootView.setBackgroundResource(R.drawable.popup_bg);
                break;
        }
    }

    public MapMode getBubbleType() {
        return bubbleType;
    }

    /**
     * Runs on rootView's queue and hides only if the popup is still marked shown.
     */
    private final class DelayedHideTask implements Runnable {
        @Override
        public void run() {
            if (isPopupShown()) {
                hide();
            }
        }
    }
}
