/*
 * Fills the guidance panels: turn icon, next road, remaining distance to the turn, total distance
 * and time, and a satellite indicator. update picks its work by "updatetype": 1 carries next-turn
 * data and 2 carries route totals, and each accepted bundle is copied into
 * NaviBundles.guideBundle. applyBundle instead redraws from whichever keys a bundle holds.
 * Distance and time text is split so that non-numeric runs are drawn in smaller pixel sizes
 * computed in initView, so initView must run before any update.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviSession;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleGuideView extends BaseNaviView {
    private static final String tag = "SimpleGuideView";

    private boolean shown;
    private RelativeLayout turnInfoLayout;
    private ImageView turnIcon;
    private TextView nextRoadView;
    private TextView remainDistView;
    private ImageView satelliteIcon;
    private TextView satelliteNumView;

    private View routeInfoLayout;
    private TextView totalDistView;
    private TextView totalTimeView;

    private ImageView roadArrowIcon;

    HashMap<String, Integer> resIdMap = new HashMap<String, Integer>();

    // 数字及单位分别显示
    private static final int TOTAL_TEXT_DP = 11;
    /**
     * Dp sizes for the unit parts of the total and remaining text. initView converts them to
     * pixels in the two fields below, which hold fallback pixel values until then.
     */
    private static final int REMAIN_TEXT_DP = 10;
    private int totalTextSize = 14;
    private int remainTextSize = 12;

    @Override
    public void initView(Context context, View rootView) {

        turnInfoLayout = (RelativeLayout) rootView.findViewById(R.id.turn_info);
        turnIcon = (ImageView) rootView.findViewById(R.id.turn_icon);
        nextRoadView = (TextView) rootView.findViewById(R.id.next_road);
        remainDistView = (TextView) rootView.findViewById(R.id.remain_dist);

        // Returning true consumes every touch on the turn panel, so the event is not handled
        // further; the route panel below does the same.
        turnInfoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        routeInfoLayout = rootView.findViewById(R.id.route_info);
        totalDistView = (TextView) rootView.findViewById(R.id.remain_total_dist);
        totalTimeView = (TextView) rootView.findViewById(R.id.remain_total_time);

        routeInfoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        satelliteIcon = (ImageView) rootView.findViewById(R.id.nav_ic_satelite_num);
        satelliteNumView = (TextView) rootView.findViewById(R.id.nav_ic_satelite_num_text);

        roadArrowIcon = (ImageView) rootView.findViewById(R.id.nav_cur_next_road_arrow);

        // 数字及单位分别显示
        float density = com.baidu.platform.comapi.util.DeviceInfo.getInstance().getDensity();
        // The cast truncates: 11 dp at density 1.5 gives 16.5, stored as 16 pixels.
        totalTextSize = (int) (TOTAL_TEXT_DP * density);
        remainTextSize = (int) (REMAIN_TEXT_DP * density);

    }

    /**
     * Resets the satellite indicator. Mode 2 shows a gray icon with no count, and any other mode
     * shows a red icon with the count visible. The stored count in guideBundle is set to 0.
     */
    public void refreshSatelliteIcon() {
        if (NaviSession.getInstance().getNavLocateMode() == 2) {
            satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_gray);
            satelliteNumView.setVisibility(View.GONE);
        } else {
            satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_red);
            satelliteNumView.setVisibility(View.VISIBLE);
        }

        satelliteIcon.setVisibility(View.VISIBLE);
        NaviBundles.guideBundle.putInt("SatelliteNum", 0);
    }

    @Override
    public void show() {
        Logger.debug(tag, "show BEGIN");

        nextRoadView.setVisibility(View.VISIBLE);
        turnInfoLayout.setVisibility(View.VISIBLE);
        routeInfoLayout.setVisibility(View.VISIBLE);

        // Only the arrow view is null-checked; the other three views must exist once initView has
        // run.
        if (roadArrowIcon != null) {
            roadArrowIcon.setVisibility(View.VISIBLE);
        }

        shown = true;
    }

    @Override
    public void hide() {
        nextRoadView.setVisibility(View.GONE);
        turnInfoLayout.setVisibility(View.GONE);
        routeInfoLayout.setVisibility(View.GONE);

        if (roadArrowIcon != null) {
            roadArrowIcon.setVisibility(View.GONE);
        }

        shown = false;
    }

    @Override
    public void update(Bundle bundle) {
        if (bundle != null) {
            // Type 1 carries next-turn data and type 2 the route totals. Any other type is logged
            // and dropped without touching guideBundle.
            int updateType = bundle.getInt("updatetype");
            if (updateType == 1) {
                // Copying the whole bundle keeps guideBundle holding the latest value for every
                // key received so far.
                NaviBundles.guideBundle.putAll(bundle);
                int remainDist = bundle.getInt("remaindist");
                int startDist = bundle.getInt("startdist");

                Logger.debug(tag, "next road startDist = " + startDist + " Rem = "
                        + remainDist);

                updateProgress(remainDist, startDist);

                StringBuffer sbuffer = new StringBuffer();
                NaviUtil.formatDistance(remainDist,
                    NaviUtil.LangEnum.ZH, sbuffer);
                // If the formatted text is empty, the previous distance stays on screen, because
                // setRemainDistance returns early.
                if (sbuffer != null) {
                    setRemainDistance(sbuffer.toString());
                }

                // update ICON if need
                if (bundle.containsKey("resid")) {
                    // The icon and the road are replaced only when their keys are present, so a
                    // distance-only update keeps the current ones.
                    int resId = bundle.getInt("resid");
                    turnIcon.setImageResource(resId);
                }

                // update ROAD if need
                if (bundle.containsKey("nextroad")) {
                    String nextRoad = bundle.getString("nextroad");
                    Logger.info(tag, nextRoad);
                    nextRoadView.setText(nextRoad);
                }

            } else if (updateType == 2) {
                NaviBundles.guideBundle.putAll(bundle);
                int totaldist = bundle.getInt("totaldist");
                int totaltime = bundle.getInt("totaltime");

                StringBuffer builder = new StringBuffer();
                NaviUtil.formatDistance(totaldist,
                    NaviUtil.LangEnum.ZH, builder);
                setTotalDistance(builder.toString());

                String timeFormatString = NaviUtil.formatTimeString(totaltime, 2);
                setTotalTime(timeFormatString);

            } else {
                Logger.warn(tag, "SimpleGuideModel updateType = "
                        + updateType);
            }
        }
    }

    /**
     * Turns distances into a 0 to 100 position along the current step. For example, startDist 1000
     * and remainDist 250 give (750 * 100) / 1000 = 75. A remaining distance above the start gives
     * 0, and a non-positive value in either argument gives 100. The result is only written to the
     * log.
     */
    private void updateProgress(int remainDist, int startDist) {
        int nPos = 0;
        if (remainDist > 0 && startDist > 0) {
            if (remainDist > startDist) {
                nPos = 0;
            } else {
                // Multiplying before dividing matters in integer arithmetic: 750 / 1000 would
                // truncate to 0 before the scaling.
                nPos = ((startDist - remainDist) * 100) / startDist;
            }
        } else {
            nPos = 100;
        }

        Logger.debug(tag, "next road Pos = " + nPos
                + " startDist = " + startDist + " Rem = " + remainDist);
    }

    /**
     * Resets the icon the same way refreshSatelliteIcon does, then applies the count from
     * "SatelliteNum".
     */
    private void updateSatellite(Bundle bundle) {
        if (NaviSession.getInstance().getNavLocateMode() == 2) {
            satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_gray);
            satelliteNumView.setVisibility(View.GONE);
        } else {
            satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_red);
            satelliteNumView.setVisibility(View.VISIBLE);
        }

        satelliteIcon.setVisibility(View.VISIBLE);

        int num = bundle.getInt("SatelliteNum");
        setSatelliteNum(Integer.valueOf(num));

    }

    /**
     * Colors the icon by count: under 3 red, 3 to 5 yellow, above 5 green, so 4 shows yellow. In
     * locate mode 2 nothing changes, not even guideBundle. num must be non-null because it is
     * unboxed.
     */
    public void setSatelliteNum(Integer num) {

        if (NaviSession.getInstance().getNavLocateMode() != 2) {

            NaviBundles.guideBundle.putInt("SatelliteNum", num);

            int satelliteNum = num.intValue();

            if (satelliteNum < 3) {
                satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_red);
            } else if (satelliteNum >= 3 && satelliteNum <= 5) {
                satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_yellow);
            } else if (satelliteNum > 5) {
                satelliteIcon.setImageResource(R.drawable.nav_ic_satellite_green);
            }

            satelliteNumView.setText(num.toString());
        }
    }

    /**
     * Redraws from whichever keys the bundle holds, one key at a time, and needs no "updatetype".
     * bundle must not be null.
     */
    public void applyBundle(Bundle bundle) {
        if (bundle.containsKey("resid")) {
            int resId = bundle.getInt("resid");
            turnIcon.setImageResource(resId);
        }

        if (bundle.containsKey("remaindist")) {
            int remainDist = bundle.getInt("remaindist");
            // startdist is read without a containsKey check; when it is absent, getInt returns 0
            // and updateProgress logs 100.
            int startDist = bundle.getInt("startdist");
            updateProgress(remainDist, startDist);

            StringBuffer sbuffer = new StringBuffer();
            NaviUtil.formatDistance(remainDist,
                NaviUtil.LangEnum.ZH, sbuffer);
            if (sbuffer != null) {
                setRemainDistance(sbuffer.toString());
            }
        }

        if (bundle.containsKey("nextroad")) {
            String nextRoad = bundle.getString("nextroad");
            nextRoadView.setText(nextRoad);
        }

        // update totaldist
        if (bundle.containsKey("totaldist")) {
            int totaldist = bundle.getInt("totaldist");
            StringBuffer builder = new StringBuffer();
            NaviUtil.formatDistance(totaldist, NaviUtil.LangEnum.ZH,
                builder);
            setTotalDistance(builder.toString());
        }

        // update totaltime
        if (bundle.containsKey("totaltime")) {
            int totaltime = bundle.getInt("totaltime");

            String timeFormatString = NaviUtil.formatTimeString(totaltime, 2);
            setTotalTime(timeFormatString);

        }

        // update SatelliteNum
        if (bundle.containsKey("SatelliteNum")) {
            updateSatellite(bundle);
        }

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isVisible() {
        return shown;
    }

    // 数字和单位显示
    private void setTotalTime(String strTime) {
        if (TextUtils.isEmpty(strTime)) {
            return;
        }

        // 把字体改变大小的单位和数字用span进行控制
        Spannable WordtoSpan = new SpannableString(strTime);
        Pattern p = Pattern.compile("[^0-9<]+");
        Matcher m = p.matcher(strTime);
        while (m.find()) {
            WordtoSpan.setSpan(
                new AbsoluteSizeSpan(totalTextSize), m.start(), m.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        totalTimeView.setText(WordtoSpan);
    }

    private void setTotalDistance(String strDistance) {
        if (TextUtils.isEmpty(strDistance)) {
            return;
        }

        // 把字体改变大小的单位和数字用span进行控制
        Spannable WordtoSpan = new SpannableString(strDistance);
        // Keeps digits, '.' and '<' at full size and shrinks everything else: in "3.5km" only "km"
        // gets the span.
        Pattern p = Pattern.compile("[^0-9.<]+");
        Matcher m = p.matcher(strDistance);
        while (m.find()) {
            WordtoSpan.setSpan(
                new AbsoluteSizeSpan(totalTextSize), m.start(), m.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        totalDistView.setText(WordtoSpan);
    }

    /**
     * Splits the text the same way as setTotalDistance, but draws the units in the smaller
     * remainTextSize.
     */
    private void setRemainDistance(String strDistance) {
        if (TextUtils.isEmpty(strDistance)) {
            return;
        }

        // 把字体改变大小的单位和数字用span进行控制
        Spannable WordtoSpan = new SpannableString(strDistance);
        Pattern p = Pattern.compile("[^0-9.<]+");
        Matcher m = p.matcher(strDistance);
        while (m.find()) {
            WordtoSpan.setSpan(
                new AbsoluteSizeSpan(remainTextSize), m.start(), m.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        remainDistView.setText(WordtoSpan);
    }

}
