/*
 * Manages a list bubble of map overlay items that pops up above the first item's map position.
 * setItems loads the shared adapter list. showFirstItem or showFirstItemWithOffset sizes the list
 * to at most three rows, converts the first item's location to screen pixels and sets the bubble's
 * margins. If the bubble would cross the top or side margins it is clamped, the shift is reported
 * to MapOffsetListener, and the bubble appears 300 ms later; otherwise it appears at once. The
 * host must add getBubbleView to a parent with getLayoutParams and call setProjection before
 * showing.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.adapter.ListBubbleAdapter;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.ViewProjection;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareLocListBubbleView implements AdapterView.OnItemClickListener{

    private static final int MAX_VISIBLE_LINES = 3;
    private View bubbleView;
    private ListView listView;
    private List<MapOverlayItem2> items;
    private ListBubbleAdapter adapter;
    private ItemClickListener itemClickListener;
    private Context context;
    private ViewProjection projection;
    private Point tempPoint;
    private FrameLayout.LayoutParams layoutParams;
    private MapOffsetListener offsetListener;

    /**
     * Pixel sizes from density, computed once when the class loads; at density 3.0 they are 6, 30
     * and 210.
     */
    private final static int arrowOffset = (int) (2 * DeviceInfo.getInstance().getDensityDouble());
    private static final int topMargin = (int) (10 * DeviceInfo.getInstance().getDensityDouble());
    private static final int sideMargin = (int) (70 * DeviceInfo.getInstance().getDensityDouble());

    public interface MapOffsetListener {
        public void onOffsetChanged(int dx, int dy);
    }

    public ShareLocListBubbleView(Context context, MapOffsetListener listener) {
        this.context = context;
        offsetListener = listener;
        this.initBubbleView();
        this.initLayoutParams();
        this.initAdapter();
    }

    private void initAdapter() {
        tempPoint = new Point();
        items = new ArrayList<MapOverlayItem2>();
        // The adapter holds this same list object, so setItems changes it in place instead of
        // replacing it.
        adapter = new ListBubbleAdapter(context, items);
        listView.setAdapter(adapter);
    }

    private void initBubbleView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        bubbleView = inflater.inflate(R.layout.shareloc_list_bubble, null);
        if (bubbleView != null) {
            listView = (ListView) bubbleView.findViewById(R.id.sharelocation_list);
            listView.setOnItemClickListener(this);
        }
    }

    private void initLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width with top-left gravity, so the margins set in positionBubble alone place the
        // bubble.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public View getBubbleView() {
        return this.bubbleView;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    public void setProjection(ViewProjection project) {
        this.projection = project;
    }

    public void setItems(List<MapOverlayItem2> data) {
        // A null argument leaves the current items untouched.
        if (data == null || items == null) {
            return;
        }
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();
        // Scrolls the list back to the first row.
        listView.setSelection(0);
    }

    public void showFirstItem() {
        if (items == null || items.size() < 1) {
            return;
        }
        adjustListHeight();

        positionBubble(items.get(0).location, 0, 0);
    }

    public void showFirstItemWithOffset(int dx, int dy) {
        if (items == null || items.size() < 1) {
            return;
        }
        adjustListHeight();

        positionBubble(items.get(0).location, dx, dy);
    }

    public void hide() {
        if (isShowing()) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return bubbleView.getVisibility() == View.VISIBLE;
    }

    private void adjustListHeight() {
        // Sizes the list to whole rows for up to three items. With more, another divider and half
        // a row are added, so a cut-off row shows there is more. Example: 5 items with row height
        // 60 and divider 2 give 3×60 + 2 + 30 + 2×2 = 216, while 2 items give 2×60 + 2 = 122.
        int linesCount = Math.min(adapter.getCount(), MAX_VISIBLE_LINES);
        if (linesCount == 0) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int listHeight = 0;
        // Only the first row is measured, so every row is taken to be as tall as it.
        View listItem = adapter.getView(0, null, (ViewGroup) bubbleView);
        if (listItem != null) {
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int itemHeight = listItem.getMeasuredHeight();
            listHeight += linesCount * itemHeight;
            if (adapter.getCount() > MAX_VISIBLE_LINES) {
                listHeight += listView.getDividerHeight() + (itemHeight / 2);
            }
        }
        listHeight += listView.getDividerHeight() * (linesCount - 1);
        params.height = listHeight;
        listView.setLayoutParams(params);
    }

    private void positionBubble(Point point, int mapOffsetDetalX, int mapOffsetDetalY) {
        // Passes y before x to GeoPoint, then writes the screen pixel into the reused tempPoint.
        // The projection must be set, and the bubble must already have a laid-out parent, whose
        // width is read below.
        GeoPoint mGeoPt = new GeoPoint(point.y, point.x);
        projection.geoToPixel(mGeoPt, tempPoint);

        int x = tempPoint.x;
        int y = tempPoint.y - arrowOffset;
        View v = (View) bubbleView.getParent();
        int pw = v.getWidth();
        bubbleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = bubbleView.getMeasuredWidth();
        int height = bubbleView.getMeasuredHeight();
        // Centres the bubble horizontally on the point, with its bottom at the point minus
        // arrowOffset. right is the gap from the bubble's right edge to the parent's right edge.
        int left = x - (width / 2);
        int top = y - height;
        int right = pw - (left + width);
        int bottom = 0;

        int changeX = 0;
        int changeY = 0;
        // Example at density 3.0: point (500, 800), bubble 600×400 and parent width 1080 give left
        // 200, top 394 and right 280. Since left is below 210, changeX becomes 10, left 210 and
        // right 270. A push to the left makes changeX negative, and the right check overrides the
        // left one when both fail.
        if (top < topMargin) {
            changeY = topMargin - top;
            top = topMargin;
        }
        if (left < sideMargin) {
            changeX = sideMargin - left;
            left = sideMargin;
            right -= changeX;
        }
        if (right < sideMargin) {
            changeX = right - sideMargin;
            right = sideMargin;
            left += changeX;
        }
        // Caller offsets move the bubble after clamping and are not part of the reported change.
        left += mapOffsetDetalX;
        right -= mapOffsetDetalX;
        top += mapOffsetDetalY;
        bottom += mapOffsetDetalY;
        layoutParams.setMargins(left, top, right, bottom);

        // Only a clamped position is reported, and then the bubble is shown after 300 ms; both
        // paths log the item count with the same stat.
        if (offsetListener != null && (changeX != 0 || changeY != 0)) {
            offsetListener.onOffsetChanged(changeX, changeY);
            bubbleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    StatisticsManager.getInstance().putIntParam("num",
                            items == null ? 0 : items.size());
                    StatisticsManager.getInstance().sendStatAction("sh_mfirlist_view");
                    bubbleView.setVisibility(View.VISIBLE);
                }
            }, 300);
        } else {
            StatisticsManager.getInstance().putIntParam("num",
                    items == null ? 0 : items.size());
            StatisticsManager.getInstance().sendStatAction("sh_mfirlist_view");
            bubbleView.setVisibility(View.VISIBLE);
        }
    }

    public interface ItemClickListener {

        public void onItemClick(MapOverlayItem2 item);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // position indexes the list the adapter shows, and the bubble hides after the
            // callback. Without a listener, clicks do nothing.
            MapOverlayItem2 obj = items.get(position);
            if (obj != null) {
                StatisticsManager.getInstance().putIntParam("num", items.size());
                StatisticsManager.getInstance().sendStatAction("sh_mfirlist_clk");
                itemClickListener.onItemClick(obj);
                hide();
            }
        }
    }
}
