/*
 * Singleton that turns incoming street-view data (a JSON dataset, share links and map links) into
 * launch Bundles, opens the street or indoor page, and switches the map scene. Opening a page goes
 * through checkWifiThen. It proceeds at once on Wi-Fi or after the user has once accepted the
 * warning dialog, and it cancels when no SIM is ready. isStreetEnabled reads a cloud config value
 * and remembers the last string parsed, so an unchanged value keeps the previous flag. The
 * instance is built when the class is first initialised and fetches the map controller then, so
 * the map view must exist by that time.
 */
package com.baidu.components.street.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.street.page.IndoorScapePage;
import com.baidu.components.street.page.StreetscapePage;
import com.baidu.components.street.share.UrlParser;
import com.baidu.mapframework.common.cloud.CloudConfigManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要用于处理街景任务传入的参数
 */
public class SchemeRouter {

    private static final String UI_MODULE_KEY = "uimodulectr";

    private static SchemeRouter INSTANCE = new SchemeRouter();
    /**
     * Once the dialog's positive button sets this, it stays true for the singleton's life, and
     * later checks skip the dialog even off Wi-Fi.
     */
    private boolean wifiConfirmed = false;
    /**
     * The last config string parsed; parseConfig skips the work when the same string comes again.
     */
    private String lastConfig;
    /**
     * Starts false and changes only when a config with newstreet 0 or 1 is parsed, or when parsing
     * fails.
     */
    private boolean newStreetEnabled = false;
    private MapController mapController = null;

    private SchemeRouter() {
        MapGLSurfaceView mapView = MapViewManager.getInstance().getMapView();
        mapController = mapView.getMapController();
    }

    public static SchemeRouter getInstance() {
        return INSTANCE;
    }

