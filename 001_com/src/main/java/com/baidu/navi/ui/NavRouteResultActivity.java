/*
 * Shows a calculated navigation route as a scrollable list of maneuver steps under a header with
 * start, end, total time and total distance, and lets the user pick a step or go back.
 * updateRouteList reads a Bundle from NavEngine holding parallel per-node arrays, turns each node
 * into a RouteNodeItem with an icon and an HTML description, and hands the list to
 * RouteListAdapter. The mode buttons highlight their mode, show a loading dialog and ask
 * NaviGuideManager for a new route. The answer arrives through messageHandler, registered in
 * onCreate and unregistered in onDestroy, which either reloads the list or closes the screen.
 * Picking a step, or going back while the bubble popup is shown, returns a step index as the
 * activity result, and the static NaviGuideManager.NaviState.viaPointsOk flag is rewritten on each
 * system reload.
 */
package com.baidu.navi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.AppPaths;
import com.baidu.navi.NaviSession;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.ui.widget.AlwaysMarqueeTextView;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviSettings;
import com.baidu.navi.util.NaviUtil;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;

/**
 * This class display the node list of route
 */
public class NavRouteResultActivity extends NavBaseActivity {
    private static final String TAG = NavRouteResultActivity.class.getSimpleName();
    private Button backButton;
    private LinearLayout calcModeSwitchLayout;
    private Button minTimeButton;
    private Button minDistButton;
    private Button minTollButton;
    private Button avoidJamButton;
    private AlwaysMarqueeTextView startPointView;
    private AlwaysMarqueeTextView endPointView;
    private TextView distanceTimeView;

    private RouteListAdapter routeAdapter;
    private ListView routeListView;
    private Context context;
    private Drawable switchIcon;
    /**
     * Totals and node count are overwritten on each reload that gets a non-null bundle and keep 0
     * until the first one.
     */
    private int totalDistance = 0;
    private int totalTime = 0;
    private int nodeCount = 0;

