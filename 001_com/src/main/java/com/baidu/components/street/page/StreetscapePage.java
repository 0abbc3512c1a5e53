/*
 * Runs the street-scene panorama page on the shared map view. When the view is created, it sets up
 * the map controller for street scenes, switches the map to a waiting mode and asks
 * StreetController to resume. It then reacts to EventBus events (MapMode for load progress,
 * PoiInfo and SceneInfo for moves, ToggleState for taps) and updates the title, the bottom bar and
 * the night button. The title and bottom bars slide in and hide again after two seconds through a
 * weak-referenced Handler. A connectivity receiver, registered between onStart and onStop, reloads
 * the scene when the network returns while the error frame is shown. Teardown restores the map
 * mode and the level saved in loadStreet.
 */
package com.baidu.components.street.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.components.street.controller.StreetController;
import com.baidu.components.street.data.MapMode;
import com.baidu.components.street.data.PoiInfo;
import com.baidu.components.street.data.SceneInfo;
import com.baidu.components.street.data.ToggleState;
import com.baidu.components.street.listener.StreetMapListener;
import com.baidu.components.street.data.StreetInfo;
import com.baidu.components.street.share.StreetShareHandler;
import com.baidu.components.street.widget.StreetScapeBottomBar;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.util.NetworkUtils;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class StreetscapePage extends BasePage implements View.OnClickListener,
        StreetScapeBottomBar.BottomBarListener {

    /**
     * What value of the hide-bars Handler message. It is sent 2000 ms after showBars(ACTION_SHOW)
     * and removed whenever the bars are shown or hidden, or the page stops.
     */
    static final int MSG_HIDE_BARS = 1;
    /**
     * Passed to showBars to also schedule the automatic hide.
     */
    static final int ACTION_SHOW = 2;
    /**
     * Used as a showBars mode that keeps the bars on screen: showError, toggleBars and SceneInfo
     * events pass it, so no hide message is queued.
     */
    static final int STATE_ERROR = 3;

    /**
     * Inflated once and kept across onCreateView calls, which is why onDestroyView detaches it
     * from its parent.
     */
    private View rootView;
    private View mapFrame;
    private StreetController streetController;
    private StreetShareHandler shareHelper;
    /**
     * True when the page opened without arguments or by navigating back. The first MapMode 2 event
     * then reloads the POI, saves the map status and clears the flag; later events call
     * resetToCurrent instead.
     */
    private boolean firstLoad;

    private View titleBar = null;
    private ImageView backButton = null;
    private ImageView shareButton = null;
    private TextView titleText = null;

    private StreetScapeBottomBar bottomBar = null;

    private View nightLayout = null;
    private ImageButton nightButton = null;

    private TextView addressText = null;

    private MapGLSurfaceView mapView = null;
    /**
     * Last map status taken as good. It is set after a successful load and from PoiInfo and
     * SceneInfo events, and restored when a load fails or the loading dialog is cancelled.
     */
    private MapStatus mapStatus = null;

    /**
     * Holds only a weak reference to the page, so a queued hide message does not keep a destroyed
     * page alive.
     */
    private Handler handler = new StreetscapeHandler(this);
    private boolean receiverRegistered = false;
    /**
     * Set by showError and cleared when a POI is picked or the network receiver starts a reload;
     * the receiver acts only while it is true.
     */
    private boolean errorShown = false;
    /**
     * Holds the map status level captured in loadStreet; onDestroyView writes it back so the
     * ordinary map regains that level.
     */
    private float savedMapMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streetController = new StreetController();
        Bundle args = this.getPageArguments();
        // Only a fresh open restores controller state from the arguments; on back navigation the
        // new controller is left as constructed.
        if (args != null && !isNavigateBack()) {
            streetController.restoreFromBundle(args);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the host container from taking clicks itself.
        if (container != null) {
            container.setClickable(false);
        }

        // Inflates only on the first call; later calls return the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_streetscape, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers the onEventMainThread handlers before loadStreet starts a load, so the MapMode
        // events it triggers can be received.
        EventBus.getDefault().register(this);
        initViews();
        // Arguments on a fresh open mean onCreate already restored the controller, so firstLoad is
        // false. Returning from a child page gives isNavigateBack true, so firstLoad is true.
        if (this.getPageArguments() != null && !isNavigateBack()) {
            firstLoad = false;
        } else {
            firstLoad = true;
        }
        loadStreet();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews() {
        mapFrame = rootView.findViewById(R.id.mapview_frame);
        // Consumes every touch while the frame is visible (only showError makes it visible), so
        // the map beneath does not react.
        mapFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleBar = rootView.findViewById(R.id.streetscape_title);
        backButton = (ImageView) titleBar.findViewById(R.id.iv_topbar_left_back);
        backButton.setOnClickListener(this);

        shareButton = (ImageView) titleBar.findViewById(R.id.iv_topbar_right_map);
        shareButton.setImageResource(R.drawable.btn_share_normal);
        shareButton.setOnClickListener(this);

        titleText = (TextView) titleBar.findViewById(R.id.tv_topbar_middle_detail);

        bottomBar = (StreetScapeBottomBar) rootView.findViewById(R.id.streetscape_bottom);
        bottomBar.setBottomBarListener(this);

        nightLayout = rootView.findViewById(R.id.night_scape_layout);

        nightButton = (ImageButton) rootView.findViewById(R.id.night_scape_btn);
        nightButton.setOnClickListener(this);

        addressText = (TextView) rootView.findViewById(R.id.fullscreen_address);
        // An alpha of 100 out of 255 makes the address background about 39% opaque.
        addressText.getBackground().setAlpha(100);

        // The map view is shared app-wide. These calls turn on street-scene display and street
        // clicks, and 3D gestures follow the user preference.
        mapView = MapViewManager.getInstance().getMapView();
        mapView.getMapController().setMapConfig(new StreetMapListener());
        mapView.getMapController().setStreetSceneEnabled(true);
        mapView.getMapController().setStreetClickEnabled(true);
        mapView.getMapController().set3DGestureEnabled(AppPrefs.getInstance().is3DGesture());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: the listener and the connectivity receiver are active only while the
        // page is started.
        streetController.registerListener();
        registerNetworkReceiver(true);
    }

    /**
     * Starts or restarts a scene load; called from onViewCreated and by the network receiver after
     * an error.
     */
    private void loadStreet() {

        // Hides the error frame so the map is visible and touchable again during the load.
        if (mapFrame != null) {
            mapFrame.setVisibility(View.GONE);
        }

        // showError may have disabled the controls, so they are re-enabled, and the bars are shown
        // with automatic hiding.
        setControlsEnabled(true);
        showBars(ACTION_SHOW);

        // Captured before the switch to the waiting mode so onDestroyView can put this level back.
        savedMapMode = MapViewManager.getInstance().getMapView().getMapStatus().level;
        streetController.setMapMode(MapController.Mode.STREET_WAITING);
        // The result arrives later as MapMode events, handled in onEventMainThread.
        streetController.resumeWithSource(firstLoad);
    }

    /**
     * Affects the share button, the bottom bar buttons and the night button. The back button is
     * not touched, so leaving stays possible.
     */
    private void setControlsEnabled(boolean enable) {
        if (shareButton != null) {
            shareButton.setEnabled(enable);
        }

        if (bottomBar != null) {
            bottomBar.setButtonsEnabled(enable);
        }


        if (nightButton != null) {
            nightButton.setEnabled(enable);
        }
    }

    /**
     * Shows the touch-blocking frame and puts the message in the title. reload decides whether the
     * controls stay enabled, and both callers here pass false. The bars stay up because
     * STATE_ERROR queues no hide.
     */
    private void showError(int messageId, boolean reload) {

        if (mapFrame != null) {
            mapFrame.setVisibility(View.VISIBLE);
        }

        if (titleText != null) {
            titleText.setText(messageId);
        }

        errorShown = true;
        setControlsEnabled(reload);
        showBars(STATE_ERROR);
        streetController.resetCache();
    }

    @Override
    public void onStop() {
        // Loads the map status, drops a pending hide, removes the receiver, then clears the
        // controller cache before the base class stops.
        streetController.loadMapStatus();
        handler.removeMessages(MSG_HIDE_BARS);
        registerNetworkReceiver(false);
        streetController.resetCache();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the street setup on the shared map view: normal mode, plus the level saved in
        // loadStreet.
        EventBus.getDefault().unregister(this);
        streetController.setMapMode(MapController.Mode.DEFAULT);
        MapStatus status = MapViewManager.getInstance().getMapView().getMapStatus();
        status.level = savedMapMode;
        MapViewManager.getInstance().getMapView().setMapStatus(status);
        mapView = null;
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    /**
     * Tap toggle: the title bar's visibility stands for both bars, and showing passes STATE_ERROR,
     * so the bars stay up until the next tap.
     */
    private void toggleBars() {
        if (titleBar == null || bottomBar == null) {
            return;
        }

        if (titleBar.getVisibility() == View.VISIBLE) {
            hideBars();
        } else {
            showBars(STATE_ERROR);
        }
    }

    /**
     * Slides the title bar up and the bottom bar down, each by its own height over 100 ms. It then
     * reveals the night layout, which is shown only while the bars are hidden.
     */
    private void hideBars() {
        handler.removeMessages(MSG_HIDE_BARS);
        if (titleBar == null || bottomBar == null) {
            return;
        }

        if (titleBar.getVisibility() == View.VISIBLE) {
            handler.removeMessages(MSG_HIDE_BARS);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(100);
            titleBar.startAnimation(animation);
            titleBar.setVisibility(View.GONE);
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            handler.removeMessages(MSG_HIDE_BARS);
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(100);
            bottomBar.startAnimation(animation);
            bottomBar.setVisibility(View.GONE);
        }

        if (nightLayout != null && nightLayout.getVisibility() == View.GONE) {
            nightLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirror of hideBars: each bar slides from its own height off-screen back to 0 over 100 ms,
     * and the night layout is hidden. A pending hide is always cancelled first. For example,
     * showBars(ACTION_SHOW) at time t hides the bars at t+2000 ms unless another show or hide
     * comes first.
     */
    private void showBars(int mode) {
        handler.removeMessages(MSG_HIDE_BARS);

        if (titleBar == null || bottomBar == null) {
            return;
        }

        if (titleBar.getVisibility() == View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(100);
            titleBar.startAnimation(animation);
            titleBar.setVisibility(View.VISIBLE);

        }

        if (bottomBar.getVisibility() == View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(100);
            bottomBar.startAnimation(animation);
            bottomBar.setVisibility(View.VISIBLE);

        }

        if (nightLayout != null && nightLayout.getVisibility() == View.VISIBLE) {
            nightLayout.setVisibility(View.GONE);
        }

        if (mode == ACTION_SHOW) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, 2000);
        }
    }

    /**
     * Reads scene data from the controller. With no data it uses the fixed default street name, no
     * night option and day mode. The name goes to the title, the bottom bar and the fullscreen
     * address.
     */
    private void updateStreetInfo() {

        StreetInfo info = streetController.getSceneData();
        boolean nightAvailable = false;
        String street = "未命名路段";
        String mode = "day";

        if (info != null) {
            street = info.streetName;
            nightAvailable = info.nightAvailable;
            mode = info.mode;
        }

        titleText.setText(street);
        bottomBar.setAddress(street);
        addressText.setText(street);
        bottomBar.setIndoorMapVisible(streetController.isIndoorAvailable());

        updatePoi();
        updateNightButton(nightAvailable, mode);
    }

    /**
     * In day mode the button offers night and otherwise offers day, so a null mode shows the day
     * icon. Without a night scene the button is removed.
     */
    private void updateNightButton(boolean available, String mode) {
        if (available) {
            if ("day".equals(mode)) {
                nightButton.setImageResource(R.drawable.btn_night_selector);
            } else {
                nightButton.setImageResource(R.drawable.btn_day_selector);
            }
            nightButton.setVisibility(View.VISIBLE);
        } else {
            nightButton.setVisibility(View.GONE);
        }

    }

    /**
     * The POI row appears only for a non-empty name; setPoiName(null) from a PoiInfo event hides
     * it at the next update.
     */
    private void updatePoi() {
        String poiName = streetController.getPoiName();
        if (!TextUtils.isEmpty(poiName)) {
            bottomBar.setDetailAddress(poiName);
            bottomBar.setPoiVisible(true);
        } else {
            bottomBar.setPoiVisible(false);
        }
    }

    /**
     * Load progress from the controller: 1 opens the progress dialog, 2 is a finished load and 3 a
     * failed one; other values are ignored.
     */
    void onEventMainThread(MapMode mode) {
        switch (mode.mode) {
            case 1:
                showLoading();
                break;
            case 2:
                dismissLoading();
                // Leaves the STREET_WAITING mode set in loadStreet.
                streetController.setMapMode(MapController.Mode.STREET);
                if (firstLoad) {
                    streetController.reloadPoi();
                    streetController.saveMapStatus();
                    firstLoad = false;
                } else {
                    streetController.resetToCurrent();
                }
                updateStreetInfo();
                // Kept as the fallback for later failures.
                mapStatus = MapViewManager.getInstance().getMapView().getMapStatus();
                break;
            case 3:
                dismissLoading();
                // The toast appears only when the network is not ready; the restore or error below
                // happens either way.
                if (!NetworkUtils.isSimReady(getActivity())) {
                    MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
                }
                // With no fallback status, the error is shown with controls disabled; otherwise
                // the map returns to the last good status.
                if (mapView == null || mapStatus == null) {
                    showError(R.string.streetscape_load_failture, false);
                } else {
                    mapView.getMapController().setMapStatus(mapStatus);
                    mapView.getMapController().refresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the dialog resets the map engine. It then restores the last good status, or shows
     * the error when there is none. Once onDestroyView has cleared mapView, it does nothing more.
     */
    private void showLoading() {
        ProgressDialogHelper.showLayoutDialog(getActivity(),
                R.layout.dialog_progress_only_animation, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MapEngineManager.getInstance().resetEngine();
                        if (mapView == null) {
                            return;
                        }
                        if (mapView != null && mapStatus != null) {
                            mapView.getMapController().setMapStatus(mapStatus);
                            mapView.getMapController().refresh();
                        } else {
                            showError(R.string.streetscape_load_failture, false);
                        }
                    }
                });
    }

    private void dismissLoading() {
        ProgressDialogHelper.dismissDialog();
    }

    /**
     * A POI pick moves the map. The event fields are copied into the current status: bookType,
     * movieCount and bookTel become center X, Y and Z, bookWeb the level, and indoorId the street
     * id. A panorama for indoorId is then requested. The POI name and indoor flag are cleared
     * first, so old values are not shown.
     */
    private void onEventMainThread(PoiInfo poiInfo) {
        ActionLogger.getInstance().send("map_streetscape_option");
        if (poiInfo.mapStatus != null) {
            mapStatus = poiInfo.mapStatus;
        }
        errorShown = false;
        streetController.setPoiName((String) null);
        streetController.setIndoorAvailable(false);
        MapStatus newStatus = MapViewManager.getInstance().getMapView().getMapStatus();
        newStatus.centerPtX = poiInfo.bookType;
        newStatus.centerPtY = poiInfo.movieCount;
        newStatus.centerZ = poiInfo.bookTel;
        newStatus.level = poiInfo.bookWeb;
        newStatus.streetId = poiInfo.indoorId;
        MapViewManager.getInstance().getMapView().setMapStatus(newStatus);
        streetController.requestPanorama(poiInfo.indoorId);

    }

    /**
     * Only an enabled toggle flips the bars; a disabled one is ignored.
     */
    private void onEventMainThread(ToggleState state) {

        if (state.enabled) {
            toggleBars();
        }

    }

    /**
     * A scene change keeps the bars up and stores the POI name, indoor flag and indoor id. It
     * switches scene by floorName only when floorIndex equals 1234.
     */
    private void onEventMainThread(SceneInfo info) {
        ActionLogger.getInstance().send("map_streetscape_option");
        showBars(STATE_ERROR);
        if (info.mapStatus != null) {
            mapStatus = info.mapStatus;
        }
        streetController.setPoiName(info.address);
        streetController.setIndoorAvailable(info.indoor);
        streetController.setIndoorId(info.floorId);
        if (1234 == info.floorIndex) {
            streetController.switchScene(info.floorName);
        }
    }

    /**
     * Back leaves the page. Share needs the network and reuses one StreetShareHandler, so
     * onActivityResult can forward results to it. The night button switches to the scene's
     * alternateSceneId.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
                goBack();
                break;
            case R.id.iv_topbar_right_map:
                if (!NetworkUtils.isSimReady(getActivity())) {
                    MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
                    return;
                }
                if (shareHelper == null) {
                    shareHelper = new StreetShareHandler(getActivity());
                }
                // The share payload is the engine info string, the type "street", the current
                // rotation, the level cut to int (17.8 becomes 17), the POI name and the street
                // name.
                String panoid = MapEngineManager.getInstance().getEngineInfo();
                MapStatus mapStatus = mapView.getMapStatus();
                StreetInfo info = streetController.getSceneData();
                shareHelper.share(panoid, "street", mapStatus.rotation, (int) mapStatus.level,
                        streetController.getPoiName(), info.streetName);
                break;
            case R.id.night_scape_btn:
                StreetInfo street = streetController.getSceneData();
                streetController.switchScene(street.alternateSceneId);
                break;
        }
    }

    /**
     * Needs the network; starts route search with a bundle the controller builds from the current
     * POI name.
     */
    @Override
    public void onGoHereClick(View v) {
        if (!NetworkUtils.isSimReady(getActivity())) {
            MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
            return;
        }
        TaskManagers.get().startPage(getActivity(), RouteSearchPage.class.getName(),
                streetController.buildRouteBundle(getActivity(), streetController.getPoiName()));
    }

    /**
     * Opens the plain map page with the street name under the key "name".
     */
    @Override
    public void onSeeMapClick(View v) {

        if (!NetworkUtils.isSimReady(getActivity())) {
            MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", streetController.getSceneData().streetName);
            TaskManagers.get().startPage(getActivity(), StreetscapeViewMapPage.class.getName(), bundle);
        }
    }

    /**
     * Logs the indoor entry action, then opens the indoor page with arguments built by the
     * controller.
     */
    @Override
    public void onSeeIndoorMapClick(View v) {
        if (!NetworkUtils.isSimReady(getActivity())) {
            MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
        } else {
            ActionLogger.getInstance().send("map_streetscape_indoor_in");
            TaskManagers.get().startPage(getActivity(), IndoorScapePage.class.getName(),
                    streetController.buildIndoorArgs());
        }

    }

    /**
     * Appends the controller's query string to the fixed report address. The result is passed
     * under the key StreetscapeReportErrorPage reads in readArguments.
     */
    @Override
    public void onReportProblemClick(View v) {
        if (!NetworkUtils.isSimReady(getActivity())) {
            MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
        } else {
            Bundle args = new Bundle();
            String url = "http://client.map.example/streetscape/report.html"
                    + streetController.buildQueryString();
            args.putString("com.baidu.BaiduMap.StreetScape.ERROR_PAGE_URL", url);
            TaskManagers.get().startPage(getActivity(), StreetscapeReportErrorPage.class.getName(), args);
        }
    }


    /**
     * Reloads only when the network is ready, an error was shown and the error frame is still
     * visible; any other connectivity broadcast is ignored. Clearing errorShown first means
     * repeated broadcasts start only one reload.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!NetworkUtils.isSimReady(getActivity()) || !errorShown
                    || mapFrame.getVisibility() != View.VISIBLE) {
                return;
            }

            errorShown = false;
            // showError dropped the engine listener; take it back (once) so the reload is heard.
            streetController.resetCache();
            streetController.registerListener();
            loadStreet();
        }
    };

    /**
     * A call that matches the current state returns at once. This keeps onStart and onStop from
     * registering twice or unregistering a receiver that is not registered, which throws
     * IllegalArgumentException.
     */
    private void registerNetworkReceiver(boolean register) {

        if (receiverRegistered == register) {
            return;
        }

        if (register) {
            getActivity().registerReceiver(networkReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            receiverRegistered = true;
        } else {
            getActivity().unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the page; messages that arrive
     * after the page is collected are dropped.
     */
    private static class StreetscapeHandler extends Handler {

        private final WeakReference<StreetscapePage> pageRef;

        private StreetscapeHandler(StreetscapePage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {

            StreetscapePage page = pageRef.get();
            if(page == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE_BARS:
                    page.hideBars();
                    break;
                default:
                    break;
            }
        }
    }

}
