/*
 * Distance-measuring page on the shared map view. Map taps are turned into points in a
 * DistanceTracker. After each change, refreshDisplay updates the total text and button states, and
 * drawMeasure redraws the DistanceOverlay from the tracker's JSON. The undo button drops the last
 * point and the clear button empties the tracker. Leaving through the top-bar back arrow, or
 * detaching, clears both the tracker and the overlay and removes the map touch listener.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.common.mapview.GuardedOverlay;
import com.baidu.baidumaps.ugc.usercenter.data.DistanceTracker;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.DistanceOverlay;
import com.baidu.platform.comapi.map.ItsMapObject;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.List;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class CalDisPage extends BasePage {
    private static final boolean enabled = true;
    FrameLayout container = null;
    private ImageView topBarBack = null;
    private TextView totalDisText = null;
    private ImageButton btnBack = null;
    private ImageButton btnRight = null;
    private DefaultMapLayout mapLayout;
    private MapGLSurfaceView mapView;
    private DistanceTracker tracker;// 点的数据源

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The tracker must exist before refreshDisplay or any tap handler reads it, so both setups
        // run here before the superclass call.
        initMapView();
        initTracker();
        super.onCreate(savedInstanceState);
    }

    private void initTracker() {
        tracker = new DistanceTracker();
        // The constructor has already reset the tracker, so this leaves it empty either way.
        tracker.reset();
    }

    private void initMapView() {
        mapView = MapViewManager.getInstance().getMapView();
        mapView.setIndoorEnabled(false); // 关闭室内图显示
        // 关闭世界图。
        mapView.getMapController().setWorldMapEnabled(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if (container != null) {
            container.setClickable(false);
        }
        // Inflated without attaching to the parent; the caller receives the unattached root.
        final View rootView = inflater.inflate(R.layout.main_caldis_header, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Views are bound first because refreshDisplay dereferences the text view and both
        // buttons.
        bindViews(view);
        refreshDisplay();
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(final View rootView) {
        topBarBack = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        totalDisText = (TextView) rootView.findViewById(R.id.total_dis_tv);
        btnBack = (ImageButton) rootView.findViewById(R.id.caldis_btn_back);
        btnRight = (ImageButton) rootView.findViewById(R.id.caldis_btn_right);
        mapLayout = (DefaultMapLayout) rootView.findViewById(R.id.defaultmaplayout_id);
        mapLayout.setNormalMode();
        // All map taps are routed through MapClickListener, which decides which ones become
        // points.
        mapLayout.setMapViewListener(new MapClickListener());

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each edit follows the same order: change the tracker, update the text and
                // buttons, redraw the overlay, then report the statistic.
                tracker.removeLastPoint();
                refreshDisplay();
                drawMeasure();
                StatisticsManager.getInstance().sendStatAction("tool_messure_distance_prev");
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tracker.reset();
                refreshDisplay();
                drawMeasure();
                StatisticsManager.getInstance().sendStatAction("tool_messure_clear");
            }
        });
        topBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cleans up before going back. onDetach repeats the same cleanup, which is
                // harmless because reset and the overlay clear can run twice.
                mapView.setOnTouchListener(null);
                clearMeasure();
                getTask().goBack();
            }
        });
    }

    private void drawMeasure() {
        final String strJson = tracker.toJson();
        // When no points remain, the overlay is cleared and then given null data; it is still made
        // visible and refreshed, so it shows nothing.
        if (strJson == null) {
            DistanceOverlay.getInstance().clear();
        }
        DistanceOverlay.getInstance().setData(strJson);
        DistanceOverlay.getInstance().setVisible(true);
        DistanceOverlay.getInstance().refresh();
    }

    private void refreshDisplay() {
        totalDisText.setText(tracker.formatDistance());
        // Both buttons are enabled only while at least one point exists, so undo and clear cannot
        // act on an empty tracker.
        if (tracker.getPointCount() <= 0) {
            btnRight.setEnabled(false);
            btnBack.setEnabled(false);
        } else {
            btnRight.setEnabled(true);
            btnBack.setEnabled(true);
        }
    }

    /**
     * Empties the tracker first, then clears, nulls, refreshes and finally hides the overlay, so
     * the shared map shows no leftover line.
     */
    private void clearMeasure() {
        tracker.reset();
        DistanceOverlay.getInstance().clear();
        DistanceOverlay.getInstance().setData(null);
        DistanceOverlay.getInstance().refresh();
        DistanceOverlay.getInstance().setVisible(false);
    }

    @Override
    public void onDetach() {
        mapView.setOnTouchListener(null);
        clearMeasure();
        super.onDetach();
    }

    private void addGeoPoint(final GeoPoint geoPt) {
        // x takes the longitude E6 and y the latitude E6. The handlers below build their GeoPoint
        // with location.y first and location.x second. A null point adds nothing and skips the
        // refresh and redraw.
        final Point pt = new Point();
        if (geoPt != null) {
            pt.x = geoPt.getLongitudeE6();
            pt.y = geoPt.getLatitudeE6();
            tracker.addPoint(pt);
            refreshDisplay();
            drawMeasure();
        }
    }

    /**
     * Only POI and background taps add points; marker, item and layer taps are swallowed so no
     * detail page opens while measuring.
     */
    private class MapClickListener extends GuardedOverlay {

         /**
          * Returns true and adds no point; points come only from the handlers below that call
          * addGeoPoint.
          */
         @Override
         public boolean onMapTap(final GeoPoint p, final MapGLSurfaceView mapView) {
             return true;
         }

        protected void onGeoPointTapped(final GeoPoint geoPoint) {
        }

        @Override
        protected void handleDefaultObject(final MapOverlayItem2 mapObj) {
            // Default objects, indoor POIs and route nodes all add a point at the tapped object's
            // own location.
            addGeoPoint(new GeoPoint(mapObj.location.y, mapObj.location.x));
        }

        protected void onIndoorPoiTapped(final MapOverlayItem2 mapObj) {
            addGeoPoint(new GeoPoint(mapObj.location.y, mapObj.location.x));
        }

        protected void onRouteNodeTapped(final MapOverlayItem2 mapObj) {
            addGeoPoint(new GeoPoint(mapObj.location.y, mapObj.location.x));
        }

        @Override
        public void handleMarkerObject(final MapOverlayItem2 mapObj) {
        }

        @Override
        protected void openGeoPoiDetail(final GeoPoint geoPt) {
            // A tap on the bare map arrives here already converted to a geo point; it becomes the
            // next measuring point instead of opening a detail page.
            addGeoPoint(geoPt);
        }

        public void onPopupTapped(final int n) {
        }

        /**
         * Returns true with no other effect, the same as onMapTap.
         */
        @Override
        public boolean onItemTap(final int clickedLayerId) {
            return true;
        }

        public void onRouteListTapped(final List<MapOverlayItem2> itsMapObjs) {
        }

        public void onStreetListTapped(final List<MapOverlayItem2> itsMapObjs) {
        }

        public void onEventListTapped(final List<MapOverlayItem2> idsMapObjs) {
        }

        @Override
        public void onMapItemTap(final int clickedLayerId, final GeoPoint pt, final int needShow) {
        }

        @Override
        public void onItsMapObjectsTap(final List<ItsMapObject> itsMapObjs) {
        }
    }
}
