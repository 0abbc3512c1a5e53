/*
 * Shows a route one segment at a time on a map, with previous and next buttons that step a
 * RouteSegmentMapController through its segments and refresh the instruction text, type icon and
 * button states. The controller is created when view state is restored, fed the page arguments,
 * and decides what the map draws. Pause clears its cache and detaches it, and resume reattaches
 * it. On back navigation its saved state goes to the previous page, either as backward arguments
 * or through goBack with a bundle. The page stays registered with EventBus while its view exists,
 * and its marker and hide handlers swap the normal bar for a location bar and back.
 */
package com.baidu.baidumaps.route.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.event.PositionEvent;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.result.RouteSegmentMapController;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.stats.ActionLogger;

import de.greenrobot.event.EventBus;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultDetailSegmentMapPage extends BasePage implements View.OnClickListener {

    private ImageView preStepButton = null;
    private ImageView nextStepButton = null;
    private TextView routeInfoView = null;
    private DefaultMapLayout mapLayout = null;
    /**
     * Holds the current segment index and route data; set up once in onViewStateRestored and kept
     * across later restores.
     */
    private RouteSegmentMapController routeModel = null;
    private ImageView routeTypeIcon = null;
    private View rootView = null;

    private View mapTop;
    /**
     * Looked up in onCreateView; while it reports itself initialized, back presses hide it rather
     * than leave the page.
     */
    private MyLocationBar myLocationBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView, so events reach the
        // page only while its view hierarchy exists.
        super.onCreateView(inflater, containerView, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_busroute_detail_segment_map, containerView, false);
        // Stops the container from consuming taps that fall outside the inflated layout.
        containerView.setClickable(false);
        myLocationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(final View containerView, final Bundle savedInstanceState) {
        super.onViewCreated(containerView, savedInstanceState);
        // Resets location bar info shared between pages so no earlier page's data shows here.
        MyLocationBar.clearSharedInfo();
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The controller is reused if it already exists, so a second restore keeps its segment
        // position.
        if (null == routeModel) {
            routeModel = new RouteSegmentMapController();
        }
        Bundle bundle = getArguments();
        // If the arguments cannot be loaded on a fresh entry the page leaves at once. When
        // returning from a later page it still builds its views from whatever state the controller
        // holds.
        if (!routeModel.loadArguments(bundle) && !isNavigateBack()) {
            goBack();
        } else {
            initViews();
            initData();
            routeModel.showSegmentOverview(mapLayout, false);
            // Only plan type 8 gets the extra step overlay on top of the segment overview;
            // resetMapRoute applies the same rule.
            if (routeModel.routePlanType == 8) {
                routeModel.showStepOverlay();
            }
            updateStepButtons();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mapLayout != null) {
            // Recreate the map view for the new configuration between the top and bottom bars
            RelativeLayout pr = (RelativeLayout) mapLayout.getParent();
            pr.removeView(mapLayout);
            // The field now points at the new layout, so later calls such as showSegmentOverview
            // in resetMapRoute draw on it and not on the removed view.
            mapLayout = new DefaultMapLayout(getActivity());
            mapLayout.attachActivity(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ABOVE, R.id.buslinedetail_map_bottom);
            lp.addRule(RelativeLayout.BELOW, R.id.buslinedetail_map_top);
            pr.addView(mapLayout, lp);
            mapLayout.setLayerVisible(true);
        }
    }

    private void initViews() {
        mapLayout = (DefaultMapLayout) rootView.findViewById(R.id.map_layout);
        mapLayout.setNormalMode();
        mapLayout.setLayerVisible(true);
        rootView.findViewById(R.id.iv_topbar_left_back).setOnClickListener(this);
        mapTop = rootView.findViewById(R.id.buslinedetail_map_top);
        TextView midRview = (TextView) rootView.findViewById(R.id.tv_topbar_middle_detail);
        midRview.setText(routeModel.getTitle());
        View rightRView = rootView.findViewById(R.id.tv_topbar_right_map);
        // The right top-bar action is hidden but still takes up space, so the title keeps its
        // position.
        rightRView.setVisibility(View.INVISIBLE);
        preStepButton = (ImageView) rootView.findViewById(R.id.btn_buslinedetail_map_pre_step);
        preStepButton.setOnClickListener(this);
        nextStepButton = (ImageView) rootView.findViewById(R.id.btn_buslinedetail_map_next_step);
        nextStepButton.setOnClickListener(this);
        routeInfoView = (TextView) rootView.findViewById(R.id.tv_buslinedetail_map_route_info);
        routeInfoView.setText(routeModel.getInstructionText());
        routeTypeIcon = (ImageView) rootView.findViewById(R.id.iv_buslinedetail_map_route_type);
        routeTypeIcon.setBackgroundResource(routeModel.getImageRes());
    }

    private void initData() {

    }

    @Override
    public boolean onBackPressed() {
        boolean retValue = true;
        // A visible location bar is hidden first instead of leaving the page
        if (myLocationBar != null && myLocationBar.isInitialized()){
            retValue = true;
            onEventMainThread(new LocationBarHideEvent());
        }else {
            if (routeModel != null) {
                // The controller state is passed as backward arguments so the previous page can
                // pick up the segment the user reached.
                Bundle bundle = routeModel.saveState();
                setBackwardArguments(bundle);
            }
            retValue = super.onBackPressed();
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
                if (routeModel != null) {
                    Bundle bundle = routeModel.saveState();
                    // Overlays are cleared before leaving so the route drawing does not stay on
                    // the shared map.
                    routeModel.clearOverlay();
                    getTask().goBack(bundle);
                } else {
                    getTask().goBack();
                }
                break;
            case R.id.btn_buslinedetail_map_pre_step:
                ActionLogger.getInstance().send("RouteSegmentMapPG.routePrevBtn");
                // After moving the index, buttons and text are refreshed from the controller so
                // they match the new segment.
                routeModel.previousSegment();
                updateStepButtons();
                refreshRouteInfo();
                // Sets the map's follow mode back to normal so it does not keep tracking the
                // user's position while a segment is shown.
                EventBus.getDefault().post(new PositionEvent(MapViewConfig.FollowMode.NORMAL));
                break;
            case R.id.btn_buslinedetail_map_next_step:
                ActionLogger.getInstance().send("RouteSegmentMapPG.routeNextBtn");
                routeModel.nextSegment();
                updateStepButtons();
                refreshRouteInfo();
                EventBus.getDefault().post(new PositionEvent(MapViewConfig.FollowMode.NORMAL));
                break;
            default:
                break;
        }
    }

    private void refreshRouteInfo() {
        routeInfoView.setText(routeModel.getInstructionText());
        routeTypeIcon.setBackgroundResource(routeModel.getImageRes());
    }

    /**
     * The bounds follow the index. With 3 segments, index 0 disables previous, index 2 disables
     * next, and index 1 enables both. With a single segment both are disabled; with 0 segments
     * next is disabled, since 0 >= -1.
     */
    private void updateStepButtons() {
        if (routeModel.getCurrentSegment() <= 0) {
            preStepButton.setEnabled(false);
        } else {
            preStepButton.setEnabled(true);
        }
        if (routeModel.getCurrentSegment() >= routeModel.getSegmentCount() - 1) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }
    }

    private void resetMapRoute() {
        if (routeModel.routePlanType == 8) {
            routeModel.showSegmentOverview(mapLayout, false);
            routeModel.showStepOverlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (routeModel != null) {
            // The scheduled search is cancelled before the controller detaches.
            routeModel.clearRouteCache();
            routeModel.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewStateRestored having already created routeModel; there is no null check
        // here, unlike onPause.
        routeModel.attach();
        routeModel.syncSearchParam();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        releaseRoute();
    }

    /**
     * Only message index 1014 triggers a redraw; every other index is ignored.
     */
    public void onEventMainThread(RouteBundleHolder msg) {
        int msgId = msg.index;
        switch (msgId) {
            case 1014:
                resetMapRoute();
                break;
            default:
                break;
        }

    }

    /**
     * Fills the location bar from the marker and hides the normal bar in its place;
     * onEventMainThread(LocationBarHideEvent) reverses this.
     */
    private void onEventMainThread(MyLocationMarker marker) {
        if (myLocationBar != null) {
            myLocationBar.initWithData(getActivity(), marker);
            myLocationBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
        }
    }

    private void onEventMainThread(LocationBarHideEvent event) {
        if (myLocationBar != null) {
            // Releasing the bar clears its initialized state, so the next back press leaves the
            // page instead of hiding the bar again.
            myLocationBar.release();
            myLocationBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageLogTag() {
        // Same prefix as the keys sent to ActionLogger from the step buttons.
        return "RouteSegmentMapPG";
    }

    private void releaseRoute() {
        if (routeModel != null) {
            routeModel.clearOverlay();
        }
        // Drops the reference to the destroyed view hierarchy so the page does not keep it alive.
        rootView = null;
    }
}
