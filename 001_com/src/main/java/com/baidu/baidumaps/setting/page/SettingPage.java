/*
 * Builds the settings page: four toggle rows backed by app preferences, some action rows, a map
 * reset dialog and a sign-out button. onResume reads the stored values into the boolean fields and
 * then binds every row, so each check icon matches its value. A toggle click flips its field
 * through toggleSetting, which writes the preference, applies the live effect and swaps the icon.
 * The reset row builds a list of ClearItem entries and shows them as a multi-choice dialog;
 * ResetMapTask then runs the checked entries off the UI thread and rebinds the toggles. Sign-out
 * runs in LogoutTask, which clears account state and then rebinds all rows.
 */
package com.baidu.baidumaps.setting.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.GuideScreen;
import com.baidu.baidumaps.base.local.OfflineMapUtils;
import com.baidu.baidumaps.base.local.OfflineNotifier;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;
import com.baidu.baidumaps.push.PushSettings;
import com.baidu.baidumaps.setting.task.AboutTask;
import com.baidu.components.radar.RadarManager;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.util.NaviSettings;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.sapi2.BDAccountManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The page is tied to the named activity task. hostActivity is set in onAttach and later cast back
 * to Activity, so the page must be attached before any click handler runs.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class SettingPage extends BasePage implements View.OnClickListener {

    private ImageView backButton;
    private MapGLSurfaceView mapView;
    /**
     * Holds the attached Activity as a Context. The casts to Activity in click handlers, in the
     * reset dialog check and in ResetMapTask all depend on onAttach having set it.
     */
    private Context hostActivity = null;
    /**
     * Each layout, holder and boolean group belongs to one row; the boolean is the current toggle
     * value that setupKeepItems binds from and that takes toggleSetting's return value.
     */
    RelativeLayout keepLayout;
    ItemViewHolder keepHolder = new ItemViewHolder(); // 屏幕常亮
    boolean keepScreenOn = false;
    RelativeLayout lowImageLayout;
    ItemViewHolder lowImageHolder = new ItemViewHolder(); // 2G/3G网络下显示图片
    /**
     * True unless the stored image-without-Wi-Fi value is exactly 2; see loadSettings.
     */
    boolean lowImageEnabled = false;
    RelativeLayout notifyLayout;
    ItemViewHolder notifyHolder = new ItemViewHolder(); // 消息通知
    /**
     * The true default is overwritten from preferences in loadSettings before the row is bound.
     */
    boolean notifyEnabled = true;
    RelativeLayout threedLayout;
    ItemViewHolder threedHolder = new ItemViewHolder(); // 3D手势开关
    boolean threedEnabled = false;
    RelativeLayout resetLayout; // 重置地图
    ItemViewHolder resetHolder = new ItemViewHolder();
    RelativeLayout radarLayout; // 身边雷达
    ItemViewHolder radarHolder = new ItemViewHolder();
    RelativeLayout functionLayout; // 新功能介绍
    ItemViewHolder functionHolder = new ItemViewHolder();
    RelativeLayout aboutLayout; // 关于
    ItemViewHolder aboutHolder = new ItemViewHolder();
    /**
     * Rebuilt on each showClearCacheDialog call; the dialog's checkbox clicks and ResetMapTask
     * both read and write the checked flags on these same objects.
     */
    private ArrayList<ClearItem> clearItems = null;
    private MapController mapController = null;
    /**
     * The sign-out confirmation and the reset dialog are kept in fields so onDestroy can dismiss
     * them.
     */
    private AlertDialog dialog = null;
    private AlertDialog resetDialog = null;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view and its controller are fetched once here and reused by the 3D toggle and by
        // the cache size and clear actions.
        mapView = MapViewManager.getInstance().getMapView();
        mapController = mapView.getMapController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        // Marks the container clickable so it consumes touch events that reach it.
        container.setClickable(true);
        rootView = inflater.inflate(R.layout.seting_page, container,
            false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadSettings must run before setupItems, because bindItem picks each toggle's initial
        // check icon from the boolean fields it fills; running on resume also re-reads values
        // changed elsewhere.
        loadSettings();
        setupItems();
    }

    /**
     * 加载配置信息
     */
    protected void loadSettings() {
        keepScreenOn = AppPrefs.getInstance().isAllBright();
        // Stored value 2 means off. Both 1, which toggleSetting writes, and 0, which the reset
        // action writes, read as on; after a reset stores 0, this yields true.
        lowImageEnabled = AppPrefs.getInstance().getPoiListShowImageWithoutWifi() != 2;
        notifyEnabled = AppPrefs.getInstance().isReceivePush();
        threedEnabled = AppPrefs.getInstance().is3DGesture();
    }
    
    /**
     * LogoutTask calls this again after sign-out, so each setup method reassigns listeners and
     * re-looks-up views instead of adding to them.
     */
    private void setupItems() {
        setupKeepItems();
        setupResetItem();
        setupRadarItem();
        setupAboutItem();
        setupTopBar();
        setupFunctionItem();
        setupLogoutItem();
    }

    /**
     * 退出登录: shown while signed in; asks first, then runs LogoutTask.
     */
    private void setupLogoutItem() {
        View logout = rootView.findViewById(R.id.btn_logout);
        // Visibility is decided at bind time from the current sign-in state and is re-evaluated
        // whenever setupItems runs again.
        logout.setVisibility(BDAccountManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field so onDestroy can dismiss it if the page goes away while it
                // is open; confirming starts the sign-out in the background.
                dialog = new AlertDialog.Builder(hostActivity).setTitle("提示")
                    .setMessage(R.string.logout_tip)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            new LogoutTask().execute(0);
                        }
                    }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
    }

    /**
     * 设置身边雷达快捷入口
     */
    private void setupRadarItem() {
        radarLayout = (RelativeLayout) rootView.findViewById(R.id.set_radar_shortcut_layout);
        radarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RadarManager.createShortcut(getActivity());
            }
        });

        // Plain action row: with extCheckbox false, the right-side icon is made visible but keeps
        // whatever image the layout gives it.
        bindItem(radarHolder, radarLayout, R.drawable.icon_radar,
            "添加身边雷达快捷入口", "", false, false);
    }

    private void setupKeepItems() {
        keepLayout = (RelativeLayout) rootView.findViewById(R.id.set_keep_layout);
        keepLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("SettingPG.screenLongLight");
                // The field takes toggleSetting's return value so the next click flips from the
                // new state; type 0 is TOGGLE_BRIGHT.
                keepScreenOn = toggleSetting(keepHolder, keepScreenOn, 0 );
            }
        });

        bindItem(keepHolder, keepLayout, R.drawable.set_keep_icon, "屏幕常亮",
            "", true, keepScreenOn);

        lowImageLayout = (RelativeLayout) rootView.findViewById(R.id.set_lownet_layout);
        lowImageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("SettingPG.2G/3GDownloadImgRule");
                // Type 1 is TOGGLE_LOW_IMAGE.
                lowImageEnabled = toggleSetting(lowImageHolder, lowImageEnabled, 1);
            }
        });

        bindItem(lowImageHolder, lowImageLayout, R.drawable.set_lowimage_icon,
            "2G/3G网络下显示图片", "", true, lowImageEnabled);

        notifyLayout = (RelativeLayout) rootView.findViewById(R.id.set_notify_layout);
        notifyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is TOGGLE_NOTIFY; toggleSetting also rewrites this row's info text.
                notifyEnabled = toggleSetting(notifyHolder, notifyEnabled, 2);
            }
        });

        // The info line follows the current state: when on, it warns that turning off stops
        // new-message notices; when off, it says turning on receives them.
        bindItem(notifyHolder, notifyLayout, R.drawable.set_notify_icon,
            "消息通知", notifyEnabled ? "关闭后将无法接收新消息通知" : "开启后接收新消息通知", true, notifyEnabled);

        threedLayout = (RelativeLayout) rootView.findViewById(R.id.set_threed_layout);
        threedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 is TOGGLE_THREED, which also pushes the value into the map controller.
                threedEnabled = toggleSetting(threedHolder, threedEnabled, 3); 
            }
        });

        bindItem(threedHolder, threedLayout, R.drawable.set_3d_icon, "3D手势开关",
            "", true, threedEnabled);
    }

    private void setupResetItem() {
        resetLayout = (RelativeLayout) rootView.findViewById(R.id.set_re_layout);
        resetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("SettingPG.resetmap");
                StatisticsManager.getInstance().sendStatAction("setting_reset_map");
                // showClearCacheDialog returns as soon as the dialog is shown, so this reload
                // happens before the user picks anything. The reset values are reloaded later, in
                // ResetMapTask.onPostExecute.
                showClearCacheDialog();
                loadSettings();
            }
        });

        bindItem(resetHolder, resetLayout, R.drawable.set_re_icon, "重置地图",
            "", false, false);
    }
    
    private void setupAboutItem() {
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.set_about_layout);
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("SettingPG.about");
                // Starts the about screen; the cast relies on hostActivity being the Activity
                // stored in onAttach.
                Intent intent = new Intent((Activity) hostActivity, AboutTask.class);
                startActivity(intent);
            }
        });

        bindItem(aboutHolder, aboutLayout, R.drawable.set_about_icona, "关于",
            "", false, false);
    }

    private void setupFunctionItem() {
        functionLayout = (RelativeLayout) rootView.findViewById(R.id.set_function_layout);
        functionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((Activity) hostActivity, GuideScreen.class);
                startActivity(intent);
            }
        });
        bindItem(functionHolder, functionLayout, R.drawable.set_func_icon, "新功能介绍",
            "", false, false);
    }

    private void setupTopBar() {
        ((TextView) rootView.findViewById(R.id.tv_topbar_middle_detail))
            .setText("设置");

        // INVISIBLE rather than GONE, so the view keeps its space in the top bar layout.
        rootView.findViewById(R.id.tv_topbar_right_map).setVisibility(View.INVISIBLE);

        backButton = (ImageView) rootView
            .findViewById(R.id.iv_topbar_left_back);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns through the page manager with no result argument.
                getPageManager().goBack(null);
            }
        });
    }

    /**
     * Required by View.OnClickListener but empty; every row sets its own anonymous listener
     * instead.
     */
    public void onClick(View v) {
    }
    
    /**
     * These values match the literal type numbers that setupKeepItems passes to toggleSetting.
     */
    private static final int TOGGLE_BRIGHT = 0;
    private static final int TOGGLE_LOW_IMAGE = 1;
    private static final int TOGGLE_NOTIFY = 2;
    private static final int TOGGLE_THREED = 3;

    /**
     * 切换设置状态，并更新组件，返回值为切换后的状态
     *
     * @param holder
     *            要更新的配置项视图
     * @param checked
     *            当前状态
     * @param type
     *            配置类型
     * 
     * @return 切换后的状态
     */
    private boolean toggleSetting(ItemViewHolder holder, boolean checked,
            int type) {
        // The icon is chosen from the old state: an old value of true means a new value of false,
        // which gets the unchecked image. This mirrors bindItem, which shows set_checkin_icon for
        // true.
        boolean reversed = !checked;

        if (checked) {
            holder.checkIcon.setImageResource(R.drawable.set_checkout_icon);
        } else {
            holder.checkIcon.setImageResource(R.drawable.set_checkin_icon);
        }

        // Each branch persists the new value, calls onSettingChanged with its own index (0, 11, 1
        // and 2, not the type number), applies the live effect and sends an open or close
        // statistics action. Any other type changes only the icon and still returns the flipped
        // value.
        switch (type) {
            case TOGGLE_BRIGHT:
            AppPrefs.getInstance().setAllBright(reversed);
                
                onSettingChanged(0, reversed);

                if (reversed) {
                    // Adds or clears FLAG_KEEP_SCREEN_ON on the current window so the change takes
                    // effect at once; nothing in this page re-applies it from preferences on
                    // resume.
                    getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    StatisticsManager.getInstance().sendStatAction("setting_screen_highlight_open");
                } else {
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    StatisticsManager.getInstance().sendStatAction("setting_screen_highlight_close");
                }
                break;
            case TOGGLE_LOW_IMAGE:
                // Writes 1 for on and 2 for off, the encoding that loadSettings reads back with !=
                // 2.
                AppPrefs.getInstance().setPoiListShowImageWithoutWifi(reversed ? 1 : 2);
                onSettingChanged(11, reversed);
                if (reversed) {
                    StatisticsManager.getInstance().sendStatAction("setting_2g3g_image_open");
                } else {
                    StatisticsManager.getInstance().sendStatAction("setting_2g3g_image_close");
                }
                break;
            case TOGGLE_NOTIFY:
                AppPrefs.getInstance().setReceivePush(reversed);
                // The flag goes both to preferences and to PushSettings, so the two stay in step.
                PushSettings.getInstance(hostActivity).setPushEnabled(reversed);
                onSettingChanged(1, reversed);
                if( reversed ) {
                    StatisticsManager.getInstance().sendStatAction("setting_accept_pushmessage_open");
                    notifyHolder.infoView.setText("关闭后将无法接收新消息通知");
                    // Turning on also starts the service of class f through the application
                    // context; the off branch stops the same component the same way.
                    Intent mIntent = new Intent(hostActivity, com.baidu.location.f.class);
                    hostActivity.getApplicationContext().startService(mIntent);
                } else {
                    StatisticsManager.getInstance().sendStatAction("setting_accept_pushmessage_close");
                    notifyHolder.infoView.setText("开启后接收新消息通知");
                    ((NotificationManager) hostActivity.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                            .cancel(R.layout.discount_notification);
                    Intent mIntent = new Intent(hostActivity, com.baidu.location.f.class);
                    hostActivity.getApplicationContext().stopService(mIntent);
                }
                break;
            case TOGGLE_THREED:
                AppPrefs.getInstance().set3DGesture(reversed);
                // Pushes the value to the live map as well as to preferences.
                mapController.set3DGestureEnabled(reversed);
                onSettingChanged(2, reversed);
                
                if (reversed) {
                    StatisticsManager.getInstance().sendStatAction("setting_gesture_3d_open");
                } else {
                    StatisticsManager.getInstance().sendStatAction("setting_gesture_3d_close");
                }
                break;
        }
        return  reversed; 
    }

    /**
     * 配置项状态变更回调
     * 
     * @param index
     *            配置项下标
     * @param state
     *            当前状态
     */
    public void onSettingChanged(int index, boolean state) {
    }

    /**
     * Looks up the four standard list-item views inside the row layout and caches them in the
     * holder, which toggleSetting and the notify branch use later. An empty title or info hides
     * that view with GONE. The right icon is always made visible, but its image is set only for
     * toggle rows: set_checkin_icon when checked, set_checkout_icon otherwise.
     */
    private void bindItem(ItemViewHolder holder, RelativeLayout layout,
            int resIcon, String title, String info, boolean extCheckbox,
            boolean checked) {
        holder.icon = (ImageView) layout
                .findViewById(R.id.iv_listitem_multiline_left_image);
        holder.icon.setImageResource(resIcon);
        holder.titleView = (TextView) layout
                .findViewById(R.id.tv_listitem_multiline_title);
        holder.infoView = (TextView) layout
                .findViewById(R.id.tv_listitem_multiline_info);
        holder.checkIcon = (ImageView) layout
                .findViewById(R.id.iv_listitem_multiline_right_image);

        // equalsIgnoreCase("") matches only an empty string; a null title would throw here, so
        // callers pass "" for no text.
        if (title.equalsIgnoreCase("")) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        }

        if (info.equalsIgnoreCase("")) {
            holder.infoView.setVisibility(View.GONE);
        } else {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(info);
        }

        holder.checkIcon.setVisibility(View.VISIBLE);

        if (extCheckbox == true) {
            if (checked) {
                holder.checkIcon.setImageResource(R.drawable.set_checkin_icon);
            } else {
                holder.checkIcon.setImageResource(R.drawable.set_checkout_icon);
            }
        }
    }

    /**
     * One row of the reset dialog: its label, the action run when it is chosen, and whether it is
     * chosen.
     */
    private class ClearItem {
        String title; // 清除项标题
        ClearAction callback; // 清除动作
        boolean checked = false; // 是否选中清除
    }

    /**
     * ResetMapTask runs this from doInBackground, so it executes on the worker thread, not the UI
     * thread.
     */
    private interface ClearAction {
        public void run();
    }
    
    /**
     * Builds 9 entries, or 10 when street view is enabled, in the fixed order below. The dialog's
     * checkbox index equals the list index, so labels and checks must always be built from this
     * same list. Sizes are read now, before the dialog opens, so the titles show the cache as it
     * was at that moment.
     */
    private void showClearCacheDialog() {
        clearItems = new ArrayList<ClearItem>();

        // 清除缓存的地图
        ClearItem item = new ClearItem();
        // The size comes back as an int and is passed to formatSize as a double; for example, 2048
        // shows as 2K.
        int size = mapController.getCacheSize(MapController.CacheType.DEFAULT);
        item.title = String.format("缓存的地图(%1$s)", formatSize(size));
        item.callback = new ClearAction() {
            public void run() {
                mapController.clearCache(MapController.CacheType.DEFAULT);
            }
        };
        clearItems.add(item);

        // 清除卫星图
        item = new ClearItem();
        size = mapController.getCacheSize(MapController.CacheType.SATELLITE);
        item.title = String.format("缓存的卫星图(%1$s)", formatSize(size));
        item.callback = new ClearAction() {
            public void run() {
                mapController
                        .clearCache(MapController.CacheType.SATELLITE);
                // Clearing satellite tiles also sets the map to the 2D layer, turns satellite
                // rendering off and redraws, but only when a MapViewConfig instance exists.
                if (MapViewConfig.getInstance() != null) {
                    MapViewConfig.getInstance().setMapLayerType(
                            MapViewConfig.MapLayerType._2D);
                    mapView.setSatelliteEnabled(false);
                    mapView.requestRedraw();
                }
            }
        };
        clearItems.add(item);

        // 清除室内图
        item = new ClearItem();
        size = mapController.getCacheSize(MapController.CacheType.INDOOR);
        item.title = String.format("缓存的室内图(%1$s)", formatSize(size));
        item.callback = new ClearAction() {
            public void run() {
                mapController.clearCache(MapController.CacheType.INDOOR);
            }
        };
        clearItems.add(item);

        // The street view entry exists only when the router reports it enabled, which shifts the
        // index of every later entry by one.
        if (SchemeRouter.getInstance().isStreetEnabled()) {
            // 清除全景图
            item = new ClearItem();
            size = mapController.getCacheSize(MapController.CacheType.STREET);
            item.title = String.format("缓存的全景图(%1$s)", formatSize(size));
            item.callback = new ClearAction() {
                public void run() {
                    mapController.clearCache(MapController.CacheType.STREET);
                }
            };
            clearItems.add(item);
        }

        // 清除离线地图
        item = new ClearItem();
        double size2 = OfflineMapUtils.getDownloadedSize();
        item.title = String.format("离线地图包(%1$s)", formatSize(size2));
        item.callback = new ClearAction() {
            public void run() {
                OfflineMapUtils.resetModel();
                OfflineNotifier.getInstance(hostActivity).reset();
            }
        };
        clearItems.add(item);

        // 清除导航资源文件
        item = new ClearItem();
        NavOffResController.init(hostActivity);
        size2 = NavOffResController.getDownloadedSize(hostActivity);
        item.title = String.format("导航资源包(%1$s)", formatSize(size2));
        item.callback = new ClearAction() {
            public void run() {
                NavOffResController.release(hostActivity);
            }
        };
        clearItems.add(item);

        // 清除用户首选项
        item = new ClearItem();
        // Shows no size. This entry restores the toggle preferences: 3D gestures on, push on,
        // image-without-Wi-Fi set to 0, screen always-on off. It also resets map layer state and
        // navigation settings.
        item.title = "您设置过的信息";
        item.callback = new ClearAction() {
            public void run() {

                if (mapController != null) {
                     mapController.set3DGestureEnabled(true);
                }
                AppPrefs.getInstance().set3DGesture(true);
                AppPrefs.getInstance().setReceivePush(true);
                // 0 differs from the 1 the toggle writes, but loadSettings treats any value other
                // than 2 as enabled.
                AppPrefs.getInstance().setPoiListShowImageWithoutWifi(0);                

                PushSettings.getInstance(hostActivity).setPushEnabled(true);
                AppPrefs.getInstance().setAllBright(false);
                
                resetMapState();
                NaviSettings.resetAll(hostActivity);
            }
        };
        clearItems.add(item);

        // 清除收藏夹
        item = new ClearItem();
        item.title = "收藏夹的内容";
        item.callback = new ClearAction() {
            public void run() {
                FavPoiManager.getInstance().clearAll();
                // Clears every favourite place, then commits the route favourites manager.
                FavoriteRouteManager.getInstance().commit();
            }
        };
        clearItems.add(item);

        // 清除搜索记录
        item = new ClearItem();
        item.title = "搜索历史记录";
        item.callback = new ClearAction() {
            public void run() {
                FavoriteManager.getInstance().clearFavorites();
                FavoriteManager.getInstance().clearHistory();
            }
        };
        // Only this entry starts checked; all others default to false. A plain confirm therefore
        // clears search history alone, plus the resetPreferences step that ResetMapTask always
        // runs.
        item.checked = true;
        clearItems.add(item);
        
        //清除常用地点快捷入口
        item = new ClearItem();
        item.title = "常用地点设置";
        item.callback = new ClearAction() {
            public void run() {
                resetShortcuts();
            }
        };
        item.checked = false;
        clearItems.add(item);

        // Parallel arrays for setMultiChoiceItems; index i in both arrays is clearItems.get(i).
        String[] labels = new String[clearItems.size()];
        boolean[] checks = new boolean[clearItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = clearItems.get(i).title;
            checks[i] = clearItems.get(i).checked;
        }

        DialogInterface.OnClickListener okButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The task receives the same list whose checked flags the dialog has been
                // updating.
                new ResetMapTask().execute(clearItems);
            }
        };
        DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StatisticsManager.getInstance().sendStatAction("setting_reset_map_cancel");
            }
        };
        // Skips showing the dialog while the activity is finishing. Any older reset dialog is
        // dismissed first, so only one is open and the field points to the one shown.
        if (!((Activity) hostActivity).isFinishing()) {
        	if (resetDialog != null) {
        		resetDialog.dismiss();
        		resetDialog = null;
        	}
        	resetDialog = new AlertDialog.Builder(hostActivity).setMultiChoiceItems(
        			labels, checks, new DialogInterface.OnMultiChoiceClickListener() {
        				public void onClick(DialogInterface dialog,
        						int whichButton, boolean isChecked) {
        					// whichButton is the row index, so this writes straight into the
        					// matching ClearItem.
        					clearItems.get(whichButton).checked = isChecked;
        				}
        			}).setPositiveButton("确定", okButtonClickListener)
        			.setNegativeButton("取消", cancelButtonClickListener)
        			.setTitle("重置地图并删除以下内容：").create();
        	resetDialog.show();
        }
    }
    
    /**
     * Caches the four views of one row; bindItem fills them.
     */
    public class ItemViewHolder {
        ImageView icon;
        TextView titleView;
        TextView infoView;
        ImageView checkIcon;
    }

    /**
     * Runs on the ResetMapTask worker thread after the chosen actions. It removes the stored
     * sdcard choice from the private map_pref file, sets the clear-overlay preference to 1 and
     * resets map layer state. Returns false only when no host context is attached, which makes the
     * task show the failure toast.
     */
    private boolean resetPreferences(){
        SharedPreferences sp = null;
        if (hostActivity != null) {
            sp = hostActivity.getSharedPreferences("map_pref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("selected_sdcard");
            editor.commit();
            AppPrefs.getInstance().setClearOverlay(1);
            resetMapState();
            return true;
        }
        return false;
    }
    
    /**
     * Turns the favourite layer on and the indoor layer off. When a MapViewConfig instance exists,
     * it also switches to 2D, disables satellite and redraws. Both the preferences entry and
     * resetPreferences call it, so it runs at least once per reset.
     */
    private void resetMapState() {
        AppPrefs.getInstance().setFavouriteLayerSwitch(true);
        AppPrefs.getInstance().setIndoorLayerSwitch(false);
        
        if (MapViewConfig.getInstance() != null) {
            MapViewConfig.getInstance().setMapLayerType(MapViewConfig.MapLayerType._2D);
            mapView.setSatelliteEnabled(false);
            mapView.requestRedraw();
        }
        MapViewConfig.getInstance().setEnabled(false);
    }
    
    /**
     * Empties the saved home and company addresses and coordinates and clears the click and sent
     * flags. It also sets the shortcut dialog and tip flags back to true so they show again.
     */
    private void resetShortcuts(){
        SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication
                .getInstance().getApplicationContext());
        pretest.putBoolean("home_addr_click", false);
        pretest.putBoolean("company_addr_click", false);
        pretest.putBoolean("show_home_shortcut_dlg", true);
        pretest.putBoolean("show_company_shortcut_dlg", true);
        pretest.putBoolean(ShortcutSettingPage.homeShortcutSendKey, false);
        pretest.putBoolean(ShortcutSettingPage.companyShortcutSendKey,
                false);
        pretest.putBoolean("shortcut_tip_visible", true);
        pretest.putString("shortcut_home_address", "");
        pretest.putString("shortcut_home_geo", "");
        pretest.putString("shortcut_company_address", "");
        pretest.putString("shortcut_company_geo", "");
    }

    /**
     * Shows a progress dialog, runs the checked clear actions and resetPreferences in the
     * background, then reloads settings and rebinds the toggle rows on the UI thread.
     */
    class ResetMapTask extends AsyncTask<ArrayList<ClearItem>, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is not shown on a finishing activity, but onPostExecute still
            // calls dismissDialog.
            if (!((Activity) hostActivity).isFinishing()) {
                ProgressDialogHelper.showDialogWithCancel(getActivity(), "提示", "正在重置...", null);
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(ArrayList<ClearItem>... items) {
            StringBuilder sb = new StringBuilder();

            // Iterates the page's clearItems field, which is the list passed to execute, rather
            // than the varargs parameter. The titles of run items are joined with a comma after
            // each; with only search history checked, the parameter is that title plus one comma.
            int n = clearItems.size();
            for (int i = 0; i < n; i++) {
                ClearItem item = clearItems.get(i);
                if (item.checked) {
                    sb.append(item.title).append(',');
                    // 在后台执行清理动作
                    item.callback.run();
                }
            }

            boolean result = true;
            // Statistics are sent only on success; failure means no host context was attached.
            if (!resetPreferences()) {
                result = false;
            } else {
                // 增加重置的统计项
                StatisticsManager.getInstance().putParam("contents", sb.toString());
                StatisticsManager.getInstance().sendStatAction("setting_reset_map_ok");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Settings are reloaded first so that setupKeepItems binds the toggle rows from the
            // reset values rather than from stale fields.
            loadSettings();
            ProgressDialogHelper.dismissDialog();

            if (result) {
                MessageToast
                    .show(hostActivity, "百度地图重置成功!");
            } else {
                MessageToast
                    .show(hostActivity, "百度地图重置失败请重试!");
            }
            // Only the toggle rows are rebound here.
            setupKeepItems();
            super.onPostExecute(result);
        }
    }

    /**
     * Picks a unit by binary thresholds. Under 1024 it prints the truncated integer with B. Under
     * 1048576 it divides by 1024 with no decimals and adds K. Under 1073741824 it divides by
     * 1048576 with two decimals and adds M. Otherwise it divides by 1073741824 with three decimals
     * and adds G. For example, 5242880 gives 5.00M and 1023.9 gives 1023B.
     */
    private static String formatSize(double nSize) {
        DecimalFormat df = new DecimalFormat();
        String strSize;
        if (nSize < 1<<10) {
            strSize = String.valueOf((int) nSize)+"B";
        } else if (nSize < 1<<20) {
            df.applyPattern("0");
            strSize = String.valueOf(df.format((double) nSize / (1<<10)))+"K";
        } else if (nSize < 1<<30) {
            df.applyPattern("0.00");
            strSize = String.valueOf(df.format((double) nSize / (1<<20)))+"M";
        } else {
            df.applyPattern("0.000");
            strSize = String.valueOf(df.format((double) nSize / (1<<30)))+"G";
        }
        return strSize;
    }

    @Override
    public String getPageName() {
        // The page name matches the SettingPG prefix used in the ActionLogger events above.
        return "SettingPG";
    }
    
    /**
     * Sign-out runs off the UI thread; the confirmation dialog starts it with an argument of 0
     * that doInBackground does not read.
     */
    class LogoutTask extends  AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在注销...", null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            // After logout, the cached account value is emptied and both favourite managers reset
            // their sync state. The login flags go to 0 and the logout flag goes to 1.
            BDAccountManager.getInstance().logout();
            AccountUtils.cachedBduss = "";
            FavPoiManager.getInstance().resetSync();
            FavoriteRouteManager.getInstance().resetSync();
            AppPrefs.getInstance().setLoginJust(0);
            AppPrefs.getInstance().setLogin(0);            
            AppPrefs.getInstance().setLogout(1);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadSettings();
            // A full rebind re-evaluates the sign-out button's visibility from the current sign-in
            // state before the logout broadcast and toast.
            setupItems();
            ProgressDialogHelper.dismissDialog();
            Intent it = new Intent("com.baidu.BaiduMap.logout_ok");
            hostActivity.sendBroadcast(it);
            MessageToast.show(hostActivity,"注销成功");
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open so it is not left attached to a destroyed page, and
        // nulls the fields so later checks see no dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        
        if (resetDialog != null) {
            resetDialog.dismiss();
            resetDialog = null;
        }
    }
}
