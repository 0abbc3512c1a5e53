/*
 * Builds a map bubble for a shared location or destination and keeps it positioned over its point.
 * The constructor inflates the layout and caches its child views. The owner adds getView() to a
 * FrameLayout parent using getLayoutParams(), supplies a ViewProjection, and calls setGeoPoint
 * before updateBubble. updateBubble projects the geo point to pixels and sets margins so the
 * bubble sits above that point. It also fills the icon, name, distance, time and location per
 * ShareType, then shows the view. The route button opens route search from the current location to
 * the stored point, using the ShareType last set.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.sharelocation.adapter.ShareIconProvider;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.ViewProjection;
import com.baidu.platform.comapi.statistics.StatisticsManager;

/**
 * 共享气泡
 *
 */
public class ShareBubble {

    /**
     * The type picks the distance label, whether a status icon and statistics apply, and which end
     * name the route search gets.
     */
    public enum ShareType {
        SHARE_LOCATION_ME, SHARE_LOCATION_OTHER, // 共享位置
        SHARE_DESTINATION_ME, SHARE_DESTINATION_OTHER, // 共享目的地，显示离目的地的距离
        SHARE_DESTINATION // 目的地
    }

    /**
     * Child views are looked up once in the constructor so that every update reuses them.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView distanceLabel;
        public TextView distanceView;
        public TextView timeView;
        public TextView locationView;
        public ImageButton routeButton;
        public ImageView statusIcon;
    }

    public static final int MAX_BUBBLE_OFFSET = 25;
    private ViewHolder viewHolder = null;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Refreshed from the root view's visibility on each isVisible call, so it never drifts from
     * the real state.
     */
    private boolean visible;

    /**
     * Set by setGeoPoint and cleared by hide, and updateBubble does nothing while it is false.
     * After hide, a new setGeoPoint is needed before the bubble can reappear.
     */
    private boolean positioned = false;
    private View rootView;
    private Context context;
    private LayoutInflater inflater;

    /***
     * 用来换算百度坐标与实际地图位置坐标转换
     */
    ViewProjection projection = null;
    // 放置气泡所在位置
    private Point bubblePoint;
    // 共享位置所转换的经纬度坐标，该变量表示设置该共享气泡的经纬度位置坐标
    private GeoPoint geoPoint;
    // 该点保存气泡所在的经纬度再换算出的百度坐标值
    private Point mapPosition = new Point();

    /**
     * Used as the route end name. updateLocation stores a fixed label here in place of the loading
     * or error strings.
     */
    private String location = "";
    private ShareType shareType;

