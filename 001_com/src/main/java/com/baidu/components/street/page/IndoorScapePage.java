/*
 * Runs an indoor street-scene page on the app's shared map view, with a title, share action,
 * booking button and floor picker. onCreate builds an IndoorController and fills it from the page
 * arguments. onViewCreated subscribes to EventBus, binds the views, configures the map and calls
 * loadStreet, which puts the map in a waiting mode and starts either a scene switch or a request
 * by indoor id. MapMode events then show or dismiss progress and refresh the title and floor
 * button. SceneInfo events and floor picks start further scene switches. onDestroyView
 * unsubscribes and restores the default map mode and the zoom level saved at load.
 */
package com.baidu.components.street.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.street.controller.IndoorController;
import com.baidu.components.street.data.MapMode;
import com.baidu.components.street.data.SceneInfo;
import com.baidu.components.street.listener.StreetMapListener;
import com.baidu.components.street.data.StreetInfo;
import com.baidu.components.street.share.StreetShareHandler;
import com.baidu.components.street.widget.FloorSelectListener;
import com.baidu.components.street.widget.SSHorizontalList;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ties the page to the MapsActivity task through the framework's PageTask annotation.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class IndoorScapePage extends BasePage implements View.OnClickListener,
        FloorSelectListener {

    /**
     * Inflated once and reused by every later onCreateView call; onDestroyView detaches it from
     * its parent so it can be attached again.
     */
    private View rootView;
    View mapFrameView;
    private MapGLSurfaceView mapView;

    /**
     * Created in onCreate; every later lifecycle method and event handler dereferences it without
     * a null check.
     */
    private IndoorController streetData;
    /**
     * Map status from the last successful load or from a SceneInfo event, applied again when a
     * load fails; while it is null, a failure shows an error title instead.
     */
    private MapStatus savedMapStatus;
    /**
     * Zoom level read in loadStreet before the street modes are set, and written back in
     * onDestroyView.
     */
    private float savedLevel = 0;

    private RelativeLayout floorLayout;
    private TextView titleText;
    private ImageView backButton;
    private TextView shareText;
    private Button orderButton;
    private Button floorNumButton;
    SSHorizontalList floorList;

    private StreetInfo streetInfo;
    private StreetShareHandler shareHelper;
    /**
     * True when the page has no arguments or is reached by navigating back. It makes loadStreet
     * switch scenes instead of requesting by id, and makes the first successful load save the map
     * status.
     */
    private boolean initialLoad;
    /**
     * Latest booking or phone chooser dialog; onDestroyView dismisses it if it is still showing.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streetData = new IndoorController();
        Bundle arguments = getPageArguments();
        // When the page is reached by navigating back, the arguments are not applied again, so the
        // new controller is not filled from the Bundle.
        if (arguments != null && !isNavigateBack()) {
            streetData.restoreFromBundle(arguments);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (container != null) {
            container.setClickable(false);
        }

        // Reusing the existing hierarchy keeps the views and listeners that initViews bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.page_indoor, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribing happens before loadStreet, so the page is registered before the load it
        // starts can post mode events.
        EventBus.getDefault().register(this);
        initViews();
        // Same test as in onCreate: if arguments were applied, the indoor id is requested
        // directly; otherwise a scene switch is used.
        if (getPageArguments() != null && !isNavigateBack()) {
            initialLoad = false;
        } else {
            initialLoad = true;
        }
        loadStreet();
    }

    private void initViews() {
        mapFrameView = rootView.findViewById(R.id.mapview_frame);
        backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        shareText = (TextView) rootView.findViewById(R.id.tv_topbar_right_map);
        shareText.setText("分享");

        titleText = (TextView) rootView.findViewById(R.id.tv_topbar_middle_detail);

        orderButton = (Button) rootView.findViewById(R.id.order_btn);
        orderButton.setOnClickListener(this);

        floorLayout = (RelativeLayout) rootView.findViewById(R.id.floor_layout);
        floorNumButton = (Button) rootView.findViewById(R.id.floornum_btn);

        // Once a ViewStub is inflated it leaves the hierarchy, so a later lookup returns null and
        // the check skips a second inflate.
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.list_view_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }
        floorList = (SSHorizontalList) rootView.findViewById(R.id.h_list_view);

        backButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        floorNumButton.setOnClickListener(this);
        floorList.setOnItemClickListener(this);

        // The map view is shared across pages; the settings below change it for everyone, and
        // onDestroyView restores only the mode and zoom level.
        mapView = MapViewManager.getInstance().getMapView();

        mapView.getMapController().setMapConfig(new StreetMapListener());
        mapView.getMapController().setBuildingsEnabled(true);
        mapView.getMapController().setStreetLayerEnabled(true);
        mapView.getMapController().setSatelliteEnabled(AppPrefs.getInstance().isSatelliteMode());

        if (streetData != null) {
            String tel = streetData.getBookTel();
            String web = streetData.getBookWeb();
            // The button shows if either booking field is non-empty; for example, an empty phone
            // with a non-empty web link still shows it.
            if ((tel != null && !tel.equals("")) || (web != null && !web.equals(""))) {
                orderButton.setVisibility(View.VISIBLE);
            } else {
                orderButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        streetData.registerListener();
    }

    private void loadStreet() {
        if (mapFrameView != null) {
            mapFrameView.setVisibility(View.GONE);
        }
        // The level is read before the mode changes, so onDestroyView can return the zoom to its
        // value from before the page opened.
        savedLevel = MapViewManager.getInstance().getMapView().getMapStatus().level;
        streetData.setMapMode(MapController.Mode.STREET_WAITING);
        // The waiting mode is set first; completion or failure is then expected as a MapMode event
        // handled in onEventMainThread.
        if (initialLoad) {
            streetData.switchScene(streetData.getSwitchId());
        } else {
            streetData.requestByIdAndType(streetData.getIndoorId(), "inter");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground reloads the map status kept by the controller and clears its
        // cache.
        streetData.loadMapStatus();
        streetData.resetCache();
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        EventBus.getDefault().unregister(this);

        // Only the level of the current status is replaced before it is written back, so the other
        // fields keep the values the page left.
        streetData.setMapMode(MapController.Mode.DEFAULT);
        MapStatus mpStatus = MapViewManager.getInstance().getMapView().getMapStatus();
        mpStatus.level = savedLevel;
        MapViewManager.getInstance().getMapView().setMapStatus(mpStatus);//恢复到进入时保存的级别

        //清楚数据和显示的mapview
        mapView = null;
        ((ViewGroup) rootView.getParent()).removeView(rootView);

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share handler is created only on the first share tap, so results that arrive before
        // that are not forwarded.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
                goBack();
                break;
            case R.id.tv_topbar_right_map:
                if (shareHelper == null) {
                    shareHelper = new StreetShareHandler(getActivity());
                }
                // The level is truncated for sharing, so 18.7 is sent as 18; without scene data,
                // nothing is shared.
                MapStatus mapStatus = mapView.getMapStatus();
                streetInfo = streetData.getSceneData();
                if (streetInfo != null) {
                    shareHelper.share(streetData.getIndoorId(), "inter", mapStatus.overlooking,
                            (int) mapStatus.level, null, streetInfo.name);
                }
                break;
            case R.id.order_btn:
                ActionLogger.getInstance().send("map_streetscape_yuding_button_click");
                showOrderOptions();
                break;
            // This case falls through into default, which only breaks. With at most one floor the
            // list stays hidden; otherwise the tap toggles it.
            case R.id.floornum_btn:
                if (streetData.getFloorNames().size() <= 1) {
                    floorList.setVisibility(View.GONE);
                } else if (floorList.getVisibility() == View.VISIBLE) {
                    floorList.setVisibility(View.GONE);
                } else {
                    showFloorList();
                }
            default:
                break;

        }
    }

    private void showOrderOptions() {

        // Returns early with a toast when NetworkUtils.isSimReady reports false.
        if (!NetworkUtils.isSimReady(getActivity())) {
            MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
            return;
        }
        final String telInfo = streetData.getBookTel();
        final String webInfo = streetData.getBookWeb();
        ArrayList<String> actions = new ArrayList<>();
        if (telInfo != null && !"".equals(telInfo)) {
            actions.add(telInfo);
        }
        if (webInfo != null && !"".equals(webInfo)) {
            actions.add(webInfo);
        }

        // The phone is added before the web link, so with both present the dialog's index 0 dials
        // and index 1 opens the web page. With no entries, nothing happens.
        if (actions.size() == 1) {
            if (telInfo != null && !"".equals(telInfo)) {
                callPhone(telInfo);
            } else {
                openWebShell(webInfo);
            }
        } else if (actions.size() > 1) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("请选择预订方式")
                    .setItems(actions.toArray(new String[0]),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            callPhone(telInfo);
                                            break;
                                        case 1:
                                            openWebShell(webInfo);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                    ).create();
            dialog.show();
        }
    }

    private void openWebShell(String url) {
        // 打开web页面
        if (url != null && !"".equals(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("placedeepurl", url);
            // Longitude and latitude are cast to int, which drops the fraction; the location is
            // fetched separately for each coordinate.
            bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
            Intent intent = new Intent();
            intent.setAction("baidumaps.intent.action.WEBSHELL");
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
            TaskManagers.get().startIntent(getActivity(), intent);
        }
    }

    private void callPhone(String content) {
        try {
            String strTelNumber = content;
            // A comma-separated value becomes a chooser; for example, "123,456" lists "123" and
            // "456". Any exception thrown in this method, such as one from null content, is caught
            // and nothing is shown.
            if (strTelNumber.contains(",")) {
                final String[] aryTelNumber = strTelNumber.split(",");

                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("拨打电话").setItems(aryTelNumber,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialNumber(aryTelNumber[which]);
                                    }
                                }).create();
                dialog.show();
            } else {
                dialNumber(strTelNumber);
            }

        } catch (Exception e) {

        }
    }

    private void dialNumber(String strTemp) {
        // Null, empty or all-whitespace input shows a format-error toast.
        if (strTemp == null || strTemp.trim().length() < 1) {
            MessageToast.show(getActivity(), "电话格式不对");
            return;
        }
        // Parentheses and surrounding spaces are removed before both the check and the dial; for
        // example, "(010)12345678" becomes "01012345678". ACTION_DIAL opens the dialer with the
        // number and does not place the call.
        if (PhoneNumberUtils.isGlobalPhoneNumber(strTemp
                .replace("(", "").replace(")", "").trim())) {
            Intent myIntentDial = new Intent(
                    "android.intent.action.DIAL", Uri.parse("tel:"
                            + strTemp.replace("(", "").replace(")", "")
                            .trim()));
            getActivity().startActivity(myIntentDial);
        } else {
            MessageToast.show(getActivity(), "电话格式不对");
        }
    }

    @Override
    public void onFloorSelected(Integer index) {
        // The index is stored before the scene switch, so updateFloorButton keeps this floor
        // because the index is no longer negative.
        streetData.setFloorIndex(index);
        String text = streetData.getFloorName(index);
        if (text != null) {
            floorNumButton.setText(text);
        }
        floorList.setVisibility(View.GONE);
        String id = streetData.getFloorPid(index);
        streetData.switchScene(id);
    }

    /**
     * Mode 1 shows progress, mode 2 finishes a successful load, and mode 3 handles failure; any
     * other value is ignored.
     */
    void onEventMainThread(MapMode event) {
        switch (event.mode) {
            case 1:
                showProgress();
                break;
            case 2:
                dismissProgress();
                streetData.setMapMode(MapController.Mode.STREET);
                if (initialLoad) {
                    // Only the first successful load after an initialLoad start saves the
                    // controller's map status. Clearing the flag keeps later scene switches from
                    // saving it again.
                    streetData.saveMapStatus();
                    initialLoad = false;
                }

                streetData.loadIndoorById(streetData.getIndoorId());
                // This assumes the controller has scene data once a successful load is reported.
                titleText.setText(streetData.getSceneData().name);
                updateFloorButton();
                // Snapshot used to restore the map if a later load fails.
                savedMapStatus = MapViewManager.getInstance().getMapView().getMapStatus();
                break;
            case 3:
                dismissProgress();
                if (!NetworkUtils.isSimReady(getActivity())) {
                    MessageToast.show(getActivity(), "网络暂时无法连接，请稍后重试");
                }
                // A failure returns the map to the last good status; if there is none, the title
                // shows the network failure string.
                if (savedMapStatus != null) {
                    mapView.getMapController().setMapStatus(savedMapStatus);
                    mapView.getMapController().refresh();
                } else if (titleText != null) {
                    titleText.setText(R.string.streetscape_network_connect_failture);
                }
                break;
            default:
                break;
        }
    }

    private void showProgress() {
        ProgressDialogHelper.showLayoutDialog(getActivity(),
                R.layout.dialog_progress_only_animation,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog resets the map engine and redraws the
                        // map.
                        MapEngineManager.getInstance().resetEngine();
                        mapView.getMapController().refresh();
                    }
                }
        );
    }

    private void dismissProgress() {
        ProgressDialogHelper.dismissDialog();
    }

    /**
     * Either field may be null. A map status is kept as the fallback for failures, and a scene id
     * starts a switch that reports back through MapMode events.
     */
    private void onEventMainThread(SceneInfo poiInfoEvent) {
        if (poiInfoEvent.mapStatus != null) {
            savedMapStatus = poiInfoEvent.mapStatus;
        }
        if (poiInfoEvent.sceneId != null) {
            streetData.switchScene(poiInfoEvent.sceneId);
        }
    }

    private void updateFloorButton() {
        // 更新roomButton
        StreetInfo streetInfo = streetData.getSceneData();
        ArrayList<HashMap<String, String>> floors = streetInfo.floors;
        // With one floor or none, the whole floor selector is hidden. Otherwise a negative stored
        // index is replaced by the scene's default floor before the label is set.
        if (floors.size() <= 1) {
            floorLayout.setVisibility(View.GONE);
        } else {
            floorLayout.setVisibility(View.VISIBLE);
            if (streetData.getFloorIndex() < 0) {
                streetData.setFloorIndex(streetInfo.defaultFloorIndex);
            }
            String text = streetData.getFloorName(streetData.getFloorIndex());
            if (text != null) {
                floorNumButton.setText(text);
            }
        }
    }

    private void showFloorList() {
        // The list is refilled each time it opens and preselects the current floor index.
        floorList.setListData(streetData.getFloorNames());
        floorList.setDefaultSelected(streetData.getFloorIndex());
        floorList.setVisibility(View.VISIBLE);
    }
}
