/*
 * Manages a list bubble drawn over the map: an inflated view holding a ListView, placed in a
 * parent FrameLayout through left and top margins. Callers set the adapter, a projection and a
 * geographic anchor with setPosition, then call updatePosition. That projects the point to pixels,
 * computes margins in layoutAt and makes the bubble visible. The list is capped at MAX_LINES rows
 * by sizing its height, and hide clears the anchor, so a new setPosition is needed before the
 * bubble shows again.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.ViewProjection;

import java.util.HashMap;

public class MapBubbleView {
    /**
     * Most rows the list shows at once; adjustListHeight sizes the list to this many.
     */
    public static final int MAX_LINES = 3;

    private BaseAdapter adapter;
    
    private MapGLSurfaceView mapView;

    private View bubbleView;

    private ListView listView;

    private Context context;
    
    /**
     * Cached visibility. show and hide act only when it differs from the request, and isShowing
     * resyncs it from the view.
     */
    private boolean visible = false;

    private FrameLayout.LayoutParams layoutParams;

    private LayoutInflater inflater = null;

    private ViewProjection projection = null;

    private GeoPoint geoPoint = null;

    private Point screenPoint = null;

    private int offsetY = 0;

    /**
     * Set by setPosition and cleared by hide; updatePosition does nothing while it is false.
     */
    private boolean positionSet = false;
    
    private ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
        void onItemClicked(AdapterView<?> parent, View view, int position, long id);
    }

    public MapBubbleView(Context context, MapGLSurfaceView mapView) {
        // The context is needed for the inflater and resources. The map view may be null, which
        // updatePosition treats as not destroyed.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        this.mapView = mapView;
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bubbleView = this.inflater.inflate(R.layout.nav_list_bubble_view, null);
        if (bubbleView != null) {
            listView = (ListView) bubbleView.findViewById(R.id.list);
            listView.setFastScrollEnabled(false);
            hide();
        }
        screenPoint = new Point();
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Because of this gravity, the margins set in layoutAt are measured from the parent's
        // top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setProjection(ViewProjection proj) {
        projection = proj;
    }

    /**
     * 返回气泡UI的布局参数
     * 
     * @return 气泡UI的布局参数
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShowing() {
        visible = bubbleView.getVisibility() == View.VISIBLE;
        return visible;
    }

    /**
     * 隐藏气泡
     */
    public void hide() {
        if (visible) {
            bubbleView.setVisibility(View.INVISIBLE);
            visible = false;
            positionSet = false;
        }
    }
    
    /**
     * 显示气泡
     */
    private void show(){
        if(!visible){
            bubbleView.setVisibility(View.VISIBLE);
            visible = true;
        }
    }

    /**
     * 设置气泡位置
     * 
     * @param geoPt
     *            地理位置
     * @param offset
     *            偏移
     */
    public void setPosition(GeoPoint geoPt, int offset) {
        positionSet = true;
        geoPoint = geoPt;
        offsetY = offset;
    }

    /**
     * 更新气泡在屏幕上的位置
     */
    public void updatePosition() {
        // Runs only after setPosition and, when a map view exists, while it is not destroyed.
        // projection must be set by then, and the bubble must already have a parent.
        if (positionSet && (mapView == null || !mapView.isDestroyed())) {
            // screenPoint is reused across calls and overwritten by the projection.
            projection.geoToPixel(geoPoint, screenPoint);
            layoutAt(screenPoint.x, screenPoint.y);
            // 请求父容器重新布局
            bubbleView.getParent().requestLayout();
            show();
        }
    }

    /**
     * Centres the bubble horizontally on x and puts its bottom offsetY pixels above y. For
     * example, x=300, width 200, height 120, offset 20 and parent width 800 give left 200, top
     * y-140 and right 800-(200+200)=400.
     */
    private void layoutAt(int x, int y) {
        View v = (View) bubbleView.getParent();
        
        int pw = v.getWidth();
        
        // measure(0,0) is an UNSPECIFIED measure, so the measured sizes are the bubble's own wrap
        // size.
        bubbleView.measure(0, 0);
        int l = getView().getMeasuredWidth();
        int h = getView().getMeasuredHeight() + offsetY;

        int left;
        int top;
        int right;
        int bottom;
        
        left = x - l / 2;
        top = y - h;
        right = pw - (left + l);
        bottom = 0;

        layoutParams.setMargins(left, top, right, bottom);
    }

    public View getView() {
        return bubbleView;
    }

    /**
     * 给气泡的ListView设置数据适配器
     * 
     * @param baseAdapter
     *            给气泡的ListView设置数据适配器
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        adapter = baseAdapter;
        listView.setAdapter(adapter);
        adjustListHeight();
    }

    /**
     * 设置气泡的ListView的Item单击事件回调
     * 
     * @param listener
     *            当Item单击后，此回调被触发
     */
    public void setItemClickListener(final ItemClickListener listener) {
        // Must run after a successful inflate. The callback reads the field, so a later call swaps
        // the listener.
        if (listView == null) {
            throw new IllegalStateException("mList is null");
        }
        itemClickListener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(parent, view, position, id);
                }
            }
        });
    }

    /**
     * 气泡的ListView重新加载显示数据
     */
    public void refresh() {
        adjustListHeight();
        adapter.notifyDataSetChanged();
        // Posted so the scroll to the first row happens after the list has handled the data
        // change.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    /**
     * 调整气泡ListView的高度,使得ListView最多显示MAX_LINES项
     */
    private void adjustListHeight() {
        int availableLines, itemHeight, dividerHeight, totalHeight;

        // With no rows the height is left as it is. Otherwise it is rows*itemHeight plus the
        // dividers between rows, so 5 items with 40px rows and 2px dividers give 3*40+2*2=124.
        availableLines = Math.min(adapter.getCount(), MAX_LINES);
        if (availableLines == 0) {
            return;
        }

        totalHeight = 0;
        itemHeight = 0;
        dividerHeight = 0;

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = 0;

        // Only the first row is measured, so all rows are assumed to share its height.
        View listItem = adapter.getView(0, null, (ViewGroup) bubbleView);
        if (listItem != null) {
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
            totalHeight = itemHeight * availableLines;
        }

        dividerHeight = listView.getDividerHeight();
        totalHeight += dividerHeight * (availableLines - 1);

        layoutParams.height = totalHeight;
        listView.setLayoutParams(layoutParams);
    }

    public int getBubbleHeight() {
        // 1，统计非空项，全部非空时使用icon_mark_pt，否则使用icon_marka
        int cnt = adapter.getCount();
        HashMap<String, Object> map = null;
        int index = 0;

        for (int i = 0; i < cnt; i++) {
            map = (HashMap<String, Object>) adapter.getItem(i);
            if (map != null) {
                index = index + 1;
            }
        }

        // The bitmap is decoded only to read its height and is recycled at once; a failed decode
        // yields 0. With no items, index equals cnt, so the first image is used.
        Bitmap bmp = null;
        if (index == cnt) {
            bmp = BitmapFactory.decodeResource(this.context.getResources(),
                    R.drawable.icon_mark_pt);
        } else {
            bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_marka);
        }

        // 2，获取图片的高度
        int hei = 0;
        if (bmp != null) {
            hei = bmp.getHeight();
            bmp.recycle();
        }

        return hei;
    }
}