    /**
     * 解析街景数据集
     */
    public Bundle parseDatasetBundle(String jsonString) {
        // Returns null on malformed JSON, on a missing or non-array dataset, or on an empty array.
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray list = obj.getJSONArray("dataset");
            int length = list.length();
            if (length > 0) {
                Bundle bundle = new Bundle();
                //只取索引0的数据
                JSONObject item = list.getJSONObject(0);
                // These keys match the map branch of StreetController.restoreFromBundle; no pitch
                // is written, so that branch reads 0.0 for it.
                bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCX", item.optInt("matchptx"));
                bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCY", item.optInt("matchpty"));
                bundle.putDouble("com.baidu.BaiduMap.StreetScape.MOVEDIR", item.optDouble("MoveDir"));
                bundle.putString("com.baidu.BaiduMap.StreetScape.MODE", item.optString("mode"));
                bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCZ", item.optInt("matchptz"));
                bundle.putString("panoid", item.optString("pid"));
                return bundle;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null url gives an empty bundle; otherwise uid and type come from the parsed map and may be
     * null.
     */
    public Bundle parseShareUrl(String strUrl) {
        Bundle bundle = new Bundle();
        if (strUrl != null) {
            HashMap<String, String> parseMap = UrlParser.getInstance().parse(strUrl);
            bundle.putString("com.baidu.BaiduMap.StreetScape.UID", parseMap.get("uid"));
            bundle.putString("com.baidu.BaiduMap.StreetScape.TYPE", parseMap.get("type"));
        }
        return bundle;
    }

    /**
     * x and y get 0 as fallback, and movedir and pitch get 0.0. The keys match the user-centre and
     * geo branch of StreetController.restoreFromBundle, which reads SID as the panorama id.
     */
    public Bundle parseMapUrl(String strUrl) {
        Bundle bundle = new Bundle();
        if (strUrl != null) {
            HashMap<String, String> parseMap = UrlParser.getInstance().parse(strUrl);
            bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCX", UrlParser.getInstance().parseInt(parseMap.get("x"), 0));
            bundle.putInt("com.baidu.BaiduMap.StreetScape.LOCY", UrlParser.getInstance().parseInt(parseMap.get("y"), 0));
            bundle.putString("com.baidu.BaiduMap.StreetScape.SID", parseMap.get("sid"));
            bundle.putString("com.baidu.BaiduMap.StreetScape.MODE", parseMap.get("mode"));
            bundle.putDouble("com.baidu.BaiduMap.StreetScape.MOVEDIR", UrlParser.getInstance().parseDouble(parseMap.get("movedir"), 0.0));
            bundle.putDouble("pitch", UrlParser.getInstance().parseDouble(parseMap.get("pitch"), 0.0));
        }
        return bundle;
    }

    public void navigateTo(final PageType className, final Bundle bundle) {
        // With no current task nothing happens; the page starts only from onConfirm, and a cancel
        // does nothing.
        final Context context = ComponentManager.getInstance().getCurrentTask();
        if (context != null) {
            checkWifiThen(context, new WifiDialogCallback() {
                @Override
                public void onConfirm() {
                    TaskManagers.get().startPage(context, className.getPageName(), bundle);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * With no context, it cancels. With no SIM ready, it shows a toast and cancels, even when
     * Wi-Fi is active. With Wi-Fi or an earlier confirmation, it confirms at once. Otherwise it
     * waits for a dialog button, and dismissing the dialog without a button calls neither method.
     */
    public void checkWifiThen(Context context, final WifiDialogCallback callback) {
        if (context == null) {
            callback.onCancel();
        } else {
            if (NetworkUtils.isSimReady(context)) {
                boolean isWifiConnected = NetworkUtils.isWifiActive(context);
                if (isWifiConnected || wifiConfirmed) {
                    callback.onConfirm();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(null);
                    builder.setMessage(R.string.streetscape_no_wifi_dialog_msg);

                    builder.setPositiveButton(R.string.streetscape_no_wifi_dialog_enter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Sets the flag before confirming, so every later call skips the
                            // dialog.
                            wifiConfirmed = true;
                            callback.onConfirm();
                        }
                    });
                    builder.setNegativeButton(R.string.streetscape_no_wifi_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            callback.onCancel();
                        }
                    });
                    builder.show();
                }
            } else {
                MessageToast.show(context, R.string.streetscape_network_connect_failture);
                callback.onCancel();
            }
        }
    }

    public boolean isStreetEnabled() {
        // Reads the cloud value on each call; parsing only happens when the string has changed.
        String result = CloudConfigManager.getInstance().getCloudValue(UI_MODULE_KEY);
        parseConfig(result);
        return newStreetEnabled;
    }

    public void switchToStreet() {
        mapController.setScene(MapController.Mode.STREET);
    }

    public void switchToIndoor() {
        mapController.setScene(MapController.Mode.INDOOR);
    }

    /**
     * Maps each target page to its class name, which startPage receives.
     */
    public enum PageType {
        STREETSCAPE_PAGE(StreetscapePage.class.getName()),
        INDOORSCAPE_PAGE(IndoorScapePage.class.getName());

        private String pageName;

        private PageType(String page) {
            pageName = page;
        }

        private String getPageName() {
            return pageName;
        }
    }

    private void parseConfig(String result) {
        // An empty or unchanged string keeps the current flag. lastConfig is stored before
        // parsing, so a malformed string leaves the flag false until a different string arrives.
        if (!TextUtils.isEmpty(result) && !result.equals(lastConfig)) {
            lastConfig = result;
            try {
                JSONObject tmp = new JSONObject(result);
                if (tmp != null) {
                    // newstreet 1 enables and 0 or a missing key disables; any other number, such
                    // as 2, leaves the flag as it was.
                    int code = tmp.optInt("newstreet", 0);
                    if (code == 0) {
                        newStreetEnabled = false;
                    } else if (code == 1) {
                        newStreetEnabled = true;
                    }
                }
            } catch (JSONException e) {
                newStreetEnabled = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Results of checkWifiThen: onConfirm to go ahead, onCancel when it will not.
     */
    public interface WifiDialogCallback {
        void onConfirm();

        void onCancel();
    }
}
