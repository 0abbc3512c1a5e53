/*
 * The main map page of the app. When a view is created, it inflates the layout, sends the page
 * arguments through a chain of bundle handlers, finds the badge views and sets them, and posts a
 * task that inflates the map once the view is attached. Later it reacts to event-bus events for
 * discount hints and the location bar. It also opens other pages from its buttons and handles back
 * and exit. The shared state includes rootView, mapLayout and myLocationBar. Registration with the
 * event bus in onCreateView is undone in onDestroyView, which also removes the pending layout
 * task.
 */
package com.baidu.baidumaps.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.event.DiscountHintHolder;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.event.ModelBase;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.common.app.RedPointManager;
import com.baidu.baidumaps.common.dialog.DevOptionsDialog;
import com.baidu.baidumaps.common.dialog.GpsAccuracyDialog;
import com.baidu.baidumaps.common.dialog.NearbyRadarShortcutDialog;
import com.baidu.baidumaps.common.dialog.SdCardFullDialog;
import com.baidu.baidumaps.common.dialog.SdCardTip;
import com.baidu.baidumaps.common.dialog.TipQueue;
import com.baidu.baidumaps.common.dialog.WifiAccuracyDialog;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MapPoiItem;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.nearby.adapter.HotWordConfig;
import com.baidu.baidumaps.nearby.adapter.NearbyGridAdapter;
import com.baidu.baidumaps.nearby.config.HotChecker;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.tools.page.ToolsPage;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterMessageManager;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterPage;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.EmptyBaseItem;
import com.baidu.mapframework.common.overlay.OverlayList;
import com.baidu.mapframework.common.overlay.item.ClickableOverlayItem;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.chain.HandlerChain;
import com.baidu.platform.comapi.map.BusLineLayer;
import com.baidu.platform.comapi.map.FavoriteLayer;
import com.baidu.platform.comapi.map.LocationLayer;
import com.baidu.platform.comapi.map.PoiLayer;
import com.baidu.platform.comapi.map.PopupLayer;
import com.baidu.platform.comapi.map.RgcLayer;
import com.baidu.platform.comapi.map.RouteLayer;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