    public ShareBubble(Context context) {
        this.context = context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewHolder = new ViewHolder();
        // Inflated without a parent, so placement comes from layoutParams rather than the layout
        // file's root parameters.
        rootView = inflater.inflate(R.layout.sharelocation_bigbubbleview, null);
        if (rootView != null) {
            viewHolder.icon = (ImageView) rootView
                    .findViewById(R.id.shareloc_bubbleimage);
            viewHolder.nameView = (TextView) rootView
                    .findViewById(R.id.shareloc_name);
            viewHolder.distanceLabel = (TextView) rootView
                    .findViewById(R.id.shareloc_distance);
            viewHolder.distanceView = (TextView) rootView
                    .findViewById(R.id.shareloc_distance_str);
            viewHolder.timeView = (TextView) rootView
                    .findViewById(R.id.shareloc_timeing);
            viewHolder.locationView = (TextView) rootView
                    .findViewById(R.id.shareloc_location);
            viewHolder.routeButton = (ImageButton) rootView
                    .findViewById(R.id.shareloc_routebtn);
            viewHolder.statusIcon=(ImageView)rootView.findViewById(R.id.shareloc_bubble_status);
            // shareType is read at click time, so the route uses the type from the latest
            // updateBubble or setShareType.
            viewHolder.routeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoutePage(shareType);
                }
            });
        }
        bubblePoint = new Point();

        // 设置气泡的位置
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, wrap height and anchored top-left, so the margins set in layoutBubble are
        // the only thing that positions the bubble.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * 气泡是否显示在屏幕中
     *
     * @return true为显示中，false为没有显示
     */
    public boolean isVisible() {
        visible = rootView.getVisibility() == View.VISIBLE ? true : false;
        return visible;
    }

    public void hide() {
        // Acts only when visible, and clears positioned along with hiding.
        if (isVisible()) {
            rootView.setVisibility(View.GONE);
            visible = false;
            positioned = false;
        }
    }

    public void show() {
        if (!isVisible()) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新气泡icon
     */
    public void updateIcon(int index, ShareType type,int status) {
        // index goes to ShareIconProvider.getIconRes, and updateBubble passes its cityUid argument
        // here. Status 1 shows the online image and 2 the offline one, each sending a statistics
        // event. Any other status leaves the status icon visible with its previous image.
        viewHolder.icon.setVisibility(View.VISIBLE);
        if (ShareType.SHARE_DESTINATION == type) {
            viewHolder.icon.setImageResource(R.drawable.sharelocation_loc_flag);
            viewHolder.statusIcon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setImageResource(ShareIconProvider
                    .getIconRes(index));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);

            if (status == 1) {
                viewHolder.statusIcon.setImageResource(R.drawable.shareloc_online);
                StatisticsManager.getInstance().putParam("cat","在线");
                StatisticsManager.getInstance().sendStatAction("sh_signs_view");
            } else if (status == 2) {
                viewHolder.statusIcon.setImageResource(R.drawable.shareloc_offline);
                StatisticsManager.getInstance().putParam("cat","离线");
                StatisticsManager.getInstance().sendStatAction("sh_signs_view");
            }
        }
    }

    /**
     * 更新气泡中的姓名
     */
    public void updateName(String nick, Boolean isOwner, ShareType type) {
        // The owner flag matters only for non-destination types, where the owner sees 我 instead of
        // the nick.
        if (type == ShareType.SHARE_DESTINATION) {
            viewHolder.nameView.setText(nick+"");
        } else {
            if (isOwner) {
                viewHolder.nameView.setText("我");
            } else {
                viewHolder.nameView.setText(nick+"");
            }
        }
    }

    public void updateTime(String time) {
        viewHolder.timeView.setVisibility(View.VISIBLE);
        viewHolder.timeView.setText(time);
    }

    public void updateDistance(String distance, ShareType type) {

        // Distance is shown only for another user's location and for destination-sharing types.
        // SHARE_LOCATION_ME and SHARE_DESTINATION hide both views and ignore the distance
        // argument.
        switch (type) {
            case SHARE_LOCATION_OTHER:
                viewHolder.distanceLabel.setText("距离我:");
                viewHolder.distanceLabel.setVisibility(View.VISIBLE);
                viewHolder.distanceView.setText(distance);
                viewHolder.distanceView.setVisibility(View.VISIBLE);
                break;
            case SHARE_DESTINATION_ME:
            case SHARE_DESTINATION_OTHER:
                viewHolder.distanceLabel.setText("距离目的地:");
                viewHolder.distanceLabel.setVisibility(View.VISIBLE);
                viewHolder.distanceView.setText(distance);
                viewHolder.distanceView.setVisibility(View.VISIBLE);
                break;
            case SHARE_LOCATION_ME:
            case SHARE_DESTINATION:
            default:
                viewHolder.distanceLabel.setVisibility(View.GONE);
                viewHolder.distanceView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 更新气泡中的位置信息
     */
    public void updateLocation(String location) {
        // An empty value hides the view and leaves the stored route name unchanged. The view
        // always shows the given text, but the field gets 地图上的点 when the text equals the loading
        // or error string.
        if (TextUtils.isEmpty(location)) {
            viewHolder.locationView.setVisibility(View.GONE);
        } else {
            if (location.equals(context.getString(R.string.regeo_sharelocation_loading)) || location.equals(context.getString(R.string.mypos_error))) {
                this.location = "地图上的点";
            } else {
                this.location = location;
            }

            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(location);
        }
    }

    public void setProjection(ViewProjection proj) {
        this.projection = proj;
    }

    public View getView() {
        return rootView;
    }

    public void setGeoPoint(GeoPoint geoPt) {
        positioned = true;
        this.geoPoint = geoPt;
        // mapPosition keeps the E6 longitude in x and latitude in y. openRoutePage uses it as the
        // route end point.
        mapPosition.x = geoPt.getLongitudeE6();
        mapPosition.y = geoPt.getLatitudeE6();
    }

    /**
     * 更新气泡位置和内容
     *
     * @param type 气泡类型
     * @param offset 气泡在纵向上的偏移
     */
    public void updateBubble(int cityUid, Boolean isOwner, String name,
                             String timing, String location, String distance, ShareType type,int status,
                             int offset, int mapOffsetDetalX, int mapOffsetDetalY) {
        //地图已销毁时不更新共享气泡，避免在前后台快速切换时更新已销毁的地图。
        if(positioned&&(MapViewManager.getInstance().getMapView()==null||!MapViewManager.getInstance().getMapView().isDestroyed())){
            // The type is stored before rendering, so the route button matches what the bubble
            // currently shows.
            shareType = type;
            // The projection must already be set through setProjection. geoToPixel writes the
            // point's screen pixel into bubblePoint.
            projection.geoToPixel(geoPoint, bubblePoint);
            // Subtracting offset from the pixel y raises the bubble by that many pixels.
            layoutBubble(bubblePoint.x, bubblePoint.y - offset, mapOffsetDetalX, mapOffsetDetalY);
            updateIcon(cityUid, type,status);
            updateName(name, isOwner, type);
            updateDistance(distance, type);
            updateTime(timing);
            updateLocation(location);
            show();
            // The parent must relayout for the new margins to apply. The view must already be
            // attached, as layoutBubble also reads the parent's width.
            rootView.getParent().requestLayout();
        }
    }

    /**
     * 气泡定位
     */
    private void layoutBubble(int x, int y, int mapOffsetDetalX,
                              int mapOffsetDetalY) {
        // Example: anchor (300, 500), bubble 200×80, parent width 720, zero map offsets. That
        // gives x=200, y=432 and right margin 720−400=320. A map offset X of 10 then makes left
        // 210 and right 310.
        View v = (View) rootView.getParent();
        int pw = v.getWidth();
        // Measuring with UNSPECIFIED yields the bubble's natural size even before any layout pass
        // has run.
        rootView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int l = getView().getMeasuredWidth();
        int h = getView().getMeasuredHeight();
        //气泡框并不是设置在气泡点的同一水平线 ，而是在中心点向左偏移l/2个像素 上移h-12个像素
        x=x-l/2;
        y=y-h+12;
        int r = pw - (x + l);
        // The bottom margin carries only the vertical map offset.
        int bottom = 0;
        // 加上地图的偏移距离
        x += mapOffsetDetalX;
        // The X delta is added to the left margin and taken from the right margin.
        r -= mapOffsetDetalX;
        y += mapOffsetDetalY;
        bottom += mapOffsetDetalY;
        layoutParams.setMargins(x, y, r, bottom);
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public void openRoutePage(ShareType type) {
        Bundle bundle = new Bundle();
        RouteSearchParam routeSearchParam = new RouteSearchParam();

        // The start node is filled only when a location fix exists; otherwise the page gets
        // RouteSearchParam's default start. Coordinates are truncated by the int cast, and mode
        // takes the last located city id.
        if (LocationManager2.getInstance().isLocationAvailable()) {
            routeSearchParam.startNode.routeType = 1;
            routeSearchParam.startNode.startName = "我的位置";
            routeSearchParam.startNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).longitude;
            routeSearchParam.startNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType)null).latitude;
            routeSearchParam.mode = AppPrefs.getInstance().getLastLocCityId();
        }
        routeSearchParam.endNode.routeType = 1;
        if (type == ShareType.SHARE_DESTINATION_OTHER) {
            StatisticsManager.getInstance().sendStatAction("shmapd_route_fir");
        }
        if (type == ShareType.SHARE_DESTINATION) {
            StatisticsManager.getInstance().sendStatAction("shmapd_route_des");
        }
        // Others' points and plain destinations use the stored location text. SHARE_DESTINATION_ME
        // gets an empty name, and SHARE_LOCATION_ME leaves the default.
        if (type == ShareType.SHARE_LOCATION_OTHER || type == ShareType.SHARE_DESTINATION_OTHER
                || type == ShareType.SHARE_DESTINATION) {
            routeSearchParam.endNode.startName = location;
        }
        if (type == ShareType.SHARE_DESTINATION_ME) {
            StatisticsManager.getInstance().sendStatAction("shmapd_route_my");
            routeSearchParam.endNode.startName = "";
        }
        // The end point is the last setGeoPoint position, independent of where the bubble is drawn
        // on screen.
        routeSearchParam.endNode.point.x = mapPosition.x;
        routeSearchParam.endNode.point.y = mapPosition.y;

        // RouteSearchPage receives the parameters under the key param.
        bundle.putParcelable("param", routeSearchParam);
        TaskManagers.get().startPage(context, RouteSearchPage.class.getName(), bundle);
    }
}
