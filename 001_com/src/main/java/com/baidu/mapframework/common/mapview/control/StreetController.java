/*
 * Shows a street-view button and toggles a street road layer, which is switched through the map
 * view's indoor flag, while the controller is active. enableStreet and disableStreet set the
 * active flag and call refreshStreetButton. That method shows the button only when the map engine
 * SDK initialises and street view is supported, then applies the stored street-road preference, or
 * otherwise switches the layer off. applyStreetRoad compares the requested state with the map's
 * indoor flag, and only on a change does it register or remove the location listener and set that
 * flag. Bus events start street view from a keyword, refresh the button or warn about missing
 * location data, and all of them are ignored while inactive. setActivity supplies the activity
 * used for toasts and the network check.
 */
package com.baidu.mapframework.common.mapview.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.street.data.FlagParam;
import com.baidu.components.street.data.SearchParam;
import com.baidu.components.street.listener.LocationEventDispatcher;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.item.StubOverlayItem;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * 街景控制器
 * 
 */
public class StreetController implements Binder, Stateful {
    private ImageButton streetButton;
    /**
     * Gates the click handler and every bus handler; only enableStreet and disableStreet change
     * it, and it is false after construction.
     */
    private boolean streetActive;
    private AppPrefs globalConfig;
    private MapGLSurfaceView mapView;
    private Activity activity;

    public StreetController(final View parent) {
        streetButton = (ImageButton) parent.findViewById(R.id.map_street);

        globalConfig = AppPrefs.getInstance();
        mapView = MapViewManager.getInstance().getMapView();

        // The controller starts with the button hidden and the layer off; nothing is shown until
        // enableStreet runs refreshStreetButton.
        streetButton.setVisibility(View.GONE);
        mapView.setIndoorEnabled(false);
        streetActive = false;
    }

    /**
     * 绑定街景按钮，点击时应用或取消街路
     * 
     * @param view
     */
    @Binding(@Id(R.id.map_street))
    private void onStreetClick(final View view) {
        if (streetActive) {
            // The preference is saved and the icon changed only when applyStreetRoad reports
            // success, so a failed switch leaves both as they were.
            final boolean tobeStreetRoad = !globalConfig.isStreetRoadEnabled();
            final boolean streetRoadResult = applyStreetRoad(tobeStreetRoad);
            if (streetRoadResult) {
                if (tobeStreetRoad) {
                    streetButton.setImageResource(R.drawable.main_map_icon_streetscape_selected);
                    globalConfig.setStreetRoadEnabled(true);

                } else {
                    streetButton.setImageResource(R.drawable.main_map_icon_streetscape);
                    globalConfig.setStreetRoadEnabled(false);
                }
            }
        }
    }

    /**
     * @see Binder#onBinded()
     */
    @Override
    public void onBinded() {

    }

    /**
     * @see Stateful#onStateCreate()
     */
    @Override
    public void onStateCreate() {
        // 注册事件总线
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * @see Stateful#onStateDestroy()
     */
    @Override
    public void onStateDestroy() {
        // 注销事件总线
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------------------------------------
    // Event dispatchers
    // ---------------------------------------------------------

    /**
     * 根据关键字启动街景
     * 
     * @param param
     */
    void onEventMainThread(SearchParam param) {
        if (streetActive) {
            // A null bundle means the keyword gave no street data, and nothing is launched.
            final Bundle result = SchemeRouter.getInstance().parseDatasetBundle(param.keyword);
            if (result != null) {
                ActionLogger.getInstance().send("map_streetscape_street_bubble_click");
                // Marks the map as the source in the bundle passed to the street page.
                result.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.MAP");

                // 启动街景
                SchemeRouter.getInstance().navigateTo(SchemeRouter.PageType.STREETSCAPE_PAGE, result);
            }
        }
    }

    void onEventMainThread(final StubOverlayItem event) {
        if (streetActive) {
            refreshStreetButton();
        }
    }

    void onEventMainThread(FlagParam param) {
        if (streetActive) {
            // Only a disabled flag produces the no-data toast; an enabled one does nothing.
            if (!param.enabled) {
                MessageToast.showMessage(activity, R.string.main_map_streetscape_location_no_data);
            }
        }
    }

    // ---------------------------------------------------------
    // Street
    // ---------------------------------------------------------

    public void enableStreet() {
        streetActive = true;
        refreshStreetButton();
    }

    public void disableStreet() {
        streetActive = false;
        refreshStreetButton();
    }

    public boolean isStreetActive() {
        return streetActive;
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    /**
     * 开启或关闭街景路网，返回是否成功
     * 
     * @param active
     */
    public boolean applyStreetRoad(final boolean active) {
        // Starts true, so a request that matches the current indoor flag, or any request to switch
        // off, reports success. Switching on fails when street view is unsupported, when
        // NetworkUtils.isSimReady is false, or when SDK initialisation fails, and each failure
        // also leaves the layer off.
        boolean initStreetSuccess = true;
        if (mapView.isIndoorEnabled() != active) {
            if (!active) {
                deactivateStreetData();

            } else {
                if (!SchemeRouter.getInstance().isStreetEnabled()) {
                    deactivateStreetData();
                    initStreetSuccess = false;

                } else if (!NetworkUtils.isSimReady(this.activity)) {
                    // Shows a fixed text message before the layer is turned off and failure is
                    // returned.
                    MessageToast
                            .showText(activity, "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\u540e\u91cd\u8bd5");
                    deactivateStreetData();
                    initStreetSuccess = false;

                } else {
                    initStreetSuccess = MapEngineManager.getInstance().initSdk();
                    if (initStreetSuccess) {
                        activateStreetData();

                    } else {
                        deactivateStreetData();
                    }
                }
            }
        }

        return initStreetSuccess;
    }

    private void deactivateStreetData() {
        // Undoes activateStreetData: the location dispatcher is removed from the engine and the
        // indoor flag is cleared.
        MapEngineManager.getInstance().removeListener(LocationEventDispatcher.getInstance());
        MapViewManager.getInstance().getMapView().setIndoorEnabled(false);
    }

    private void activateStreetData() {
        MapEngineManager.getInstance().addListener(LocationEventDispatcher.getInstance());
        MapViewManager.getInstance().getMapView().setIndoorEnabled(true);
    }

    private void refreshStreetButton() {
        // initSdk runs on every refresh, and on the enabled path applyStreetRoad may call it a
        // second time.
        final boolean initResult = MapEngineManager.getInstance().initSdk();
        final boolean isSupportSearch = SchemeRouter.getInstance().isStreetEnabled();

        // For example, an active controller with the SDK initialised, street view supported and a
        // stored preference of true gets a visible button, the selected icon and the layer
        // switched on. If any of the three checks fails, the button is hidden and the layer turned
        // off, and the stored preference is left unchanged.
        if (initResult && streetActive && isSupportSearch) {
            streetButton.setVisibility(View.VISIBLE);

            boolean tobeStreetRoad = globalConfig.isStreetRoadEnabled();
            if (tobeStreetRoad) {
                streetButton.setImageResource(R.drawable.main_map_icon_streetscape_selected);
            } else {
                streetButton.setImageResource(R.drawable.main_map_icon_streetscape);
            }
            applyStreetRoad(tobeStreetRoad);

        } else {
            streetButton.setVisibility(View.GONE);
            applyStreetRoad(false);
        }
    }
}
