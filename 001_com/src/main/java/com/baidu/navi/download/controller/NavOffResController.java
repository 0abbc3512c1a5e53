/*
 * Static controller for offline map resources, holding shared city lists, download states,
 * counters and import progress in static fields. init must run first: it stores the context that
 * every later NavGridMapDataModel.getInstance call uses, creates the single handler and registers
 * the network and storage receivers. Engine messages reach OffResHandler, which passes them to
 * dispatchMessage; that method switches on wparam to refresh the visible tab, rebuild
 * notifications, show dialogs and track an import in progress. The load methods turn model bundles
 * into parallel arrays or DownloadTaskInfo lists for the UI. handleExit and restoreListeners
 * suspend and resume work around app exit or navigation, and release tears everything down.
 */
package com.baidu.navi.download.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.StorageUtil;
import com.baidu.mapframework.common.util.OfflineMapImporter;
import com.baidu.navi.control.LocationHolder;
import com.baidu.navi.download.DownloadSettings;
import com.baidu.navi.download.info.OfflineResourceUpdater;
import com.baidu.navi.download.task.DownloadTaskInfo;
import com.baidu.navi.download.task.FileSizeCache;
import com.baidu.navi.download.task.NavGridMapDataModel;
import com.baidu.navi.download.ui.OfflineResTabController;
import com.baidu.navi.download.ui.UINavOffResMan;
import com.baidu.navi.download.ui.UINavOffResSearch;
import com.baidu.navi.download.util.DownloadNotificationManager;
import com.baidu.navi.download.util.NavNetworkListener;
import com.baidu.navi.download.util.SDCardListener;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.widget.NavAlertDialog;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NetworkUtil;
import com.baidu.navi.util.SystemUtils;
import com.baidu.platform.comapi.map.MapStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NavOffResController {
    /* Control Data */
    private static final String LOG_TAG = "NavOffResController";
    /**
     * Both keys live in the "map_pref" preferences: this one holds the lparam of the last update
     * tip shown, and TIP_TIME_KEY holds the wall-clock millis when it was shown.
     */
    private static final String UPDATE_TIME_KEY = "OFFLINE_DATA_UPDATE_TIME";
    /**
     * The interval below multiplies ints up to 86,400,000 ms per day, and then the trailing 30L
     * widens the product to long, giving 2,592,000,000 ms without int overflow.
     */
    private static final String TIP_TIME_KEY = "OFFLINE_DATA_TIP_TIME";

    /* Dialog tip after new offline data released for month */
    private static final long TIP_INTERVAL_MS = 1000 * 60 * 60 * 24 * 30L;

    /**
     * Set by init and cleared by release; handleExit and restoreListeners do nothing while it is
     * false.
     */
    public static boolean initialized = false;
    /**
     * While either of these flags is true, updateNotifications cancels every download notification
     * and returns before counting tasks.
     */
    public static boolean isAppExiting = false;
    public static boolean isStartingNav = false;
    /* Model Data */
    public static boolean cityFound;
    /**
     * curCityName, curCityId and curCitySize are written together by findCurrentCity and reset to
     * empty and zero when no city matches.
     */
    public static String curCityName;
    public static int curCityId;
    public static int curCitySize;
    /* City list */
    public static String[] dirNames;
    public static int[] dirIds;
    public static int[] dirSizes;
    /**
     * Parallel arrays from the last loadCityData search, so index i in each array describes the
     * same entry.
     */
    public static String[] subCityNames;
    public static int[] subCityIds;
    public static int[] subCitySizes;
    /* City detail */
    public static String[] subNames;
    /**
     * Overwritten for each type-1 entry in loadCityData, so after the loop they hold the arrays of
     * the last such entry's child bundle.
     */
    public static int[] subIds;
    public static int[] subSizes;
    /**
     * Type code per top-level entry read by loadCityDetail; 1 marks an entry that owns a child
     * bundle of sub-cities.
     */
    public static int[] dirTypes;
    /* Children city data set */
    public static String[] dirNames2;
    public static int[] dirIds2;
    public static int[] dirSizes2;
    /* City data set bundle */
    public static ArrayList<Bundle> subCityBundles = new ArrayList<Bundle>();
    /**
     * Maps an index in cityTypes to the position of its child bundle in subCityBundles; types
     * {0,1,0,1} give {1→0, 3→1}.
     */
    public static HashMap<Integer, Integer> typeIndexMap = new HashMap<Integer, Integer>();
    public static HashMap<String, Object> cityInfoMap = new HashMap<String, Object>();
    /* Downloading status */
    public static HashMap<String, Object> downloadStatusMap = new HashMap<String, Object>();
    /**
     * -1 means no import is in progress. case 101 sets the total and case 6 resets it when
     * the import finishes.
     */
    private static int pendingTotal = -1;
    /**
     * Holds the lparam of a wparam-1 message that arrived during an import; 0 means none. Only the
     * latest one is kept, and case 6 replays it once the import ends.
     */
    private static int pendingArg = 0;
    /**
     * Recorded by updateNotifications while something is loading; lastWaitTotal is then shown in
     * the suspend title after loading stops.
     */
    private static int lastTotal = 0;
    private static int lastWaitTotal = 0;
    /* Children City data bundle */
    public static HashMap<Integer, Integer> childIndexMap = new HashMap<Integer, Integer>();

    public static ArrayList<Bundle> childBundles = new ArrayList<Bundle>();
    public static String[] childNames;
    public static int[] childIds;
    public static int[] childSizes;
    /* NetWork Listener */
    public static volatile NavNetworkListener networkListener = null;
    /* SDCardListeer */
    public static volatile SDCardListener sdCardListener = null;
    /*
     * Downloading message handler, and there always be only one in the life
     * cycle of application
     */
    public static volatile Handler handler = null;
    /**
     * Recomputed by both loadCityListSplit and updateNotifications, which sort states differently:
     * the split counts only 5 to 8 as errors, while updateNotifications counts every code except
     * 1, 2, 3, 4, 9 and -1 as an error and counts waiting tasks as downloading.
     */
    public static int downloadingCount = 0;
    public static int suspendedCount = 0;
    public static int errorCount = 0;

    /**
     * Set only by init; methods that reach the model through it depend on init having run first.
     */
    private static Context appContext = null;
    private static String lastCityName;

    /**
     * Cancels notifications left from an earlier session, then creates the handler, the model and
     * the receivers. The receivers are registered only after appContext is set, because
     * registerNetworkListener skips registration while appContext is null. The flag resets go
     * through the setters, so the model also gets the cleared exit flag.
     */
    public static void init(Context context) {
        appContext = context;
        DownloadNotificationManager.getInstance(appContext).cancelAll();

        // Double-checked locking on the volatile field keeps one handler for the app's lifetime
        // even if init runs again; release sets it to null so the next init builds a new one.
        if (handler == null) {
            synchronized (NavOffResController.class) {
                if (handler == null) {
                    handler = new OffResHandler();
                }
            }
        }
        // Creates the model with this context before anything that calls setAppExit, which reaches
        // it through appContext.
        NavGridMapDataModel.getInstance(context);
        registerNetworkListener();
        registerSdCardListener();
        initialized = true;
        isStartingNav = false;
        isAppExiting = false;
        setAppExit(isAppExiting);
        setStartingNav(isStartingNav);
    }

    /**
     * Chooses the unit by thresholds of 1024, 1024² and 1024³. Kilobytes take no decimals and
     * larger units take one decimal, with DecimalFormat's default half-even rounding. Examples:
     * 500 gives "500B", 1536 gives "2K" (1.5 rounds to 2), and 2621440 gives "2.5M". Negative
     * sizes fall into the byte branch.
     */
    public static String formatSize(long nSize) {
        DecimalFormat df = new DecimalFormat();
        String strSize;
        if (nSize < 1024L) {
            strSize = String.valueOf(nSize) + "B";
        } else if (nSize < 1048576L) {
            df.applyPattern("0");
            strSize = df.format(nSize / 1024.0) + "K";
        } else if (nSize < 1073741824L) {
            df.applyPattern("0.0");
            strSize = df.format(nSize / 1048576.0) + "M";
        } else {
            df.applyPattern("0.0");
            strSize = df.format(nSize / 1073741824.0) + "G";
        }
        return strSize;
    }

    public static int findCurrentCity() {
        // The match runs in two passes: an exact name match in the top-level list first, then the
        // sub-city lists of type-1 entries. On no match the current-city fields are reset and the
        // method still returns 0.
        if (new Bundle().containsKey("name")) {
            String curName = "深圳市";
            Logger.info(LOG_TAG, curName);
            loadCityDetail("");
            Logger.info(LOG_TAG, "m_dirname_Map.length = " + dirNames2.length);
            Logger.info(LOG_TAG, "m_dirtype_Map.length = " + dirTypes.length);
            int i;
            // Returns on the first exact name match even when the lookup bundle is null; in that
            // case cityFound and the cur fields keep their earlier values.
            for (i = 0; i < dirNames2.length; i++) {
                Logger.info(LOG_TAG, dirNames2[i]);
                if (dirNames2[i].equals(curName)) {
                    Logger.info(LOG_TAG, dirNames2[i]);
                    String keyName;
                    // replace removes every occurrence of the character, not only a trailing one;
                    // "深圳市" becomes "深圳" as the lookup key.
                    if (curName.contains("市")) {
                        keyName = curName.replace("市", "");
                    } else if (curName.contains("省")) {
                        keyName = curName.replace("省", "");
                    } else {
                        keyName = curName;
                    }
                    Bundle bundle = NavGridMapDataModel.getCityBundle(keyName);
                    Logger.info(LOG_TAG, "b = " + bundle);
                    if (bundle != null) {
                        cityFound = true;
                        curCityName = curName;
                        curCityId = bundle.getInt("id");
                        curCitySize = bundle.getInt("size");
                    }
                    return 0;
                }
            }

            // 当前城市不在顶层列表中时，在各省的下属城市中查找
            Bundle child = new Bundle();
            boolean bIsChild = false;
            if (dirTypes != null) {
                for (int n = 0; n < dirTypes.length; n++) {
                    Logger.info(LOG_TAG, "m_dirtype_Map[i] = " + dirTypes[n]);
                    if (dirTypes[n] == 1) {
                        // A missing index mapping falls back to bundle 0. If the index is beyond
                        // the list, the previous value of child is used.
                        Integer mClass = childIndexMap.get(n);
                        int m = 0;
                        if (mClass != null) {
                            m = mClass;
                        }
                        if (m < childBundles.size()) {
                            child = childBundles.get(m);
                        }
                        Logger.info(LOG_TAG, "m = " + m);
                        Logger.info(LOG_TAG, "m_dirname_Map[n] = " + dirNames2[n]);
                        String[] childName = child.getStringArray("name");
                        for (i = 0; i < childName.length; i++) {
                            if (dirNames2[n].equals("广东省")) {
                                Logger.info(LOG_TAG, "childName = " + childName[i]);
                            }
                            if (childName[i].equals(curName)) {
                                bIsChild = true;
                                Logger.info(LOG_TAG, "bIsChild = " + bIsChild);
                                // On a sub-city match, the province's name is stored as the
                                // current city, and its id and size are looked up rather than the
                                // sub-city's. The key stays "" when the province name has no 省.
                                curCityName = dirNames2[n];
                                Logger.info(LOG_TAG, "m_curname = " + curCityName);
                                String keyName = "";
                                if (curCityName.contains("省")) {
                                    keyName = curCityName.replace("省", "");
                                }
                                Bundle bundle = NavGridMapDataModel.getCityBundle(keyName);
                                if (bundle != null) {
                                    cityFound = true;
                                    curCityId = bundle.getInt("id");
                                    curCitySize = bundle.getInt("size");
                                    return 0;
                                }
                                // A match with no lookup bundle ends only this province's loop.
                                // bIsChild is already true, so the reset below is skipped and the
                                // earlier values remain.
                                break;
                            }
                        }
                    }
                }
            }
            if (!bIsChild) {
                cityFound = false;
                curCityName = "";
                curCityId = 0;
                curCitySize = 0;
            }
            return 0;
        }
        cityFound = false;
        curCityName = "";
        curCityId = 0;
        curCitySize = 0;
        return 0;
    }

    public static int clearDirData() {
        dirNames = null;
        dirIds = null;
        dirSizes = null;
        return 0;
    }

    /**
     * Rebuilds downloadStatusMap from scratch, keyed by the id as a String and holding the
     * download state int. The "count" value bounds the loop, so both arrays must have at least
     * that many entries. The returned array is the same id array read again from the bundle.
     */
    public static int[] loadDownloadIds() {
        Bundle d = NavGridMapDataModel.getInstance(appContext).getDownloadStates();
        int nCount = d.getInt("count");
        int[] nStatusArray = d.getIntArray("download");
        int[] nIdArray = d.getIntArray("id");
        downloadStatusMap.clear();
        for (int i = 0; i < nCount; i++) {
            downloadStatusMap.put(String.valueOf(nIdArray[i]), nStatusArray[i]);
        }
        return d.getIntArray("id");
    }

    /**
     * Clears the previous mappings, then refills the sub-city arrays from the search result. For
     * each type-1 entry n, it reads "bundle"+m, where m counts the type-1 entries seen so far;
     * with types {0,1,1}, entry 1 reads bundle0 and entry 2 reads bundle1.
     */
    public static int loadCityData(String strKey) {
        Bundle cityBundle = NavGridMapDataModel.getInstance(appContext).searchCities(strKey);

        subCityBundles.clear();
        typeIndexMap.clear();
        cityTypes = cityBundle.getIntArray("type");
        NavOffResController.subCityNames = cityBundle.getStringArray("name");
        NavOffResController.subCityIds = cityBundle.getIntArray("id");
        subCitySizes = cityBundle.getIntArray("size");

        if (cityTypes != null) {
            int m = 0;
            for (int n = 0; n < cityTypes.length; n++) {
                if (cityTypes[n] == 1) {
                    Bundle bundle = cityBundle.getBundle("bundle" + String.valueOf(m));
                    subCityBundles.add(m, bundle);
                    typeIndexMap.put(n, m);
                    subNames = bundle.getStringArray("name");
                    subIds = bundle.getIntArray("id");
                    subSizes = bundle.getIntArray("size");
                    m++;
                }
            }
        }
        return 0;
    }

    /**
     * Clears the list and adds one map per model task under the key "userdat". The parallel arrays
     * are read by index i, while totalSize comes from FileSizeCache by task id rather than from
     * the bundle. The caller's focusUserdat is refreshed in place when its taskId matches, so the
     * object the caller holds shows current values. Always returns 0.
     */
    public static int loadCityList(ArrayList<HashMap<String, Object>> mListItem, DownloadTaskInfo focusUserdat) {
        DownloadTaskInfo userdat;
        mListItem.clear();
        int nDownload = -1;
        Bundle d = NavGridMapDataModel.getInstance(appContext).getAllCityTasks();
        int nCount = d.getInt("count");

        for (int i = 0; i < nCount; i++) {
            userdat = new DownloadTaskInfo();
            userdat.name = d.getStringArray("name")[i];
            userdat.localPath = d.getStringArray("pinyin")[i];
            userdat.taskId = d.getIntArray("id")[i];
            // Map view data rides in these fields: citylevel goes into status, cityptx into
            // lastStatus and citypty into retryCount; applyMapStatus reads them back as level and
            // center.
            userdat.status = d.getIntArray("citylevel")[i];
            userdat.lastStatus = d.getIntArray("cityptx")[i];
            userdat.retryCount = d.getIntArray("citypty")[i];

            userdat.totalSize = FileSizeCache.getInstance().getSize(userdat.taskId);

            userdat.progress = d.getIntArray("ratio")[i];
            userdat.hasUpdate = d.getIntArray("update")[i];
            userdat.state = d.getIntArray("download")[i];
            userdat.updateSize = d.getIntArray("serversize")[i];
            userdat.downloadFlag = d.getIntArray("ver")[i];
            userdat.pendingFlag = d.getIntArray("serverver")[i];
            userdat.buildStateTip();
            userdat.buildSizeTip();

            if (nDownload == -1 && userdat.state == 6) {
                nDownload = 6;
            }
            // copyFrom updates the caller's existing object instead of replacing it, so references
            // to it held elsewhere stay valid.
            if ((focusUserdat != null) && (focusUserdat.taskId == userdat.taskId)) {
                focusUserdat.copyFrom(userdat);
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userdat", userdat);
            mListItem.add(map);
        }
        return 0;
    }

    /**
     * Same row building as loadCityList, but state 4 goes to the finished list and every other
     * state to the downloading list, and the three counters are reset and recounted. States
     * {1,3,4,7,2} give 1 finished and 4 downloading, with downloadingCount 2, suspendedCount 1 and
     * errorCount 1.
     */
    public static int loadCityListSplit(ArrayList<HashMap<String, Object>> mListItemDonwloading,
            ArrayList<HashMap<String, Object>> mListItemFinished, DownloadTaskInfo focusUserdat) {
        DownloadTaskInfo userdat;
        mListItemDonwloading.clear();
        mListItemFinished.clear();
        int nDownload = -1;
        Bundle d = NavGridMapDataModel.getInstance(appContext).getAllCityTasks();
        int nCount = d.getInt("count");

        downloadingCount = 0;
        suspendedCount = 0;
        errorCount = 0;

        for (int i = 0; i < nCount; i++) {
            userdat = new DownloadTaskInfo();
            userdat.name = d.getStringArray("name")[i];
            userdat.localPath = d.getStringArray("pinyin")[i];
            userdat.taskId = d.getIntArray("id")[i];
            userdat.status = d.getIntArray("citylevel")[i];
            userdat.lastStatus = d.getIntArray("cityptx")[i];
            userdat.retryCount = d.getIntArray("citypty")[i];

            userdat.totalSize = FileSizeCache.getInstance().getSize(userdat.taskId);

            userdat.progress = d.getIntArray("ratio")[i];
            userdat.hasUpdate = d.getIntArray("update")[i];
            userdat.state = d.getIntArray("download")[i];
            userdat.updateSize = d.getIntArray("serversize")[i];
            userdat.downloadFlag = d.getIntArray("ver")[i];
            userdat.pendingFlag = d.getIntArray("serverver")[i];
            userdat.buildStateTip();
            userdat.buildSizeTip();

            if (nDownload == -1 && userdat.state == 6) {
                nDownload = 6;
            }
            if ((focusUserdat != null) && (focusUserdat.taskId == userdat.taskId)) {
                focusUserdat.copyFrom(userdat);
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userdat", userdat);
            if (userdat.state == 4) {
                mListItemFinished.add(map);
            } else {
                mListItemDonwloading.add(map);
                // States without a case here, such as 0 or -1, still join the downloading list but
                // add to no counter.
                switch (userdat.state) {
                case 3:
                case 9:
                    suspendedCount++;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    errorCount++;
                    break;
                case 1:
                case 2:
                    downloadingCount++;
                    break;
                default:
                    break;
                }
            }
        }
        return 0;
    }

    public static int deleteCity(int cityid) {
        // Passes the id to the model's startDownload and then records the city's version through
        // OfflineResourceUpdater. dispatchMessage calls this in proxy mode 1.
        NavGridMapDataModel.getInstance(appContext).startDownload(cityid);
        OfflineResourceUpdater.getInstance(appContext).saveCurrentCityVersion(cityid);
        return 0;
    }

    public static int downloadOrUpdate(DownloadTaskInfo userdat) {
        // hasUpdate 0 starts a fresh download from the task info. Any other value logs the path,
        // records the "offlineres_downloadedcell_update" statistic and asks the model to update by
        // taskId.
        if (userdat.hasUpdate == 0) {
            NavGridMapDataModel.getInstance(appContext).downloadFromRequest(userdat);

        } else {
            Logger.info(LOG_TAG, "update record:" + userdat.localPath);
            NaviStatistics.recordBehaviour("offlineres_downloadedcell_update");
            NavGridMapDataModel.getInstance(appContext).updateCity(userdat.taskId);
        }

        return 0;
    }

    public static int startCity(int cityid, boolean bManual) {
        NavGridMapDataModel.getInstance(appContext).downloadCity(cityid, bManual);

        return 0;
    }

    public static int cancelCity(int cityid) {
        NavGridMapDataModel.getInstance(appContext).cancelDownload(cityid);
        return 0;
    }

    public static int applyMapStatus(DownloadTaskInfo userdat) {
        // Returns 1 only when the info is non-null and its level and both center fields are
        // non-zero; otherwise it returns 0.
        if (userdat != null && userdat.status != 0 && userdat.lastStatus != 0 && userdat.retryCount != 0) {
            MapStatus mEnginMapStatus = new MapStatus();
            mEnginMapStatus.level = userdat.status;
            mEnginMapStatus.centerPtX = userdat.lastStatus;
            mEnginMapStatus.centerPtY = userdat.retryCount;
        } else {
            return 0;
        }

        return 1;
    }

    public static int defaultStatus() {
        return 0;
    }

    public static int defaultResult() {
        return 0;
    }

    /**
     * opt and the manual flag go straight to the model's operateAll; handleExit uses opt 3 with
     * manual false.
     */
    public static int suspendBatch(int opt, boolean manual) {
        Logger.info(LOG_TAG, "userCityBatSuspend, opt = " + String.valueOf(opt));
        NavGridMapDataModel.getInstance(appContext).operateAll(opt, manual);
        return 0;
    }

    /**
     * opt goes to the model's controlAll; restoreListeners passes 0 and dispatchMessage passes 3
     * in proxy mode 1.
     */
    public static int beginBatch(int opt) {
        Logger.info(LOG_TAG, "userCityBatBegin, opt = " + String.valueOf(opt));
        NavGridMapDataModel.getInstance(appContext).controlAll(opt);
        return 0;
    }

    public static double getDownloadedSize(Context context) {
        return NavGridMapDataModel.getInstance(context).getTotalSize();
    }

    /**
     * The order matters. Notifications are cancelled first, the model's data files are cleared and
     * the model is reset before it is destroyed, and the UI singletons are released. handler is
     * set to null and initialized to false last, so the next init starts fresh.
     */
    public static int release(Context context) {
        DownloadNotificationManager.getInstance(context).cancelAll();
        // reset OffResController;
        NavGridMapDataModel.clearDataFiles();
        NavGridMapDataModel.getInstance(context).reset();
        NavGridMapDataModel.destroy();

        UINavOffResMan.release();
        OfflineResTabController.clearInstance();
        handler = null;
        initialized = false;

        return 0;
    }

    public static boolean hasPendingTasks() {
        // Reaches the model through appContext, so it needs init to have run.
        return NavGridMapDataModel.getInstance(appContext).isBusy();
    }

    /**
     * The proxy mode is reset on every call. Flags are stored, all tasks are suspended (opt 3, not
     * manual) and the receivers are unregistered only when the controller is initialized and the
     * model is busy. Notifications are cancelled in every case.
     */
    public static void handleExit(boolean isAppExit, boolean isStartNav) {
        // 重置代理模式
        NetworkUtil.proxyMode = -1;

        if (initialized) {
            if (hasPendingTasks()) {
                // Setting these flags first makes any updateNotifications call during the suspend
                // cancel notifications instead of showing progress.
                setAppExit(isAppExit);
                setStartingNav(isStartNav);
                suspendBatch(3, false);
                unregisterListeners();
            }
        }
        DownloadNotificationManager.getInstance(BaiduMapApplication.getInstance()).cancelAll();
    }

    /**
     * Switches on wparam, not on message. message is only passed on to the manager UI and is
     * otherwise ignored. Always returns 0.
     */
    public static int dispatchMessage(final Context context, int message, int wparam, int lparam) {
        switch (wparam) {
        // For codes 0 and 8, only the visible tab is refreshed: tab 0 is the manager, tab 1 the
        // search list. Then notifications are rebuilt without the network flag.
        case 0:
        case 8:
            if (OfflineResTabController.getInstance().getCurrentTab() == 0) {
                UINavOffResMan.getInstance().handleMessage(message, wparam, lparam);
            }
            if (OfflineResTabController.getInstance().getCurrentTab() == 1) {
                UINavOffResSearch.getInstance().refreshList();
            }

            updateNotifications(context, false, wparam);
            break;

        case -1:
            // A non-zero result from StorageUtil.checkSpace(0, true) shows the storage error
            // toast.
            int state = StorageUtil.checkSpace(0, true);
            if (state != 0) {
                Toast.makeText(context, R.string.sdcard_error, Toast.LENGTH_LONG).show();
            }
            break;

        case 10:
            // In proxy mode 1, all tasks resume with opt 3 first. The network flag passed below
            // makes updateNotifications show the suspend title when nothing is loading.
            if (NetworkUtil.proxyMode == 1) {
                beginBatch(3);
            }
            UINavOffResMan.getInstance().handleMessage(message, wparam, lparam);
            updateNotifications(context, true, wparam);
            break;

        case 101:
            DialogHelper.showToast(context, "正在导入离线地图包");
            // lparam carries the number of packages to import. Storing it marks the import as in
            // progress, so wparam-1 prompts are deferred until case 6.
            pendingTotal = lparam;
            showProgressNotification(context, 0, pendingTotal, 0);
            break;

        case 102:
            // lparam is the count imported so far, measured against the stored total.
            showProgressNotification(context, lparam, pendingTotal, 0);
            break;

        case 9:
        case 11:
            // Code 11 also reaches updateNotifications as msgWhat, where an all-finished list
            // cancels notifications instead of showing the completion result.
            if (OfflineResTabController.getInstance().getCurrentTab() == 0) {
                UINavOffResMan.getInstance().handleMessage(message, wparam, lparam);
            }
            if (OfflineResTabController.getInstance().getCurrentTab() == 1) {
                UINavOffResSearch.getInstance().refreshList();
            }
            updateNotifications(context, false, wparam);
            break;

        case 1:
            // 正在导入离线包时先记下，导入完成后再处理
            if (pendingTotal > 0) {
                pendingArg = lparam;
                break;
            }

            if (!SystemUtils.isStorageWritable()) {
                break;
            }

            // Proxy mode 1 skips the dialog and calls deleteCity for lparam and for id 1.
            if (NetworkUtil.proxyMode == 1) {
                deleteCity(lparam);
                deleteCity(1);
                break;
            }

            // The positive button refreshes the manager list; the negative button has no listener
            // and only dismisses the dialog.
            final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    UINavOffResMan.getInstance().updateList(true);
                }
            };

            NavAlertDialog dlg = new NavAlertDialog(context);
            dlg.setTitle("离线地图");
            dlg.setMessage("检测到您当前所在的城市可下载离线地图，是否立即下载？ ");
            dlg.setPositiveButton("立即下载", okButtonListener);
            dlg.setNegativeButton("以后再说", null);
            dlg.show();
            break;

        case 6:
            // lparam is the number of packages imported. A value of zero or less may show the
            // importer's tip dialog when a map data config exists, and stops here unless an import
            // was pending.
            if (!SystemUtils.isStorageWritable()) {
                break;
            }

            if (lparam <= 0) {
                OfflineMapImporter dataUtil = new OfflineMapImporter(context);
                if (dataUtil.hasMapdataConfig()) {
                    LocationHolder.dispatchMessage(4108, 219, 0);
                    dataUtil.showImportTipDialog();
                }

                if (pendingTotal <= 0) {
                    break;
                }
            }

            final DialogInterface.OnClickListener finishButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    UINavOffResMan.getInstance().updateList(true);
                    cancelNotification(context);
                }
            };

            // The result dialog appears only for a non-zero count; its positive button also
            // cancels the import notification.
            if (lparam != 0) {
                NavAlertDialog importDialog = new NavAlertDialog(context);
                importDialog.setTitle("离线地图包导入提醒");
                importDialog.setMessage("恭喜！您已成功导入" + lparam + "个城市的离线地图包。");
                importDialog.setPositiveButton("立即查看", finishButtonListener);
                importDialog.setNegativeButton("以后再说", null);
                importDialog.show();
            }

            // The fail count is total minus imported; with pendingTotal 5 and lparam 3, fail is 2.
            // When pendingTotal is -1, total is not positive and the notification is cancelled.
            showProgressNotification(context, lparam, pendingTotal, pendingTotal - lparam);
            // Resetting pendingTotal before the replay is needed: otherwise the recursive wparam-1
            // call would see an import in progress and be deferred again. pendingArg is cleared
            // before the call for the same reason.
            pendingTotal = -1;
            if (pendingArg > 0) {
                int arg = pendingArg;
                pendingArg = 0;
                dispatchMessage(context, 1, 1, arg);
            }
            break;

        case 4:
            // lparam here is an update time in seconds; showUpdateTip scales it to millis for the
            // date it shows.
            showUpdateTip(context, message, wparam, lparam);
            break;

        default:
            break;
        }

        return 0;
    }

    /**
     * Nothing is shown when downloads are disabled or storage is not writable. A tip for the same
     * lparam as last time is skipped until 30 days have passed since it was shown; a different
     * lparam shows the tip at once. For example, the same lparam shown 10 days ago is skipped,
     * while 31 days ago it shows again. Showing the tip sends statistic code 119, and the buttons
     * send 120 and 121.
     */
    private static void showUpdateTip(final Context context, int message, int wparam, final int lparam) {
        if (!DownloadSettings.enabled) {
            return;
        }

        if (!SystemUtils.isStorageWritable()) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("map_pref", Context.MODE_PRIVATE);

        // 这次检测输出的更新时间
        long lUpdateTime = sp.getLong(UPDATE_TIME_KEY, 0L);
        // The stored long is compared with the int lparam after widening; a value never stored
        // reads as 0.
        if (lUpdateTime == lparam) {
            // 如果是同一次检测输出的就检查上次输出的时间
            long lTipTime = sp.getLong(TIP_TIME_KEY, 0L);
            if (System.currentTimeMillis() - lTipTime <= TIP_INTERVAL_MS) {
                return;
            }
        }

        LocationHolder.dispatchMessage(4108, 119, 0);

        // 提醒用户去“离线地图”显示更新列表
        DialogInterface.OnClickListener confirmBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                LocationHolder.dispatchMessage(4108, 120, 0);
                UINavOffResMan.getInstance().updateList(true);
            }

        };

        DialogInterface.OnClickListener cancelBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                LocationHolder.dispatchMessage(4108, 121, 0);
            }
        };

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        NavAlertDialog dlg = new NavAlertDialog(context);
        dlg.setTitle("提示");
        // Multiplying by 1000L makes the product long, so seconds beyond about 2.1 million cannot
        // overflow int.
        dlg.setMessage("检测到离线地图包有更新，是否立即查看？\n更新日期: " + sdf.format(new Date(lparam * 1000L)));
        dlg.setPositiveButton("立即查看", confirmBtnListener);
        dlg.setNegativeButton("以后再说", cancelBtnListener);
        dlg.show();

        // 保存这次的更新时间
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(UPDATE_TIME_KEY, lparam);
        editor.putLong(TIP_TIME_KEY, System.currentTimeMillis());
        // commit writes synchronously, so a tip fired right after sees the new keys.
        editor.commit();
    }

    private static void showProgressNotification(Context m_context, int progress, int total, int fail) {
        NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification with id R.layout.nav_off_res_man is cancelled when there is no positive
        // total or when progress exceeds the total.
        if (total <= 0 || progress > total) {
            manager.cancel(R.layout.nav_off_res_man);
        } else {
            new Notification(R.drawable.app_icon, "离线地图导入中...", System.currentTimeMillis());
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same notification id that showProgressNotification cancels; the import result
        // dialog calls this.
        manager.cancel(R.layout.nav_off_res_man);
    }

    public static void showOfflineMapManager(Context context) {
        UINavOffResMan.getInstance().updateList(true);
    }

    /**
     * Counts model tasks by download state, updates the shared counters and picks one action. With
     * no tasks it cancels all notifications. With any task loading it shows progress. With nothing
     * loading it checks, in order: all tasks finished, a network exception, and everything
     * suspended, errored or finished. If only waiting tasks remain and the network flag is false,
     * the notifications are left unchanged. Example: states {1,2,4} give 1 loading and 1 waiting,
     * so the title shows 2 and lastWaitTotal becomes 2.
     */
    public static void updateNotifications(Context aContext, boolean isNetworkExcepted, int msgWhat) {
        String notif_Title;
        int curProgress = 0;
        String curCityName = "";
        Bundle d = new Bundle();

        if (isAppExiting || isStartingNav) {
            Logger.info(LOG_TAG, "clearAllNotifs");
            DownloadNotificationManager.getInstance(aContext).cancelAll();

            return;
        }

        int loadingNum = 0;
        int waitNum = 0;
        int suspendingNum = 0;
        int finishedNum = 0;
        int errorNum = 0;
        int undefined = 0;

        d = NavGridMapDataModel.getInstance(appContext).getAllCityTasks();
        int nCount = d.getInt("count");

        for (int i = 0; i < nCount; i++) {
            switch (d.getIntArray("download")[i]) {
            case 2:
                waitNum++;
                Logger.debug(LOG_TAG, "waitNum = " + waitNum);
                break;
            case 1:
                loadingNum++;
                // When several tasks are loading, the last one in the list sets the name and ratio
                // shown.
                curCityName = d.getStringArray("name")[i];
                curProgress = d.getIntArray("ratio")[i];
                Logger.debug(LOG_TAG, "loadingNum = " + loadingNum);
                break;
            case 3:
            case 9:
                suspendingNum++;
                Logger.debug(LOG_TAG, "suspendingNum = " + suspendingNum);
                break;
            case 4:
                finishedNum++;
                Logger.debug(LOG_TAG, "finishedNum = " + finishedNum);
                break;
            case -1:
                undefined++;
                Logger.debug(LOG_TAG, "undefined = " + undefined);
                break;
            default:
                errorNum++;
                Logger.debug(LOG_TAG, "errorNum = " + errorNum);
                break;
            }
        }

        // Waiting tasks count as downloading here, unlike in loadCityListSplit, which counts only
        // states 1 and 2 there.
        downloadingCount = loadingNum + waitNum;
        suspendedCount = suspendingNum;
        errorCount = errorNum;

        if (nCount > 0) {
            if (loadingNum == 0) {
                if (finishedNum == nCount) {
                    // Code 11 cancels notifications instead of posting the completion result.
                    if (msgWhat == 11) {
                        DownloadNotificationManager.getInstance(aContext).cancelAll();
                        return;
                    }
                    notif_Title = aContext.getResources().getString(R.string.nav_download_complete_alert);
                    DownloadNotificationManager.getInstance(aContext).showResult(aContext, notif_Title);
                } else if (isNetworkExcepted) {
                    notif_Title = aContext.getResources().getString(R.string.nav_suspending_alert, lastWaitTotal);

                    DownloadNotificationManager.getInstance(aContext).updateSuspendTitle(notif_Title);
                } else if (suspendingNum + errorNum + finishedNum == nCount) {
                    // The paused flag is used once: it shows the suspend title and is then
                    // cleared, so the next call with the same states cancels instead.
                    if (DownloadSettings.paused) {
                        notif_Title = aContext.getResources().getString(R.string.nav_suspending_alert, lastWaitTotal);

                        DownloadNotificationManager.getInstance(aContext).updateSuspendTitle(notif_Title);
                        DownloadSettings.paused = false;
                    } else {
                        DownloadNotificationManager.getInstance(aContext).cancelAll();
                    }
                }
            } else {
                lastTotal = nCount;
                lastWaitTotal = waitNum + loadingNum;
                notif_Title =
                        aContext.getResources().getString(R.string.nav_downloading_alert, curCityName,
                                (waitNum + loadingNum));
                DownloadNotificationManager.getInstance(aContext).updateProgress(notif_Title, curProgress);
                lastCityName = curCityName;
            }
        } else {
            DownloadNotificationManager.getInstance(aContext).cancelAll();
        }
    }

    /**
     * Per-entry type codes from the last loadCityData search; 1 marks entries whose child bundle
     * is stored in subCityBundles.
     */
    public static int[] cityTypes;

    // 获取城市及其下属城市的离线资源ID和大小
    private static int loadCityDetail(String strKey) {
        // Reads the type, name, id and size arrays and the child bundles of the top-level list
        // into the dir*2 and child* fields. Like loadCityData, it numbers child bundles by type-1
        // entries seen so far and records index n to m in childIndexMap.
        Bundle d = new Bundle();
        int act = 16010300;
        int opt = 0;
        d.putInt("act", act);
        d.putInt("opt", opt);
        d.putString("city", strKey);

        dirTypes = d.getIntArray("type");
        dirNames2 = d.getStringArray("name");
        dirIds2 = d.getIntArray("id");
        dirSizes2 = d.getIntArray("size");

        if (dirTypes != null) {
            int m = 0;
            for (int n = 0; n < dirTypes.length; n++) {
                if (dirTypes[n] == 1) {
                    Bundle b = d.getBundle("bundle" + String.valueOf(m));
                    childBundles.add(m, b);
                    childIndexMap.put(n, m);
                    childNames = b.getStringArray("name");
                    childIds = b.getIntArray("id");
                    childSizes = b.getIntArray("size");
                    m++;
                }
            }
        }

        return 0;
    }

    /**
     * Double-checked creation on the volatile field. If appContext is still null, nothing is
     * registered and the field stays null, so a later call can retry. The filter covers
     * connectivity changes, Wi-Fi network and enable state, and scan results.
     */
    public static void registerNetworkListener() {
        Logger.info(LOG_TAG, "m_NetworkListener = " + networkListener);
        if (networkListener == null) {
            synchronized (NavOffResController.class) {
                if (networkListener == null && appContext != null) {
                    networkListener = new NavNetworkListener();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    appContext.registerReceiver(networkListener, filter);
                }
            }
        }
    }

    public static void registerSdCardListener() {
        Logger.debug(LOG_TAG, "初始化SDCard 监听");
        if (sdCardListener == null) {
            synchronized (NavOffResController.class) {
                if (sdCardListener == null) {
                    sdCardListener = new SDCardListener();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                    filter.addAction(Intent.ACTION_MEDIA_EJECT);
                    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                    // The media intents carry file: URIs, and an IntentFilter with no data scheme
                    // does not match intents that carry data, so this line is needed for the
                    // receiver to fire.
                    filter.addDataScheme("file");
                    BaiduMapApplication.getInstance().registerReceiver(sdCardListener, filter);
                }
            }
        }
    }

    /**
     * Each field is set to null only after its unregister succeeds. If it throws, the error is
     * logged and the field stays set, so the register methods will not create a second receiver.
     */
    public static void unregisterListeners() {
        /* Unregister Network Listener */
        if (networkListener != null) {
            try {
                BaiduMapApplication.getInstance().unregisterReceiver(networkListener);
                networkListener = null;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
        /* Unregister SDCard listener */
        if (sdCardListener != null) {
            try {
                BaiduMapApplication.getInstance().unregisterReceiver(sdCardListener);
                sdCardListener = null;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
    }

    public static void setAppExit(boolean isAppExit) {
        // Also forwarded to the model through appContext, so it needs init to have run.
        isAppExiting = isAppExit;
        NavGridMapDataModel.getInstance(appContext).setAppExiting(isAppExit);
    }

    public static void setStartingNav(boolean isStartNav) {
        isStartingNav = isStartNav;
    }

    /**
     * 恢复所有状态
     */
    public static void restoreListeners() {
        // Runs only after init. Re-registering is a no-op for receivers still held, and both flags
        // are cleared so notifications can show again. All tasks resume with opt 0 when the
        // network type code is 1; Integer.parseInt throws if that code is not numeric.
        if (initialized) {
            registerSdCardListener();
            registerNetworkListener();

            setStartingNav(false);
            setAppExit(false);

            if ((appContext != null) && (1 == Integer.parseInt(NetworkUtil.getNetworkTypeCode(appContext)))) {
                beginBatch(0);
            }
        }
    }

    // 离线下载消息处理
    private static class OffResHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 65289 is forwarded, with arg1 as wparam and arg2 as lparam. The handler
            // uses the Looper of the thread that ran init.
            switch (msg.what) {
            case 65289:
                NavOffResController.dispatchMessage(appContext, msg.what, msg.arg1, msg.arg2);
                break;
            default:
                break;
            }
        }
    }
}
