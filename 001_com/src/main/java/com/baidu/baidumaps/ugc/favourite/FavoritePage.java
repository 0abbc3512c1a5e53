/*
 * Shows saved places and saved routes in two tabs, ten rows per page, and lets the user open,
 * rename, delete or upload them. Items are read from the place and route managers into
 * page-relative lists (titles, dates, sync states, route types) next to an absolute key list, and
 * adapter rows are rebuilt from those lists. Loading, deleting, renaming and merging sync answers
 * run in AsyncTasks; their UI-thread completion posts message codes to a static, weakly-held
 * handler, which updates the empty view, edit button, pager and toasts. Opening an item either
 * uses stored result JSON directly or starts a search whose answer returns through the Observer
 * update callback, matched to the row by the current page and selected position. Login and
 * first-use flags live in account preferences and are checked when the view is created and when
 * the page resumes.
 */
package com.baidu.baidumaps.ugc.favourite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.account.AccountObservable;
import com.baidu.baidumaps.account.AccountPrefs;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.common.util.ThreadManager;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.page.RouteResultBusDetailPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.RouteInfoTask;
import com.baidu.mapframework.query.RoutePlanSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.TransitRouteTask;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.navi.ui.widget.ListImageButton;
import com.baidu.navi.util.DialogHelper;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.fav.FavoriteRoute;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.NavigationParam;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.syncdata.SyncDataManager;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ui.LoginActivity;

import java.lang.ref.WeakReference;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * A page that observes search results and account events only between onResume and onPause. Much
 * of its state is held in fields that both the UI thread and AsyncTask workers read and write; the
 * loaders, removeItem, update and the open methods are synchronized on the page instance so they
 * do not interleave.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
@SuppressLint({"UseSparseArrays", "ParserError"})
public class FavoritePage extends BasePage implements Observer {

    // Message codes handled by PageHandler. For the sync codes arg1 carries the merge result, for
    // the delete and rename codes it carries the task's flag, and for MSG_EDIT_ENABLE it is 1 to
    // enable the edit button or 0 to disable it.
    private static final int MSG_POI_SYNC = 1;
    private static final int MSG_ROUTE_SYNC = 2;
    private static final int MSG_REFRESH_LIST = 3;
    private static final int MSG_POI_DELETE_DONE = 4;
    private static final int MSG_ROUTE_DELETE_DONE = 5;
    private static final int MSG_RENAME_DONE = 6;
    private static final int MSG_EDIT_ENABLE = 7;

    // Progress type passed to showProgress while a tab loads; the sync dialog uses type 20. The
    // back-key listener in showProgress branches on these two values.
    private static final int LOADING_TYPE = 1000;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;
    // Values stored in currentTab: 0 for the site tab and 1 for the route tab. Code that tests
    // only for TAB_SITE treats any other value as the route tab.
    private static final int TAB_SITE = 0;
    private static final int TAB_LINE = 1;

    // Used both as the empty-list size and as the failure value that removeItem returns.
    private static final int DEFAULT_FLAG = 0;

    private RadioGroup tabGroup;

    // Preference key in the map_pref file under which the last successful sync time is stored as
    // decimal epoch milliseconds.
    private static final String lastSyncTimeKey = "PREF_LAST_SYNC_TIME";

    // Local copies of account preference flags read in handlePendingLogin, onResume and
    // showAutoLoginExpired; each is written back to favPrefs after it is changed.
    private int pendingSyncFlag;
    private int loginPromptState;
    private int autoLoginFlag;
    private int autoLoginRetry;
    // Static, so it is shared by every instance of the page. runSync does nothing while it is
    // true; the sync-done handler, the account branch of update, the back key, onPause and the
    // progress dialog's back handling clear it.
    private static boolean isSyncing = false;

    // Static and replaced by each initHelpers call, so background tasks post to the handler of the
    // most recently created page; that handler holds its page only weakly.
    private static PageHandler resultHandler;

    // Rows shown per page. The loaders collect up to PAGE_SIZE + 1 items so that an eleventh item
    // can signal a further page without being displayed.
    private static final int PAGE_SIZE = 10;
    private static final String TAG = FavoritePage.class.getSimpleName();
    private int mapLevel;
    // Markers compared with pendingTarget when an asynchronous search answer arrives, to decide
    // whether the detail screen or the map/result screen is opened.
    public static int TYPE_POI = 0;
    public static int TYPE_ROUTE = 1;

    // Item counts used by the pager: -1 before the first load, then page * PAGE_SIZE + items found
    // from that page on (at most eleven), or 0 when nothing is found.
    private int poiTotal = -1;
    private int routeTotal = -1;
    // Zero-based page index kept separately for each tab, so switching tabs keeps each tab's page.
    private int poiPage = 0;
    private int routePage = 0;
    // Set when the sync button starts a login because the user is not logged in; onLoginReturn
    // uses it to choose between showing sync progress and reloading.
    private boolean waitingLogin = false;

    private ImageButton btnNextPage = null;
    private ImageButton btnPrevPage = null;
    private TextView curPageText = null;
    private RelativeLayout pageFooter = null;

    private ListView listView = null;
    // Backing list of the adapter: one map per visible row with the keys ItemImage, ItemTitle,
    // ItemText, BtnDefault and SyncSt. It is cleared and refilled in place and never reassigned
    // after onCreateView, because the adapter keeps a reference to it.
    private ArrayList<HashMap<String, Object>> listData = null;
    private SpecialAdapter adapter = null;

    private AlertDialog renameDialog = null;
    private AlertDialog confirmDialog = null;

    // Bottom bar shown in browse mode with the account name, last sync time and the sync/login
    // button; setEditMode swaps it with the batch-delete bar.
    private View syncInfoBar = null;
    private TextView accountText = null;
    private TextView syncTimeText = null;
    private Button syncButton = null;

    private View batchDeleteBar = null;
    private Button btnDeleteAll = null;
    private Button btnCancelAll = null;
    private Button btnSelectAll = null;
    private HashMap<String, Integer> checkStates = new HashMap<String, Integer>();

    private ImageView btnBack = null;
    private TextView btnEdit = null;
    // True while the edit button shows its complete label and the batch-delete bar is meant to be
    // visible.
    private boolean editMode = false;

    private FavPoiManager poiFavManager = null;
    private View emptyView = null;
    private TextView emptyHintText = null;
    private FavoriteRouteManager routeFavManager = null;

    private int currentTab = TAB_SITE;

    // favKeys holds every key of the current tab in load order, indexed absolutely (page *
    // PAGE_SIZE + row). The lists below hold only the current page's items, indexed by row, so row
    // 3 of page 2 is titles.get(3) but favKeys.get(23).
    private ArrayList<String> favKeys = null;
    private ArrayList<String> titles = null;
    private ArrayList<String> addresses = null;
    private ArrayList<String> dates = null;
    private ArrayList<Boolean> syncStates = null;
    // Route kind per row (0, 1 or 2), read by the adapter to choose the route icon; only the route
    // loader fills it.
    private ArrayList<Integer> routeTypes = null;

    // Set to TYPE_POI or TYPE_ROUTE when an item lookup is started; -100 means no lookup has been
    // started yet, and the reverse-geocode branch of update ignores answers while it still holds
    // -100.
    private int pendingTarget = -100;

    private String confirmMessage = null;
    // selectedPos is the row within the current page, set by click, long-click and the row button;
    // selectedIndex is its absolute position in favKeys, computed for renaming.
    private int selectedPos = 0;
    private int selectedIndex = 0;

    // Read by the adapter's getView to decide whether row checkboxes are shown.
    private boolean showDelCheckbox = false;
    private Context context = null;
    private View rootView = null;
    // Account preferences holding the first-use, login, just-logged-in and logout flags this page
    // reads and writes.
    private AccountPrefs favPrefs = null;
    private SyncDataManager syncManager = null;

    // The items handed to the last upload. SyncTask passes the same list to mergeSyncResult, so it
    // must still describe that upload when the server answer arrives.
    private ArrayList<com.baidu.platform.comapi.fav.FavoriteRoute> syncRoutes = null;
    private ArrayList<FavoritePoi> syncPois = null;
    // Endpoints of a route search that is re-run because no stored result exists. update writes
    // their normalized routeType back onto the stored route and then sets both to null.
    private NavigationParam startParam = new NavigationParam();
    private NavigationParam endParam = new NavigationParam();
    private EditText nameEdit = null;
    private String renameKey = null;

    private ProgressDialog progressDialog = null;
    // Which operation the progress dialog belongs to: 20 for sync, LOADING_TYPE for tab loads, -1
    // before any dialog.
    private int progressType = -1;
    // syncCancelled stops a pending sync answer from being merged or reported; skipReload makes a
    // ReloadTask skip loading after the user backs out of the loading dialog; ignoreCancel, when
    // set, swallows one such back press instead.
    private boolean syncCancelled = false;
    private boolean skipReload = false;
    private boolean ignoreCancel = false;
    // False until the first MSG_REFRESH_LIST has checked the matching tab button; while false,
    // ReloadTask first picks the initial tab from the stored items.
    private boolean tabInitialized = false;

    // Per-key lookup the loaders use for each row; RenameTask refreshes an entry in it and
    // removeItem drops one.
    private FavouriteCache favDataHelper = null;

    // Raised while PageHandler checks a tab button in code, so that the tab listener does not
    // start a second load.
    private boolean suppressTabChange = false;
    // True until the first onResume has done a full load with the loading dialog; later resumes
    // only refresh the account labels. onDestroy sets it back.
    private boolean firstResume = true;