    /**
     * Receives messages forwarded by MessageProxy under the id registered in onCreate; only that
     * id is handled, and its arg1 chooses the action.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 267583492:{
                Logger.info(TAG, " NaviDef.UIMsg.MSG_NAVI_ROUTE_RESULT");
                switch (msg.arg1) {
                // arg1 0 means a new route is ready, so the loading dialog opened by the calc
                // methods is closed and the list is rebuilt with the session's current calc mode.
                case 0:
                    DialogHelper.dismissNaviDialog();
                    updateRouteList(NaviSession.getInstance().getRouteCalcMode(), 0, false);
                    return;
                // Each of these arg1 values closes the screen; any other arg1 is ignored.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 16777216:
                case 268435456:
                case 536870912:
                case 805306368:
                    finish();
                    return;
                default:
                    return;
                }
            }
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only when landscape is disabled in the settings; otherwise the
        // orientation is left to the system.
        if (!NaviSettings.isLandscapeEnabled(this)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/// 设置为竖屏
        }

        context = this;
        // Views must exist before updateRouteList runs, because it writes into the header views
        // and the adapter created there.
        initViews();

        updateRouteList(NaviSession.getInstance().getRouteCalcMode(), 0, false);

        // Registered after the first fill so that later route results refresh this screen;
        // onDestroy removes the registration.
        MessageProxy.registerMessageHandler(267583492, messageHandler);
    }

    /**
     * The header is added before setAdapter, which older ListView versions require, so list
     * position 0 is always the header and route nodes start at position 1.
     */
    public void initViews() {

        setContentView(R.layout.nav_route_result);

        backButton = (Button) findViewById(R.id.result_back_to_map);
        calcModeSwitchLayout = (LinearLayout) findViewById(R.id.route_calcmode_switch_layout);
        minTimeButton = (Button) findViewById(R.id.nav_calcmode_mintime_btn);
        minDistButton = (Button) findViewById(R.id.nav_calcmode_mindist_btn);
        minTollButton = (Button) findViewById(R.id.nav_calcmode_mindtoll_btn);
        avoidJamButton = (Button) findViewById(R.id.nav_calcmode_avoidtrafficjam_btn);

        // The calc-mode row starts hidden, so the four mode buttons wired below are not visible
        // while the row stays GONE.
        calcModeSwitchLayout.setVisibility(View.GONE);

        routeListView = (ListView) findViewById(R.id.result_list);

        LayoutInflater infla = LayoutInflater.from(context);
        View footView = infla.inflate(R.layout.nav_route_result_bottm_btn, null);
        View headerView = infla.inflate(R.layout.nav_route_start_end_dist_time, null);
        routeListView.addHeaderView(headerView);
        startPointView = (AlwaysMarqueeTextView) headerView.findViewById(R.id.route_start_point_text);
        endPointView = (AlwaysMarqueeTextView) headerView.findViewById(R.id.route_end_point_text);
        distanceTimeView = (TextView) headerView.findViewById(R.id.route_distance_and_time);

        switchIcon = context.getResources().getDrawable(R.drawable.nav_ic_calcmode_switch);
        // setCompoundDrawables uses the drawable's existing bounds instead of measuring it, so the
        // bounds are set once here, before updateCalcMode attaches the icon to a button.
        switchIcon.setBounds(0, 0, switchIcon.getMinimumWidth(), switchIcon.getMinimumHeight());

        backButton.setOnClickListener(clickListener);
        minTimeButton.setOnClickListener(clickListener);
        minDistButton.setOnClickListener(clickListener);
        minTollButton.setOnClickListener(clickListener);
        avoidJamButton.setOnClickListener(clickListener);

        routeAdapter = new RouteListAdapter(context);
        routeListView.setAdapter(routeAdapter);

        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Logger.debug("jzc", "NavRouteResult onItemClick  arg2" + ":" + arg2 + "arg3" + ":" + arg3);
                // position 0 is the header view
                if(arg2>=1) {
                	// Subtracts the header row: tapping position 3 returns stepIndex 2, packed in
                	// a bundle under "Navigation" with the view-route action, and the screen then
                	// closes.
                	int n_Index = arg2-1;
                	Intent _nIt = new Intent();
                	Bundle v_Bundle = new Bundle();
                	v_Bundle.putInt("stepIndex", n_Index);
                	_nIt.putExtra("Navigation", v_Bundle);
            		_nIt.setAction("com.baidu.BaiduMap.map_act_view_route");
        			setResult(RESULT_OK, _nIt);
                    goBack();
                }
            }
        });

        footView.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        // The null check lets a second call do nothing; the handler is unregistered first and its
        // queued messages dropped, so none reaches a destroyed activity.
        if (messageHandler != null) {
        MessageProxy.unRegisterMessageHandler(267583492, messageHandler);
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the list using the session's current calc mode as wParam, through the same
     * system-update path as onCreate.
     */
    public void reloadRouteResult() {
        updateRouteList(NaviSession.getInstance().getRouteCalcMode(), 0, false);
    }

    /**
     * Reloads the route nodes from the engine and refreshes the list.
     * 
     * @param isUserOper whether the update was triggered by the user
     */
    private void updateRouteList(int wParam, int lParam, boolean isUserOper) {
        /**
         * If we update result for sys, then we just consider via point is OK.
         * If we update result for current situation is second routeplan need to
         * accept, then we must check via point is if OK or not.
         */
        if (!isUserOper) {
        // Only system updates reset the flag to true; the node loop below sets it back to false if
        // any via-point node is found. Every call in this class passes false.
        NaviGuideManager.NaviState.viaPointsOk = true;
        }
        Logger.debug(TAG, "updateRouteListView   wParam =" + wParam);
        // Get nodes in the route...
        Bundle routeBundle = NavEngine.getInstance().getNaviBundle(266534912, wParam, lParam);

        Logger.debug(TAG, "updateRouteListView   lParam =" + lParam);
        // A null bundle leaves the list, the header and the totals unchanged and only logs.
        if (routeBundle != null) {
            totalDistance = routeBundle.getInt("totaldistance");
            totalTime = routeBundle.getInt("totaltime");
            // nodenum must not exceed the lengths of the nextroadname, distance and turntype
            // arrays, which are all read at the same index i.
            nodeCount = routeBundle.getInt("nodenum");
            String[] nextRoadArr = routeBundle.getStringArray("nextroadname");
            int[] distArr = routeBundle.getIntArray("distance");
            int[] turnType = routeBundle.getIntArray("turntype");

            String startName = NaviGuideManager.getInstance().getStartName();
            String endName = NaviGuideManager.getInstance().getEndName();
            startPointView.setText(startName);
            endPointView.setText(endName);

            Logger.debug(TAG, "RouteResult:" + totalDistance);
            StringBuffer distanceDisplay = new StringBuffer();
            // Total distance and total time are formatted into separate buffers and then joined
            // into one header line, time first and distance second.
            NaviUtil.formatDistance(totalDistance, NaviUtil.LangEnum.ZH, distanceDisplay);
            StringBuffer timeDisplay = new StringBuffer();
            NaviUtil.formatTime(totalTime, 2, timeDisplay);
            String strDistanceAndTime = "全程：约" + timeDisplay + "/" + "共" + distanceDisplay;
            distanceTimeView.setText(strDistanceAndTime);

            ArrayList<RouteNodeItem> listItems = new ArrayList<RouteNodeItem>(nodeCount);

            // For nodeCount 3, nodes 0 and 1 get a description built from turn name, road and
            // distance, while node 2 always gets the destination format with the end name,
            // whatever its road data holds.
            for (int i = 0; i < nodeCount; i++) {
                String formatter = context.getString(R.string.navi_route_node_desc_format);
                String formatter_end = context.getString(R.string.navi_route_node_desc_format_end);
                String nodeDesc;
                if ((i == nodeCount - 1)) {
                    nodeDesc = String.format(formatter_end, context.getString(R.string.navi_destination),
                            endName);
                } else {
                    // An empty road name is replaced in the bundle's own array by the no-name-road
                    // string before formatting.
                    if (nextRoadArr[i].length() == 0) {
                        nextRoadArr[i] = context.getString(R.string.navi_no_name_road);
                    }
                    StringBuffer displayDistArr = new StringBuffer();
                    NaviUtil.formatDistance(distArr[i], NaviUtil.LangEnum.ZH, displayDistArr);
                    // turnType[i] indexes both AppPaths.turnTypeNames and AppPaths.turnTypeIcons,
                    // so it must lie within the range of both arrays.
                    nodeDesc = String.format(formatter, AppPaths.turnTypeNames[turnType[i]], nextRoadArr[i],
                            displayDistArr);
                }
                Logger.debug(TAG, "nodeDesc = " + nodeDesc);
                // Descriptions are later passed through Html.fromHtml in the adapter, so the
                // format strings may carry markup.
                RouteNodeItem item = new RouteNodeItem(AppPaths.turnTypeIcons[turnType[i]], nodeDesc);
                listItems.add(item);

                // A node whose turn-type name equals this literal is treated as a via point; on a
                // system update it sets viaPointsOk to false, and nothing later in the loop sets
                // it back.
                if ("途径点".equals(AppPaths.turnTypeNames[turnType[i]])) {
                    Logger.debug(TAG, "via point exsist!");
                    if (!isUserOper) {
                    // via point if satisfy not only when system automatically
                    // re-route
                    NaviGuideManager.NaviState.viaPointsOk = false;
                    }
                }
            }
            // setItems keeps the old rows when the new list is empty, so a route with zero nodes
            // still shows the previous route's steps.
            routeAdapter.setItems(listItems);
            routeAdapter.notifyDataSetChanged();
            Logger.debug(TAG, "mNavinodeindex = " + NaviGuideManager.NaviState.nodeIndex);
            // Scrolls to the current guidance node, offset by the header: with nodeIndex 3 and one
            // header, list position 4 is selected.
            routeListView.setSelection(NaviGuideManager.NaviState.nodeIndex + routeListView.getHeaderViewsCount());
            // Highlights the button for wParam; values other than 2, 4, 8 and 32 leave the buttons
            // as they were.
            updateCalcMode(wParam);
        } else {
            Logger.debug(TAG, "updateRouteListView   routeBundle is null!!");
        }
    }

    /**
     * back to navingactivity
     */
    private void backToMap() {
        Logger.debug(TAG, "backToNavView");
        // The step result is set only when the bubble popup exists and is shown, and it returns
        // the current nodeIndex; otherwise the screen closes with no result set here.
        if (NaviGuideManager.getInstance().bubbleView != null
                && NaviGuideManager.getInstance().bubbleView.isPopupShown()) {
        	Intent _nIt = new Intent();
        	Bundle v_Bundle = new Bundle();
        	v_Bundle.putInt("stepIndex", NaviGuideManager.NaviState.nodeIndex);
        	_nIt.putExtra("Navigation", v_Bundle);
    		_nIt.setAction("com.baidu.BaiduMap.map_act_view_route");
    		setResult(RESULT_OK, _nIt);
        }
        goBack();
    }

    /**
     * Listener of button click
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id: the four mode buttons start a recalculation, and the back
            // button records a statistics event before leaving.
            switch (v.getId()) {
            case R.id.result_back_to_map:
                NaviStatistics.recordBehaviour("navi_routedescpage_list_back_click");
                backToMap();
                break;

            case R.id.nav_calcmode_avoidtrafficjam_btn:
                calcAvoidJamRoute();
                break;
            case R.id.nav_calcmode_mintime_btn:
                calcMinTimeRoute();
                break;
            case R.id.nav_calcmode_mindist_btn:
                calcMinDistRoute();
                break;
            case R.id.nav_calcmode_mindtoll_btn:
                calcMinTollRoute();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Attached to the loading dialog: Back during recalculation closes this screen and exits
     * navigation, and returning false leaves the key unconsumed.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        /**
         * On key listener call back.
         */
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                NaviGuideManager.getInstance().exitNavi();
                break;
            default:
                break;
            }
            return false;
        }
    };

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        /**
         * On click listener call back.
         */
        public void onClick(DialogInterface dialog, int which) {
            // Any dialog button closes the screen and exits navigation, whatever its which value
            // is.
            finish();
            NaviGuideManager.getInstance().exitNavi();
        }
    };

    /***
     * Calculate min time route
     */
    private void calcMinTimeRoute() {
        // Order matters: the button is highlighted and the loading dialog shown before the
        // request, because the result arrives later through messageHandler, which dismisses the
        // dialog when arg1 is 0.
        Logger.debug(TAG, "calcMintimeRoute");
        updateCalcMode(2);
        DialogHelper.showNaviDialog(this, null,
                getString(R.string.navi_calcmode_loading), dialogClickListener, keyListener);

        NaviGuideManager.getInstance().setNaviParams(2, 1, false);
    }

    /***
     * Calculate min distance route
     */
    private void calcMinDistRoute() {
        // Same sequence as calcMinTimeRoute, with mode 4 for both the highlight and the request.
        Logger.debug(TAG, "calcMindistRoute");
        updateCalcMode(4);
        DialogHelper.showNaviDialog(this, null,
                getString(R.string.navi_calcmode_loading), dialogClickListener, keyListener);

        NaviGuideManager.getInstance().setNaviParams(4, 1, false);
    }

    /***
     * Calculate min toll route
     */
    private void calcMinTollRoute() {
        // Same sequence as calcMinTimeRoute, with mode 8.
        Logger.debug(TAG, "calcMintollRoute");
        updateCalcMode(8);
        DialogHelper.showNaviDialog(this, null,
                getString(R.string.navi_calcmode_loading), dialogClickListener, keyListener);

        NaviGuideManager.getInstance().setNaviParams(8, 1, false);
    }

    /***
     * Calculate avoid traffic jam route.
     */
    private void calcAvoidJamRoute() {
        // Same sequence as calcMinTimeRoute, with mode 32.
        Logger.debug(TAG, "calcAvoidTrafficJamRoute");
        updateCalcMode(32);
        DialogHelper.showNaviDialog(this, null,
                getString(R.string.navi_calcmode_loading), dialogClickListener, keyListener);

        NaviGuideManager.getInstance().setNaviParams(32, 1, false);
    }

    /**
     * Marks one of the four buttons as selected: the matching mode's button gets the icon on top
     * and the selected color, and the other three get no icon and the unselected color.
     */
    public void updateCalcMode(int mode) {
        switch (mode) {
        case 2:
            minTimeButton.setCompoundDrawables(null, switchIcon, null, null);
            minTimeButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_selected));
            minDistButton.setCompoundDrawables(null, null, null, null);
            minDistButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minTollButton.setCompoundDrawables(null, null, null, null);
            minTollButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            avoidJamButton.setCompoundDrawables(null, null, null, null);
            avoidJamButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            break;
        case 4:
            minTimeButton.setCompoundDrawables(null, null, null, null);
            minTimeButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minDistButton.setCompoundDrawables(null, switchIcon, null, null);
            minDistButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_selected));
            minTollButton.setCompoundDrawables(null, null, null, null);
            minTollButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            avoidJamButton.setCompoundDrawables(null, null, null, null);
            avoidJamButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            break;
        case 8:
            minTimeButton.setCompoundDrawables(null, null, null, null);
            minTimeButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minDistButton.setCompoundDrawables(null, null, null, null);
            minDistButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minTollButton.setCompoundDrawables(null, switchIcon, null, null);
            minTollButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_selected));
            avoidJamButton.setCompoundDrawables(null, null, null, null);
            avoidJamButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            break;
        case 32:
            minTimeButton.setCompoundDrawables(null, null, null, null);
            minTimeButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minDistButton.setCompoundDrawables(null, null, null, null);
            minDistButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            minTollButton.setCompoundDrawables(null, null, null, null);
            minTollButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_not_selected));
            avoidJamButton.setCompoundDrawables(null, switchIcon, null, null);
            avoidJamButton.setTextColor(context.getResources().getColor(R.color.calcmode_text_color_selected));
            break;

        default:
            break;
        }
    }

    /**
     * User defined adapter for the display of route nodes
     */
    public class RouteListAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list; setItems copies entries into it instead of keeping the
         * caller's list.
         */
        private ArrayList<RouteNodeItem> items = new ArrayList<RouteNodeItem>();
        private Context context;

        public RouteListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            // Returns null past the end instead of throwing: with 3 items, position 3 gives null,
            // and getView then leaves the recycled row's old content.
            return items.size() - 1 >= position ? items.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public void setItems(ArrayList<RouteNodeItem> items) {
            if (items != null && items.size() > 0) {
                // RouteNodeItem.equals compares identity, so a freshly built list compares unequal
                // and replaces the contents; only a list holding the same instances in the same
                // order is skipped.
                if (!this.items.equals(items)) {
                    this.items.clear();
                    this.items.addAll(items);
                }
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is passed in; the ViewHolder stored as
            // the tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.nav_result_listitem, null);
                holder = new ViewHolder();
                holder.turnIcon = (ImageView) convertView.findViewById(R.id.next_turn_icon);
                holder.roadName = (TextView) convertView.findViewById(R.id.next_road);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RouteNodeItem item = (RouteNodeItem) getItem(position);
            if (item != null) {
                holder.turnIcon.setBackgroundResource(item.getResId());
                holder.roadName.setText(Html.fromHtml(item.getNodeDesc()));
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView turnIcon;
            TextView roadName;
        }
    }

    /**
     * Holds one list row: a turn icon resource id and an HTML description, both fixed at
     * construction.
     */
    private class RouteNodeItem {
        private int resId;
        private String nodeDesc;

        public int getResId() {
            return resId;
        }

        public String getNodeDesc() {
            return nodeDesc;
        }

        public RouteNodeItem(int mResId, String mNodeDesc) {
            resId = mResId;
            nodeDesc = mNodeDesc;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RouteNodeItem)) {
                return false;
            } else {
                RouteNodeItem that = (RouteNodeItem) o;
                // Both branches reduce to reference equality, since Object.equals compares
                // references, so two items with equal fields are not equal.
                return this == that ? true : super.equals(o);
            }
        }

        @Override
        public int hashCode() {
            // The hash combines icon id and description, so nodeDesc must be non-null; equal
            // fields give equal hashes even though equals compares identity.
            return resId + nodeDesc.hashCode();
        }
    }

}
