/*
 * Shows lane guidance in one of two LaneView widgets, one for raster navigation and one for the
 * normal layout. showLaneInfo parses a Bundle into a LaneInfo, stores it as the current lane state
 * and calls updateLanes, which pushes it into the matching widget through refreshLane and then
 * sets visibilities. clearLaneInfo and resetLaneInfo drop the state. initView must run first,
 * since the widgets are only found there. The inherited show, isVisible and update are stubbed
 * out, so visibility is driven by updateLanes and hide instead.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.ui.widget.LaneView;

public class LaneInfoView extends BaseNaviView {

    @Deprecated
    @Override
    public void update(Bundle data) {

    }

    /**
     *
     * @category 车道线相关
     */
    private View laneLayout;
    private LaneView rasterLaneView;
    private LaneView nonRasterLaneView;
    private static final int LANE_INFO1_ID = R.id.navi_lane_info1;

    @Override
    public void initView(Context context, View container) {
        laneLayout = container.findViewById(R.id.navi_lane_ll);
        rasterLaneView = (LaneView) container.findViewById(R.id.navi_lane_info_in_raster);
        nonRasterLaneView = (LaneView) container.findViewById(LANE_INFO1_ID);
    }

    @Override
    public void release() {

    }

    /**
     * Hides the layout and the raster widget directly without calling super, so the base
     * visibility flag is left as it was.
     */
    @Override
    public void hide() {
        if(laneLayout!=null){
            laneLayout.setVisibility(View.GONE);
        }
        if(rasterLaneView != null) {
            rasterLaneView.setVisibility(View.GONE);
        }
    }
    /**
     * Current lane data; null means there are no lanes, which updateLanes turns into hidden or
     * invisible widgets.
     */
    private LaneInfo laneInfo;

    public static class LaneInfo implements Comparable {
        private static final String ID_KEY = "id";
        private static final String REMAIN_DIST_KEY = "remain_dist";
        private static final String START_DIST_KEY = "start_dist";
        private static final String LANE_COUNT_KEY = "lane_count";
        private static final String LANES_KEY = "lanes";
        public int laneGroupId;
        public int remainDist;
        public int startDist;
        public int laneCount;
        public int[] lanes;

        @Override
        public int compareTo(Object another) {
            return compareLaneGroup((LaneInfo) another);
        }

        /**
         * Missing keys read as 0. lanes is read only when laneCount is positive, so with a count
         * of 0 it keeps its previous value, which is null on a fresh instance.
         */
        public void readFromBundle(Bundle bundle) {
            if (bundle != null) {
                laneGroupId = bundle.getInt(ID_KEY, 0);
                remainDist = bundle.getInt(REMAIN_DIST_KEY, 0);
                startDist = bundle.getInt(START_DIST_KEY, 0);
                laneCount = bundle.getInt(LANE_COUNT_KEY, 0);
                if (laneCount > 0) {
                    lanes = bundle.getIntArray(LANES_KEY);
                }
            }
        }

        public static boolean hasLanes(Bundle bundle) {
            if (bundle != null) {
                return bundle.getInt(LANE_COUNT_KEY, 0) > 0;
            }
            return false;
        }

        /**
         * Orders by group id, so ids 7 and 4 give 3. A null argument sorts this instance after it.
         */
        public int compareLaneGroup(LaneInfo another) {
            if (another == null) {
                return 1;
            }
            return laneGroupId - another.laneGroupId;
        }
    }

    public void updateLanes(boolean isRasterNavi, boolean hasGuideInfo) {
        if (hasGuideInfo) {
            refreshLane(isRasterNavi);
        }

        if (rasterLaneView != null) {
            // The raster widget uses INVISIBLE rather than GONE, so it keeps its layout space when
            // there are no lanes.
            if (isRasterNavi && laneInfo != null) {
                rasterLaneView.setVisibility(View.VISIBLE);
            } else {
                rasterLaneView.setVisibility(View.INVISIBLE);
            }
        }
        // In raster mode the non-raster layout is always GONE; otherwise both it and its lane
        // widget follow whether laneInfo is set.
        if (laneLayout != null){
            if(isRasterNavi){
                laneLayout.setVisibility(View.GONE);
            }else{
                if(laneInfo != null){
                    laneLayout.setVisibility(View.VISIBLE);
                    nonRasterLaneView.setVisibility(View.VISIBLE);
                }else{
                    laneLayout.setVisibility(View.GONE);
                    nonRasterLaneView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void refreshLane(boolean isRasterNavi) {
        if (laneInfo != null) {
            if (isRasterNavi) {
                if(rasterLaneView != null){
                    rasterLaneView.setLaneInfo(laneInfo);
                }
            } else {
                nonRasterLaneView.setLaneInfo(laneInfo);
            }
        }
    }

    public void showLaneInfo(Bundle bundle, boolean isRasterNavi) {
        // A bundle without a positive lane count is ignored, which leaves any earlier lane state
        // on screen.
        if (bundle != null && LaneInfo.hasLanes(bundle)) {
            LaneInfo laneInfo = new LaneInfo();
            laneInfo.readFromBundle(bundle);
            this.laneInfo = laneInfo;

            updateLanes(isRasterNavi, true);
        }
    }

    /**
     * Drops the stored lanes and reruns updateLanes so the widgets are hidden for the current
     * mode.
     */
    public void clearLaneInfo(int laneGroupId, boolean isRasterNavi) {
        this.laneInfo = null;

        updateLanes(isRasterNavi, true);
    }

    public void refreshLaneInfo(Bundle bundle, boolean isRasterNavi) {
    }

    /**
     * Unlike clearLaneInfo, this only forgets the data; the widgets keep their state until the
     * next updateLanes.
     */
    public void resetLaneInfo() {
        laneInfo = null;
    }

    @Deprecated
    @Override
    public void show() {

    }

    @Deprecated
    @Override
    public boolean isVisible() {
        return false;
    }
}