    // Without arguments the page leaves at once through its task; with arguments it reads the map
    // level and binds the singleton managers and helpers that onCreateView and later callbacks
    // rely on.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null){
            getTask().goBack(null);
        } else {
            readArguments(bundle);
            initHelpers(getActivity());
        }
    }

    // The map level is handed to every re-run route search and to RouteSearchParam.routeFlags when
    // a route is opened; a missing key yields 0.
    private void readArguments(Bundle args) {
        mapLevel = args.getInt("MapLevel");
    }

    /**
     * Picks the initial tab: sites if any site favourites exist,
     * otherwise routes if any route favourites exist.
     */
    private void chooseInitialTab() {
        ArrayList<String> mKey = new ArrayList<String>();
        boolean hasPoiCollect = false;
        if (poiFavManager == null) {
            poiFavManager = FavPoiManager.getInstance();
        }
        if (poiFavManager != null) {
            // Site presence is tested with the same sorted key list that loadPoiData pages
            // through.
            mKey = poiFavManager.getSortedPoiKeys();
        }

        if (mKey != null && mKey.size() > 0) hasPoiCollect = true;
        if (hasPoiCollect) {
            currentTab = TAB_SITE;
            return;
        }

        mKey = new ArrayList<String>();
        boolean hasRouteCollect = false;
        if (routeFavManager == null) {
            routeFavManager = FavoriteRouteManager.getInstance();
        }
        if (routeFavManager != null) {
            // Route presence is tested with getUnsyncedKeys, the list loadRouteData pages through,
            // so the route tab is picked only when that list has entries.
            mKey = routeFavManager.getUnsyncedKeys();
        }

        if (mKey != null && mKey.size() > 0) hasRouteCollect = true;
        if (hasRouteCollect) {
            currentTab = TAB_LINE;
        } else {
            // With no items in either list the site tab is shown, so the empty view uses the site
            // hints.
            currentTab = TAB_SITE;
        }
    }

    // Stores the context used for dialogs and toasts and binds each manager only when not yet set,
    // but always creates a new handler and lookup helper, so a recreated page gets fresh ones.
    private void initHelpers(Context ctx) {
        context = ctx;
        if (favPrefs == null) {
            favPrefs = new AccountPrefs();
        }

        if (poiFavManager == null) {
            poiFavManager = FavPoiManager.getInstance();
        }
        if (routeFavManager == null) {
            routeFavManager = FavoriteRouteManager.getInstance();
        }
        if (syncManager == null) {
            syncManager = SyncDataManager.getInstance();
        }

        resultHandler = new PageHandler(this);
        favDataHelper = new FavouriteCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the favorite layout's root to be a RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(R.layout.favorite, container, false);

        // An empty click listener makes the root clickable, so taps on blank areas are taken by
        // this page instead of reaching views beneath it.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        listView = (ListView) rootView.findViewById(R.id.ListView_favorite);

        emptyView = rootView.findViewById(R.id.emptyList);
        emptyHintText = (TextView) rootView.findViewById(R.id.fav_empty_hint_text);
        btnBack = (ImageView) rootView.findViewById(R.id.btn_fav_cancel);
        btnEdit = (TextView) rootView.findViewById(R.id.btn_fav_edit);
        // The edit button starts disabled and grey; it is enabled once a load finds rows (loadTab,
        // updateEmptyState).
        btnEdit.setEnabled(false);
        btnEdit.setTextColor(0xff999999);
        btnBack.setOnClickListener(backClickListener);
        btnEdit.setOnClickListener(editClickListener);

        // The pager footer is attached here; updatePagerButtons later detaches or re-attaches it
        // depending on whether any page button is enabled.
        pageFooter = (RelativeLayout) inflater.inflate(R.layout.favourite_listfoot, null);
        pageFooter.setFocusable(false);
        listView.addFooterView(pageFooter);
        btnNextPage = (ImageButton) pageFooter.findViewById(R.id.BtnNextPage);
        btnPrevPage = (ImageButton) pageFooter.findViewById(R.id.BtnPrePage);
        curPageText = (TextView) pageFooter.findViewById(R.id.cur_page);

        btnNextPage.setOnClickListener(nextPageListener);
        btnPrevPage.setOnClickListener(prevPageListener);

        FrameLayout bottom = (FrameLayout) rootView.findViewById(R.id.fav_bottom_bar);
        syncInfoBar = (RelativeLayout) bottom.findViewById(R.id.syncinfo);
        accountText = (TextView) syncInfoBar.findViewById(R.id.account_info);
        syncTimeText = (TextView) syncInfoBar.findViewById(R.id.sync_info);
        syncButton = (Button) syncInfoBar.findViewById(R.id.btnSync);

        // Needs syncTimeText bound just above and an attached activity, because it reads the
        // map_pref preferences.
        showSyncTime();

        batchDeleteBar = bottom.findViewById(R.id.fav_bat_del);
        btnDeleteAll = (Button) rootView.findViewById(R.id.btnDelAll);
        btnCancelAll = (Button) rootView.findViewById(R.id.btnCancelAll);
        btnSelectAll = (Button) rootView.findViewById(R.id.btnSelAll);

        listView.setOnCreateContextMenuListener(contextMenuListener);

        // Category tabs (sites / routes).
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);

        listData = new ArrayList<HashMap<String, Object>>();
        adapter = new SpecialAdapter(context, listData, R.layout.list_items_verticalline,
                new String[] { "ItemImage", "ItemTitle", "ItemText", "ItemDistance", "BtnDefault" },
                new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemDistance,
                        R.id.BtnDefault });

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                // For this SimpleAdapter the id equals the position, so selectedPos is the row
                // within the page. Returning false leaves the long press unconsumed, which lets
                // the context menu listener run next with selectedPos already set.
                selectedPos = (int) id;
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens it through the same path as the details entry of the context
                // menu.
                selectedPos = (int) id;
                onItemSelected(selectedPos);
            }
        });

        btnDeleteAll.setOnClickListener(deleteClickListener);
        btnSelectAll.setOnClickListener(selectAllListener);
        btnCancelAll.setOnClickListener(cancelAllListener);
        syncButton.setOnClickListener(syncClickListener);

        // Starts in browse mode: sync bar visible, batch-delete bar hidden, no row checked.
        setEditMode(false);
        // When true, the initial tab is not chosen again on reload.
        tabInitialized = isNavigateBack();

        // Runs after every view is bound because it may call loadTab, which writes to the list,
        // labels and pager.
        handlePendingLogin();

        return rootView;
    }

    // Handles the first-use login prompt, or else a just-logged-in flag. The prompt branch runs
    // when firstUseFav is 1 and the login flag is not 1; it clears firstUseFav first, so a later
    // call takes the else branch unless the flag is set to 1 again, then either records an
    // existing login or asks the user to log in.
    private void handlePendingLogin() {
        loginPromptState = favPrefs.getFirstUseFav();
        if (loginPromptState == 1 && favPrefs.getLogin() != 1) {
            loginPromptState = 0;
            favPrefs.setFirstUseFav(loginPromptState);
            // Only prompt if not already logged in.
            if (BDAccountManager.getInstance().isLogin()) {
                favPrefs.setLogin(1);
            } else {
                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // When isSimReady is false a toast is shown and no login is started.
                        if(!NetworkUtils.isSimReady(getActivity().getApplicationContext())){
                            DialogHelper.showToast(context, "网络未连接，检查网络后重试");
                            return;
                        }
                        AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
                        // Login runs asynchronously through LoginActivity with a fresh callback
                        // object; this listener does not wait for the outcome.
                        BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack, getActivity(),LoginActivity.class);
                    }
                };
                confirmDialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage(R.string.login_sug).setPositiveButton("确认", okButtonListener)
                        .setNegativeButton("取消", null).create();
                confirmDialog.show();
            }

        } else {
            // A just-logged-in flag of 1 reloads the current tab synchronously here and is then
            // reset to 0 in the preferences.
            pendingSyncFlag = favPrefs.getLoginJust();
            if (pendingSyncFlag == 1) {
                loadTab(currentTab);
                pendingSyncFlag = 0;
                favPrefs.setLoginJust(pendingSyncFlag);
            }
        }
    }

    // Keeps a single progress dialog: any previous one is dismissed before a new one is built.
    // inettype is kept in progressType so the back-key listener knows whether it is cancelling a
    // sync (20) or a tab load (LOADING_TYPE).
    public void showProgress(Context context, String title, String message, int inettype) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        progressDialog = new ProgressDialog(context);
        progressType = inettype;
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener returns false in every case, so the dialog still handles the back
                // key itself after these flags are set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (progressType != -1) {
                        switch (progressType) {
                            case 20:
                                // Back during a sync marks it cancelled, so SyncTask neither
                                // merges nor reports the server answer, and clears the static
                                // syncing flag so a new sync can start.
                                syncCancelled = true;
                                SyncDataManager.getInstance().isUserInfoReady();
                                setSyncing(false);
                                break;
                            case LOADING_TYPE:
                                // Back during a load makes the running ReloadTask skip loading if
                                // it has not loaded yet; when ignoreCancel is set, this one back
                                // press only resets it.
                                if (!ignoreCancel) {
                                    skipReload = true;
                                } else {
                                    ignoreCancel = false;
                                }
                                break;
                        }
                    }
                }
                return false;
            }
        });
        // Every new dialog clears the cancel flag, so a sync cancelled earlier no longer blocks a
        // later sync answer.
        syncCancelled = false;
        progressDialog.show();
    }

    // Runs the upload on a ThreadManager worker and immediately shows the sync progress dialog on
    // the calling thread; exceptions from runSync are only printed.
    private void startSync() {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    runSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        syncCancelled = false;
        showProgress(context, null, "正在同步...", 20);
    }

    /**
     * Uploads the local favourites whose rank is not 3; the server result
     * arrives later through the account observer.
     */
    private synchronized void runSync() {
        // The synchronized method plus the static flag keep two uploads from overlapping; a call
        // while isSyncing is true returns without doing anything.
        if (!isSyncing) {
            if (currentTab == TAB_SITE) {
                favKeys = new ArrayList<String>();
                if (poiFavManager == null) {
                    poiFavManager = FavPoiManager.getInstance();
                }
                if (poiFavManager != null) {
                    favKeys = poiFavManager.getPoiKeys();
                }

                if (syncPois != null) {
                    // The previous upload list is dropped; when the tab has no keys the upload is
                    // sent with a null list.
                    syncPois = null;
                }
                if (favKeys != null && favKeys.size() > 0) {
                    if (syncPois == null) {
                        syncPois = new ArrayList<FavoritePoi>();
                    }
                    for (int i = 0; i < favKeys.size(); i++) {
                        // Items with rank 3 are left out of the upload; each included item gets
                        // cityId set to the fixed value 13 before it is sent.
                        FavoritePoi syncPoi = poiFavManager.getPoi(favKeys.get(i));
                        if (syncPoi != null && syncPoi.getRank() != 3) {
                            syncPoi.cityId = 13;
                            syncPois.add(syncPoi);
                        }
                    }
                }

                if (poiFavManager != null) {
                    setSyncing(true);
                    // The upload's answer is not returned here; it arrives in update as an account
                    // event of type 2, which starts SyncTask to merge it.
                    syncManager.uploadPoiData(syncPois, poiFavManager.getDataVersion());
                }
            } else if (currentTab == TAB_LINE) {
                favKeys = new ArrayList<String>();
                if (routeFavManager == null) {
                    routeFavManager = FavoriteRouteManager.getInstance();
                }
                if (routeFavManager != null) {
                    favKeys = routeFavManager.getKeys();
                }

                if (syncRoutes != null) {
                    syncRoutes = null;
                }
                if (favKeys != null && favKeys.size() > 0) {
                    if (syncRoutes == null) {
                        syncRoutes = new ArrayList<com.baidu.platform.comapi.fav.FavoriteRoute>();
                    }
                    for (int i = 0; i < favKeys.size(); i++) {
                        FavoriteRoute syncRoute = routeFavManager.getRoute(favKeys.get(i));
                        // Routes use the same rank-3 filter but keep their own cityId.
                        if (syncRoute != null && syncRoute.getRank() != 3) {
                            syncRoutes.add(syncRoute);
                        }
                    }
                }
                if (routeFavManager != null) {
                    setSyncing(true);
                    syncManager.uploadRouteData(syncRoutes, routeFavManager.getDataVersion());
                }
            }
            // Marks syncing even if currentTab matched neither tab, so the flag stays raised until
            // an account event, the back key, onPause or the handler clears it.
            setSyncing(true);
        }
    }

    // Used by the row detail button: the site tab opens a place, every other tab value opens a
    // route.
    private void openFavorite(int index) {
        if (currentTab == TAB_SITE) {
            openPoiItem(index);
        } else {
            openRouteItem(index);
        }
    }

    /**
     * Opens a saved route on the map. Without cached route data the search is run again first.
     */
    private synchronized void openSavedRoute(int index) {
        ActionLogger.getInstance().put("listitem_index", index);
        ActionLogger.getInstance().send("FavoritePG.routeListCell");
        int newIndex = routePage * PAGE_SIZE + selectedPos;
        if (favKeys == null || newIndex >= favKeys.size()) return;
        String key = favKeys.get(newIndex);
        FavoriteRoute syncRoute = routeFavManager.getRoute(key);
        if (syncRoute != null) {
            String jsonString;
            switch (syncRoute.routeType) {
                case 0: {
                    StatisticsManager.getInstance().putParam("cat", "驾车");
                    StatisticsManager.getInstance().sendStatAction(
                            "favorite_line_mapicon_click");
                    break;
                }
                case 1: {
                    StatisticsManager.getInstance().putParam("cat", "公交");
                    StatisticsManager.getInstance().sendStatAction(
                            "favorite_line_mapicon_click");
                    break;
                }
                case 2: {
                    StatisticsManager.getInstance().putParam("cat", "步行");
                    StatisticsManager.getInstance().sendStatAction(
                            "favorite_line_mapicon_click");
                    break;
                }
            }
            if (syncRoute.isReady) {
                switch (syncRoute.routeType) {
                    case 0:
                        jsonString = syncRoute.rawJson;
                        launchRouteResult(jsonString, syncRoute);
                        break;
                    case 1:
                        jsonString = syncRoute.rawJson;
                        launchRouteResult(jsonString, syncRoute);
                        break;
                    case 2:
                        jsonString = syncRoute.rawJson;
                        launchRouteResult(jsonString, syncRoute);
                        break;
                }
            } else {
                // No cached route data; re-run search before opening.
                pendingTarget = TYPE_ROUTE;
                startParam = new NavigationParam();
                startParam.startName = syncRoute.startPoint.name;
                startParam.point = new Point(syncRoute.startPoint.point.x, syncRoute.startPoint.point.y);
                startParam.endName = syncRoute.startPoint.uid;
                startParam.routeType = syncRoute.startPoint.type;
                if (startParam.routeType == 0) {
                    if (startParam.point.x == 0 || startParam.point.y == 0) {
                        startParam.routeType = 2;
                    } else {
                        startParam.routeType = 1;
                    }
                }

                endParam = new NavigationParam();
                endParam.startName = syncRoute.endPoint.name;
                endParam.point = new Point(syncRoute.endPoint.point.x, syncRoute.endPoint.point.y);
                endParam.endName = syncRoute.endPoint.uid;
                endParam.routeType = syncRoute.endPoint.type;
                if (endParam.routeType == 0) {
                    if (endParam.point.x == 0 || endParam.point.y == 0) {
                        endParam.routeType = 2;
                    } else {
                        endParam.routeType = 1;
                    }
                }

                DialogHelper.showNetworkProgress(context, null, "正在搜索您所需的信息...", 0);
                switch (syncRoute.routeType) {
                    case 0: {
                        int routeType = 1;
                        SearchRequestManager.getInstance().runCarRoutePlan(
                                new TransitRouteTask(startParam, endParam,
                                        String.valueOf(syncRoute.cityCode), String
                                                .valueOf(syncRoute.startPoint.cityId), String
                                                .valueOf(syncRoute.endPoint.cityId), null, mapLevel,
                                        syncRoute.planKind, routeType, null, null));
                        break;
                    }
                    case 1: {
                        SearchRequestManager.getInstance().runBusRoutePlan(
                                new RouteInfoTask(startParam, endParam, String
                                        .valueOf(syncRoute.cityCode), null, mapLevel,
                                        syncRoute.planKind, null));
                        break;
                    }
                    case 2: {
                        SearchRequestManager.getInstance().runFootRoutePlan(
                                new RoutePlanSearchWrapper(startParam, endParam, String
                                        .valueOf(syncRoute.cityCode), String
                                        .valueOf(syncRoute.startPoint.cityId), String
                                        .valueOf(syncRoute.endPoint.cityId), null,
                                        mapLevel, null)
                        );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows a saved POI on the map page when it has coordinates.
     */
    private synchronized void openSavedPoi(int index) {
        ActionLogger.getInstance().put("listitem_index", index);
        ActionLogger.getInstance().send("FavoritePG.poilistCell");

        int newIndex = poiPage * PAGE_SIZE + selectedPos;
        if (favKeys == null || newIndex >= favKeys.size()) return;

        String key = favKeys.get(newIndex);
        FavoritePoi syncPoiInfo = poiFavManager.getPoi(key);
        if (syncPoiInfo == null) return;

        StatisticsManager.getInstance().sendStatAction("favorite_site_mapicon_click");
        if (key != null && syncPoiInfo.point.x != 0 && syncPoiInfo.point.y != 0) {
            Context context = getActivity();

            Bundle args = new Bundle();
            args.putString("favKey", key);
            TaskManagers.get().startPage(context, MapFramePage.class.getName(), args);
        }
    }

    // index is the row within the current page; the key is taken from favKeys at page * PAGE_SIZE
    // + index, while the page-relative lists are trimmed at index (page 1, row 4 removes
    // favKeys[14] but titles[4]). Returns 1 when the manager deletes the item, otherwise
    // DEFAULT_FLAG (0), including for an index past the end.
    private synchronized int removeItem(int index) {
        int result = 1;
        if (currentTab == TAB_SITE) {
            int newIndex = poiPage * PAGE_SIZE + index;
            if (favKeys != null && newIndex < favKeys.size()) {
                String key = favKeys.get(newIndex);
                if (poiFavManager.deletePoi(key)) {
                    favKeys.remove(newIndex);
                    titles.remove(index);
                    addresses.remove(index);
                    dates.remove(index);
                    syncStates.remove(index);
                    // When the last key is gone the edit button is disabled through the handler,
                    // since this runs on a worker thread, and the lists are set to null, which the
                    // row builders treat as an empty page.
                    if (favKeys.size() == DEFAULT_FLAG) {
                        Message msg = Message.obtain();
                        msg.arg1 = 0;
                        msg.what = MSG_EDIT_ENABLE;
                        resultHandler.sendMessage(msg);
                        favKeys = null;
                        titles = null;
                        addresses = null;
                        dates = null;
                        syncStates = null;
                    }
                    // The helper's entry is dropped only after the manager confirms the delete.
                    favDataHelper.removePoi(key);
                } else {
                    result = DEFAULT_FLAG;
                }
            } else {
                result = DEFAULT_FLAG;
            }
        } else {
            int newIndex = routePage * PAGE_SIZE + index;
            if (favKeys != null && newIndex < favKeys.size()) {
                String key = favKeys.get(newIndex);
                if (routeFavManager.deleteRoute(key)) {
                    favKeys.remove(newIndex);
                    titles.remove(index);
                    syncStates.remove(index);
                    routeTypes.remove(index);
                    if (favKeys.size() == DEFAULT_FLAG) {
                        Message msg = Message.obtain();
                        msg.arg1 = 0;
                        msg.what = MSG_EDIT_ENABLE;
                        resultHandler.sendMessage(msg);
                        favKeys = null;
                        titles = null;
                        syncStates = null;
                        routeTypes = null;
                    }
                    favDataHelper.removeRoute(key);
                } else {
                    result = DEFAULT_FLAG;
                }
            } else {
                result = DEFAULT_FLAG;
            }
        }
        return result;
    }

    // Mode: show selection checkbox or sync info bar.
    private void setEditMode(boolean bShowDel) {
        checkStates.clear();
        showDelCheckbox = bShowDel;
        if (batchDeleteBar != null) {
            batchDeleteBar.setVisibility(bShowDel ? View.VISIBLE : View.GONE);
        }
        if (syncInfoBar != null) {
            syncInfoBar.setVisibility(bShowDel ? View.GONE : View.VISIBLE);
        }

        // Redrawing makes getView re-read showDelCheckbox, so every visible row shows or hides its
        // checkbox; checkStates is emptied on each mode change.
        adapter.notifyDataSetChanged();
    }

    // Item ids match those added by contextMenuListener: 0 renames, 1 opens the item, 3 asks for
    // confirmation and then deletes the long-pressed row with DeleteTask mode 0. Always returns
    // true, marking the item handled.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        switch (item.getItemId()) {
            case 0:
                if (currentTab == TAB_SITE) {
                    StatisticsManager.getInstance().sendStatAction("favorite_site_rename");
                } else if (currentTab == TAB_LINE) {
                    StatisticsManager.getInstance().sendStatAction("favorite_line_rename");
                }
                showRenameDialog();
                break;
            case 1:
                StatisticsManager.getInstance().sendStatAction("favorite_submenu_detail_click");
                onItemSelected(selectedPos);
                break;
            case 3:
                StatisticsManager.getInstance().sendStatAction("favorite_submenu_item_delete");
                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Mode 0 deletes the row at selectedPos as it is when the confirm button
                        // is pressed.
                        new DeleteTask().execute(new Integer[] { 0 });
                    }
                };

                DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                };

                if (currentTab == TAB_SITE) {
                    confirmMessage = "确认要删除该标记点？";
                } else {
                    confirmMessage = "确认要删除该路线？";
                }

                confirmDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(confirmMessage)
                        .setPositiveButton("确定", okButtonListener)
                        .setNegativeButton("取消", cancelButtonListener).create();
                confirmDialog.show();
                break;
        }
        return true;
    }

    // Rename dialog; the confirm button is enabled only for a changed, non-empty name.
    public synchronized void showRenameDialog() {
        nameEdit = new EditText(context);
        nameEdit.setSingleLine();
        if (currentTab == TAB_SITE) {
            // The absolute index selects the key, while the current title is read with the
            // page-relative selectedPos.
            selectedIndex = poiPage * PAGE_SIZE + selectedPos;
        } else {
            selectedIndex = routePage * PAGE_SIZE + selectedPos;
        }
        renameKey = favKeys.get(selectedIndex);
        nameEdit.setText(titles.get(selectedPos));
        nameEdit.setSelectAllOnFocus(true);
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison uses trimmed text, so adding only spaces to the current name
                // keeps the confirm button disabled.
                String text = nameEdit.getText().toString().trim();
                if (titles.get(selectedPos).equals(text) || text.length() == 0) {
                    renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    // Example: pasting 25 characters keeps the first 20 and shows a toast;
                    // setTextKeepState triggers this watcher again with 20 characters, which then
                    // enables the button.
                    if (text.length() > 20) {
                        nameEdit.setTextKeepState(text.substring(0, 20));
                        DialogHelper.showToast(context, "名称长度不能超过20");
                    }
                    renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        };
        nameEdit.addTextChangedListener(watcher);

        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The saved name is the untrimmed text; an empty or over-20 name opens a new
                // rename dialog with a toast instead of renaming.
                String name = nameEdit.getText().toString();
                if (name.length() == 0) {
                    showRenameDialog();
                    DialogHelper.showToast(context, "名称不能为空");
                } else if (name.length() > 20) {
                    showRenameDialog();
                    DialogHelper.showToast(context, "名称长度超过20");
                } else {
                    // Renaming runs in RenameTask with the key captured when the dialog was built,
                    // not the selection at click time.
                    new RenameTask().execute(new String[] { renameKey, name });
                }
            }
        };

        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        renameDialog = new AlertDialog.Builder(context).setTitle("修改名称").setView(nameEdit)
                .setPositiveButton("确定", okButtonListener).setNegativeButton("取消", cancelButtonListener).show();
        // The positive button exists only after show(), so it is disabled here; the watcher
        // enables it once the text differs from the current name.
        renameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    // Shows the loading dialog first, so a back press during the load can set skipReload. The tab
    // actually loaded is currentTab, so callers set it before calling.
    private void switchTab(int tabType) {
        showProgress(context, null, "正在加载...", LOADING_TYPE);
        skipReload = false;
        reloadTab(tabType);
    }

    // Refreshes the account labels on the UI thread, then loads currentTab in a ReloadTask;
    // tabType is not read. Clearing skipReload here means only a back press after this point can
    // skip the load.
    private void reloadTab(int tabType) {
        updateAccountInfo();
        skipReload = false;
        new ReloadTask().execute(new Integer[] { 1 });
    }

    // Logged in: the user name and a sync label on the button; logged out: a not-logged-in label
    // and the button becomes a login button.
    private void updateAccountInfo() {
        if (BDAccountManager.getInstance().isLogin()) {
            accountText.setText(AccountUtils.getUserName());
            syncButton.setText(R.string.sync);
        } else {
            accountText.setText(R.string.not_login_txt);
            syncButton.setText(R.string.login);
        }
    }

    // Synchronous counterpart of reloadTab: loads and builds rows on the calling thread, updates
    // labels, the empty view and the pager, and steps back a page when the current one is empty.
    // Always returns true.
    protected boolean loadTab(int tabType) {
        currentTab = tabType;
        reloadList(currentTab);
        if (BDAccountManager.getInstance().isLogin()) {
            accountText.setText(AccountUtils.getUserName());
            syncButton.setText(R.string.sync);
        } else {
            accountText.setText(R.string.not_login_txt);
            syncButton.setText(R.string.login);
        }

        // reloadList has already built the rows; they are cleared and rebuilt here from the same
        // page lists, together with the checked-row map.
        if (listData != null && listData.size() > 0) {
            listData.clear();
        }
        HashMap<Integer, Boolean> delMap = (HashMap<Integer, Boolean>) adapter.getCheckedMap();
        if (delMap != null) {
            delMap.clear();
        }
        int r_index = 0;

        if (titles != null && syncStates != null) {
            int endIndex;
            // Example: a full page loads eleven titles, so endIndex is 10 and the eleventh only
            // tells the pager a next page exists.
            if (titles.size() > PAGE_SIZE) {
                endIndex = PAGE_SIZE;
            } else {
                endIndex = titles.size();
            }
            // reloadList set the lists to null before loading, so non-null lists here mean at
            // least one item was found and editing becomes possible.
            btnEdit.setEnabled(true);
            btnEdit.setTextColor(0xff000000);

            ArrayList<HashMap<String, Object>> mSyncItems = new ArrayList<HashMap<String, Object>>();
            for (int i = r_index; i < endIndex; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", android.R.drawable.btn_star_big_on);
                map.put("ItemTitle", titles.get(i));
                map.put("ItemText", dates.get(i));
                map.put("BtnDefault", R.drawable.btn_list_detail);
                map.put("SyncSt", syncStates.get(i));
                mSyncItems.add(map);
            }
            if (mSyncItems.size() != 0) listData.addAll(0, mSyncItems);
        } else {
            btnEdit.setEnabled(false);
            btnEdit.setTextColor(0xff999999);
        }

        int pageIndex = -1;
        if (currentTab == TAB_SITE) {
            pageIndex = poiPage;
        } else if (currentTab == TAB_LINE) {
            pageIndex = routePage;
        }
        // An empty page beyond the first steps back one page and loads again; deleting the only
        // row of page 3, for example, shows page 2. The recursion ends at a page with rows or at
        // page 0.
        if (listData != null && listData.size() >= 1) {
            emptyView.setVisibility(View.GONE);
        } else if (pageIndex > 0) {
            pageIndex--;
            setPage(currentTab, pageIndex);
            loadTab(currentTab);
            return true;
        } else {
            if (BDAccountManager.getInstance().isLogin()) {
                if (currentTab == TAB_SITE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_pos_loginned);
                } else if (currentTab == TAB_LINE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_way_loginned);
                }
            } else {
                if (currentTab == TAB_SITE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_pos_notlogin);
                } else if (currentTab == TAB_LINE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_way_notlogin);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        if (listData.size() > 0) {
            listView.setSelection(0);
        }

        updatePagerButtons(currentTab);
        return true;
    }

    // Enables the page buttons from the tab's page and item count. The count is page * PAGE_SIZE
    // plus at most eleven, so it tells whether a next page exists rather than the full total. A
    // negative page index is reset to 0 first.
    private void updatePagerButtons(int tabType) {
        int totalNum = 0;
        int page = 0;
        if (tabType == TAB_SITE) {
            if (poiPage <= 0) poiPage = 0;
            totalNum = poiTotal;
            page = poiPage;
        } else if (tabType == TAB_LINE) {
            if (routePage <= 0) routePage = 0;
            totalNum = routeTotal;
            page = routePage;
        }

        // Pages are the count divided by 10, rounded up. Page 1 with 11 found gives 21, three
        // pages, page 1 is not last, both buttons on; page 1 with 4 gives 14, two pages, page 1 is
        // last, next off; page 0 with 10 gives 10, prev off and next turned off by the check
        // below.
        int totalPages = totalNum / PAGE_SIZE;
        if (totalNum % PAGE_SIZE > 0) totalPages++;
        if (page == 0) {
            btnPrevPage.setEnabled(false);
            btnNextPage.setEnabled(true);
        } else if (page == totalPages - 1) {
            btnPrevPage.setEnabled(true);
            btnNextPage.setEnabled(false);
        } else {
            btnPrevPage.setEnabled(true);
            btnNextPage.setEnabled(true);
        }
        // On the first page ten or fewer counted items mean no next page; this also covers the
        // count of -1 before the first load.
        if (page == 0 && totalNum <= PAGE_SIZE) {
            btnNextPage.setEnabled(false);
        }

        // With both buttons off the footer is detached and hidden; when it comes back it is
        // re-added and the adapter is set again so the list wraps it with the footer.
        if (!btnNextPage.isEnabled() && !btnPrevPage.isEnabled()) {
            if (pageFooter.getVisibility() == View.VISIBLE) {
                listView.removeFooterView(pageFooter);
                pageFooter.setVisibility(View.GONE);
            }
        } else {
            if (pageFooter.getVisibility() == View.GONE) {
                listView.addFooterView(pageFooter);
                listView.setAdapter(adapter);
            }
            // The page label is one-based.
            curPageText.setText("第" + (page + 1) + "页");
            pageFooter.setVisibility(View.VISIBLE);
        }
    }

    // Which counter changes is decided by currentTab; tabType is not read.
    private void setPage(int tabType, int pageIndex) {
        if (currentTab == TAB_SITE) poiPage = pageIndex;
        else if (currentTab == TAB_LINE) routePage = pageIndex;
    }

    /**
     * Load POIs for the current page using per-row helper lookups.
     */
    private synchronized void loadPoiData() {
        // Callers other than reloadList leave the old lists in place, so they are emptied here;
        // null lists are created below when the first item is found.
        if (addresses != null) addresses.clear();
        if (dates != null) dates.clear();
        if (syncStates != null) syncStates.clear();
        if (titles != null) titles.clear();
        // The manager reference is dropped and fetched again from getInstance on every load.
        poiFavManager = null;
        if (poiFavManager == null) {
            poiFavManager = FavPoiManager.getInstance();
        }
        if (poiFavManager != null) {
            favKeys = poiFavManager.getSortedPoiKeys();
        }

        if (favKeys != null && favKeys.size() > 0) {
            int startIndex = poiPage * PAGE_SIZE;
            int count = 0;
            // Items the helper returns as null are skipped and not counted. Collection stops at
            // the eleventh found item, after all four lists received its entry, so they stay the
            // same length.
            for (int index = startIndex; index < favKeys.size(); index++) {
                FavoritePoi favPoi = favDataHelper.getPoi(favKeys.get(index),
                        poiFavManager, false);
                if (favPoi != null) {
                    if (titles == null) {
                        titles = new ArrayList<String>();
                    }
                    count++;
                    titles.add(favPoi.uid); // POI title.

                    // POI address.
                    if (addresses == null) {
                        addresses = new ArrayList<String>();
                    }
                    // A missing name becomes an empty string so the row lists keep equal lengths.
                    if (favPoi.name != null) {
                        addresses.add(favPoi.name);
                    } else {
                        addresses.add("");
                    }

                    // POI created time.
                    if (dates == null) {
                        dates = new ArrayList<String>();
                    }
                    if (favPoi.tag != null) {
                        try {
                            SimpleDateFormat temp = new SimpleDateFormat("yyyy-MM-dd");
                            // The tag is read as epoch milliseconds. A tag that does not parse
                            // adds an empty date for that row.
                            Date date = new Date(Long.parseLong(favPoi.tag));
                            String dateText = temp.format(date);
                            dates.add(dateText);
                        } catch (Exception ex) {
                            dates.add("");
                        }
                    } else {
                        dates.add("");
                    }

                    // POI upload state.
                    if (syncStates == null) {
                        syncStates = new ArrayList<Boolean>();
                    }
                    // isValid selects the synced or unsynced icon the adapter shows for the row.
                    syncStates.add(favPoi.isValid);
                    if (count == PAGE_SIZE + 1) {
                        break;
                    }
                }
            }

            if (titles != null) {
                // Example: page 2 with eleven found gives poiTotal 31, so the pager enables the
                // next button; with four found it gives 24 and page 2 is the last.
                poiTotal = poiPage * PAGE_SIZE + count;
            } else {
                // No item was found from this page on: the key list and rows are emptied and the
                // count set to 0, which the row builders show as an empty page and may answer by
                // stepping back a page.
                if (favKeys != null) {
                    favKeys.clear();
                }
                if (addresses != null) {
                    addresses.clear();
                }
                if (dates != null) {
                    dates.clear();
                }
                if (syncStates != null) {
                    syncStates.clear();
                }
                if (titles != null) {
                    titles.clear();
                }
                poiTotal = 0;
            }
        } else {
            // The tab has no keys at all.
            if (favKeys != null) {
                favKeys.clear();
            }
            if (addresses != null) {
                addresses.clear();
            }
            if (dates != null) {
                dates.clear();
            }
            if (syncStates != null) {
                syncStates.clear();
            }
            if (titles != null) {
                titles.clear();
            }
            poiTotal = 0;
        }

    }

    // Same paging as loadPoiData over routeFavManager.getUnsyncedKeys, filling titles from
    // routeName plus routeTypes and syncStates; addresses is left untouched for routes.
    private synchronized void loadRouteData() {
        if (routeTypes != null) {
            routeTypes.clear();
        }
        if (dates != null) {
            dates.clear();
        }
        if (syncStates != null) {
            syncStates.clear();
        }
        if (titles != null) {
            titles.clear();
        }

        // Unlike the site loader, an existing manager reference is kept.
        if (routeFavManager == null) {
            routeFavManager = FavoriteRouteManager.getInstance();
        }
        if (routeFavManager != null) {
            favKeys = routeFavManager.getUnsyncedKeys();
        }

        if (favKeys != null && favKeys.size() > 0) {
            int startIndex = routePage * PAGE_SIZE;
            int count = 0;
            for (int index = startIndex; index < favKeys.size(); index++) {
                FavoriteRoute favRoute = favDataHelper.getRoute(favKeys.get(index),
                        routeFavManager, false);
                if (favRoute != null) {
                    if (titles == null) {
                        titles = new ArrayList<String>();
                    }
                    count++;
                    titles.add(favRoute.routeName); // Route title.
                    if (syncStates == null) {
                        syncStates = new ArrayList<Boolean>();
                    }
                    if (routeTypes == null) {

                        routeTypes = new ArrayList<Integer>();
                    }
                    routeTypes.add(favRoute.routeType);
                    syncStates.add(favRoute.isValid);
                    // Type and state are added before this check, so routeTypes and syncStates
                    // reach eleven entries along with titles when a next page exists.
                    if (count == PAGE_SIZE + 1) break;

                    if (dates == null) {
                        dates = new ArrayList<String>();
                    }
                    if (favRoute.tag != null) {
                        try {
                            Format format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date date = new Date(Long.parseLong(favRoute.tag));
                            String dateText = format.format(date);
                            dates.add(dateText);
                        } catch (Exception ex) {
                            dates.add("");
                        }
                    } else {
                        dates.add("");
                    }
                }
            }
            if (titles != null) {
                // Same count rule as poiTotal: routePage * 10 plus the routes found, at most
                // eleven.
                routeTotal = routePage * PAGE_SIZE + count;
            } else {
                if (favKeys != null) {
                    favKeys.clear();
                }
                if (routeTypes != null) {
                    routeTypes.clear();
                }
                if (dates != null) {
                    dates.clear();
                }
                if (syncStates != null) {
                    syncStates.clear();
                }
                if (titles != null) {
                    titles.clear();
                }
                routeTotal = 0;
            }
        } else {
            if (favKeys != null) {
                favKeys.clear();
            }
            if (routeTypes != null) {
                routeTypes.clear();
            }
            if (dates != null) {
                dates.clear();
            }
            if (syncStates != null) {
                syncStates.clear();
            }
            if (titles != null) {
                titles.clear();
            }
            routeTotal = 0;
        }
    }

    /**
     * Rebuild list rows from the in-memory arrays.
     */
    private void refreshList(int tabType) {
        // Used after a task has refreshed the page lists on a worker thread; this only rebuilds
        // rows on the UI thread and clears the checked-row map so old checks do not carry onto new
        // rows.
        if (listData != null && listData.size() > 0) {
            listData.clear();
        }
        HashMap<Integer, Boolean> delMap = (HashMap<Integer, Boolean>) adapter.getCheckedMap();
        if (delMap != null) {
            delMap.clear();
        }
        int r_index = 0;

        if (titles != null && syncStates != null) {
            int endIndex;
            if (titles.size() > PAGE_SIZE) {
                endIndex = PAGE_SIZE;
            } else {
                endIndex = titles.size();
            }
            for (int i = r_index; i < endIndex; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", android.R.drawable.btn_star_big_on);
                if (titles.size() >= (i + 1)) {
                    map.put("ItemTitle", titles.get(i));
                }

                // dates can be shorter than titles: the route loader stops before the eleventh
                // date. Hence the size guards.
                if (dates.size() >= (i + 1)) {
                    map.put("ItemText", dates.get(i));
                }
                map.put("BtnDefault", R.drawable.btn_list_detail);
                if (syncStates.size() >= (i + 1)) {
                    map.put("SyncSt", syncStates.get(i));
                }
                listData.add(map);
            }
        }

        int pageIndex = -1;
        if (currentTab == TAB_SITE) {
            pageIndex = poiPage;
        } else if (currentTab == TAB_LINE) {
            pageIndex = routePage;
        }

        adapter.notifyDataSetChanged();
        // An empty page beyond the first steps back one page and loads it in a new ReloadTask, so
        // this step is asynchronous, unlike the recursion in reloadList.
        if ((listData == null || listData.size() < 1) && pageIndex > 0) {
            pageIndex--;
            setPage(currentTab, pageIndex);
            new ReloadTask().execute(new Integer[] { 1 });
        }
    }

    // Loads the tab synchronously after setting the page lists to null, so lists from the previous
    // tab cannot carry into this one, then builds the rows. routeTypes is not reset here;
    // loadRouteData empties it itself.
    private void reloadList(int tabType) {
        titles = null;
        addresses = null;
        dates = null;
        syncStates = null;

        switch (tabType) {
            case TAB_SITE:
                loadPoiData();
                break;
            case TAB_LINE:
                loadRouteData();
                break;
        }

        if (listData != null && listData.size() > 0) {
            listData.clear();
        }
        HashMap<Integer, Boolean> delMap = (HashMap<Integer, Boolean>) adapter.getCheckedMap();
        if (delMap != null) {
            delMap.clear();
        }
        int r_index = 0;

        if (titles != null && syncStates != null) {
            int endIndex;
            if (titles.size() > PAGE_SIZE) {
                endIndex = PAGE_SIZE;
            } else {
                endIndex = titles.size();
            }
            for (int i = r_index; i < endIndex; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemImage", android.R.drawable.btn_star_big_on);
                if (titles.size() >= (i + 1)) {
                    map.put("ItemTitle", titles.get(i));
                }

                if (dates.size() >= (i + 1)) {
                    map.put("ItemText", dates.get(i));
                }

                map.put("BtnDefault", R.drawable.btn_list_detail);
                if (syncStates.size() >= (i + 1)) {
                    map.put("SyncSt", syncStates.get(i));
                }
                listData.add(map);
            }
        }

        int pageIndex = -1;
        if (currentTab == TAB_SITE) {
            pageIndex = poiPage;
        } else if (currentTab == TAB_LINE) {
            pageIndex = routePage;
        }
        if ((listData == null || listData.size() < 1) && pageIndex > 0) {
            pageIndex--;
            setPage(currentTab, pageIndex);
            // Each recursive call moves one page back, stopping at a page with rows or at page 0.
            reloadList(currentTab);
        }

        adapter.notifyDataSetChanged();
    }

    // Observers are removed so search and account answers arriving while the page is hidden are
    // not handled. A running sync is treated as cancelled, as with the back key, and any showing
    // progress dialog is dismissed.
    @Override
    public void onPause() {
        super.onPause();
        SearchResultFacade.getInstance().removeObserver(this);
        AccountObservable.getInstance().deleteObserver(this);
        if (isSyncing) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            syncCancelled = true;
            SyncDataManager.getInstance().isUserInfoReady();
            setSyncing(false);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Observers are registered first so answers to work started below are delivered. The first
    // resume shows the loading dialog and loads the tab; later resumes only refresh the account
    // labels. A just-logged-in flag then starts a sync and is reset to 0.
    @Override
    public void onResume() {
        super.onResume();
        SearchResultFacade.getInstance().addObserver(this);
        AccountObservable.getInstance().addObserver(this);
        if (firstResume) {
            switchTab(currentTab);
            firstResume = false;
        } else {
            updateAccountInfo();
        }

        pendingSyncFlag = favPrefs.getLoginJust();
        autoLoginFlag = favPrefs.getLogin();
        if (pendingSyncFlag == 1) {
            syncCancelled = false;
            startSync();
            pendingSyncFlag = 0;
            favPrefs.setLoginJust(pendingSyncFlag);
        }
    }

    // Dialogs are dismissed before the page goes away so none outlives it; firstResume is reset so
    // a later resume loads again.
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        firstResume = true;

        super.onDestroy();
    }

    // Static so the syncing flag can be cleared without a page instance.
    public static void setSyncing(boolean isSync) {
        isSyncing = isSync;
    }

    // Back leaves edit mode when the batch-delete bar is showing and stays on the page. During a
    // sync it cancels the sync and leaves the page; otherwise it defers to the base class.
    @Override
    public boolean onBackPressed() {
        if (batchDeleteBar.getVisibility() == View.VISIBLE) {
            StatisticsManager.getInstance().sendStatAction("favorite_edit_back");
            editMode = false;
            btnEdit.setText(context.getResources().getString(R.string.favorite_edit));
            setEditMode(false);
        } else if (isSyncing) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            syncCancelled = true;
            SyncDataManager.getInstance().isUserInfoReady();
            setSyncing(false);
            editMode = false;
            // The base result is not returned in this branch; the method reports the key as
            // handled.
            super.onBackPressed();
        } else {

            editMode = false;
            return super.onBackPressed();
        }
        return true;
    }

    // The index is passed on only for logging; the item opened is taken from selectedPos.
    private void onItemSelected(int index) {
        if (currentTab == TAB_SITE) {
            openPoiItem(index);
        } else if (currentTab == TAB_LINE) {
            openRouteItem(index);
        }
    }

    // Opens the route at routePage * PAGE_SIZE + selectedPos. When the stored route holds result
    // JSON it opens the detail screen at once; otherwise it rebuilds both endpoints, shows a
    // progress dialog and re-runs the search, whose answer update matches back to this row.
    private synchronized void openRouteItem(int index) {
        ActionLogger.getInstance().put("listitem_index", index);
        ActionLogger.getInstance().send("FavoritePG.routeListCell");
        int newIndex = routePage * PAGE_SIZE + selectedPos;
        if (favKeys == null || newIndex >= favKeys.size()) return;

        String key = favKeys.get(newIndex);
        FavoriteRoute syncRoute = routeFavManager.getRoute(key);
        if (syncRoute != null) {
            String jsonString;
            // Route kinds 0, 1 and 2 each send a category parameter before the click event; other
            // kinds send nothing.
            switch (syncRoute.routeType) {
                case 0: {
                    StatisticsManager.getInstance().putParam("cat", "驾车");
                    StatisticsManager.getInstance().sendStatAction("favorite_line_item_click");
                    break;
                }
                case 1: {
                    StatisticsManager.getInstance().putParam("cat", "公交");
                    StatisticsManager.getInstance().sendStatAction("favorite_line_item_click");
                    break;
                }
                case 2: {
                    StatisticsManager.getInstance().putParam("cat", "步行");
                    StatisticsManager.getInstance().sendStatAction("favorite_line_item_click");
                    break;
                }
            }

            if (syncRoute.isReady) {
                jsonString = syncRoute.rawJson;
                switch (syncRoute.routeType) {
                    case 0:
                        launchRouteDetail(jsonString, syncRoute);
                        break;
                    case 1:
                        launchRouteDetail(jsonString, syncRoute);
                        break;
                    case 2:
                        launchRouteDetail(jsonString, syncRoute);
                        break;
                }
            } else {
                // TYPE_POI tells update to open the route detail screen when this route's search
                // answer arrives; any other value opens the result screen.
                pendingTarget = TYPE_POI;

                startParam = new NavigationParam();
                startParam.startName = syncRoute.startPoint.name;
                // A new Point is built so later changes to startParam do not touch the stored
                // route's point object.
                startParam.point = new Point(syncRoute.startPoint.point.x, syncRoute.startPoint.point.y);
                startParam.endName = syncRoute.startPoint.uid;
                startParam.routeType = syncRoute.startPoint.type;
                // A stored endpoint type of 0 is replaced: 2 when either coordinate is zero,
                // otherwise 1. A start at (0, 4500), for example, becomes type 2; update later
                // saves this type onto the route.
                if (startParam.routeType == 0) {
                    if (startParam.point.x == 0 || startParam.point.y == 0) {
                        startParam.routeType = 2;
                    } else {
                        startParam.routeType = 1;
                    }
                }

                endParam = new NavigationParam();
                endParam.startName = syncRoute.endPoint.name;
                endParam.point = new Point(syncRoute.endPoint.point.x, syncRoute.endPoint.point.y);
                endParam.endName = syncRoute.endPoint.uid;
                endParam.routeType = syncRoute.endPoint.type;
                if (endParam.routeType == 0) {
                    if (endParam.point.x == 0 || endParam.point.y == 0) {
                        endParam.routeType = 2;
                    } else {
                        endParam.routeType = 1;
                    }
                }

                DialogHelper.showNetworkProgress(context, null, "正在搜索您所需的信息...", 0);

                // Kind 0 goes through runCarRoutePlan, 1 through runBusRoutePlan and 2 through
                // runFootRoutePlan, each with the route's city code and the page's map level.
                switch (syncRoute.routeType) {
                    case 0: {
                        int routeType = 1;
                        SearchRequestManager.getInstance().runCarRoutePlan(
                                new TransitRouteTask(startParam, endParam,
                                        String.valueOf(syncRoute.cityCode), String
                                                .valueOf(syncRoute.startPoint.cityId), String
                                                .valueOf(syncRoute.endPoint.cityId), null, mapLevel,
                                        syncRoute.planKind, routeType, null, null));
                        break;
                    }
                    case 1: {
                        SearchRequestManager.getInstance().runBusRoutePlan(
                                new RouteInfoTask(startParam, endParam, String
                                        .valueOf(syncRoute.cityCode), null, mapLevel,
                                        syncRoute.planKind, null));
                        break;
                    }
                    case 2: {
                        SearchRequestManager.getInstance().runFootRoutePlan(
                                new RoutePlanSearchWrapper(startParam, endParam, String
                                        .valueOf(syncRoute.cityCode), String
                                        .valueOf(syncRoute.startPoint.cityId), String
                                        .valueOf(syncRoute.endPoint.cityId), null,
                                        mapLevel, null)
                        );
                        break;
                    }
                }
            }
        }
    }

    // Parses the stored JSON into the route state and opens the map frame page with the route's
    // endpoints and fromfav = 1. Kind 1 parses with mode 10 and sends routeType 14 plus the stored
    // bus index, carrying planKind as strategy; kind 0 uses mode 8 and result type 20, any other
    // kind mode 9 and result type 31, carrying planKind as sortType.
    private void launchRouteResult(String jsonString, FavoriteRoute syncRoute) {
        if (syncRoute.routeType == 1) {
            RouteStateManager.getInstance().parseResult(jsonString, 10, false, null);
            Context context = getActivity();
            Bundle bundle = new Bundle();
            RouteSearchParam param = new RouteSearchParam();
            param.startNode.routeType = syncRoute.startPoint.type;
            param.startNode.startName = syncRoute.startPoint.name;
            param.startNode.endName = syncRoute.startPoint.uid;
            param.startNode.point.x = syncRoute.startPoint.point.x;
            param.startNode.point.y = syncRoute.startPoint.point.y;
            // Endpoint city ids go into startIndex and endIndex, the map level into routeFlags and
            // the route's city code into mode.
            param.startIndex = syncRoute.startPoint.cityId;

            param.endNode.routeType = syncRoute.endPoint.type;
            param.endNode.startName = syncRoute.endPoint.name;
            param.endNode.endName = syncRoute.endPoint.uid;
            param.endNode.point.x = syncRoute.endPoint.point.x;
            param.endNode.point.y = syncRoute.endPoint.point.y;
            param.endIndex = syncRoute.endPoint.cityId;

            param.routeFlags = mapLevel;
            param.mode = syncRoute.cityCode;
            param.strategy = syncRoute.planKind;
            bundle.putParcelable("param", param);
            bundle.putInt("routeType", 14);
            bundle.putInt("fromfav", 1);
            bundle.putInt("busIndex", syncRoute.index);
            TaskManagers.get().startPage(context, MapFramePage.class.getName(), bundle);
        } else {
            int searchResultType = syncRoute.routeType == 0 ? 20 : 31;
            int routeMode = syncRoute.routeType == 0 ? 8 : 9;
            RouteStateManager.getInstance().parseResult(jsonString, routeMode, false, null);
            Context context = getActivity();
            Bundle bundle = new Bundle();
            RouteSearchParam param = new RouteSearchParam();
            param.startNode.routeType = syncRoute.startPoint.type;
            param.startNode.startName = syncRoute.startPoint.name;
            param.startNode.endName = syncRoute.startPoint.uid;
            param.startNode.point.x = syncRoute.startPoint.point.x;
            param.startNode.point.y = syncRoute.startPoint.point.y;
            param.startIndex = syncRoute.startPoint.cityId;

            param.endNode.routeType = syncRoute.endPoint.type;
            param.endNode.startName = syncRoute.endPoint.name;
            param.endNode.endName = syncRoute.endPoint.uid;
            param.endNode.point.x = syncRoute.endPoint.point.x;
            param.endNode.point.y = syncRoute.endPoint.point.y;
            param.endIndex = syncRoute.endPoint.cityId;

            param.routeFlags = mapLevel;
            param.mode = syncRoute.cityCode;
            param.sortType = syncRoute.planKind;
            bundle.putParcelable("param", param);
            bundle.putInt("routeType", searchResultType);
            bundle.putInt("fromfav", 1);
            TaskManagers.get().startPage(context, MapFramePage.class.getName(), bundle);
        }
    }

    // Parses the JSON as launchRouteResult does, but also stores the parameters in
    // RouteStateManager and opens a detail page: the bus detail page for kind 1, with the bus
    // index set on the manager, or the detail map page otherwise, with result_type equal to the
    // parse mode (8 for kind 0, 9 for the rest).
    private void launchRouteDetail(String jsonString, FavoriteRoute syncRoute) {
        if (syncRoute.routeType == 1) {
            RouteStateManager.getInstance().parseResult(jsonString, 10, false, null);
            Context context = getActivity();
            Bundle bundle = new Bundle();
            RouteSearchParam param = new RouteSearchParam();
            param.startNode.routeType = syncRoute.startPoint.type;
            param.startNode.startName = syncRoute.startPoint.name;
            param.startNode.endName = syncRoute.startPoint.uid;
            param.startNode.point.x = syncRoute.startPoint.point.x;
            param.startNode.point.y = syncRoute.startPoint.point.y;
            param.startIndex = syncRoute.startPoint.cityId;

            param.endNode.routeType = syncRoute.endPoint.type;
            param.endNode.startName = syncRoute.endPoint.name;
            param.endNode.endName = syncRoute.endPoint.uid;
            param.endNode.point.x = syncRoute.endPoint.point.x;
            param.endNode.point.y = syncRoute.endPoint.point.y;
            param.endIndex = syncRoute.endPoint.cityId;

            param.routeFlags = mapLevel;
            param.mode = syncRoute.cityCode;
            param.strategy = syncRoute.planKind;
            RouteStateManager.getInstance().setRouteParam(param);
            bundle.putBoolean("is_from_favorite_page", true);
            RouteStateManager.getInstance().setBusIndex(syncRoute.index);

            TaskManagers.get().startPage(context, RouteResultBusDetailPage.class.getName(), bundle);
        } else {
            int routeMode = syncRoute.routeType == 0 ? 8 : 9;
            RouteStateManager.getInstance().parseResult(jsonString, routeMode, false, null);
            Context context = getActivity();
            Bundle bundle = new Bundle();
            RouteSearchParam param = new RouteSearchParam();
            param.startNode.routeType = syncRoute.startPoint.type;
            param.startNode.startName = syncRoute.startPoint.name;
            param.startNode.endName = syncRoute.startPoint.uid;
            param.startNode.point.x = syncRoute.startPoint.point.x;
            param.startNode.point.y = syncRoute.startPoint.point.y;
            param.startIndex = syncRoute.startPoint.cityId;

            param.endNode.routeType = syncRoute.endPoint.type;
            param.endNode.startName = syncRoute.endPoint.name;
            param.endNode.endName = syncRoute.endPoint.uid;
            param.endNode.point.x = syncRoute.endPoint.point.x;
            param.endNode.point.y = syncRoute.endPoint.point.y;
            param.endIndex = syncRoute.endPoint.cityId;

            param.routeFlags = mapLevel;
            param.mode = syncRoute.cityCode;
            param.sortType = syncRoute.planKind;
            RouteStateManager.getInstance().setRouteParam(param);
            bundle.putParcelable("param", param);
            bundle.putInt("result_type", routeMode);
            TaskManagers.get().startPage(context, RouteResultDetailMapPage.class.getName(), bundle);
        }
    }

    // Opens the place at poiPage * PAGE_SIZE + selectedPos. A synced place is decoded from its
    // stored extra JSON and opened at once; an unsynced one needs a lookup first, answered later
    // in update.
    private synchronized void openPoiItem(int index) {
        ActionLogger.getInstance().put("listitem_index", index);
        ActionLogger.getInstance().send("FavoritePG.poilistCell");
        int newIndex = poiPage * PAGE_SIZE + selectedPos;

        if (favKeys == null || newIndex >= favKeys.size()) return;

        String key = favKeys.get(newIndex);
        FavoritePoi syncPoiInfo = poiFavManager.getPoi(key);
        if (syncPoiInfo == null) return;
        FavPoiInfo poiInfo;

        StatisticsManager.getInstance().sendStatAction("favorite_site_item_click");

        if (syncPoiInfo.isSynced == false) {
            DialogHelper.showNetworkProgress(context, null, "正在搜索您所需的信息...", 0);
            // A non-empty address field is used as the uid of a detail query, answered as result
            // type 6. An empty address with point (0, 0) has nothing to search and gets only a
            // toast. Any other case reverse-geocodes the point with extra parameter bt = 4,
            // answered as type 11.
            if (syncPoiInfo.address != null && !syncPoiInfo.address.equals("")) {
                SearchRequestManager.getInstance().runPoiDetail(
                        new UidQueryTask(syncPoiInfo.address, null));
            } else if (syncPoiInfo.address != null && syncPoiInfo.address.equals("")
                    && syncPoiInfo.point.x == 0 && syncPoiInfo.point.y == 0) {
                DialogHelper.showToast(context, "此点收藏已经废弃");
            } else {
                Bundle extParams = new Bundle();
                extParams.putInt("bt", 4);
                SearchRequestManager.getInstance().runReverseGeocode(
                        new ReverseGeocodeTask(syncPoiInfo.point, extParams));
            }
            // TYPE_POI makes update open the place detail screen when the lookup answer arrives.
            pendingTarget = TYPE_POI;

            return;
        }

        String jsonData = syncPoiInfo.extra;

        poiInfo = FavPoiJsonCodec.fromJson(jsonData);
        openPoiDetail(syncPoiInfo.extra, poiInfo, key, syncPoiInfo);
    }

    // Builds the detail page bundle. Optional place fields are added only when non-empty or
    // non-zero, and the user's location is added as integer casts of longitude and latitude when a
    // fix is available. Stored result JSON is passed as JsonData; without it the page gets the
    // individual place fields instead.
    private void openPoiDetail(String jsonDate, FavPoiInfo poiInfo, String key,
            FavoritePoi syncPoiInfo) {
        Bundle bundle = new Bundle();
        if (poiInfo.placeName != null && !poiInfo.placeName.equals("")) {
            bundle.putString("placename", poiInfo.placeName);
        }
        if (poiInfo.placeRate != null && !poiInfo.placeRate.equals("")) {
            bundle.putString("placerate", poiInfo.placeRate);
        }
        if (poiInfo.placePrice != null && !poiInfo.placePrice.equals("")) {
            bundle.putString("price", poiInfo.placePrice);
        }
        if (poiInfo.resultType != 0) {
            bundle.putInt("SearchType", poiInfo.resultType);
        }
        if (poiInfo.tel != null && !poiInfo.tel.equals("")) {
            bundle.putString("tel", poiInfo.tel);
        }
        if (poiInfo.commentNum != 0) {
            bundle.putInt("CommentNum", poiInfo.commentNum);
        }
        if (poiInfo.imageUrl != null && !poiInfo.imageUrl.equals("")) {
            bundle.putString("ImageUrl", poiInfo.imageUrl);
        }

        if (LocationManager2.getInstance().isLocationAvailable()) {
            bundle.putInt(
                    "LocX",
                    (int) LocationManager2.getInstance().getLocation(
                            (LocationListener2.CoordType) null).longitude);
            bundle.putInt(
                    "LocY",
                    (int) LocationManager2.getInstance().getLocation(
                            (LocationListener2.CoordType) null).latitude);
        }

        if (poiInfo.resultData != null && !poiInfo.resultData.equals("")) {
            bundle.putString("JsonData", poiInfo.resultData);
        } else {
            bundle.putInt("CityId", poiInfo.cityId);
            bundle.putString("poi_addr", poiInfo.content);
            bundle.putString("poi_name", poiInfo.poiName);
            bundle.putInt("poiX", poiInfo.geoPoint.x);
            bundle.putInt("poiY", poiInfo.geoPoint.y);
            bundle.putString("uid", poiInfo.poiUid);
            bundle.putInt("poitype", poiInfo.poiType);
        }

        // fromfav and havafav mark the detail page as opened from a saved item, together with its
        // key and saved name.
        bundle.putString("FavKey", key);
        bundle.putString("FavPoiName", syncPoiInfo.uid);
        bundle.putInt("fromfav", 1);
        bundle.putInt("havafav", 1);
        Context context = getActivity();
        TaskManagers.get().startPage(context, PoiDetailMapPage.class.getName(), bundle);
    }

    // After a login started by the sync button, a successful login shows the sync progress dialog
    // and clears waitingLogin, while an unsuccessful one leaves waitingLogin set. Without a
    // pending sync login it just reloads the current tab.
    public void onLoginReturn() {
        if (waitingLogin) {
            if (BDAccountManager.getInstance().isLogin()) {
                DialogHelper.showNetworkProgress(context, null, "正在同步...", 20);
                waitingLogin = false;
            }
        } else {
            reloadTab(currentTab);
        }
    }

    // Shown for the account event of type 4. Confirm starts a new login when isSimReady is true;
    // cancel reloads the tab, clears the stored login flag and raises the logout flag.
    public void showAutoLoginExpired() {
        DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(!NetworkUtils.isSimReady(getActivity().getApplicationContext())){
                    DialogHelper.showToast(context, "网络未连接，检查网络后重试");
                    return;
                }
                AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
                BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack, getActivity(),LoginActivity.class);
            }
        };
        DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // reloadTab loads currentTab; the 0 passed is not read.
                reloadTab(0);

                autoLoginFlag = favPrefs.getLogin();
                if (autoLoginFlag == 1) {
                    autoLoginFlag = 0;
                    favPrefs.setLogin(autoLoginFlag);
                }
                autoLoginRetry = favPrefs.getLogout();
                if (autoLoginRetry == 0) {
                    autoLoginRetry = 1;
                    favPrefs.setLogout(autoLoginRetry);
                }
            }
        };
        confirmDialog = new AlertDialog.Builder(getActivity()).setTitle("提示")
                .setMessage(R.string.autologin_expired_tip).setPositiveButton("确认", okButtonListener)
                .setNegativeButton("取消", cancelButtonListener).create();
        confirmDialog.show();
    }

    // Handles both observables: search answers, keyed by result type, and account events, keyed by
    // event code. Each call first dismisses the shared network progress dialog. Search answers are
    // tied back to the row through the current page and selectedPos, so the selection must not
    // change while a lookup is pending.
    @Override
    public synchronized void update(Observable model, Object id) {
        int modelType = 0;
        if (model instanceof AccountObservable) {
            modelType = 1;
        } else if (model instanceof SearchResultHolder) {
            modelType = 0;
        }

        // id must be an Integer; any other object fails this cast.
        Integer type = (Integer) id;
        DialogHelper.dismissProgressDialog();
        if (modelType == 0) {
            String jsonString;
            boolean isUpdate;
            switch (type) {
                case 0: {
                    // Type 0 reports a failed search; the code is read from the facade and shown
                    // as a toast.
                    int errorCode = SearchResultFacade.getInstance().getLastError();
                    showErrorToast(errorCode);
                    break;
                }
                case 6: {
                    jsonString = (String) SearchResultFacade.getInstance().getResult(type, 0);
                    // Uses poiPage and selectedPos as they are when the answer arrives, so favKeys
                    // must still hold that index.
                    int newIndex = poiPage * PAGE_SIZE + selectedPos;
                    String key = favKeys.get(newIndex);
                    FavoritePoi syncPoiInfo = poiFavManager.getPoi(key);
                    if (syncPoiInfo != null) {
                        FavPoiInfo poiInfo = new FavPoiInfo();

                        BusResult poiDetail = new BusResult();
                        JsonResultParser.parseBusDetail(jsonString, poiDetail);

                        if (poiDetail != null && poiDetail.getDetail() != null) {
                            HashMap<String, Object> placeParams = poiDetail.getDetail().extras;
                            // Place extras are copied only when the detail has src_name and total
                            // is 0; comment_num goes through Integer.valueOf, so a non-numeric
                            // value throws.
                            if (placeParams != null && placeParams.containsKey("src_name")
                                    && poiDetail.total == 0) {
                                poiInfo.placeName = (String) placeParams.get("src_name");
                                if (placeParams.containsKey("overall_rating")) {
                                    poiInfo.placeRate = (String) placeParams.get("overall_rating");
                                }
                                if (placeParams.containsKey("price")) {
                                    poiInfo.placePrice = (String) placeParams.get("price");
                                }
                                if (placeParams.containsKey("comment_num")
                                        && !placeParams.get("comment_num").equals("")) {
                                    poiInfo.commentNum = Integer.valueOf((String) placeParams
                                            .get("comment_num"));
                                }
                                if (placeParams.containsKey("image")) {
                                    poiInfo.imageUrl = (String) placeParams.get("image");
                                }
                            }
                        }
                        poiInfo.resultType = 6;
                        // The detail answer is saved as result type 6 in the place's extra JSON,
                        // and an empty name is filled from the answer's desc.
                        poiInfo.resultData = jsonString;
                        String poiJson = FavPoiJsonCodec.toJson(poiInfo);
                        syncPoiInfo.extra = poiJson;

                        if ((syncPoiInfo.name == null || "".equals(syncPoiInfo.name))) {
                            BusResult result = new BusResult();
                            JsonResultParser.parseBusDetail(jsonString, result);
                            syncPoiInfo.name = result.desc;
                        }

                        // Nothing is opened when the save fails. With TYPE_POI the place detail
                        // screen opens; any other target opens the map frame page with the key.
                        isUpdate = poiFavManager.updatePoi(key, syncPoiInfo);
                        if (isUpdate) {
                            if (pendingTarget == TYPE_POI) {
                                openPoiDetail(syncPoiInfo.extra, poiInfo, key, syncPoiInfo);
                            } else {
                                Context context = getActivity();
                                Bundle bundle = new Bundle();
                                bundle.putString("favKey", key);
                                TaskManagers.get().startPage(context, MapFramePage.class.getName(), bundle);
                            }
                        }
                    }
                    break;
                }
                case 8:
                case 9: {
                    // Route answers (8 and 9 here, 10 below, handled alike) store the raw JSON and
                    // the normalized endpoint types from startParam and endParam, then set both to
                    // null.
                    jsonString = (String) SearchResultFacade.getInstance().getResult(type, 0);
                    int newIndex = routePage * PAGE_SIZE + selectedPos;
                    String key = favKeys.get(newIndex);
                    FavoriteRoute syncRoute = routeFavManager.getRoute(key);
                    if (syncRoute != null) {
                        syncRoute.rawJson = jsonString;
                        syncRoute.startPoint.type = startParam.routeType;
                        syncRoute.endPoint.type = endParam.routeType;
                        isUpdate = routeFavManager.updateRoute(key, syncRoute);
                        startParam = null;
                        endParam = null;
                        if (isUpdate) {
                            // TYPE_POI, set by openRouteItem, opens the detail screen; any other
                            // target opens the result screen. A failed save only shows a toast.
                            if (pendingTarget == TYPE_POI) {
                                launchRouteDetail(jsonString, syncRoute);
                            } else {
                                launchRouteResult(jsonString, syncRoute);
                            }
                        } else {
                            DialogHelper.showToast(context, "保存数据有错误");
                        }
                    }
                    break;
                }
                case 10: {
                    jsonString = (String) SearchResultFacade.getInstance().getResult(type, 0);
                    int newIndex = routePage * PAGE_SIZE + selectedPos;
                    String key = favKeys.get(newIndex);
                    FavoriteRoute syncRoute = routeFavManager.getRoute(key);
                    if (syncRoute != null) {
                        syncRoute.startPoint.type = startParam.routeType;
                        syncRoute.endPoint.type = endParam.routeType;
                        syncRoute.rawJson = jsonString;
                        isUpdate = routeFavManager.updateRoute(key, syncRoute);
                        startParam = null;
                        endParam = null;
                        if (isUpdate) {
                            if (pendingTarget == TYPE_POI) {
                                launchRouteDetail(jsonString, syncRoute);
                            } else {
                                launchRouteResult(jsonString, syncRoute);
                            }
                        } else {
                            DialogHelper.showToast(context, "保存数据有错误");
                        }
                    }
                    break;
                }
                case 11: {
                    // Reverse-geocode answers are ignored until some lookup has set pendingTarget,
                    // and when the computed index is past the end of favKeys.
                    if (pendingTarget == -100) return;
                    jsonString = (String) SearchResultFacade.getInstance().getResult(type, 0);
                    int newIndex = poiPage * PAGE_SIZE + selectedPos;
                    if (favKeys == null || newIndex >= favKeys.size()) return;

                    String key = favKeys.get(newIndex);
                    FavoritePoi syncPoiInfo = poiFavManager.getPoi(key);
                    if (syncPoiInfo != null) {
                        FavPoiInfo poiInfo = new FavPoiInfo();
                        // Saved as result type 44, and an empty name is filled from the
                        // reverse-geocode name.
                        poiInfo.resultType = 44;
                        poiInfo.resultData = jsonString;
                        String poiJson = FavPoiJsonCodec.toJson(poiInfo);
                        syncPoiInfo.extra = poiJson;

                        if ((syncPoiInfo.name == null || "".equals(syncPoiInfo.name))) {
                            RouteSegment result = new RouteSegment();
                            JsonResultParser.parseReverseGeoCode(jsonString, result);
                            syncPoiInfo.name = result.name;
                        }

                        isUpdate = poiFavManager.updatePoi(key, syncPoiInfo);
                        if (isUpdate) {
                            if (pendingTarget == TYPE_POI) {
                                Bundle bundle = new Bundle();
                                // Bundle keys take values from differently named place fields:
                                // CityId from category, poi_addr from name, uid from address,
                                // poi_name from uid and poitype from cityId.
                                bundle.putInt("CityId", syncPoiInfo.category);
                                bundle.putString("poi_addr", syncPoiInfo.name);
                                bundle.putString("uid", syncPoiInfo.address);
                                bundle.putString("poi_name", syncPoiInfo.uid);
                                bundle.putInt("poitype", syncPoiInfo.cityId);
                                bundle.putInt("poiX", syncPoiInfo.point.x);
                                bundle.putInt("poiY", syncPoiInfo.point.y);

                                bundle.putString("JsonData", poiInfo.resultData);
                                bundle.putInt("SearchType", poiInfo.resultType);
                                if (LocationManager2.getInstance().isLocationAvailable()) {
                                    bundle.putInt(
                                            "LocX",
                                            (int) LocationManager2.getInstance().getLocation(
                                                    (LocationListener2.CoordType) null).longitude);
                                    bundle.putInt(
                                            "LocY",
                                            (int) LocationManager2.getInstance().getLocation(
                                                    (LocationListener2.CoordType) null).latitude);
                                }
                                bundle.putString("FavKey", key);
                                bundle.putString("FavPoiName", syncPoiInfo.uid);
                                bundle.putInt("fromfav", 1);
                                bundle.putInt("havafav", 1);
                                Context context = getActivity();
                                TaskManagers.get().startPage(context, PoiDetailMapPage.class.getName(),
                                        bundle);
                            } else {
                                Context context = getActivity();
                                Bundle bundle = new Bundle();
                                bundle.putString("favKey", key);
                                TaskManagers.get().startPage(context, MapFramePage.class.getName(), bundle);
                            }
                        }
                    }
                    break;
                }
            }
        } else if (modelType == 1) {
            AccountObservable model1 = (AccountObservable) model;
            String result;
            // Every account event closes the sync dialog, and every code except 2 clears isSyncing
            // here. Type 2 carries the server answer and keeps the flag raised until the SyncTask
            // result reaches the handler.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (type) {
                case 4:

                    showAutoLoginExpired();
                    isSyncing = false;
                    break;
                case 1:
                    result = model1.getResult();
                    // Type 1 passes the account result to SyncDataManager as user info.
                    SyncDataManager.getInstance().setUserInfo(result);
                    isSyncing = false;
                    break;
                case 5:
                    isSyncing = false;
                    DialogHelper.showToast(context, "同步失败");
                    break;
                case 3:
                    isSyncing = false;
                    DialogHelper.showToast(context, "收藏夹已满");
                    break;
                case 2:
                    String resultJson = model1.getResult();
                    new SyncTask().execute(new String[] { resultJson });
                    break;
                default:
                    isSyncing = false;
                    DialogHelper.dismissProgressDialog();
                    break;
            }
        }
    }

    // Stored as a string of epoch milliseconds and written with commit, which writes
    // synchronously.
    private void saveSyncTime() {
        SharedPreferences sp = getActivity().getSharedPreferences("map_pref", 0);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putString(lastSyncTimeKey, new StringBuilder(String.valueOf(time)).toString());
        editor.commit();
    }

    private String readSyncTime() {
        SharedPreferences sp = getActivity().getSharedPreferences("map_pref", 0);
        String retStr = sp.getString(lastSyncTimeKey, "");
        return retStr;
    }

    // An empty stored value shows the no-sync label; otherwise the value is parsed as milliseconds
    // and shown as date and time in the default locale.
    private void showSyncTime() {
        String time = readSyncTime();
        if (time.length() > 0) {
            Format format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
            Date date = new Date(Long.valueOf(time).longValue());
            String dateText = format.format(date);
            syncTimeText.setText("上次同步时间：" + dateText);
        } else {
            syncTimeText.setText("上次同步时间：无");
        }
    }

    // Maps the facade's last error code to a toast; code 3 shows nothing and unlisted codes get a
    // generic message.
    private void showErrorToast(int errorCode) {
        switch (errorCode) {
            case 1:
                DialogHelper.showToast(context, "用户请求取消");
                break;
            case 2:
                DialogHelper.showToast(context, "网络未连接，请检查网络设置后重试");
                break;
            case 3:
                break;
            case 11:
                DialogHelper.showToast(context, "未找到相关结果");
                break;
            case 8:
                DialogHelper.showToast(getActivity(), "网络暂时无法连接，请稍后重试");
                break;
            case 404:
                DialogHelper.showToast(context, "网络错误404");
                break;
            default:
                DialogHelper.showToast(context, "未定义错误");
        }
    }

    /**
     * List adapter that also tracks which rows are checked for batch deletion.
     */
    public class SpecialAdapter extends SimpleAdapter {
        Context context;
        public List<HashMap<String, Object>> listItems = null;
        /**
         * Checked state per row position within the current page; rows with no entry count as
         * unchecked. The row builders clear it whenever rows are rebuilt.
         */
        public HashMap<Integer, Boolean> checkedItems;

        public SpecialAdapter(Context context, ArrayList<HashMap<String, Object>> items,
                int layoutRes, String[] from, int[] to) {
            super(context, items, layoutRes, from, to);
            listItems = items;
            checkedItems = new HashMap<Integer, Boolean>();
        }

        @Override
        public ViewBinder getViewBinder() {
            return super.getViewBinder();
        }

        @Override
        public void setViewBinder(ViewBinder viewBinder) {
            super.setViewBinder(viewBinder);
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public Object getCheckedMap() {
            return checkedItems;
        }

        /**
         * Positions are collected from 0 upward, so the list is ascending; DeleteTask relies on
         * this when shifting later indexes.
         */
        public ArrayList<Integer> getCheckedPositions() {
            ArrayList<Integer> ret = new ArrayList<Integer>();
            int sz = getCount();
            for (int i = 0; i < sz; i++) {
                if (checkedItems.containsKey(i) && checkedItems.get(i) == true) {
                    ret.add(i);
                }
            }
            return ret;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // super.getView binds the title, date and image from the row map; the code below
            // adjusts visibility and icons.
            View view = super.getView(position, convertView, parent);
            ListImageButton btn = (ListImageButton) view.findViewById(R.id.BtnDefault);
            btn.setFocusable(false);
            btn.position = position;

            final int pos = position;

            // The per-row detail button is hidden on every row; its click handler below is still
            // attached.
            btn.setVisibility(View.GONE);

            CheckBox box = (CheckBox) view.findViewById(R.id.fav_list_ItemCheck);
            if (box != null) {
                box.setVisibility(showDelCheckbox ? View.VISIBLE : View.GONE);
                // The position is stored on the checkbox and read back in the listener, so a
                // recycled row view writes the state of the row it now shows.
                box.setTag(position);
                // Checked state is restored only while the box is visible; a hidden box keeps
                // whatever state the recycled view had.
                if (checkedItems.containsKey(pos) && box.getVisibility() == View.VISIBLE) {
                    box.setChecked(checkedItems.get(pos));
                } else if (box.getVisibility() == View.VISIBLE) {
                    box.setChecked(false);
                }

                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int pos = (Integer) buttonView.getTag();
                        checkedItems.put(pos, isChecked);
                    }
                });
            }

            HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            if (map != null) {
                Boolean _syncst = (Boolean) map.get("SyncSt");
                // A row without SyncSt is drawn as not synced.
                boolean syncst = _syncst != null ? _syncst : false;
                ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
                TextView textAddr = (TextView) view.findViewById(R.id.ItemText);
                if (currentTab == TAB_SITE) {
                    imageView.setVisibility(View.VISIBLE);
                    if (!syncst) {
                        imageView.setImageResource(R.drawable.poi_sync_st01);
                    } else {
                        imageView.setImageResource(R.drawable.poi_sync_st02);
                    }

                    // The date line is hidden when its bound text is empty.
                    if (textAddr.getText().toString().length() > 0) {
                        textAddr.setVisibility(View.VISIBLE);
                    } else {
                        textAddr.setVisibility(View.GONE);
                    }
                }

                if (currentTab == TAB_LINE) {
                    imageView.setVisibility(View.VISIBLE);
                    int resId = -1;
                    // routeTypes is page-relative like position; without an entry no icon is set
                    // and the recycled view keeps its previous one.
                    if (routeTypes != null && position < routeTypes.size()) {
                        switch (routeTypes.get(position)) {
                            case 0:
                                if (!syncst) {
                                    resId = R.drawable.car_sync_st01;
                                } else {
                                    resId = R.drawable.car_sync_st02;
                                }
                                break;
                            case 1:
                                if (!syncst) {
                                    resId = R.drawable.bus_sync_st01;
                                } else {
                                    resId = R.drawable.bus_sync_st02;
                                }
                                break;
                            case 2:
                                if (!syncst) {
                                    resId = R.drawable.ft_sync_st01;
                                } else {
                                    resId = R.drawable.ft_sync_st02;
                                }
                                break;
                        }
                    }
                    if (resId != -1) {
                        imageView.setImageResource(resId);
                    }

                    if (textAddr.getText().toString().length() > 0) {
                        textAddr.setVisibility(View.VISIBLE);
                    } else {
                        textAddr.setVisibility(View.GONE);
                    }
                }
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stores its own row in position, so the click opens that row.
                    selectedPos = ((ListImageButton) v).position;
                    openFavorite(selectedPos);
                }
            });

            return view;
        }
    }

    /**
     * Reload current tab data off the UI thread.
     */
    private class ReloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... args) {
            return reloadPage((Integer[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onReloadDone((Integer) result);
        }

        /**
         * The argument is not read. When skipReload is already set the load is skipped; otherwise
         * the initial tab may be chosen first, then the current tab's page lists are refilled on
         * the worker thread.
         */
        protected Integer reloadPage(Integer... tabType) {
            if (!skipReload) {
                // On first entry, choose the best tab.
                if (!tabInitialized) {
                    chooseInitialTab();
                }

                switch (currentTab) {
                    case TAB_SITE:
                        loadPoiData();
                        break;
                    case TAB_LINE:
                        loadRouteData();
                        break;
                }
            }
            return 0;
        }

        /**
         * After a skipped load only the refresh message is posted, and skipReload is reset for the
         * next load; after a real load the rows are rebuilt first. MSG_REFRESH_LIST then dismisses
         * the loading dialog and checks the tab button once.
         */
        protected void onReloadDone(Integer result) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_LIST;
            if (skipReload) {
                skipReload = false;
                resultHandler.sendMessage(msg);
            } else {

                refreshList(currentTab);
                resultHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sync server response and merge into local cache.
     */
    private class SyncTask extends AsyncTask {

        /**
         * Records which tab the merge was for; onSyncDone reads it to choose the message code.
         */
        int syncType = 0;

        @Override
        protected Object doInBackground(Object... args) {
            return parseSyncResult((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSyncDone((Integer) result);
        }

        /**
         * Merges the server answer with the list that was uploaded and reloads the page lists on
         * the worker thread. The merge's code is passed through, and the handler reports on 0, -1
         * and -2; a null answer or a cancelled sync yields -1.
         */
        protected Integer parseSyncResult(String... args) {
            String resultJson = args[0];
            int isSyncSucc;
            if (currentTab == TAB_SITE) syncType = 0;
            else syncType = 1;

            if (resultJson != null && !syncCancelled) {
                if (currentTab == TAB_SITE) {
                    isSyncSucc = poiFavManager.mergeSyncResult(resultJson, syncPois);
                    loadPoiData();
                } else {
                    isSyncSucc = routeFavManager.mergeSyncResult(resultJson, syncRoutes);
                    loadRouteData();
                }
            } else {
                isSyncSucc = -1;
            }

            return isSyncSucc;
        }

        /**
         * Rows are rebuilt even after a cancel, but the result message, which clears isSyncing and
         * on success saves the sync time, is not posted then.
         */
        protected void onSyncDone(Integer result) {
            refreshList(currentTab);
            Message msg = Message.obtain();
            msg.arg1 = result;
            if (syncType == 0) msg.what = MSG_POI_SYNC;
            else if (syncType == 1) msg.what = MSG_ROUTE_SYNC;
            if (!syncCancelled) resultHandler.sendMessage(msg);
        }
    }

    /**
     * Delete selected POIs or routes from local cache.
     */
    private class DeleteTask extends AsyncTask {

        /**
         * 0 deletes the single long-pressed row, 1 deletes every checked row; onDeleteDone also
         * uses it to pick the message code.
         */
        private int deleteMode;

        @Override
        protected Object doInBackground(Object... params) {
            return deleteSelected((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteDone((Integer) result);
        }

        /**
         * Runs on a worker thread. After removal the tab's page lists are reloaded, so the rows
         * rebuilt in onDeleteDone reflect the shortened key list.
         */
        protected Integer deleteSelected(Integer... args) {
            int sucFlag = -1;
            deleteMode = args[0];

            if (deleteMode == 0) {
                // removeItem returns 1 on success and 0 on failure.
                sucFlag = removeItem(selectedPos);
                switch (currentTab) {
                    case TAB_SITE:
                        loadPoiData();
                        break;
                    case TAB_LINE:
                        loadRouteData();
                        break;
                }
            } else if (deleteMode == 1) {
                ArrayList<Integer> delIndex = adapter.getCheckedPositions();
                int ret = 0;
                // Example: checked rows 2, 5 and 7 are removed as 2, 4 and 5 in turn on the
                // shrinking lists. The first failure stops the loop and its 0 becomes the result.
                int ct = delIndex.size();
                for (int i = 0; i < ct; i++) {
                    // Earlier removals shift the remaining rows up by one each.
                    ret = removeItem(delIndex.get(i) - i);
                    if (ret == 0) break;
                }
                sucFlag = ret;

                switch (currentTab) {
                    case TAB_SITE:
                        loadPoiData();
                        break;
                    case TAB_LINE:
                        loadRouteData();
                        break;
                }
            }
            return sucFlag;
        }

        /**
         * Rebuilds the list and reports the single or batch delete result.
         */
        protected void onDeleteDone(Integer result) {
            refreshList(currentTab);
            Message msg = Message.obtain();

            // The code depends on mode, not tab: a single delete posts MSG_POI_DELETE_DONE and a
            // batch delete MSG_ROUTE_DELETE_DONE, whose handler also leaves edit mode when on the
            // first page.
            if (deleteMode == 0) {
                msg.what = MSG_POI_DELETE_DONE;
            } else if (deleteMode == 1) {
                msg.what = MSG_ROUTE_DELETE_DONE;
            }

            msg.arg1 = result;
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Renames the selected POI or route.
     */
    private class RenameTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... args) {
            return renameItem((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRenameDone((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog is shown on the UI thread before the work starts and dismissed in
            // onRenameDone.
            DialogHelper.showNetworkProgress(context, null, "正在重命名...", -1);
            super.onPreExecute();
        }

        /**
         * args are the key captured when the dialog was built and the new name. The manager
         * returns 1 on success, and the handler also reports 0 and -1. Only on success is the
         * helper's entry refreshed (the true argument) and the page reloaded.
         */
        protected Integer renameItem(String... args) {
            String oldKey = args[0];
            String name = args[1];
            int flag;
            if (currentTab == TAB_SITE) {
                flag = poiFavManager.renamePoi(oldKey, name);
            } else {
                flag = routeFavManager.renameRoute(oldKey, name);
            }

            if (flag == 1) {
                switch (currentTab) {
                    case TAB_SITE:
                        // Update cache with fresh data.
                        favDataHelper.getPoi(oldKey, poiFavManager, true);
                        loadPoiData();
                        break;
                    case TAB_LINE:
                        favDataHelper.getRoute(oldKey, routeFavManager, true);
                        loadRouteData();
                        break;
                }
            }
            return flag;
        }

        protected void onRenameDone(Integer result) {
            DialogHelper.dismissProgressDialog();
            Message msg = Message.obtain();
            msg.arg1 = result;
            msg.what = MSG_RENAME_DONE;
            refreshList(currentTab);
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Avoid leaking Activity inside Handler.
     */
    private static class PageHandler extends Handler {

        private final WeakReference<FavoritePage> pageRef;

        private PageHandler(FavoritePage activity) {
            pageRef = new WeakReference<FavoritePage>(activity);
        }

        /**
         * Runs on the UI thread where initHelpers created the handler. Messages for a page that
         * has been collected or is no longer attached to an activity are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            FavoritePage thisPage = pageRef.get();
            if (thisPage == null || thisPage.getActivity() == null) return;

            int result = msg.arg1;
            switch (msg.what) {
                case MSG_POI_SYNC: {
                    // A sync result ends the syncing state, closes the sync dialog, sets the tab
                    // the merge was for and refreshes the empty view and pager. Only result 0
                    // stores and shows a new sync time.
                    isSyncing = false;
                    if (thisPage.progressDialog != null) {
                        thisPage.progressDialog.dismiss();
                        thisPage.progressDialog = null;
                    }
                    thisPage.currentTab = TAB_SITE;
                    thisPage.updateEmptyState();
                    if (result == 0) {
                        DialogHelper.showToast(thisPage.context, "地点同步已完成");
                        thisPage.saveSyncTime();
                        thisPage.showSyncTime();
                    } else if (result == -1) {
                        DialogHelper.showToast(thisPage.context, "地点同步失败");
                    } else if (result == -2) {
                        DialogHelper.showToast(thisPage.context, "地点收藏已满");
                    }
                    break;
                }
                case MSG_ROUTE_SYNC: {
                    isSyncing = false;
                    if (thisPage.progressDialog != null) {
                        thisPage.progressDialog.dismiss();
                        thisPage.progressDialog = null;
                    }
                    thisPage.currentTab = TAB_LINE;
                    thisPage.updateEmptyState();
                    if (result == 0) {
                        DialogHelper.showToast(thisPage.context, "路线同步已完成");
                        thisPage.saveSyncTime();
                        thisPage.showSyncTime();
                    } else if (result == -1) {
                        DialogHelper.showToast(thisPage.context, "路线同步失败");
                    } else if (result == -2) {
                        DialogHelper.showToast(thisPage.context, "路线收藏已满");
                    }
                    break;
                }
                case MSG_REFRESH_LIST: {
                    // Initialize tab highlight once.
                    if (!thisPage.tabInitialized) {
                        // check() fires tabCheckListener; suppressTabChange keeps it from starting
                        // another load of the tab that was just loaded.
                        thisPage.suppressTabChange = true;
                        if (thisPage.currentTab == TAB_SITE) {
                            thisPage.tabGroup.check(R.id.btn_favorite_addr);
                        } else {
                            thisPage.tabGroup.check(R.id.btn_favorite_route);
                        }
                        thisPage.tabInitialized = true;
                        thisPage.suppressTabChange = false;
                    }
                    if (thisPage.progressDialog != null) {
                        thisPage.progressDialog.dismiss();
                        thisPage.progressDialog = null;
                    }
                    thisPage.updateEmptyState();
                    break;
                }
                case MSG_POI_DELETE_DONE: {
                    // Single-delete result: 1 shows a success toast, anything else a failure
                    // toast; the edit button label and flag are then reset.
                    thisPage.updateEmptyState();
                    if (result == 1) {
                        DialogHelper.showToast(thisPage.context, "删除成功");
                    } else {
                        DialogHelper.showToast(thisPage.context, "删除失败");
                    }

                    thisPage.btnEdit.setText(thisPage.context.getResources().getString(
                            R.string.favorite_edit));
                    thisPage.editMode = false;
                    break;
                }
                case MSG_ROUTE_DELETE_DONE: {
                    thisPage.updateEmptyState();
                    if (result == 1) {
                        DialogHelper.showToast(thisPage.context, "删除成功");
                    } else {
                        DialogHelper.showToast(thisPage.context, "删除失败");
                    }
                    // After a batch delete, edit mode is left only when the tab is on its first
                    // page.
                    if ((thisPage.currentTab == TAB_SITE && thisPage.poiPage <= 0)
                            || (thisPage.currentTab == TAB_LINE && thisPage.routePage <= 0)) {
                        thisPage.setEditMode(false);
                    }

                    thisPage.btnEdit.setText(thisPage.context.getResources().getString(
                            R.string.favorite_edit));
                    thisPage.editMode = false;
                    break;
                }
                case MSG_RENAME_DONE: {
                    if (result == 1) {
                        thisPage.updateEmptyState();
                        DialogHelper.showToast(thisPage.context, "重命名成功");
                    } else if (result == 0) {
                        DialogHelper.showToast(thisPage.context, "重命名失败");
                    } else if (result == -1) {
                        DialogHelper.showToast(thisPage.context, "同名或名称为空");
                    }
                    break;
                }
                case MSG_EDIT_ENABLE: {
                    // arg1 of 1 enables the edit button in black; anything else disables it in
                    // grey. removeItem posts this from a worker thread because views are changed
                    // only on the UI thread.
                    thisPage.btnEdit.setEnabled(result == 1);
                    if (result == 1) thisPage.btnEdit.setTextColor(0xff000000);
                    else thisPage.btnEdit.setTextColor(0xff999999);

                    break;
                }
            }
        }
    }

    @Override
    public String getPageTag() {
        return "FavoritePG";
    }

    // User tab changes reset skipReload, set currentTab and load that tab with the loading dialog;
    // changes made in code while suppressTabChange is raised are ignored.
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (suppressTabChange) return;

            skipReload = false;
            switch (checkedId) {
                case R.id.btn_favorite_addr:
                    ActionLogger.getInstance().send("FavoritePG.favoritePoiButton");
                    currentTab = TAB_SITE;
                    switchTab(TAB_SITE);
                    break;
                case R.id.btn_favorite_route:
                    ActionLogger.getInstance().send("FavoritePG.favoriteRouteButton");
                    currentTab = TAB_LINE;
                    switchTab(TAB_LINE);
                    break;
            }
        }
    };

    // When enabled the button toggles edit mode and its label; when disabled it forces browse
    // mode.
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionLogger.getInstance().send("FavoritePG.editorButton");
            StatisticsManager.getInstance().sendStatAction("favorite_edit_button_click");

            if (btnEdit.isEnabled()) {
                editMode = !editMode;
                if (editMode) {
                    btnEdit.setText(context.getResources().getString(R.string.favorite_complete));
                } else {
                    btnEdit.setText(context.getResources().getString(R.string.favorite_edit));
                }
                setEditMode(editMode);
            } else {
                btnEdit.setText(context.getResources().getString(R.string.favorite_edit));
                setEditMode(false);
            }
        }
    };

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getTask().goBack(null);
        }
    };

    // Requires isSimReady. Logged in: starts a sync of the current tab. Not logged in: marks
    // waitingLogin and starts a login instead.
    View.OnClickListener syncClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!NetworkUtils.isSimReady(getActivity().getApplicationContext())){
                DialogHelper.showToast(context, "网络未连接，检查网络后重试");
                return;
            }
            ActionLogger.getInstance().send("FavoritePG.synchronousButton");
            if (BDAccountManager.getInstance().isLogin()) {
                if (currentTab == TAB_SITE) {
                    StatisticsManager.getInstance().sendStatAction("favorite_site_sync");
                } else {
                    StatisticsManager.getInstance().sendStatAction("favorite_account_sync");
                }

                syncCancelled = false;
                startSync();

            } else {
                StatisticsManager.getInstance().sendStatAction("favorite_account_land");
                waitingLogin = true;
                AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
                BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack, getActivity(),LoginActivity.class);
            }
        }
    };

    // Sets every row of the current page to unchecked and redraws; getCount covers only the data
    // rows, not the footer.
    @SuppressLint("ParserError")
    View.OnClickListener cancelAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionLogger.getInstance().send("FavoritePG.unselect_all");
            StatisticsManager.getInstance().sendStatAction("favorite_editpage_cancel_select_all");

            HashMap<Integer, Boolean> delIndex = (HashMap<Integer, Boolean>) adapter.getCheckedMap();
            int sz = adapter.getCount();
            for (int i = 0; i < sz; i++) {
                delIndex.put(i, false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    // Marks every row of the current page as checked and redraws so the visible checkboxes follow.
    View.OnClickListener selectAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionLogger.getInstance().send("FavoritePG.select_all");
            StatisticsManager.getInstance().sendStatAction("favorite_editpage_select_all");

            HashMap<Integer, Boolean> delIndex = (HashMap<Integer, Boolean>) adapter.getCheckedMap();
            int sz = adapter.getCount();
            for (int i = 0; i < sz; i++) {
                delIndex.put(i, true);
            }
            adapter.notifyDataSetChanged();
        }
    };

    // Does nothing when no row is checked; otherwise asks for confirmation and runs DeleteTask in
    // batch mode.
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionLogger.getInstance().send("FavoritePG.delete_button");
            StatisticsManager.getInstance().sendStatAction("favorite_editpage_delete");

            ArrayList<Integer> delIndex = adapter.getCheckedPositions();
            if (delIndex == null || delIndex.size() == 0) return;

            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    new DeleteTask().execute(new Integer[] { 1 });
                }
            };

            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    return;
                }
            };

            if (currentTab == TAB_SITE) {
                confirmMessage = "确认要删除所选标记点？";
            } else {
                confirmMessage = "确认要删除所选路线？";
            }

            confirmDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(confirmMessage)
                    .setPositiveButton("确定", okButtonListener)
                    .setNegativeButton("取消", cancelButtonListener).create();
            confirmDialog.show();
        }
    };

    // Moves one page forward and reloads; the pager disables this button on the last page.
    View.OnClickListener nextPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (currentTab == TAB_SITE) {
                StatisticsManager.getInstance().sendStatAction("favorite_site_next");
                poiPage++;
            } else if (currentTab == TAB_LINE) {
                StatisticsManager.getInstance().sendStatAction("favorite_line_next");
                routePage++;
            }
            reloadTab(currentTab);
        }
    };

    // Moves one page back and reloads; updatePagerButtons resets a negative page to 0.
    View.OnClickListener prevPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (currentTab == TAB_SITE) {
                StatisticsManager.getInstance().sendStatAction("favorite_site_prev");
                poiPage--;
            } else if (currentTab == TAB_LINE) {
                StatisticsManager.getInstance().sendStatAction("favorite_line_prev");
                routePage--;
            }
            reloadTab(currentTab);
        }
    };

    // Runs after the long-click listener has set selectedPos; the menu appears only for a row on
    // the current page, with ids 0, 1 and 3 that onContextItemSelected handles.
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            if (selectedPos >= 0 && selectedPos < titles.size()) {
                menu.setHeaderTitle(titles.get(selectedPos));
                menu.add(0, 0, 0, "重命名");
                menu.add(0, 1, 0, "查看详情");
                menu.add(0, 3, 0, "删除收藏");
            }
        }
    };

    // Refreshes the edit button, the empty view with its login- and tab-dependent hint, and the
    // pager from the current rows. Unlike loadTab it does not step back from an empty page. Always
    // returns true.
    private boolean updateEmptyState() {
        if (listData != null && listData.size() > 0) {
            btnEdit.setEnabled(true);
            btnEdit.setTextColor(0xff000000);
        } else {
            btnEdit.setEnabled(false);
            btnEdit.setTextColor(0xff999999);
        }
        if (listData != null && listData.size() >= 1) {
            emptyView.setVisibility(View.GONE);
        } else {
            if (BDAccountManager.getInstance().isLogin()) {
                if (currentTab == TAB_SITE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_pos_loginned);
                } else if (currentTab == TAB_LINE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_way_loginned);
                }
            } else {
                if (currentTab == TAB_SITE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_pos_notlogin);
                } else if (currentTab == TAB_LINE) {
                    emptyHintText.setText(R.string.fav_empty_hint_for_way_notlogin);
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        if (listData != null && listData.size() > 0) {
            listView.setSelection(0);
        }

        updatePagerButtons(currentTab);
        return true;
    }

}