/**
 * The main map frame page.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class MapFramePage extends BasePage
        implements UserCenterMessageManager.MessageListener, Binder {
    /**
     * Inflated in onCreateView. The layout task and both location-bar handlers read it, and the
     * layout task skips its work while it is null.
     */
    private View rootView;
    private View searchBox;
    private View buttonsBox;
    private boolean nearbyClicked = false;// 点击附近后，消除红点提醒
    /**
     * Stays null until layoutTask inflates the stub, and is swapped for a new instance on a
     * configuration change, so every use checks it for null first.
     */
    private DefaultMapLayout mapLayout;
    /**
     * Filled in the constructor and given the page arguments in onCreateView on a fresh entry.
     */
    private HandlerChain<Bundle> bundleHandlers = new HandlerChain<>();

    private View mineRedPoint;
    private View nearbyRedPoint;
    /**
     * Set by initNearbyAdapters and may be null. updateRedPoints scans it to decide whether any
     * nearby hot word is active.
     */
    private HotWordConfig[] nearbyHotItems;
    private View toolsRedPoint;
    /**
     * 退出确认对话框
     */
    private AlertDialog exitDialog = null;

    /**
     * Found in onCreateView. Its isInitialized state decides whether a back press first hides the
     * location bar.
     */
    private MyLocationBar myLocationBar = null;

    public MapFramePage() {
        // Handlers are added in this order, so the bound handler comes before the status handler
        // in the chain.
        bundleHandlers.addHandler(new MapBoundHandler())
                .addHandler(new MapStatusHandler());
    }

    /**
     * Can only show the nearby badge, never hide it. It does nothing before onViewCreated has
     * found the badge view, or when the shared model has no data or shows neither number nor
     * price.
     */
    private void onEventMainThread(DiscountHintHolder holder) {
        if (nearbyRedPoint != null) {
            final DiscountHintModel model = DiscountHintHolder
                    .getDiscountHintModel();
            if (model != null) {
                if (model.hasData
                        && (model.showNum || model.showPrice)) {
                    showNearbyRedPoint();

                }
            }
        }

    }

    /**
     * Swaps the normal bar for the location bar filled with the given item. It is skipped if the
     * bar view was not found.
     */
    private void onEventMainThread(MapPoiItem mapPoiItem) {
        if (myLocationBar != null) {
            myLocationBar.initWithData(getActivity(), mapPoiItem);
            myLocationBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
        }
    }

    /**
     * Reverses the swap above and releases the bar. onBackPressed also calls it directly.
     */
    private void onEventMainThread(LocationBarHideEvent event) {
        if (myLocationBar != null) {
            myLocationBar.release();
            myLocationBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the exit item is never added.
        setHasOptionsMenu(true);

        final TaskManager taskManager = TaskManagers.get();
        // Records this page under the activity class, tagged with the identity of the current
        // activity instance, in the shared task manager.
        final HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(), MapFramePage.class.getName());
        record.taskTag = HistoryRecord.objectIdString(getActivity());
        taskManager.pushRecord(record);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Before the map is inflated there is nothing to rebuild. Otherwise the old layout is
        // removed and a new one is attached, located and placed back between the search box and
        // the buttons box.
        if (mapLayout != null) {
            final RelativeLayout parent = (RelativeLayout) mapLayout.getParent();
            parent.removeView(mapLayout);
            mapLayout = new DefaultMapLayout(getActivity());
            mapLayout.attachActivity(getActivity());
            mapLayout.locateMe();
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.buttonsbox);
            params.addRule(RelativeLayout.BELOW, R.id.searchbox);
            parent.addView(mapLayout, params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            container.setClickable(false);
        }
        // Page arguments are handled only on a fresh entry, not when navigating back. Any non-null
        // arguments also reset the follow mode to NORMAL, whether or not a handler used them.
        if (!isNavigateBack()) {
            bundleHandlers.dispatch(getPageArguments());
            if (getPageArguments() != null) {
                MapViewConfig.getInstance().setFollowMode(MapViewConfig.FollowMode.NORMAL);
            }
        }
        rootView = inflater.inflate(R.layout.page_mapframe, container, false);
        myLocationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView, once per view lifecycle.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the location bar's shared info before views are bound, so a new view does not
        // start from old bar data.
        MyLocationBar.clearSharedInfo();
        new ActionBinding(this, view).startBinding();
        initViews();
        searchBox = view.findViewById(R.id.searchbox);
        buttonsBox = view.findViewById(R.id.buttonsbox);
        nearbyRedPoint = view.findViewById(R.id.redpoint_img);
        // Hidden by default; updateRedPoints below may show it again.
        nearbyRedPoint.setVisibility(View.GONE);
        mineRedPoint = view.findViewById(R.id.redpoint_mine);
        toolsRedPoint = view.findViewById(R.id.redpoint_tools);
        // Map inflation is deferred to the view's message queue. onDestroyView removes this
        // callback in case it has not run yet.
        view.post(layoutTask);
        initNearbyAdapters();
        updateRedPoints();
        // Startup tips appear only on a fresh entry, not when coming back from another page.
        if (!isNavigateBack()) {
            showStartupTips();
        }
        // Posts the overlay layers each time the view is created, including when navigating back.
        postMapStatusEvent();
    }

    /**
     * Runs after the post in onViewCreated. The null check covers a view that was destroyed before
     * the task ran.
     */
    private Runnable layoutTask = new Runnable() {
        @Override
        public void run() {
            if (rootView != null) {
                inflateMapLayout(rootView);
            }
        }
    };

    /**
     * A field, not a local, so it keeps its last value across calls. When nearbyHotItems is null,
     * the old value is reused.
     */
    private boolean hasNearbyData = false;

    /**
     * 加载可嵌入的地图控件
     *
     * @param contentView
     */
    private void inflateMapLayout(View contentView) {
        // After a ViewStub inflates, it leaves the hierarchy, so a second lookup returns null and
        // the inflation is skipped.
        ViewStub mapLayoutStub = (ViewStub) contentView
                .findViewById(R.id.map_layout_stub);
        if (mapLayoutStub != null) {
            mapLayout = (DefaultMapLayout) mapLayoutStub.inflate();
            if (mapLayout != null) {
                mapLayout.attachActivity(getActivity());
                mapLayout.locateMe();
            }
        }
    }

    private void initNearbyAdapters() {
        // Each loaded hot word is registered under its name in the adapter's shared map.
        nearbyHotItems = HotWordConfig.loadHotWords(getActivity());
        if (nearbyHotItems != null) {
            for (HotWordConfig hot : nearbyHotItems) {
                NearbyGridAdapter.HOT_DATA_MAP.put(hot.name, hot);
            }
        }
    }

    private void updateRedPoints() {
        final DiscountHintModel mDiscountHintModel = DiscountHintHolder
                .getDiscountHintModel();

        // Stops at the first item that is hot now. For items A, B and C where only B is hot, C is
        // never checked and hasNearbyData ends up true. If none is hot, it ends up false.
        if (nearbyHotItems != null) {
            for (HotWordConfig hot : nearbyHotItems) {
                hasNearbyData = HotChecker.isHotNow(hot.name);
                if (hasNearbyData) {
                    break;
                }
            }
        }
        final boolean nearbyBtnIsClick = NearbyPrefs.getInstance()
                .isHotClicked("附近");
        // Shows the badge if a hot word is active and "附近" has not been clicked, or if the
        // discount model has data to show. In every other case the badge keeps the GONE state set
        // in onViewCreated.
        if (!nearbyBtnIsClick && hasNearbyData) {
            showNearbyRedPoint();
        } else if (mDiscountHintModel != null && mDiscountHintModel.hasData
                && (mDiscountHintModel.showNum
                || mDiscountHintModel.showPrice)) {
            showNearbyRedPoint();
        }

        updateMineRedPoint();
        updateToolsRedPoint();
    }

    private void showNearbyRedPoint() {
        nearbyRedPoint.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE, which keeps the badge's layout space, unlike the nearby badge, which uses
     * GONE.
     */
    private void updateMineRedPoint() {
        if (RedPointManager.getInstance().isMainMapMineRed()) {
            mineRedPoint.setVisibility(View.VISIBLE);
        } else {
            mineRedPoint.setVisibility(View.INVISIBLE);
        }

    }

    private void updateToolsRedPoint() {
        if (RedPointManager.getInstance().isMainMapToolsRed()) {
            toolsRedPoint.setVisibility(View.VISIBLE);
        } else {
            toolsRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the map layers to the event bus.
     */
    private void postMapStatusEvent() {
        EventBus.getDefault().post(
                new OverlayList(PoiLayer.getInstance(), PopupLayer.getInstance(),
                        LocationLayer.getInstance(),
                        RouteLayer.getInstance(),
                        FavoriteLayer.getInstance(),
                        BusLineLayer.getInstance(),
                        RgcLayer.getInstance()
                )
        );
    }

    @Override
    public void onBinded() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on return from another page. The message listener is registered only
        // while the page is resumed and is removed in onPause before super runs.
        updateMineRedPoint();
        UserCenterMessageManager.getInstance().addMsgListener(this);
    }

    @Override
    public void onPause() {
        UserCenterMessageManager.getInstance().removeMsgListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView. After that, it ends an active gesture or posts
        // ClickableOverlayItem to end a listener, as onBackPressed does. It then drops the pending
        // layout task, releases the map view manager and closes the exit dialog.
        EventBus.getDefault().unregister(this);
        if (mapLayout != null) {
            if (mapLayout.isGestureActive()) {
                mapLayout.stopGesture();
            }
            if (mapLayout.isListenerActive()) {
                EventBus.getDefault().post(new ClickableOverlayItem());
            }
        }
        if (rootView != null) {
            rootView.removeCallbacks(layoutTask);
        }
        MapViewManager.getInstance().release();
        dismissExitDialog();
        super.onDestroyView();
    }

    /**
     * Handles clicks on the seven view ids in this annotation.
     */
    @Binding({@Id(R.id.iv_searchbox_home_magnifier), @Id(R.id.iv_searchbox_home_voice),
            @Id(R.id.tv_searchbox_home_text), @Id(R.id.nearby),
            @Id(R.id.route), @Id(R.id.to_personal), @Id(R.id.tools)})
    private void onViewsClick(View view) {
        final int viewId = view.getId();
        // Before any page is opened, each click sets the map controller state to 0 and posts a
        // ModelBase.
        MapViewManager.getInstance().getMapController().setState(0);
        EventBus.getDefault().post(new ModelBase());
        dispatchViewClick(viewId);
    }

    private void dispatchViewClick(int viewId) {
        switch (viewId) {
            // The magnifier and the text field fall through to the same text search. The voice
            // button opens the same page with IsVoiceSearch set to true.
            case R.id.iv_searchbox_home_magnifier:
            case R.id.tv_searchbox_home_text:
                StatisticsManager.getInstance().sendStatAction("PoiSerachInputEle");
                final Bundle bundle = new Bundle();
                bundle.putBoolean("IsVoiceSearch", false);
                TaskManagers.get().startPage(getActivity(), PoiSearchPage.class.getName(), bundle);
                break;
            case R.id.iv_searchbox_home_voice:
                ActionLogger.getInstance().send("BaseMapPG.voiceButton");
                final Bundle bundles = new Bundle();
                bundles.putBoolean("IsVoiceSearch", true);
                TaskManagers.get().startPage(getActivity(), PoiSearchPage.class.getName(), bundles);
                break;
            case R.id.nearby:
                ActionLogger.getInstance().send("BaseMapPG.poiNearbySearchButton");
                StatisticsManager.getInstance().sendStatActionOnce("nmv_hotn_clk");
                Bundle bundle2 = new Bundle();
                bundle2.putString("wherefrom", "MapFramePage");
                TaskManagers.get().startPage(getActivity(), NearbyPage.class.getName(), bundle2);
                // Called after the nearby page is started, so the badge is cleared as the user
                // leaves.
                dismissNearbyHint();
                break;
            case R.id.route:
                ActionLogger.getInstance().send("BaseMapPG.routeSearchButton");
                TaskManagers.get().startPage(getActivity(), RouteSearchPage.class.getName());
                break;
            case R.id.to_personal:
                // Clears the badge both on screen and in RedPointManager, so a later
                // updateMineRedPoint keeps it hidden.
                mineRedPoint.setVisibility(View.INVISIBLE);
                RedPointManager.getInstance().setMainMapMineRed(false);
                ActionLogger.getInstance().send("BaseMapPG.ugcButton");
                TaskManagers.get().startPage(getActivity(), UserCenterPage.class.getName());
                break;
            case R.id.tools:
                // Same clearing as for the mine badge, applied to the tools badge.
                toolsRedPoint.setVisibility(View.INVISIBLE);
                RedPointManager.getInstance().setMainMapToolsRed(false);
                ActionLogger.getInstance().send("BaseMapPG.toolsButton");
                TaskManagers.get().startPage(getActivity(), ToolsPage.class.getName());
                break;
            default:
                break;
        }
    }

    /**
     * 进入附近页面后，关闭附近按钮的红点
     */
    private void dismissNearbyHint() {
        // Clearing hasData in the shared model stops discount events and updateRedPoints from
        // showing the badge again. Recording a click on "附近" makes isHotClicked return true, which
        // blocks the hot-word path too.
        final DiscountHintModel mDiscountHintModel = DiscountHintHolder
                .getDiscountHintModel();
        if (mDiscountHintModel != null) {
            mDiscountHintModel.hasData = false;
            nearbyClicked = true;
        }
        NearbyPrefs.getInstance().recordHotClick("附近");
        nearbyRedPoint.setVisibility(View.GONE);
    }

    private void initViews() {
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handled in priority order: hide the location bar, stop a map gesture,
        // stop a map-move listener, and only then clear the sticky EmptyBaseItem and defer to
        // super. The first three cases return true to mark the press as consumed.
        boolean bCallSuper = true;
        // 点击返回键，先退出我的位置页面
        if (myLocationBar != null && myLocationBar.isInitialized()) {
            onEventMainThread(new LocationBarHideEvent());
        } else {
            if (mapLayout != null) {
                if (mapLayout.isGestureActive()) {
                    // 当前由地图手势引起的状态，则停止手势
                    mapLayout.stopGesture();
                    return bCallSuper;
                } else if (mapLayout.isListenerActive()) {
                    // 当前由改变地图状态引起的地图是否移动监听，则停止监听
                    EventBus.getDefault().post(new ClickableOverlayItem());
                    return bCallSuper;
                }
            }
            EventBus.getDefault().removeStickyEvent(EmptyBaseItem.class);
            bCallSuper = super.onBackPressed();
        }
        return bCallSuper;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds one item. onOptionsItemSelected opens the exit dialog for any selected item.
        menu.add("退出");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showExitDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show startup tips.
     */
    private void showStartupTips() {
        // Skips everything while a tip queue is already running, so a new view does not queue the
        // tips a second time. The six tips are added in this order before start.
        if (!TipQueue.isRunning()) {
            final GpsAccuracyDialog gpsTip = new GpsAccuracyDialog(getActivity());
            final WifiAccuracyDialog gpsWifiUserTip = new WifiAccuracyDialog(getActivity());
            final SdCardFullDialog spaceTip = new SdCardFullDialog(getActivity());
            final DevOptionsDialog devsettingTip = new DevOptionsDialog(getActivity());
            final SdCardTip sdCardSelectionUserTip = new SdCardTip(getActivity());
            final NearbyRadarShortcutDialog nearbyEntranceTip = new NearbyRadarShortcutDialog(getActivity());

            final TipQueue tipsQueue = TipQueue.getInstance();
            tipsQueue.enqueue(devsettingTip);
            tipsQueue.enqueue(sdCardSelectionUserTip);
            tipsQueue.enqueue(spaceTip);
            tipsQueue.enqueue(gpsTip);
            tipsQueue.enqueue(gpsWifiUserTip);
            tipsQueue.enqueue(nearbyEntranceTip);

            tipsQueue.start();
        }
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public int[] getCustomAnimations() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public String getPageLogTag() {
        return "MapframePage";
    }

    private void showExitDialog() {
        final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                StatisticsManager.getInstance().sendStatAction("shd_act_s");
                BaiduMapApplication.getInstance().exitApp();
            }
        };
        final DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                StatisticsManager.getInstance().sendStatAction("shd_act_c");
            }
        };

        final int exitMsg = R.string.exit_tip;

        // Closes any earlier dialog first, so the field holds at most one live exit dialog.
        dismissExitDialog();
        exitDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit)
                .setMessage(exitMsg)
                .setPositiveButton(R.string.dlg_ok,
                        okButtonListener)
                .setNegativeButton(R.string.dlg_cancel,
                        cancelButtonListener)
                .create();
        exitDialog.show();

        // Sent after show, each time the dialog pops up, separate from the OK and cancel
        // statistics.
        StatisticsManager.getInstance().sendStatAction("shd_act_pop");
    }

    /**
     * Safe to call repeatedly: the field is set to null after dismissing, so the second call does
     * nothing.
     */
    private void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    public void onMessageReceived(UserCenterMessageManager.MessageModel newMsgModel) {
        // Each user-center message refreshes the mine badge from RedPointManager.
        updateMineRedPoint();
    }
}
