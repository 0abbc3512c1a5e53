/*
 * Shows one page of place-search results and lets the user filter, page and open them. A
 * PoiSearchController holds the shared SearchState: this page turns its PlaceResult into PoiItem
 * rows for PoiListAdapter, drives the distance, type and order filter bar, and starts detail
 * pages. Each filter pick, page turn or nearby search sends a request through SearchRequestManager
 * and stores a cloned nextSearchBundle. When the controller, observed only between onResume and
 * onPause, reports success, update() applies that bundle and refreshList() rebuilds the rows.
 * Filter choices live in four parallel index families on SearchState (pending, current, saved,
 * last), which a few small helpers copy between.
 */
package com.baidu.baidumaps.poi.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.image.loader.DisplayOptions;
import com.baidu.baidumaps.common.image.loader.ImageLoader;
import com.baidu.baidumaps.common.image.loader.ImageLoaderFactory;
import com.baidu.baidumaps.common.image.loader.ImageLoadingListener;
import com.baidu.baidumaps.common.jump.JumpInfo;
import com.baidu.baidumaps.common.jump.PlaceDetail;
import com.baidu.baidumaps.common.jump.PoiItem;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.place.PlaceCfgInfo;
import com.baidu.baidumaps.place.PlaceFieldLoader;
import com.baidu.baidumaps.place.PlaceKeyword;
import com.baidu.baidumaps.poi.adapter.PoiListAdapter;
import com.baidu.baidumaps.poi.controller.PoiSearchController;
import com.baidu.baidumaps.poi.model.PoiCounter;
import com.baidu.baidumaps.poi.widget.PoilistDisSelectBar;
import com.baidu.baidumaps.poi.widget.PoilistOrderSelectMenu;
import com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu;
import com.baidu.baidumaps.poi.widget.common.pulltofresh.PullToRefreshBase;
import com.baidu.baidumaps.poi.widget.common.pulltofresh.PullToRefreshEnums;
import com.baidu.baidumaps.poi.widget.common.pulltofresh.PullToRefreshListView;
import com.baidu.baidumaps.poi.widget.common.pulltofresh.RefreshListener;
import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.CityUidSearchTask;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.KeywordMapSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.platform.comjni.tools.GeoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a page of the task named in the annotation. It implements Observer so the search
 * controller can hand update() an Integer outcome code. Header and footer views record in their
 * Integer view tags whether they are attached to the list, and the three filter buttons keep their
 * ButtonState in their tags.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PoiListPage extends BasePage implements Observer {

    public static final String activityTag = "PoiListActivity";

    /**
     * Codes handled by messageHandler. MSG_UPDATE_ADAPTER is posted by the favorite-check thread
     * and MSG_SCROLL_TO_TOP by onCreateView.
     */
    public static final int MSG_UPDATE_ADAPTER = 31314;
    public static final int MSG_SCROLL_TO_TOP = 15926;

    //控制是否使用新筛选
    public static final boolean useNewFilter = true;

    static boolean pageFlag = false;

    /**
     * Banner header tag values. TAG_CREATE is set after inflation, TAG_ADD once the banner is
     * shown for a first page, and TAG_REMOVE after it is hidden on later pages or after its image
     * fails to load. updateBanner starts a load only from CREATE or REMOVE, so a repeated refresh
     * of the same first page does not reload the image.
     */
    private static final String TAG_ADD = "add";
    private static final String TAG_REMOVE = "remove";
    private static final String TAG_CREATE = "create";

    private PullToRefreshListView pullRefreshList;
    private ListView listView = null;
    private PoiListAdapter adapter;
    private ImageButton nextPageButton = null;
    private ImageButton prevPageButton = null;
    private TextView curPageText = null;
    private TextView showHiddenText = null;
    private TextView refreshText = null;
    private ImageView refreshCloseButton = null;
    /**
     * The three attachable list decorations (pageFooter, showHiddenFooter, refreshHeader) use
     * Integer tags: 1 means attached to listView and 0 means detached. refreshHeader also takes -1
     * once the user closes it, and because refreshList adds it only from 0 and removes it only
     * from 1, a closed header stays closed.
     */
    private RelativeLayout pageFooter = null;
    private RelativeLayout showHiddenFooter = null;
    private RelativeLayout refreshHeader = null;
    private LinearLayout bannerHeader = null;
    private LinearLayout bannerContainer = null;
    /**
     * Link opened when the banner is tapped. updateBanner sets it from the result's filter data,
     * and the banner is made clickable only when it is non-empty.
     */
    private String bannerUrl = null;
    private ImageView bannerImage = null;
    private TextView titleText;
    private ImageView backButton;
    private TextView mapButton;
    private LinearLayout filterBar;
    private Button distanceButton;
    private Button typeButton;
    private Button orderButton;
    private ImageView separatorLine1;
    private ImageView separatorLine2;
    private FrameLayout container;
    /**
     * Ten letter marker drawables. Rows that are not bus entries take them in order, indexed by
     * how many such rows came before on the current page.
     */
    public static int[] markIcons = {R.drawable.icon_marka, R.drawable.icon_markb,
            R.drawable.icon_markc, R.drawable.icon_markd, R.drawable.icon_marke,
            R.drawable.icon_markf, R.drawable.icon_markg, R.drawable.icon_markh,
            R.drawable.icon_marki, R.drawable.icon_markj};
    /**
     * Arguments of the last search that was applied fresh in onCreateView. onDestroy clears them
     * after a back navigation.
     */
    private Bundle savedArguments;
    /**
     * Key of the search now on screen. onCreateView compares incoming arguments with it to decide
     * whether to keep the current state, and syncSearchKey overwrites it with the result keyword
     * after each refresh.
     */
    private String lastSearchKey = null;
    /**
     * True when the incoming search key is one of the two discount or group-buying keywords.
     * onResume then asks the adapter to refresh its images.
     */
    boolean isDiscountMode = false;
    /**
     * Owns SearchState and is the Observable whose notifications reach update(). It is created
     * with the page, so its state survives view recreation.
     */
    private PoiSearchController searchModel = new PoiSearchController();
    /**
     * Filter menus, inflated lazily by showFilterDialog and kept across view recreation.
     * initContainer re-adds them to the new container. They are set to null when a different
     * search key arrives or after a back navigation, so their option lists are rebuilt for the
     * next search.
     */
    private View distanceDialog = null;
    private View typeDialog = null;
    private View orderDialog = null;

    /**
     * Selection callbacks handed to the menu classes through their static setData calls. They are
     * created in initListeners and read only when a menu is first loaded.
     */
    private PoilistDisSelectBar.DisSelectBarListener distSelectListener;
    private PoilistOrderSelectMenu.OrderSelectListener orderSelectListener;
    private PoilistTypeSelectMenu.TypeChooserListener typeMenuListener;
    /**
     * Flags for which filter menu is visible. Every open or close path sets its own flag and
     * clears the flags of the menus it hides. updateFilterButtons reads them to keep the matching
     * button pressed.
     */
    private Boolean distanceShown = false;
    private Boolean typeShown = false;
    private Boolean orderShown = false;
    /**
     * Set by the back paths. onDestroy then drops the saved arguments and menus, and onCreateView
     * clears it again.
     */
    private Boolean needsReset;
    /**
     * Set by a second-level type pick and consumed by the next applySearch, which tags that one
     * request with the da_src parameter.
     */
    private boolean subTypeClicked = false;

    /**
     * Created on the first banner load and reused afterwards.
     */
    private ImageLoader imageLoader = null;

    /**
     * Created once and reused on every resume; it refreshes the rows when the wifi state flips.
     * wifiConnected holds the last state it saw.
     */
    private BroadcastReceiver connectivityReceiver;
    private boolean wifiConnected = false;

    /**
     * Kept between onCreateView calls so the same view tree is returned; onDestroy clears it to
     * force a new inflation.
     */
    private View rootView;
    /**
     * Background thread of the last favorite check. startFavoriteCheck skips a new check while it
     * is still alive.
     */
    private Thread refreshThread;

    /**
     * Values stored as the tag of each filter button. button_disabled is sticky: setButtonNormal
     * and setButtonPressed do nothing on a disabled button, and only setButtonInit or
     * setButtonDisabled overwrite it. A click toggles a button only from normal or pressed, so a
     * button still in button_init does not toggle.
     */
    enum ButtonState {
        button_init, button_normal, button_pressed, button_disabled
    }

    /**
     * Tells loadFilterOptions which option list to push into a menu class.
     */
    enum FilterType {
        filter_none, filter_distance, filter_type, filter_order
    }

    enum DialogType {
        distance_dlg, type_dlg, order_dlg
    }

    /**
     * Decides whether the incoming arguments start a new search state or keep the current one,
     * then returns the cached or newly inflated root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts with no pending reset; only the back paths set it again.
        needsReset = false;

        // When the page is being navigated back to, the arguments are ignored and the existing
        // search state and scroll request are left alone.
        if (!isNavigateBack()) {
            if (getArguments() != null) {
                savedArguments = getArguments();
                // The same key as the search now shown keeps the state and the open menus. A
                // different key, or the first search, drops the menus so their options are
                // reloaded for the new place type, then builds a new state.
                if (!(lastSearchKey != null && lastSearchKey.equals(savedArguments.getString("SearchKey")))) {
                    orderDialog = null;
                    typeDialog = null;
                    distanceDialog = null;
                    lastSearchKey = savedArguments.getString("SearchKey");

                    // The comparison is against literal keywords. Any other key, including null,
                    // leaves discount mode off.
                    if ("优惠".equalsIgnoreCase(lastSearchKey) || "团购".equalsIgnoreCase(lastSearchKey)) {
                        isDiscountMode = true;
                    } else {
                        isDiscountMode = false;
                    }

                    // A new SearchState is needed before applyBundle because restorePageState uses
                    // the current indices as defaults. A fresh state therefore gives default
                    // filter indices unless the bundle carries saved ones.
                    searchModel.searchState = new PoiSearchController.SearchState();
                    applyBundle(savedArguments);
                }
            }

            // Posted through the handler rather than run directly, so the scroll happens after the
            // view exists; the handler ignores it while listView is null.
            Message.obtain(messageHandler, MSG_SCROLL_TO_TOP).sendToTarget();
        }

        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.poi_list, null);
        }

        // If inflation produced nothing, the page leaves at once and returns null.
        if (rootView == null) {
            goBack((Bundle) null);
        }
        return rootView;
    }

    /**
     * Detaches the kept menus from this view's container and forgets the root view. After a back
     * navigation it also drops the state that would otherwise be reused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (useNewFilter) {
            if (needsReset) {
                savedArguments = null;
                orderDialog = null;
                typeDialog = null;
                distanceDialog = null;
            }

            // The menus must leave the old container because Android refuses to add a view that
            // still has a parent, and initContainer re-adds them to the next container.
            container.removeView(orderDialog);
            container.removeView(typeDialog);
            container.removeView(distanceDialog);
            rootView = null;
        }
    }

    /**
     * initViews must run before refreshList, which uses the footers, headers, adapter and filter
     * buttons it creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        refreshList();

    }

    /**
     * Undoes onResume, so search outcomes, connectivity broadcasts and EventBus events reach this
     * page only while it is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchModel.deleteObserver(this);
        searchModel.unregister();
        if (connectivityReceiver != null) {
            BaiduMapApplication.getInstance().unregisterReceiver(connectivityReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-registers everything that onPause removed and redraws the rows, which may depend on
     * favorites or network state changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isDiscountMode) {
            adapter.refreshShowImage();
        }

        // The controller is registered and observed here, so update() sees only the outcomes that
        // arrive while the page is resumed.
        searchModel.register();
        searchModel.addObserver(this);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Takes a snapshot of the wifi state so the receiver can tell a real change from a
        // repeated broadcast.
        wifiConnected = NetworkUtils.isWifiActive(getActivity().getApplicationContext());
        if (connectivityReceiver == null) {
            // Redraws only when the wifi state actually differs from the snapshot, and then
            // updates the snapshot.
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (adapter != null &&
                            wifiConnected != NetworkUtils.isWifiActive(getActivity().getApplicationContext())) {
                        wifiConnected = NetworkUtils.isWifiActive(getActivity().getApplicationContext());
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.BaiduMap.CONNECTIVIY_CHANGED");
        // Registered on every resume against the application context; onPause unregisters it
        // whenever it exists.
        BaiduMapApplication.getInstance().registerReceiver(connectivityReceiver, filter, null, null);

        EventBus.getDefault().register(this);
    }

    @Override
    public String getPageName() {
        return "PoiListPG";
    }

    /**
     * Receives a PoiCounter from EventBus and opens place detail for the row at index event.count
     * of the current page; openPoiDetail ignores an index past the list.
     */
    private void onEventMainThread(PoiCounter event) {
        openPoiDetail(event.count, false, true);
    }

    /**
     * Order matters. The bundle is parsed first, restoreSavedSelections then copies the last
     * indices into all the other families, and restorePageState finally overrides them with any
     * indices the bundle carries. For example, a bundle holding DistanceIndex 2 ends with the
     * pending, current, saved and last distance indices all at 2.
     */
    private void applyBundle(Bundle bundle) {
        searchModel.parseSearchBundle(bundle);
        restoreSavedSelections();
        restorePageState(bundle);
    }


    /**
     * Rebuilds the whole list from searchModel.searchState.result. On an accurate first page it
     * lists only the matching results and offers the rest through the show-hidden footer.
     * Otherwise it lists every result and sets the paging footer and pull-to-refresh mode. It then
     * updates the title, the stored key, the favorite marks and the scroll position. It does
     * nothing until a result exists.
     */
    private void refreshList() {
        PlaceResult.PlaceItem poi;
        // The banner is decided first and depends only on the page index and the result's filter
        // data.
        updateBanner();

        if (searchModel.searchState.result != null) {
            // The refresh widget shows a 1-based page number, while pageIndex is 0-based.
            pullRefreshList.setCurPageText(searchModel.searchState.pageIndex + 1);
            // Tag casts and header changes are wrapped so that a missing tag cannot stop the list
            // from being built.
            try {
                // Only a pushed discount or groupon search shows the header that offers the same
                // keyword near the user's location. Any other search removes it if it is attached.
                if ("push".equals(searchModel.searchState.searchFrom) && ("discount".equals(searchModel.searchState.placeName)
                        || "groupon".equals(searchModel.searchState.placeName))) {
                    if (((Integer) refreshHeader.getTag()) == 0) {
                        listView.addHeaderView(refreshHeader);
                        refreshHeader.setTag(1);
                    }

                    refreshText.setText("查看当前位置附近" + searchModel.searchState.result.keyword);
                } else {
                    if (1 == ((Integer) refreshHeader.getTag())) {
                        listView.removeHeaderView(refreshHeader);
                        refreshHeader.setTag(0);
                    }
                }
            } catch (Exception e) {
            }

            // Must run before the rows are built, because it sets configType, filterEnabled and
            // filterAvailable, which later steps read.
            updateFilterButtons(searchModel.searchState.placeName);

            // number of first-page results that carry an image
            int imageCount = 0;
            // Accurate mode on the first page lists only results whose distance field is 1. The
            // remaining count is offered through showHiddenFooter, and showHiddenResults clears
            // accFlag to switch to the full branch below.
            if (searchModel.searchState.pageIndex == 0 && searchModel.searchState.accFlag == true) {
                ArrayList<SearchParams> searchPoiItems = new ArrayList<SearchParams>();
                ArrayList<PlaceResult.PlaceItem> pois = searchModel.searchState.result.getPoiInfo();
                if (pois != null && pois.size() > 0) {
                    // j counts the rows that are not bus entries so far, so markers follow the
                    // list order. For example, rows of type 0, 2 and 0 get marker a, the bus icon
                    // and marker b.
                    int j = 0;
                    for (int i = 0; i < pois.size(); i++) {
                        poi = pois.get(i);

                        if (poi.distance != 1) {
                            continue;
                        }

                        PoiItem poiItem = new PoiItem();
                        poiItem.name = poi.name;
                        poiItem.uid = poi.uid;
                        poiItem.city = poi.address;
                        poiItem.location = poi.point;
                        poiItem.phone = poi.phone;
                        poiItem.extraFlag = poi.extraFlag;
                        poiItem.extraType = poi.extraType;
                        poiItem.extraData = poi.extraData;
                        if (searchModel.searchState.result.getCurrentCity() != null) {
                            poiItem.poiCityId = searchModel.searchState.result.getCurrentCity().cityCode;
                        }
                        poiItem.poiType = poi.type;
                        poiItem.displayType = poi.displayType;
                        poiItem.placeName = searchModel.searchState.placeName;
                        poiItem.searchType = searchModel.searchState.result.pageSize;
                        poiItem.pageIndex = searchModel.searchState.pageIndex;
                        poiItem.searchFrom = searchModel.searchState.searchFrom;
                        if (poiItem.poiType == 2 || poiItem.poiType == 4) {
                            poiItem.markIcon = R.drawable.icon_nav_bus;
                        } else {
                            poiItem.markIcon = markIcons[j++];
                        }
                        // For types 1 and 3 the address is a ';'-separated list, and neighbouring
                        // duplicates are collapsed. For example, "A;A;B;A" keeps A, skips the
                        // second A, appends ";B" and then ";A", giving "A;B;A".
                        if (poiItem.poiType == 1 || poiItem.poiType == 3) {
                            if (poi.address != null && poi.address.length() != 0) {
                                StringBuffer sb = new StringBuffer(128);
                                String tmp[] = poi.address.split(";");
                                for (int k = 0; k < tmp.length; k++) {
                                    if (k == 0) {
                                        sb.append(tmp[k]);
                                    } else {
                                        if (!tmp[k].equals(tmp[k - 1])) {
                                            sb.append(";");
                                            sb.append(tmp[k]);
                                        }
                                    }
                                }
                                poiItem.city = sb.toString();
                            }
                        }
                        // Gives an empty string when no reference point is known; see
                        // computeDistance.
                        poiItem.distance = computeDistance(poi);
                        // Rich place details are copied only for the source types PlaceFieldLoader
                        // knows; other rows stay plain.
                        if (PlaceFieldLoader.getInstance().hasType(
                                (String) poi.extras.get("src_name"))) {
                            PlaceDetail place = new PlaceDetail();
                            place.srcName = (String) poi.extras.get("src_name");
                            place.overallRating = (String) poi.extras.get("overall_rating");
                            place.commentNum = (String) poi.extras.get("comment_num");
                            place.price = (String) poi.extras.get("price");
                            place.priceText = (String) poi.extras.get("price_text");
                            place.tag = (String) poi.extras.get("tag");
                            place.image = (String) poi.extras.get("image");
                            // Counts only non-empty image URLs on page 0. The total is reported to
                            // statistics at the end of the refresh.
                            if (searchModel.searchState.pageIndex == 0) {
                                if (place.image != null && !"".equals(place.image)) {
                                    imageCount++;
                                }
                            }
                            place.premiumFlag = (String) poi.extras.get("premium_flag");
                            place.discountTitle = (String) poi.extras.get("discount_title");
                            place.grouponFlag = (String) poi.extras.get("groupon_flag");
                            place.movieFlag = (String) poi.extras.get("movie_flag");
                            place.showInfo = (String) poi.extras.get("show_info");
                            place.rpStrategy = (String) poi.extras.get("rp_strategy");
                            place.discountTotal = (String) poi.extras.get("discount_total");
                            place.discountContent = (String) poi.extras.get("discount_content");
                            place.discountDl = (String) poi.extras.get("discount_dl");
                            place.discountId = (String) poi.extras.get("discount_id");
                            place.name = (String) poi.extras.get("name");
                            place.grouponTotal = (String) poi.extras.get("groupon_total");
                            place.grouponNum = (String) poi.extras.get("groupon_num");
                            place.grouponPrice = (String) poi.extras.get("groupon_price");
                            place.regularPrice = (String) poi.extras.get("regular_price");
                            place.grouponTitle = (String) poi.extras.get("groupon_title");
                            place.grouponUrlMobile = (String) poi.extras.get("groupon_url_mobile");
                            place.grouponWebappUrl = (String) poi.extras.get("groupon_webapp_url");
                            place.flags = (ArrayList) poi.extras.get("flag");

                            // Only the first oril_detail entry supplies the original price and
                            // type.
                            ArrayList<HashMap<String, String>> orilArray = (ArrayList<HashMap<String, String>>) poi.extras.get("oril_detail");
                            if (orilArray != null && orilArray.size() > 0) {
                                place.orilPrice = orilArray.get(0).get("oril_price");
                                place.orilType = orilArray.get(0).get("oril_type");
                            }

                            // book_info arrives as a JSON string, and text that fails to parse is
                            // dropped. Its tel object becomes the origin and its web object the
                            // destination, and bookInfo is set only if at least one of them
                            // exists. For example, {"tel":{"title":"T","content":"1"}} gives
                            // origin T/1 and no destination.
                            JSONObject bookinfo = null;
                            try {
                                String placeBookInfo = (String) poi.extras.get("book_info");
                                if (placeBookInfo != null && !"".equals(placeBookInfo)) {
                                    bookinfo = new JSONObject(placeBookInfo);
                                }
                            } catch (JSONException e) {
                            }
                            if (bookinfo != null) {
                                JumpInfo bookinfoObject = new JumpInfo();
                                JSONObject bookinfotel = bookinfo.optJSONObject("tel");
                                if (bookinfotel != null) {
                                    JumpInfo.Origin teljumpOrigin = bookinfoObject.new Origin();
                                    teljumpOrigin.keyword = bookinfotel.optString("title");
                                    teljumpOrigin.value = bookinfotel.optString("content");
                                    bookinfoObject.origin = teljumpOrigin;
                                }
                                JSONObject bookinfoweb = bookinfo.optJSONObject("web");
                                if (bookinfoweb != null) {
                                    JumpInfo.Destination webjumpTarget = bookinfoObject.new Destination();
                                    webjumpTarget.keyword = bookinfoweb.optString("title");
                                    webjumpTarget.value = bookinfoweb.optString("content");
                                    bookinfoObject.destination = webjumpTarget;
                                }
                                if (bookinfotel != null || bookinfoweb != null) {
                                    place.bookInfo = bookinfoObject;
                                }
                            }

                            // A missing or non-numeric film count throws inside Integer.valueOf
                            // and is stored as -1.
                            try {
                                place.movieFilmCount = Integer.valueOf((String) poi.extras.get("movie_film_count"));
                            } catch (Exception e) {
                                place.movieFilmCount = -1;
                            }
                            poiItem.route = place;
                        }

                        searchPoiItems.add(poiItem);
                    }

                    // The adapter is replaced only when the result has rows; an empty result
                    // leaves the previous rows in place.
                    adapter.setItems(searchPoiItems);
                }

                if (filterBar.getVisibility() == View.VISIBLE && searchModel.searchState.filterAvailable) {
                    filterBar.setVisibility(View.GONE);
                }

                // Offers the hidden results when the server reports more than one result and more
                // than are listed. Pulling is disabled while the footer is shown, so the footer is
                // the only way forward.
                if (searchModel.searchState.totalCount > 1 && searchModel.searchState.totalCount > adapter.getCount()) {
                    if (((Integer) showHiddenFooter.getTag()) == 0) {
                        listView.addFooterView(showHiddenFooter);
                        showHiddenFooter.setTag(1);
                    }
                    showHiddenText.setText(getResources().getString(R.string.poi_showhidden, searchModel.searchState.totalCount
                    ));
                    pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.DISABLED);

                } else {
                    listView.removeFooterView(showHiddenFooter);
                    showHiddenFooter.setTag(0);
                }

                // The paging footer is not used in accurate mode, so it is detached if it was
                // attached.
                if (1 == ((Integer) pageFooter.getTag())) {
                    listView.removeFooterView(pageFooter);
                    pageFooter.setTag(0);
                    pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.DISABLED);
                }

                // Marks that the list now shows only the accurate subset.
                searchModel.searchState.showHidden = false;

            } else {
                // Full listing, with every result converted exactly as in the accurate branch but
                // without the distance filter.
                ArrayList<SearchParams> searchPoiItems = new ArrayList<SearchParams>();
                ArrayList<PlaceResult.PlaceItem> pois = searchModel.searchState.result.getPoiInfo();
                if (pois != null && pois.size() > 0) {
                    int j = 0;
                    for (int i = 0; i < pois.size(); i++) {
                        poi = pois.get(i);

                        PoiItem poiItem = new PoiItem();
                        poiItem.name = poi.name;
                        poiItem.extraFlag = poi.extraFlag;
                        poiItem.extraType = poi.extraType;
                        poiItem.extraData = poi.extraData;
                        poiItem.uid = poi.uid;
                        poiItem.city = poi.address;
                        poiItem.location = poi.point;
                        poiItem.phone = poi.phone;
                        if (searchModel.searchState.result.getCurrentCity() != null) {
                            poiItem.poiCityId = searchModel.searchState.result.getCurrentCity().cityCode;
                        }
                        poiItem.poiType = poi.type;
                        poiItem.displayType = poi.displayType;
                        poiItem.placeName = searchModel.searchState.placeName;
                        poiItem.searchType = searchModel.searchState.result.pageSize;
                        poiItem.pageIndex = searchModel.searchState.pageIndex;
                        poiItem.searchFrom = searchModel.searchState.searchFrom;
                        if (poiItem.poiType == 2 || poiItem.poiType == 4) {
                            poiItem.markIcon = R.drawable.icon_nav_bus;
                        } else {
                            poiItem.markIcon = markIcons[j++];
                        }
                        if (poiItem.poiType == 1 || poiItem.poiType == 3) {
                            if (poi.address != null && poi.address.length() != 0) {
                                StringBuffer sb = new StringBuffer(128);
                                String tmp[] = poi.address.split(";");
                                for (int k = 0; k < tmp.length; k++) {
                                    if (k == 0) {
                                        sb.append(tmp[k]);
                                    } else {
                                        if (!tmp[k].equals(tmp[k - 1])) {
                                            sb.append(";");
                                            sb.append(tmp[k]);
                                        }
                                    }
                                }
                                poiItem.city = sb.toString();
                            }
                        }
                        poiItem.distance = computeDistance(poi);
                        if (PlaceFieldLoader.getInstance().hasType(
                                (String) poi.extras.get("src_name"))) {
                            PlaceDetail place = new PlaceDetail();
                            place.srcName = (String) poi.extras.get("src_name");
                            place.overallRating = (String) poi.extras.get("overall_rating");
                            place.commentNum = (String) poi.extras.get("comment_num");
                            place.price = (String) poi.extras.get("price");
                            place.priceText = (String) poi.extras.get("price_text");
                            place.tag = (String) poi.extras.get("tag");
                            place.image = (String) poi.extras.get("image");
                            if (searchModel.searchState.pageIndex == 0) {
                                if (place.image != null && !"".equals(place.image)) {
                                    imageCount++;
                                }
                            }
                            place.premiumFlag = (String) poi.extras.get("premium_flag");
                            place.discountTitle = (String) poi.extras.get("discount_title");
                            place.grouponFlag = (String) poi.extras.get("groupon_flag");
                            place.movieFlag = (String) poi.extras.get("movie_flag");
                            place.showInfo = (String) poi.extras.get("show_info");
                            place.rpStrategy = (String) poi.extras.get("rp_strategy");
                            place.discountTotal = (String) poi.extras.get("discount_total");
                            place.discountContent = (String) poi.extras.get("discount_content");
                            place.discountDl = (String) poi.extras.get("discount_dl");
                            place.discountId = (String) poi.extras.get("discount_id");
                            place.name = (String) poi.extras.get("name");
                            place.grouponTotal = (String) poi.extras.get("groupon_total");
                            place.grouponNum = (String) poi.extras.get("groupon_num");
                            place.grouponPrice = (String) poi.extras.get("groupon_price");
                            place.regularPrice = (String) poi.extras.get("regular_price");
                            place.grouponTitle = (String) poi.extras.get("groupon_title");
                            place.grouponUrlMobile = (String) poi.extras.get("groupon_url_mobile");
                            place.grouponWebappUrl = (String) poi.extras.get("groupon_webapp_url");
                            place.flags = (ArrayList) poi.extras.get("flag");

                            ArrayList<HashMap<String, String>> orilArray = (ArrayList<HashMap<String, String>>) poi.extras.get("oril_detail");
                            if (orilArray != null && orilArray.size() > 0) {
                                place.orilPrice = orilArray.get(0).get("oril_price");
                                place.orilType = orilArray.get(0).get("oril_type");
                            }

                            JSONObject bookinfo = null;
                            try {
                                String placeBookInfo = (String) poi.extras.get("book_info");
                                if (placeBookInfo != null && !"".equals(placeBookInfo)) {
                                    bookinfo = new JSONObject(placeBookInfo);
                                }
                            } catch (JSONException e) {
                            }
                            if (bookinfo != null) {
                                JumpInfo bookinfoObject = new JumpInfo();
                                JSONObject bookinfotel = bookinfo.optJSONObject("tel");
                                if (bookinfotel != null) {
                                    JumpInfo.Origin teljumpOrigin = bookinfoObject.new Origin();
                                    teljumpOrigin.keyword = bookinfotel.optString("title");
                                    teljumpOrigin.value = bookinfotel.optString("content");
                                    bookinfoObject.origin = teljumpOrigin;
                                }
                                JSONObject bookinfoweb = bookinfo.optJSONObject("web");
                                if (bookinfoweb != null) {
                                    JumpInfo.Destination webjumpTarget = bookinfoObject.new Destination();
                                    webjumpTarget.keyword = bookinfoweb.optString("title");
                                    webjumpTarget.value = bookinfoweb.optString("content");
                                    bookinfoObject.destination = webjumpTarget;
                                }
                                if (bookinfotel != null || bookinfoweb != null) {
                                    place.bookInfo = bookinfoObject;
                                }
                            }

                            try {
                                place.movieFilmCount = Integer.valueOf((String) poi.extras.get("movie_film_count"));
                            } catch (Exception e) {
                                place.movieFilmCount = -1;
                            }
                            poiItem.route = place;

                        }

                        searchPoiItems.add(poiItem);
                    }
                    adapter.setItems(searchPoiItems);
                }
                // The show-hidden footer belongs only to accurate mode.
                if (1 == ((Integer) showHiddenFooter.getTag())) {
                    listView.removeFooterView(showHiddenFooter);
                    showHiddenFooter.setTag(0);
                }


                if (((Integer) pageFooter.getTag()) == 0) {
                    listView.addFooterView(pageFooter);
                    pageFooter.setVisibility(View.VISIBLE);
                    pageFooter.setTag(1);
                }

                // Pages hold ten results, with a partial page rounded up. For example, 23 results
                // give 2 full pages plus 1, so 3 pages, while 20 give exactly 2.
                int nPageCount = searchModel.searchState.totalCount / 10;
                if ((searchModel.searchState.totalCount % 10) > 0) {
                    ++nPageCount;
                }

                // The first page can only go forward (pull up), the last can only go back (pull
                // down) and a middle page can do both. With 23 results, pageIndex 2 equals 3 minus
                // 1 and is treated as the last page.
                if (searchModel.searchState.pageIndex == 0) {
                    prevPageButton.setVisibility(View.GONE);
                    nextPageButton.setVisibility(View.VISIBLE);
                    pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.PULL_UP_TO_REFRESH);
                } else {
                    if (searchModel.searchState.pageIndex == nPageCount - 1) {
                        prevPageButton.setVisibility(View.VISIBLE);
                        nextPageButton.setVisibility(View.GONE);
                        pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.PULL_DOWN_TO_REFRESH);
                    } else {
                        prevPageButton.setVisibility(View.VISIBLE);
                        nextPageButton.setVisibility(View.VISIBLE);
                        pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.BOTH);
                    }
                }

                // A first page holding every result overrides the choice above, so no next button
                // appears and pulling is disabled.
                if (searchModel.searchState.pageIndex == 0 && searchModel.searchState.totalCount <= 10) {
                    nextPageButton.setVisibility(View.GONE);
                    pullRefreshList.setMode(PullToRefreshEnums.PullToRefreshMode.DISABLED);
                }

                // With no visible paging button the footer is detached; otherwise it shows the
                // 1-based page label.
                if (nextPageButton.getVisibility() != View.VISIBLE && prevPageButton
                        .getVisibility() != View.VISIBLE) {
                    if (1 == ((Integer) pageFooter.getTag())) {
                        listView.removeFooterView(pageFooter);
                        pageFooter.setTag(0);
                    }
                } else {
                    if (((Integer) pageFooter.getTag()) == 0) {
                        pageFooter.setTag(1);
                    }
                    curPageText.setText("第" + (searchModel.searchState.pageIndex + 1) + "页");
                }

            }

            // A non-zero adapter list mode hides the map button.
            if (adapter.listMode != 0) {
                mapButton.setVisibility(View.INVISIBLE);
            }

            if (searchModel.searchState.pageIndex == 0) {
                StatisticsManager.getInstance().putIntParam("num", imageCount);
                StatisticsManager.getInstance().sendStatAction("poiresult_show_picture_num");
            }

            // All of these read the result just shown, so they run after the rows are rebuilt. The
            // favorite check runs on a background thread and may redraw the rows later.
            showSearchTitle();
            syncSearchKey();
            startFavoriteCheck();
            listView.setSelection(0);
        }

    }

    /**
     * Closes whichever menu is flagged as shown, checking distance, then type, then order, and
     * returns all three buttons to normal. Disabled buttons stay disabled because setButtonNormal
     * skips them.
     */
    void dismissFilterDialog() {
        if (distanceShown) {
            distanceDialog.setVisibility(View.GONE);
            distanceShown = false;
            setButtonState(distanceButton, ButtonState.button_normal);
            setButtonState(typeButton, ButtonState.button_normal);
            setButtonState(orderButton, ButtonState.button_normal);

        } else if (typeShown) {
            typeDialog.setVisibility(View.GONE);
            typeShown = false;
            setButtonState(typeButton, ButtonState.button_normal);
            setButtonState(distanceButton, ButtonState.button_normal);
            setButtonState(orderButton, ButtonState.button_normal);

        } else if (orderShown) {
            orderDialog.setVisibility(View.GONE);
            orderShown = false;
            setButtonState(orderButton, ButtonState.button_normal);
            setButtonState(distanceButton, ButtonState.button_normal);
            setButtonState(typeButton, ButtonState.button_normal);
        }
    }

    /**
     * Builds a favorite record from the row and asks FavPoiManager for a stored entry that matches
     * it. An entry of rank 2 is treated as not found by clearing the key before hasPoi decides. It
     * runs on the favorite-check thread.
     */
    private boolean isFavorite(PoiItem item) {
        FavPoiManager fav = FavPoiManager.getInstance();

        FavoritePoi favSyncPoi = buildFavInfo(item);
        String key = fav.findSamePoiKey(favSyncPoi);

        FavoritePoi syncPoi = fav.getPoi(key);

        if (key != null && syncPoi != null) {
            if (syncPoi.getRank() == 2) {
                key = null;
            }
        }
        return fav.hasPoi(key);
    }

    /**
     * Gives the type menu a group list and a child list of the same length, with an empty child
     * list where a keyword has no sub-places, so group and child indices line up for the selection
     * callbacks. It returns false when the current configType has no config.
     */
    boolean loadTypeMenu(FilterType option) {
        PlaceCfgInfo pl = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType);

        if (pl != null) {
            ArrayList<String> groupList = new ArrayList<String>();
            ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();

            @SuppressWarnings("unchecked")
            ArrayList<PlaceKeyword> plHierList = (ArrayList<PlaceKeyword>) pl.getKeywordNames();

            for (PlaceKeyword item : plHierList) {
                @SuppressWarnings("unchecked")
                ArrayList<String> group = (ArrayList<String>) item.getSubPlaces();
                groupList.add(item.getName());
                if (group == null) {
                    childList.add(new ArrayList<String>());
                } else {
                    childList.add((ArrayList<String>) item.getSubPlaces());
                }
            }

            PoilistTypeSelectMenu.setData(groupList, childList, typeMenuListener);

            return true;
        }

        return false;
    }

    /**
     * button_init only records the tag. The other states also redraw the separators through
     * updateSpinnerLines, which reads all three buttons' tags, so those buttons must already
     * exist.
     */
    void setButtonState(View v, ButtonState state) {
        switch (state) {
            case button_init:
                setButtonInit(v);
                break;
            case button_normal:
                setButtonNormal(v);
                updateSpinnerLines();
                break;
            case button_pressed:
                setButtonPressed(v);
                updateSpinnerLines();
                break;
            case button_disabled:
                setButtonDisabled(v);
                updateSpinnerLines();
                break;
        }
    }

    private void setButtonInit(View v) {
        v.setTag(ButtonState.button_init);
    }

    /**
     * A normal button shows its default word with a down arrow while its index is 0, and the
     * chosen option name otherwise. The type button shows the first-level name when no second
     * level is chosen, and the order button takes global sort names when pageSize is 11. A missing
     * config or index throws, and the exception is swallowed, leaving the previous label.
     */
    private void setButtonNormal(View v) {
        if (v.getTag() != ButtonState.button_disabled) {
            v.setTag(ButtonState.button_normal);
            v.setBackgroundResource(0);
            try {
                if (v == distanceButton) {
                    if (searchModel.searchState.distanceIndex == 0) {
                        distanceButton.setText(buildSpannableLabel("距离",
                                0xff333333, R.drawable.icon_poilist_down_arrow));
                    } else {
                        distanceButton.setText((CharSequence) PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getDistanceNames().get(searchModel.searchState.distanceIndex));
                    }

                } else if (v == typeButton) {
                    if (searchModel.searchState.typeOneIndex == 0) {
                        typeButton.setText(buildSpannableLabel("类别",
                                0xff333333, R.drawable.icon_poilist_down_arrow));
                    } else {
                        if (searchModel.searchState.typeTwoIndex == 0) {
                            typeButton.setText(PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getKeywordName(searchModel.searchState.typeOneIndex));
                        } else {
                            typeButton.setText(PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getKeywordValue(searchModel.searchState.typeOneIndex, searchModel.searchState.typeTwoIndex));
                        }
                    }

                } else if (v == orderButton) {
                    if (searchModel.searchState.sortIndex == 0) {
                        orderButton.setText(buildSpannableLabel("排序",
                                0xff333333, R.drawable.icon_poilist_down_arrow));
                    } else {
                        if (searchModel.searchState.result.pageSize == 11) {
                            orderButton.setText((CharSequence) PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getGlobalSortNames().get(searchModel.searchState.sortIndex));
                        } else {
                            orderButton.setText((CharSequence) PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getSortNames().get(searchModel.searchState.sortIndex));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * A pressed button always shows its default word over the pressed background, whatever option
     * is selected.
     */
    private void setButtonPressed(View v) {
        if (v.getTag() != ButtonState.button_disabled) {
            v.setTag(ButtonState.button_pressed);
            v.setBackgroundResource(R.drawable.poi_spinner_pressed);
            if (v == distanceButton) {
                distanceButton.setText(buildSpannableLabel("距离",
                        0xff333333, R.drawable.icon_poilist_down_arrow));
            } else if (v == typeButton) {
                typeButton.setText(buildSpannableLabel("类别",
                        0xff333333, R.drawable.icon_poilist_down_arrow));
            } else if (v == orderButton) {
                orderButton.setText(buildSpannableLabel("排序",
                        0xff333333, R.drawable.icon_poilist_down_arrow));
            }
        }
    }

    /**
     * Draws the label in the same grey with alpha byte 0x7f instead of 0xff, with the disabled
     * arrow. It overwrites any previous state.
     */
    private void setButtonDisabled(View v) {
        v.setTag(ButtonState.button_disabled);
        v.setBackgroundResource(0);
        if (v == distanceButton) {
            distanceButton.setText(buildSpannableLabel("距离",
                    0x7f333333, R.drawable.icon_poilist_disable_arrow));
        } else if (v == typeButton) {
            typeButton.setText(buildSpannableLabel("类别",
                    0x7f333333, R.drawable.icon_poilist_disable_arrow));
        } else if (v == orderButton) {
            orderButton.setText(buildSpannableLabel("排序",
                    0x7f333333, R.drawable.icon_poilist_disable_arrow));
        }
    }

    /**
     * Treats a button that has not been found as not pressed.
     */
    private boolean noButtonPressed() {
        boolean ret = true;
        if (distanceButton != null) {
            if (distanceButton.getTag() == ButtonState.button_pressed) {
                ret = false;
            }
        }

        if (typeButton != null) {
            if (typeButton.getTag() == ButtonState.button_pressed) {
                ret = false;
            }
        }

        if (orderButton != null) {
            if (orderButton.getTag() == ButtonState.button_pressed) {
                ret = false;
            }
        }
        return ret;
    }


    /**
     * The filter bar uses its shadowed background only when no button is pressed. Each separator
     * shows only if neither of the two buttons beside it is pressed, so a pressed type button
     * hides both lines.
     */
    private void updateSpinnerLines() {
        if (noButtonPressed()) {
            filterBar.setBackgroundResource(R.drawable.poi_spinner_bg_shadow_normal);
        } else {
            filterBar.setBackgroundResource(R.drawable.poi_spinner_bg_normal);
        }

        if (distanceButton.getTag() != ButtonState.button_pressed
                && typeButton.getTag() != ButtonState.button_pressed) {
            separatorLine1.setVisibility(View.VISIBLE);
        } else {
            separatorLine1.setVisibility(View.GONE);
        }

        if (typeButton.getTag() != ButtonState.button_pressed
                && orderButton.getTag() != ButtonState.button_pressed) {
            separatorLine2.setVisibility(View.VISIBLE);
        } else {
            separatorLine2.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a space and a placeholder character to the text, colours the text and replaces the
     * placeholder with an ImageSpan of the icon. For a two-character word the string has four
     * characters: colour covers 0 to 2 and the image covers 3 to 4. Null text gives the icon
     * alone, and any failure returns null.
     */
    private SpannableString buildSpannableLabel(String text, int textColor, int iconId) {
        try {
            String spanString = "1";
            SpannableString spanText = null;
            if (text != null) {
                spanString = String.format("%s 1", text);
                spanText = new SpannableString(spanString);
                try {
                    spanText.setSpan(new ForegroundColorSpan(textColor),
                            0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    return null;
                }
            } else {
                spanText = new SpannableString(spanString);
            }

            Drawable drawable = getResources().getDrawable(iconId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spanText.setSpan(imageSpan, spanString.length() - 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            return spanText;

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Toggles the requested menu and hides the other two. The first time a menu opens,
     * loadFilterOptions hands its options to the menu class's static setData before the layout is
     * inflated and added to the container. Later openings reuse the view without reloading the
     * options. If loading fails, no menu is inflated and nothing is shown.
     */
    void showFilterDialog(DialogType type) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        if (type == DialogType.distance_dlg) {
            if (distanceShown) {
                if (distanceButton != null) {
                    distanceDialog.setVisibility(View.GONE);
                    distanceShown = false;
                }
            } else {
                if (distanceDialog == null) {
                    if (loadFilterOptions(FilterType.filter_distance)) {
                        distanceDialog = inflater.inflate(R.layout.poilist_dis_selectbar, null);
                        // Tapping the DisStuff view closes the menu without picking an option.
                        View stuffView = distanceDialog.findViewById(R.id.DisStuff);
                        stuffView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissFilterDialog();
                            }
                        });
                        distanceDialog.setLayoutParams(params);
                        distanceDialog.setFocusable(true);
                        container.addView(distanceDialog);
                        distanceDialog.setVisibility(View.VISIBLE);
                        distanceShown = true;
                    }
                    if (typeDialog != null) {
                        typeDialog.setVisibility(View.GONE);
                    }

                    if (orderDialog != null) {
                        orderDialog.setVisibility(View.GONE);
                    }

                    typeShown = false;
                    orderShown = false;
                } else {
                    distanceDialog.setVisibility(View.VISIBLE);
                    distanceShown = true;
                    if (typeDialog != null) {
                        typeDialog.setVisibility(View.GONE);
                    }

                    if (orderDialog != null) {
                        orderDialog.setVisibility(View.GONE);
                    }
                    typeShown = false;
                    orderShown = false;
                }
            }
        } else if (type == DialogType.type_dlg) {
            if (typeShown) {
                if (typeDialog != null) {
                    typeDialog.setVisibility(View.GONE);
                    typeShown = false;
                }
            } else {
                if (typeDialog == null) {
                    if (loadFilterOptions(FilterType.filter_type)) {
                        typeDialog = inflater.inflate(R.layout.poilist_type_select_menu, null);
                        // The two side views consume every touch by returning true, so touches
                        // there do not reach the list beneath the menu.
                        View stuffAtBackView = typeDialog.findViewById(R.id.stuffAtBackLeft);
                        stuffAtBackView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        stuffAtBackView = typeDialog.findViewById(R.id.stuffAtBackRight);
                        stuffAtBackView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        View stuffView = typeDialog.findViewById(R.id.TypeStuff);
                        stuffView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissFilterDialog();
                            }
                        });
                        typeDialog.setLayoutParams(params);
                        container.addView(typeDialog);
                        typeShown = true;
                    }

                    if (distanceDialog != null) {
                        distanceDialog.setVisibility(View.GONE);
                        distanceShown = false;
                    }

                    if (orderDialog != null) {
                        orderDialog.setVisibility(View.GONE);
                        orderShown = false;
                    }
                } else {
                    typeDialog.setVisibility(View.VISIBLE);
                    typeShown = true;
                    if (distanceDialog != null) {
                        distanceDialog.setVisibility(View.GONE);
                        distanceShown = false;
                    }

                    if (orderDialog != null) {
                        orderDialog.setVisibility(View.GONE);
                        orderShown = false;
                    }
                }
            }
        } else if (type == DialogType.order_dlg) {
            if (orderShown) {
                if (orderDialog != null) {
                    orderDialog.setVisibility(View.GONE);
                    orderShown = false;
                }
            } else {
                if (orderDialog == null) {
                    if (loadFilterOptions(FilterType.filter_order)) {
                        orderDialog = inflater.inflate(R.layout.poilist_order_select_menu, null);
                        View stuffView = orderDialog.findViewById(R.id.OrderStuff);
                        stuffView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissFilterDialog();
                            }
                        });
                        orderDialog.setLayoutParams(params);
                        container.addView(orderDialog);
                        orderShown = true;
                    }

                    if (distanceDialog != null) {
                        distanceDialog.setVisibility(View.GONE);
                        distanceShown = false;
                    }
                    if (typeDialog != null) {
                        typeDialog.setVisibility(View.GONE);
                        typeShown = false;
                    }
                } else {
                    orderDialog.setVisibility(View.VISIBLE);
                    orderShown = true;
                    if (distanceDialog != null) {
                        distanceDialog.setVisibility(View.GONE);
                        distanceShown = false;
                    }
                    if (typeDialog != null) {
                        typeDialog.setVisibility(View.GONE);
                        typeShown = false;
                    }
                }
            }
        }
    }


    /**
     * Finds the three filter buttons and wires their clicks. A click opens or closes its menu,
     * flips its own tag between normal and pressed, and forces the other two buttons to normal, so
     * at most one button looks pressed.
     */
    void initFilterViews() {
        separatorLine1 = (ImageView) rootView.findViewById(R.id.spinner_sperate_line1);
        separatorLine2 = (ImageView) rootView.findViewById(R.id.spinner_sperate_line2);
        distanceButton = (Button) rootView.findViewById(R.id.spinner_distance);
        if (distanceButton != null) {
            setButtonInit(distanceButton);
            distanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog(DialogType.distance_dlg);
                    if (v.getTag() == ButtonState.button_normal) {
                        setButtonState(v, ButtonState.button_pressed);
                    } else if (v.getTag() == ButtonState.button_pressed) {
                        setButtonState(v, ButtonState.button_normal);
                    }

                    setButtonState(typeButton, ButtonState.button_normal);
                    setButtonState(orderButton, ButtonState.button_normal);

                    StatisticsManager.getInstance().sendStatAction("poiresult_distanct_opt");
                    ActionLogger.getInstance().send(getPageName() + "." + "disfilterBt");
                }
            });
        }

        typeButton = (Button) rootView.findViewById(R.id.spinner_type);
        if (typeButton != null) {
            setButtonInit(typeButton);
            typeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog(DialogType.type_dlg);
                    if (v.getTag() == ButtonState.button_normal) {
                        setButtonState(v, ButtonState.button_pressed);
                    } else if (v.getTag() == ButtonState.button_pressed) {
                        setButtonState(v, ButtonState.button_normal);
                    }

                    setButtonState(distanceButton, ButtonState.button_normal);
                    setButtonState(orderButton, ButtonState.button_normal);

                    StatisticsManager.getInstance().sendStatAction("poiresult_cat_click");
                    ActionLogger.getInstance().send(getPageName() + "." + "catofilterBt");
                }
            });
        }

        orderButton = (Button) rootView.findViewById(R.id.spinner_order);
        if (orderButton != null) {
            setButtonInit(orderButton);
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog(DialogType.order_dlg);
                    if (v.getTag() == ButtonState.button_normal) {
                        setButtonState(v, ButtonState.button_pressed);
                    } else if (v.getTag() == ButtonState.button_pressed) {
                        setButtonState(v, ButtonState.button_normal);
                    }

                    setButtonState(distanceButton, ButtonState.button_normal);
                    setButtonState(typeButton, ButtonState.button_normal);

                    StatisticsManager.getInstance().sendStatAction("poiresult_sort_cilck");
                    ActionLogger.getInstance().send(getPageName() + "." + "sortfilterBt");
                }
            });
        }
    }


    /**
     * Back stores the current filter indices in the search bundle before leaving, so a page
     * rebuilt from that bundle gets them back through restorePageState. It also marks the page for
     * reset.
     */
    void initTopBar() {
        titleText = (TextView) rootView.findViewById(R.id.tv_topbar_middle_detail);
        backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        mapButton = (TextView) rootView.findViewById(R.id.tv_topbar_right_map);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savePageState(searchModel.searchState.searchBundle);
                getTask().goBack();
                needsReset = true;
                if (searchModel.searchState.result != null) {
                    // pageSize 21 reports the nearby-list statistic; any other type reports the
                    // result-list one.
                    if (searchModel.searchState.result.pageSize == 21) {
                        StatisticsManager.getInstance().sendStatAction("nearby_list_search_click");
                    } else {
                        StatisticsManager.getInstance().sendStatAction("poiresult_search_click");
                    }
                }
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMapPage();
                StatisticsManager.getInstance().putParam("cat", searchModel.searchState.placeName);
                StatisticsManager.getInstance().sendStatAction("poiresult_map_click");
            }
        });
    }

    public void loadNextPage() {
        loadPage(1);
    }

    public void loadPrevPage() {
        loadPage(-1);
    }

    /**
     * Pulling down from the top loads the previous page and pulling from the end loads the next
     * one. The footers and headers are added before setAdapter, as older ListView versions
     * require, so initFooterAndHeaders must run first.
     */
    public void initListView() {
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        pullRefreshList.setOnRefreshListener(new RefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                /* 上一页 */
                loadPrevPage();
            }

            @Override
            public void onRefreshFromEnd(PullToRefreshBase<ListView> refreshView) {
                /* 下一页 */
                loadNextPage();
            }
        });

        listView = pullRefreshList.getRefreshableView();
        listView.addFooterView(showHiddenFooter);
        listView.addFooterView(pageFooter);
        listView.addHeaderView(refreshHeader);

        adapter = new PoiListAdapter(getActivity());

        initBannerHeader();
        listView.addHeaderView(bannerHeader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // Header rows come first, so their count is subtracted. For example, with the
                // refresh and banner headers attached, list position 3 is result row 1, and a
                // negative value means a header was tapped.
                int position = arg2 - listView.getHeaderViewsCount();

                StatisticsManager.getInstance().sendStatActionOnce("dfolatl_detail");
                ActionLogger.getInstance().put("listitem_index", position);
                ActionLogger.getInstance().send(getPageName() + "." + "poilistCell");

                if (position < 0) {
                    return;
                }

                // Stored before the checks because update() uses selectedIndex when the bus-line
                // or detail query started below answers.
                searchModel.searchState.selectedIndex = position;
                if (searchModel == null) {
                    return;
                }
                if (searchModel.searchState == null) {
                    return;
                }
                if (searchModel.searchState.result == null) {
                    return;
                }

                if (searchModel.searchState.result.getPoiInfo() == null) {
                    return;
                }
                if (searchModel.searchState.result.getPoiInfo().size() <= position) {
                    return;
                }

                PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(position);

                // Bus entries, types 2 and 4, fetch line detail by uid, and types 1 and 3 fetch
                // place detail by uid. Their pages open later from update() once the controller
                // reports back. Every other type opens a detail page at once.
                if (poi.type == 2 || poi.type == 4) {
                    SearchRequestManager.getInstance().runBusLineDetail(
                            new CityUidSearchTask(String.valueOf(searchModel.searchState.result.getCurrentCity().cityCode), poi.uid, null));
                    ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
                } else {
                    if (poi.type != 1 && poi.type != 3) {
                        if (!TextUtils.isEmpty(poi.uid)) {
                            // With a uid, discount and groupon lists open their own detail pages
                            // and other lists open place detail. Without a uid the normal detail
                            // page opens.
                            if ("discount".equalsIgnoreCase(searchModel.searchState.placeName)) {
                                openDiscountDetail(position);
                            } else if ("groupon".equalsIgnoreCase(searchModel.searchState.placeName)) {
                                openGrouponDetail(position);
                            } else {
                                openPoiDetail(position, false, true);
                            }
                        } else {
                            openPoiDetail(position, false, false);
                        }

                        StatisticsManager.getInstance().putParam("qid", searchModel.getQid());
                        StatisticsManager.getInstance().putParam("uid", poi.uid);
                        StatisticsManager.getInstance().putIntParam("index", position);
                        StatisticsManager.getInstance().putParam("cat", searchModel.searchState.placeName);
                        if (poi.extras != null && poi.extras.get("image") != null && !"".equals(poi.extras.get("image"))) {
                            StatisticsManager.getInstance().putIntParam("ph", 1);
                        } else {
                            StatisticsManager.getInstance().putIntParam("ph", 0);
                        }
                        StatisticsManager.getInstance().sendStatAction("poiresult_detail_show");
                    } else {
                        SearchRequestManager.getInstance().runPoiDetail(
                                new UidQueryTask(poi.uid, null));
                        ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
                    }
                }
            }
        });
    }

    /**
     * Loads the banner image with memory and disk caching and a placeholder. If the loader reports
     * no bitmap, the header is taken out of the list and tagged TAG_REMOVE.
     */
    private void loadBanner(String url) {
        DisplayOptions mOptions = new DisplayOptions.Builder().cacheInMemory()
                .cacheOnDisk().showImageOnLoading(R.drawable.promote_white_space).cacheInMemory().build();
        if (imageLoader == null) {
            imageLoader = ImageLoaderFactory.getLoader(getActivity());
        }
        imageLoader.displayImage(url, bannerImage, mOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                if (loadedImage == null) {
                    listView.removeHeaderView(bannerHeader);
                    bannerHeader.setTag(TAG_REMOVE);
                }

            }
        });
    }

    /**
     * Opens a URL in the web shell, passing the current location as longitude and latitude
     * truncated to int.
     */
    private void openWebShell(String placeDeepUrl) {
        Bundle placeBundle = new Bundle();
        placeBundle.putString("placedeepurl", placeDeepUrl);
        placeBundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation(null).longitude);
        placeBundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation(null).latitude);
        Intent placeIntent = new Intent();
        placeIntent.setAction("baidumaps.intent.action.WEBSHELL");
        placeIntent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", placeBundle);
        TaskManagers.get().startIntent(getActivity(), placeIntent);
    }

    private View.OnClickListener bannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(bannerUrl)) {
                openWebShell(bannerUrl);
            }
        }
    };

    /**
     * Inflates the banner header once. Its container stays hidden until updateBanner finds a
     * banner image for a first page.
     */
    void initBannerHeader() {
        if (bannerHeader == null) {
            bannerHeader = (LinearLayout) View.inflate(BaiduMapApplication.getInstance(),
                    R.layout.poilist_banner_headview, null);
            bannerContainer = (LinearLayout) bannerHeader.findViewById(R.id.bannerContainer);
            bannerContainer.setOnClickListener(bannerClickListener);
            bannerHeader.setTag(TAG_CREATE);
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a banner only on the first page of a result whose place parameters carry a filter
     * image URL; later pages hide a shown banner. The click target is enabled only when a link URL
     * is also present.
     */
    void updateBanner() {
        PlaceResult result = searchModel.searchState.result;
        if (result != null) {
            int index = searchModel.searchState.pageIndex;
            //只在第一页
            if (index > 0) {
                if (bannerHeader != null && TAG_ADD.equals((String) bannerHeader.getTag())) {
                    bannerContainer.setVisibility(View.GONE);
                    bannerHeader.setTag(TAG_REMOVE);
                }
                return;
            }

            if (result.getPlaceParam() != null && result.getPlaceParam().filter != null) {

                String imgurl = result.getPlaceParam().filter.imageUrl;
                bannerUrl = result.getPlaceParam().filter.url;
                if (!TextUtils.isEmpty(imgurl)) {
                    if (bannerImage == null) {
                        bannerImage = (ImageView) bannerHeader
                                .findViewById(R.id.bannerview);
                    }
                    if (TAG_CREATE.equals((String) bannerHeader.getTag())
                            || TAG_REMOVE.equals((String) bannerHeader.getTag())) {
                        if (TextUtils.isEmpty(bannerUrl)) {
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerContainer.setClickable(false);
                        } else {
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerContainer.setClickable(true);
                        }
                        bannerHeader.setTag(TAG_ADD);
                        loadBanner(imgurl);
                    }
                }
            }
        }
    }

    /**
     * All three decorations start with tag 1 because initListView attaches them right after this
     * method. This method must therefore run before initListView.
     */
    void initFooterAndHeaders() {
        pageFooter = (RelativeLayout) View.inflate(BaiduMapApplication.getInstance(),
                R.layout.poiresult_listfoot, null);
        pageFooter.setTag(1);

        showHiddenFooter = (RelativeLayout) View.inflate(BaiduMapApplication.getInstance(),
                R.layout.poiresult_showhidden, null);

        showHiddenFooter.setTag(1);

        showHiddenFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatAction("poiresult_accurate_click");
                showHiddenResults();
            }
        });

        refreshHeader = (RelativeLayout) View.inflate(BaiduMapApplication.getInstance(),
                R.layout.poiresult_refresh, null);
        refreshHeader.setTag(1);

        showHiddenText = (TextView) showHiddenFooter.findViewById(R.id.showHiddenText);
        nextPageButton = (ImageButton) pageFooter.findViewById(R.id.BtnNextPage);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send(getPageName() + "." + "nextPageBt");
                loadPage(1);
            }
        });
        prevPageButton = (ImageButton) pageFooter.findViewById(R.id.BtnPrePage);
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send(getPageName() + "." + "previousPageBt");
                loadPage(-1);
            }
        });

        curPageText = (TextView) pageFooter.findViewById(R.id.cur_page);

        refreshText = (TextView) refreshHeader.findViewById(R.id.poiresult_refresh_textview);
        refreshText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchNearby();
            }
        });

        refreshCloseButton = (ImageView) refreshHeader.findViewById(R.id.poiresult_refresh_close);
        refreshCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideRefreshHeader();

            }
        });
    }

    /**
     * Each pick is written to both the pending and the last index before applySearch runs. The
     * pending value is used for the request, and the last value survives until the outcome decides
     * whether it is kept.
     */
    void initListeners() {
        distSelectListener = new PoilistDisSelectBar.DisSelectBarListener() {
            @Override
            public void onItemSelected(int item) {
                // Writes the distance indices while the distance menu is flagged as shown, and the
                // sort indices otherwise.
                if (distanceShown) {
                    searchModel.searchState.pendingDistanceIndex = searchModel.searchState.lastDistanceIndex = item;
                } else {
                    searchModel.searchState.pendingSortIndex = searchModel.searchState.lastSortIndex = item;
                }
                applySearch();
            }
        };

        orderSelectListener = new PoilistOrderSelectMenu.OrderSelectListener() {

            @Override
            public void onOrderSelected(int item, boolean isFromStuff) {
                // A callback coming from the menu's own background area only closes the menu and
                // sends no search.
                if (isFromStuff) {
                    dismissFilterDialog();
                } else {
                    if (!orderShown) {
                        searchModel.searchState.pendingDistanceIndex = searchModel.searchState.lastDistanceIndex = item;
                    } else {
                        searchModel.searchState.pendingSortIndex = searchModel.searchState.lastSortIndex = item;
                    }
                    applySearch();
                }
            }
        };

        typeMenuListener = new PoilistTypeSelectMenu.TypeChooserListener() {

            @Override
            public void onGroupSelected(int group) {
                // Choosing a first-level group resets the second level to 0, so the whole group is
                // searched.
                searchModel.searchState.pendingTypeOneIndex = searchModel.searchState.lastTypeOneIndex = group;
                searchModel.searchState.pendingTypeTwoIndex = searchModel.searchState.lastTypeTwoIndex = 0;
                applySearch();
            }

            @Override
            public void onChildSelected(int group, int child) {
                searchModel.searchState.pendingTypeOneIndex = searchModel.searchState.lastTypeOneIndex = group;
                searchModel.searchState.pendingTypeTwoIndex = searchModel.searchState.lastTypeTwoIndex = child;

                subTypeClicked = true;
                applySearch();
            }
        };
    }

    /**
     * Re-attaches menus kept from an earlier view to the new container. filterEnabled stays false
     * until refreshList calls updateFilterButtons.
     */
    void initContainer() {
        container = (FrameLayout) rootView.findViewById(R.id.poilist_container);
        if (orderDialog != null) {
            container.addView(orderDialog);
        }
        if (typeDialog != null) {
            container.addView(typeDialog);
        }
        if (distanceDialog != null) {
            container.addView(distanceDialog);
        }
        if (useNewFilter) {
            filterBar = (LinearLayout) rootView.findViewById(R.id.place_filter);
        }

        if (searchModel.searchState != null) {
            searchModel.searchState.filterEnabled = false;
        }
    }

    /**
     * The order is required: the container first so kept menus reattach, then the buttons, then
     * the footers and headers that initListView attaches. The listeners come last because they are
     * read only when a menu first loads.
     */
    private void initViews() {
        initContainer();
        if (useNewFilter) {
            initFilterViews();
        }
        initTopBar();
        initFooterAndHeaders();
        initListView();
        if (useNewFilter) {
            initListeners();
        }
    }

    /**
     * Tag -1 keeps the header out for the rest of this list's life, because refreshList re-adds it
     * only from tag 0.
     */
    protected void hideRefreshHeader() {
        if (1 == ((Integer) refreshHeader.getTag())) {
            listView.removeHeaderView(refreshHeader);
            refreshHeader.setTag(-1);
        }
    }

    /**
     * Searches the current keyword again around the user's location, using a square of plus and
     * minus SearchRadius. For example, location (1000,2000) with radius 500 gives corners
     * (500,1500) and (1500,2500). It does nothing without SearchRadius in the bundle, or when the
     * trimmed keyword is empty or longer than 99 characters.
     */
    protected void searchNearby() {
        if (LocationManager2.getInstance().isLocationAvailable()) {
            int centerX = (int) LocationManager2
                    .getInstance().getLocation(null).longitude;
            int centerY = (int) LocationManager2
                    .getInstance().getLocation(null).latitude;
            int radius = 0;
            if (searchModel.searchState.searchBundle.containsKey("SearchRadius")) {
                radius = searchModel.searchState.searchBundle.getInt("SearchRadius");
                MapBound locBound = new MapBound();
                locBound.leftBottomPt = new Point(centerX - radius,
                        centerY - radius);
                locBound.rightTopPt = new Point(centerX + radius, centerY
                        + radius);
                searchModel.searchState.result.keyword = searchModel.searchState.result.keyword.trim();
                if (searchModel.searchState.result.keyword.length() == 0 || searchModel.searchState.result.keyword.length() > 99) {
                    return;
                }
                MapBound mapBound = null;
                // The map bound and level come from the search bundle when all four corners are
                // present; otherwise the current map status is used, with level 12 when neither is
                // available.
                int mapLevel = 12;
                if (searchModel.searchState.searchBundle.containsKey("LeftBottomPtX")
                        && searchModel.searchState.searchBundle.containsKey("LeftBottomPtY")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtX")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtY")) {

                    mapBound = new MapBound();

                    mapBound.leftBottomPt = new Point(
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtX"),
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtY"));

                    mapBound.rightTopPt = new Point(
                            searchModel.searchState.searchBundle.getInt("RightTopPtX"),
                            searchModel.searchState.searchBundle.getInt("RightTopPtY"));

                    mapLevel = searchModel.searchState.searchBundle.getInt("MapLevel");
                } else {
                    if (MapStatusSourceImpl.getInstance().getMapStatus() != null) {
                        MapStatus mapSt = MapStatusSourceImpl
                                .getInstance().getMapStatus();
                        if (mapSt != null) {
                            mapBound = new MapBound();

                            mapBound.leftBottomPt = new Point(
                                    (int) mapSt.bound.left,
                                    (int) mapSt.bound.bottom);
                            mapBound.rightTopPt = new Point(
                                    (int) mapSt.bound.right,
                                    (int) mapSt.bound.top);

                            mapLevel = (int) mapSt.level;
                        }
                    }
                }

                HashMap<String, Object> extParams;
                if (searchModel.searchState.searchBundle.containsKey("ExtParams")) {
                    extParams = (HashMap<String, Object>) searchModel.searchState.searchBundle.getSerializable("ExtParams");
                } else {
                    extParams = new HashMap<String, Object>();

                }

                if (TextUtils.equals(searchModel.searchState.searchFrom, "push")) {
                    extParams.put("from", searchModel.searchState.searchFrom);
                }
                Point loc = new Point(0, 0);
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    loc.x = (int) LocationManager2.getInstance()
                            .getLocation(null).longitude;
                    loc.y = (int) LocationManager2.getInstance()
                            .getLocation(null).latitude;
                }
                SearchRequestManager.getInstance().runAreaSearch(new KeywordAreaSearchTask(
                        searchModel.searchState.result.keyword, searchModel.searchState.result.getCurrentCity().cityCode, 0, mapLevel,
                        locBound, mapBound, loc, extParams));
                // The next state is centred on the location, starts at page 0 and drops
                // SearchFrom, so the refreshed list is no longer treated as a pushed search.
                searchModel.searchState.nextSearchBundle = (Bundle) searchModel.searchState.searchBundle.clone();
                searchModel.searchState.nextSearchBundle.putInt("CenterPtX", centerX);
                searchModel.searchState.nextSearchBundle.putInt("CenterPtY", centerY);
                searchModel.searchState.nextSearchBundle.putInt("PageIndex", 0);
                searchModel.searchState.nextSearchBundle.remove("SearchFrom");
                ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
            }

        } else {
            MessageToast.show(getActivity(), "暂时无法获取您的位置");
        }
    }

    /**
     * Formats metres. Values under 100 are shown as they are, values under 1000 are rounded down
     * to tens, values under 10000 get one decimal of kilometres unless they are whole, and larger
     * values are whole kilometres. For example, 56 gives 56米, 256 gives 250米, 3000 gives 3千米, 3456
     * gives 3.4千米 and 12345 gives 12千米.
     */
    private String formatDistance(int nDistance) {
        String strDistance;
        if (nDistance < 100)   //小于100米
        {
            strDistance = String.format("%d米", nDistance);
        } else if (nDistance < 1000) {
            strDistance = String.format("%d米", nDistance / 10 * 10);    //舍掉最后一位，如256->250
        } else if (nDistance < 10000) {
            if (nDistance % 1000 == 0) {
                strDistance = String.format("%d千米", nDistance / 1000);
            } else {
                strDistance = String.format("%d.%d千米", nDistance / 1000, (nDistance % 1000) / 100);
            }
        } else {
            strDistance = String.format("%d千米", nDistance / 1000);
        }
        return strDistance;
    }


    /**
     * Escapes only the angle brackets; null and empty values come back unchanged.
     */
    private String escapeHtml(String value) {
        if (value != null && !"".equals(value)) {
            value = value.replaceAll("<", "&lt;");
            value = value.replaceAll(">", "&gt;");
        }
        return value;
    }


    /**
     * Chooses the filter config for the place type, falling back to none_place, and enables
     * filters only when the result's place parameters are on page 0. The distance filter also
     * requires pageSize 21. The bar shows if any list has entries, with distance counting only
     * when enabled, since && binds before ||. A button without options is disabled, and every
     * enabled button is then redrawn pressed or normal to match its menu flag.
     */
    private void updateFilterButtons(String placeType) {

        if (PlaceFieldLoader.getInstance().hasType(placeType)) {
            searchModel.searchState.configType = placeType;
        } else {
            searchModel.searchState.configType = "none_place";
        }
        searchModel.searchState.filterEnabled = true;
        // Filters are offered only on page 0, so paging through results keeps the filter choices
        // fixed.
        if (searchModel.searchState.result.getPlaceParam().pageIndex == 0) {
            searchModel.searchState.filterAvailable = true;
        } else {
            searchModel.searchState.filterAvailable = false;
        }
        PlaceCfgInfo pl = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType);

        if (searchModel.searchState.filterEnabled && pl != null) {
            if (searchModel.searchState.result.pageSize == 21 && searchModel.searchState.filterAvailable == true) {
                distanceButton.setEnabled(true);
            } else {
                distanceButton.setEnabled(false);
                setButtonState(distanceButton, ButtonState.button_disabled);
            }

            if (pl.getDistanceNames().size() != 0 && distanceButton.isEnabled()
                    || pl.getKeywordNames().size() != 0 || pl.getSortNames().size() != 0) {
                filterBar.setVisibility(View.VISIBLE);

                if (pl.getDistanceNames().size() == 0 || searchModel.searchState.filterAvailable == false) {
                    distanceButton.setEnabled(false);
                    setButtonState(distanceButton, ButtonState.button_disabled);
                }
                if (pl.getKeywordNames().size() == 0 || searchModel.searchState.filterAvailable == false) {
                    typeButton.setEnabled(false);
                    setButtonState(typeButton, ButtonState.button_disabled);
                } else {
                    typeButton.setEnabled(true);
                }
                if (pl.getSortNames().size() == 0 || searchModel.searchState.filterAvailable == false) {
                    orderButton.setEnabled(false);
                    setButtonState(orderButton, ButtonState.button_disabled);
                } else {
                    orderButton.setEnabled(true);
                }
            } else {
                filterBar.setVisibility(View.GONE);
            }


            if (distanceButton.getTag() != ButtonState.button_disabled) {
                if (distanceShown) {
                    setButtonState(distanceButton, ButtonState.button_pressed);
                } else {
                    setButtonState(distanceButton, ButtonState.button_normal);
                }
            }
            if (typeButton.getTag() != ButtonState.button_disabled) {
                if (typeShown) {
                    setButtonState(typeButton, ButtonState.button_pressed);
                } else {
                    setButtonState(typeButton, ButtonState.button_normal);
                }
            }
            if (orderButton.getTag() != ButtonState.button_disabled) {
                if (orderShown) {
                    setButtonState(orderButton, ButtonState.button_pressed);
                } else {
                    setButtonState(orderButton, ButtonState.button_normal);
                }
            }
        } else {
            filterBar.setVisibility(View.GONE);
        }

    }

    /**
     * Hands the matching option list to its menu class and returns false when the current
     * configType has no config. The order menu takes global sort names when pageSize is 11.
     */
    private boolean loadFilterOptions(FilterType option) {
        PlaceCfgInfo pl = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType);
        switch (option) {
            case filter_none:
                break;
            case filter_distance:
                if (pl != null) {
                    String[] items = new String[pl.getDistanceNames().size()];
                    pl.getDistanceNames().toArray(items);

                    List<String> list = Arrays.asList(items);
                    PoilistDisSelectBar.setData(list, distSelectListener);
                } else {
                    return false;
                }
                break;
            case filter_type:
                if (!loadTypeMenu(option)) {
                    return false;
                }
                break;
            case filter_order:
                if (pl != null) {
                    String[] items;
                    if (searchModel.searchState.result.pageSize == 11) {
                        items = new String[pl.getGlobalSortNames().size()];
                        pl.getGlobalSortNames().toArray(items);
                    } else {
                        items = new String[pl.getSortNames().size()];
                        pl.getSortNames().toArray(items);
                    }
                    List<String> list = Arrays.asList(items);
                    PoilistOrderSelectMenu.setData(list, orderSelectListener);
                } else {
                    return false;
                }

                break;
        }

        return true;
    }

    /**
     * Each bundle index overrides all four families, with the current value as the default. The
     * keys are then removed from the bundle itself, so applying the same bundle object later does
     * not bring back old selections over newer ones.
     */
    private void restorePageState(Bundle searchBundle) {
        searchModel.searchState.pendingDistanceIndex = searchModel.searchState.distanceIndex = searchModel.searchState.savedDistanceIndex = searchModel.searchState.lastDistanceIndex = searchBundle.getInt("DistanceIndex", searchModel.searchState.distanceIndex);
        searchModel.searchState.pendingSortIndex = searchModel.searchState.sortIndex = searchModel.searchState.savedSortIndex = searchModel.searchState.lastSortIndex = searchBundle.getInt("SortIndex", searchModel.searchState.sortIndex);
        searchModel.searchState.pendingTypeIndex = searchModel.searchState.typeIndex = searchModel.searchState.savedTypeIndex = searchModel.searchState.lastTypeIndex = searchBundle.getInt("TypeIndex", searchModel.searchState.typeIndex);
        searchModel.searchState.pendingTypeOneIndex = searchModel.searchState.typeOneIndex = searchModel.searchState.savedTypeOneIndex = searchModel.searchState.lastTypeOneIndex = searchBundle.getInt("TypeOneLevelIndex", searchModel.searchState.typeOneIndex);
        searchModel.searchState.pendingTypeTwoIndex = searchModel.searchState.typeTwoIndex = searchModel.searchState.savedTypeTwoIndex = searchModel.searchState.lastTypeTwoIndex = searchBundle.getInt("TypeTwoLevelIndex", searchModel.searchState.typeTwoIndex);
        searchBundle.remove("DistanceIndex");
        searchBundle.remove("SortIndex");
        searchBundle.remove("TypeIndex");
        searchBundle.remove("TypeOneLevelIndex");
        searchBundle.remove("TypeTwoLevelIndex");
    }

    /**
     * Turns the pending filter indices into request parameters and sends a page-0 search. It
     * clones the current bundle into nextSearchBundle, puts the key and ExtParams in it, and
     * resets pending to saved. The pick survives only in the last indices: on success update()
     * applies the bundle and restoreSavedSelections makes last the new saved value; on failure
     * saveSelections copies saved back over last.
     */
    private void applySearch() {
        searchModel.searchState.nextSearchBundle = (Bundle) searchModel.searchState.searchBundle.clone();
        if (useNewFilter) {
            // A pick equal to the saved value makes last match saved again for that filter.
            if (searchModel.searchState.savedDistanceIndex == searchModel.searchState.pendingDistanceIndex) {
                searchModel.searchState.lastDistanceIndex = searchModel.searchState.savedDistanceIndex;
            }

            if (searchModel.searchState.pendingTypeIndex == searchModel.searchState.savedTypeIndex) {
                searchModel.searchState.lastTypeIndex = searchModel.searchState.savedTypeIndex;
            }

            if (searchModel.searchState.pendingSortIndex == searchModel.searchState.savedSortIndex) {
                searchModel.searchState.lastSortIndex = searchModel.searchState.savedSortIndex;
            }

            if (searchModel.searchState.pendingTypeTwoIndex == searchModel.searchState.savedTypeTwoIndex) {
                searchModel.searchState.lastTypeTwoIndex = searchModel.searchState.savedTypeTwoIndex;
            }

            if (searchModel.searchState.pendingTypeOneIndex == searchModel.searchState.savedTypeOneIndex) {
                searchModel.searchState.lastTypeOneIndex = searchModel.searchState.savedTypeOneIndex;
            }

            // Distance index 0 means no pick: a pushed search reuses the result's radius when it
            // is non-zero, and otherwise the radius is 5000.
            if (searchModel.searchState.pendingDistanceIndex == 0) {
                if (searchModel.searchState.nextSearchBundle.containsKey("from") && "push".equals(searchModel.searchState.nextSearchBundle.getString("from")) && searchModel.searchState.result.radius != 0) {
                    searchModel.searchState.distanceValue = String.valueOf(searchModel.searchState.result.radius);
                } else {
                    searchModel.searchState.distanceValue = "5000";
                }
            } else {
                String sortii = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getDistanceValue(searchModel.searchState.pendingDistanceIndex);
                searchModel.searchState.distanceValue = sortii;
            }

            // The literal string "null" marks an unset sort, and the checks further down skip it.
            if (searchModel.searchState.pendingSortIndex == 0) {
                searchModel.searchState.sortType = "null";
                searchModel.searchState.sortRule = "null";
            } else {
                if (searchModel.searchState.result.pageSize == 11) {
                    searchModel.searchState.sortType = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getGlobalSortValue(searchModel.searchState.pendingSortIndex);
                    String sortii = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getGlobalSortRule(searchModel.searchState.pendingSortIndex);
                    searchModel.searchState.sortRule = sortii == null ? "null" : sortii;
                } else {
                    searchModel.searchState.sortType = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getSortValue(searchModel.searchState.pendingSortIndex);
                    String sortii = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getSortRule(searchModel.searchState.pendingSortIndex);
                    searchModel.searchState.sortRule = sortii == null ? "null" : sortii;
                }
            }

            HashMap<String, Object> extParams = new HashMap<String, Object>();

            // The sub-type comes from the first-level name alone, or from the group and child pair
            // when a second level is picked. It becomes the search key in place of the original
            // key.
            if (searchModel.searchState.pendingTypeOneIndex == 0) {
                searchModel.searchState.subType = "null";
            } else {
                if (searchModel.searchState.pendingTypeTwoIndex == 0) {
                    searchModel.searchState.subType = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getKeywordName(searchModel.searchState.pendingTypeOneIndex);
                } else {
                    searchModel.searchState.subType = PlaceFieldLoader.getInstance().getPlaceConfig(searchModel.searchState.configType).getKeywordValue(searchModel.searchState.pendingTypeOneIndex, searchModel.searchState.pendingTypeTwoIndex);
                }

                StatisticsManager.getInstance().putParam("cat", searchModel.searchState.subType);
                StatisticsManager.getInstance().sendStatAction("poiresult_cat_search");
            }

            if (subTypeClicked) {
                extParams.put("da_src", "PoiListPG.subTypeBt");
                subTypeClicked = false;
            }

            int radius = 0;
            // A distance that is not numeric throws from Integer.valueOf. In the nearby branch the
            // parsed radius builds the search square and is stored as SearchRadius.
            if (searchModel.searchState.distanceValue != null && !searchModel.searchState.distanceValue.equals("null")) {
                extParams.put("distance", searchModel.searchState.distanceValue);
                radius = Integer.valueOf(searchModel.searchState.distanceValue);
            }

            String key;
            if (searchModel.searchState.subType != null && !searchModel.searchState.subType.equals("null")) {
                extParams.put("pl_sub_type", searchModel.searchState.subType);
                key = searchModel.searchState.subType;
            } else {
                key = searchModel.searchState.originKey;
            }

            // An empty key, or one longer than 99 characters after trimming, abandons the search
            // before anything is sent; pending is then not reset.
            key = key.trim();
            if (key.length() == 0 || key.length() > 99) {
                return;
            }

            searchModel.searchState.nextSearchBundle.putString("SearchKey", key);
            searchModel.searchState.nextSearchBundle.putString("OriginKey", searchModel.searchState.originKey);

            if (searchModel.searchState.sortType != null && !searchModel.searchState.sortType.equals("null")) {
                extParams.put("pl_sort_type", searchModel.searchState.sortType);
            }

            if (searchModel.searchState.sortRule != null && !searchModel.searchState.sortRule.equals("null")) {
                extParams.put("pl_sort_rule", searchModel.searchState.sortRule);
            }

            if (searchModel.searchState.filterEnabled == true) {
                extParams.put("pl_data_type", searchModel.searchState.placeName);
            }
            if ("discount".equals(searchModel.searchState.placeName)) {
                extParams.put("listcat", "discount");
            } else if ("groupon".equals(searchModel.searchState.placeName)) {
                extParams.put("listcat", "groupon");
            }

            searchModel.searchState.nextSearchBundle.putInt("PageIndex", 0);
            searchModel.searchState.nextSearchBundle.putSerializable("ExtParams", extParams);
            if (TextUtils.equals(searchModel.searchState.searchFrom, "push")) {
                extParams.put("from", searchModel.searchState.searchFrom);
            }

            pushSelectionsToPending();

            MapBound mapBound = null;
            // pageSize 11 repeats the search by bound: a forced map search when mapBoundSearch is
            // set, and otherwise a city keyword search from the stored location. pageSize 21
            // searches a square around the stored centre whose half-width is the chosen distance.
            // For example, centre (0,0) with distance 1000 gives corners (-1000,-1000) and
            // (1000,1000). Any other page type sends nothing but still shows the progress dialog.
            if (searchModel.searchState.result.pageSize == 11) {
                if (searchModel.searchState.searchBundle.containsKey("LeftBottomPtX")
                        && searchModel.searchState.searchBundle.containsKey("LeftBottomPtY")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtX")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtY")) {

                    mapBound = new MapBound();

                    mapBound.leftBottomPt = new Point(
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtX"),
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtY"));

                    mapBound.rightTopPt = new Point(
                            searchModel.searchState.searchBundle.getInt("RightTopPtX"),
                            searchModel.searchState.searchBundle.getInt("RightTopPtY"));
                }

                if (searchModel.searchState.mapBoundSearch) {
                    Point loc = new Point(0, 0);
                    if (LocationManager2.getInstance().isLocationAvailable()) {
                        loc.x = (int) LocationManager2.getInstance().getLocation(null).longitude;
                        loc.y = (int) LocationManager2.getInstance().getLocation(null).latitude;
                    }
                    SearchRequestManager.getInstance().runForceSearch(new KeywordMapSearchTask(
                            key, searchModel.searchState.result.getCurrentCity().cityCode, 0, mapBound, searchModel.searchState.searchBundle.getInt("MapLevel"),
                            loc, extParams));
                } else {
                    SearchRequestManager.getInstance().runOneSearch(new CityKeywordSearchTask(
                            key, String.valueOf(searchModel.searchState.result.getCurrentCity().cityCode), 0, mapBound, searchModel.searchState.searchBundle.getInt("MapLevel"),
                            new Point(searchModel.searchState.locX, searchModel.searchState.locY), extParams));
                }
            } else if (searchModel.searchState.result.pageSize == 21) {
                MapBound locBound = null;
                if (searchModel.searchState.searchBundle.containsKey("CenterPtX") &&
                        searchModel.searchState.searchBundle.containsKey("CenterPtY") &&
                        searchModel.searchState.searchBundle.containsKey("SearchRadius")) {
                    Point pt = new Point(
                            searchModel.searchState.searchBundle.getInt("CenterPtX"),
                            searchModel.searchState.searchBundle.getInt("CenterPtY"));
                    locBound = new MapBound();
                    locBound.leftBottomPt = new Point(pt.x - radius, pt.y - radius);
                    locBound.rightTopPt = new Point(pt.x + radius, pt.y + radius);
                }

                int mapLevel = 12;
                if (searchModel.searchState.searchBundle.containsKey("LeftBottomPtX")
                        && searchModel.searchState.searchBundle.containsKey("LeftBottomPtY")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtX")
                        && searchModel.searchState.searchBundle.containsKey("RightTopPtY")) {

                    mapBound = new MapBound();

                    mapBound.leftBottomPt = new Point(
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtX"),
                            searchModel.searchState.searchBundle.getInt("LeftBottomPtY"));

                    mapBound.rightTopPt = new Point(
                            searchModel.searchState.searchBundle.getInt("RightTopPtX"),
                            searchModel.searchState.searchBundle.getInt("RightTopPtY"));

                    mapLevel = searchModel.searchState.searchBundle.getInt("MapLevel");
                } else {
                    if (MapStatusSourceImpl.getInstance().getMapStatus() != null) {
                        MapStatus mapSt = MapStatusSourceImpl.getInstance().getMapStatus();
                        if (mapSt != null) {
                            mapBound = new MapBound();

                            mapBound.leftBottomPt = new Point((int) mapSt.bound.left, (int) mapSt.bound.bottom);
                            mapBound.rightTopPt = new Point((int) mapSt.bound.right, (int) mapSt.bound.top);

                            mapLevel = (int) mapSt.level;
                        }

                    }
                }

                Point loc = new Point(0, 0);
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    loc.x = (int) LocationManager2.getInstance().getLocation(null).longitude;
                    loc.y = (int) LocationManager2.getInstance().getLocation(null).latitude;
                }

                SearchRequestManager.getInstance().runAreaSearch(new KeywordAreaSearchTask(
                        key, searchModel.searchState.result.getCurrentCity().cityCode, 0, mapLevel,
                        locBound, mapBound, loc, extParams));
                searchModel.searchState.nextSearchBundle.putInt("SearchRadius", radius);
            }

            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
        }
    }

    /**
     * Writes the current indices under the keys restorePageState reads.
     */
    private void savePageState(Bundle bundle) {
        if (useNewFilter) {
            bundle.putInt("DistanceIndex", searchModel.searchState.distanceIndex);
            bundle.putInt("SortIndex", searchModel.searchState.sortIndex);
            bundle.putInt("TypeIndex", searchModel.searchState.typeIndex);
            bundle.putInt("TypeOneLevelIndex", searchModel.searchState.typeOneIndex);
            bundle.putInt("TypeTwoLevelIndex", searchModel.searchState.typeTwoIndex);
        }
    }

    /**
     * Nearby results show the keyword with angle brackets escaped, city results show it raw, and
     * other page types leave the title unchanged.
     */
    private void showSearchTitle() {
        String key = searchModel.searchState.result.keyword;

        if (searchModel.searchState.result.pageSize == 21) {
            String strKey = escapeHtml(key);
            setTitleText(strKey);
        } else if (searchModel.searchState.result.pageSize == 11) {
            setTitleText(key);
        }
    }

    void syncSearchKey() {
        lastSearchKey = searchModel.searchState.result.keyword;
    }

    /**
     * Copies the last indices into the pending, current and saved families, which makes the last
     * pick the accepted one.
     */
    private void restoreSavedSelections() {
        searchModel.searchState.pendingDistanceIndex = searchModel.searchState.distanceIndex = searchModel.searchState.savedDistanceIndex = searchModel.searchState.lastDistanceIndex;
        searchModel.searchState.pendingSortIndex = searchModel.searchState.sortIndex = searchModel.searchState.savedSortIndex = searchModel.searchState.lastSortIndex;
        searchModel.searchState.pendingTypeIndex = searchModel.searchState.typeIndex = searchModel.searchState.savedTypeIndex = searchModel.searchState.lastTypeIndex;
        searchModel.searchState.pendingTypeOneIndex = searchModel.searchState.typeOneIndex = searchModel.searchState.savedTypeOneIndex = searchModel.searchState.lastTypeOneIndex;
        searchModel.searchState.pendingTypeTwoIndex = searchModel.searchState.typeTwoIndex = searchModel.searchState.savedTypeTwoIndex = searchModel.searchState.lastTypeTwoIndex;
    }

    /**
     * Drops the pick from pending once a request has been built from it.
     */
    private void pushSelectionsToPending() {
        searchModel.searchState.pendingDistanceIndex = searchModel.searchState.savedDistanceIndex;
        searchModel.searchState.pendingSortIndex = searchModel.searchState.savedSortIndex;
        searchModel.searchState.pendingTypeIndex = searchModel.searchState.savedTypeIndex;
        searchModel.searchState.pendingTypeOneIndex = searchModel.searchState.savedTypeOneIndex;
        searchModel.searchState.pendingTypeTwoIndex = searchModel.searchState.savedTypeTwoIndex;
    }

    /**
     * Reverts the last indices to the saved ones after a failed search, so the next refresh shows
     * the previous choice.
     */
    private void saveSelections() {
        searchModel.searchState.lastDistanceIndex = searchModel.searchState.savedDistanceIndex;
        searchModel.searchState.lastSortIndex = searchModel.searchState.savedSortIndex;
        searchModel.searchState.lastTypeIndex = searchModel.searchState.savedTypeIndex;
        searchModel.searchState.lastTypeOneIndex = searchModel.searchState.savedTypeOneIndex;
        searchModel.searchState.lastTypeTwoIndex = searchModel.searchState.savedTypeTwoIndex;
    }

    private void setTitleText(String searchKey) {
        titleText.setText(searchKey);
    }

    /**
     * Pages by map bound for pageSize 11 and by radius for pageSize 21; any other type does
     * nothing. flag is +1 or -1.
     */
    private void loadPage(int flag) {
        if (searchModel.searchState.result.pageSize == 11) {
            loadPageByBound(flag);
        } else if (searchModel.searchState.result.pageSize == 21) {
            loadPageByRadius(flag);
        }
    }

    /**
     * Asks for page pageIndex+flag with the bound, level and extra parameters of the current
     * bundle, tagged with the button that caused it. For example, pageIndex 1 and flag -1 request
     * page 0. The new page index is stored in nextSearchBundle so update() applies it on success.
     */
    private void loadPageByBound(int flag) {
        MapBound bound = null;
        if (searchModel.searchState.searchBundle.containsKey("LeftBottomPtX") &&
                searchModel.searchState.searchBundle.containsKey("LeftBottomPtY") &&
                searchModel.searchState.searchBundle.containsKey("RightTopPtX") &&
                searchModel.searchState.searchBundle.containsKey("RightTopPtY")) {
            bound = new MapBound();
            bound.leftBottomPt = new Point(
                    searchModel.searchState.searchBundle.getInt("LeftBottomPtX"),
                    searchModel.searchState.searchBundle.getInt("LeftBottomPtY"));
            bound.rightTopPt = new Point(
                    searchModel.searchState.searchBundle.getInt("RightTopPtX"),
                    searchModel.searchState.searchBundle.getInt("RightTopPtY"));
        }

        HashMap<String, Object> extParams;
        if (searchModel.searchState.searchBundle.containsKey("ExtParams")) {
            extParams = (HashMap<String, Object>) searchModel.searchState.searchBundle.getSerializable("ExtParams");
        } else {
            extParams = new HashMap<String, Object>();
        }
        if (flag > 0) {
            extParams.put("bt", "poiresult_next_click");
        } else {
            extParams.put("bt", "poiresult_prev_click");
        }
        if (TextUtils.equals(searchModel.searchState.searchFrom, "push")) {
            extParams.put("from", searchModel.searchState.searchFrom);
        }
        // The keyword is trimmed in place, and an empty or over-99-character key sends nothing.
        searchModel.searchState.result.keyword = searchModel.searchState.result.keyword.trim();
        if (searchModel.searchState.result.keyword.length() == 0 || searchModel.searchState.result.keyword.length() > 99) {
            return;
        }
        if (searchModel.searchState.mapBoundSearch) {
            Point loc = new Point(0, 0);
            if (LocationManager2.getInstance().isLocationAvailable()) {
                loc.x = (int) LocationManager2.getInstance().getLocation(null).longitude;
                loc.y = (int) LocationManager2.getInstance().getLocation(null).latitude;
            }

            SearchRequestManager.getInstance().runForceSearch(new KeywordMapSearchTask(
                    searchModel.searchState.result.keyword, searchModel.searchState.result.getCurrentCity().cityCode,
                    searchModel.searchState.pageIndex + flag, bound, searchModel.searchState.searchBundle.getInt("MapLevel"),
                    loc, extParams));

        } else {
            SearchRequestManager.getInstance().runOneSearch(new CityKeywordSearchTask(
                    searchModel.searchState.result.keyword, String.valueOf(searchModel.searchState.result.getCurrentCity().cityCode), searchModel.searchState.pageIndex + flag,
                    bound, searchModel.searchState.searchBundle.getInt("MapLevel"), new Point(searchModel.searchState.locX, searchModel.searchState.locY),
                    extParams));
        }
        searchModel.searchState.nextSearchBundle = (Bundle) searchModel.searchState.searchBundle.clone();
        searchModel.searchState.nextSearchBundle.putInt("PageIndex", searchModel.searchState.pageIndex + flag);
        if (flag > 0) {
            StatisticsManager.getInstance().sendStatAction("poiresult_next_click");
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在载入下一页结果...");

        } else {
            StatisticsManager.getInstance().putParam("qids", searchModel.getQid());
            StatisticsManager.getInstance().sendStatAction("poiresult_prev_click");
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在载入上一页结果...");
        }
    }

    /**
     * Same as loadPageByBound, but around the stored centre with SearchRadius, and with a map
     * bound taken from the bundle or the current map status at level 12 by default.
     */
    private void loadPageByRadius(int flag) {
        searchModel.searchState.result.keyword = searchModel.searchState.result.keyword.trim();
        if (searchModel.searchState.result.keyword.length() == 0 || searchModel.searchState.result.keyword.length() > 99) {
            return;
        }

        MapBound locBound = null;
        if (searchModel.searchState.searchBundle.containsKey("CenterPtX")
                && searchModel.searchState.searchBundle.containsKey("CenterPtY")
                && searchModel.searchState.searchBundle.containsKey("SearchRadius")) {
            int radius = searchModel.searchState.searchBundle.getInt("SearchRadius");
            Point pt = new Point(
                    searchModel.searchState.searchBundle.getInt("CenterPtX"),
                    searchModel.searchState.searchBundle.getInt("CenterPtY"));
            locBound = new MapBound();
            locBound.leftBottomPt = new Point(pt.x - radius, pt.y - radius);
            locBound.rightTopPt = new Point(pt.x + radius, pt.y + radius);
        }

        MapBound mapBound = null;
        int mapLevel = 12;
        if (searchModel.searchState.searchBundle.containsKey("LeftBottomPtX")
                && searchModel.searchState.searchBundle.containsKey("LeftBottomPtY")
                && searchModel.searchState.searchBundle.containsKey("RightTopPtX")
                && searchModel.searchState.searchBundle.containsKey("RightTopPtY")) {

            mapBound = new MapBound();

            mapBound.leftBottomPt = new Point(
                    searchModel.searchState.searchBundle.getInt("LeftBottomPtX"),
                    searchModel.searchState.searchBundle.getInt("LeftBottomPtY"));

            mapBound.rightTopPt = new Point(
                    searchModel.searchState.searchBundle.getInt("RightTopPtX"),
                    searchModel.searchState.searchBundle.getInt("RightTopPtY"));

            mapLevel = searchModel.searchState.searchBundle.getInt("MapLevel");
        } else {
            if (MapStatusSourceImpl.getInstance().getMapStatus() != null) {
                MapStatus mapSt = MapStatusSourceImpl
                        .getInstance().getMapStatus();
                if (mapSt != null) {
                    mapBound = new MapBound();

                    mapBound.leftBottomPt = new Point(
                            (int) mapSt.bound.left,
                            (int) mapSt.bound.bottom);
                    mapBound.rightTopPt = new Point(
                            (int) mapSt.bound.right,
                            (int) mapSt.bound.top);

                    mapLevel = (int) mapSt.level;
                }
            }
        }

        HashMap<String, Object> extParams;
        if (searchModel.searchState.searchBundle.containsKey("ExtParams")) {
            extParams = (HashMap<String, Object>) searchModel.searchState.searchBundle.getSerializable("ExtParams");
        } else {
            extParams = new HashMap<String, Object>();
        }
        if (flag > 0) {
            extParams.put("bt", "poiresult_next_click");
        } else {
            extParams.put("bt", "poiresult_prev_click");
        }

        Point loc = new Point(0, 0);
        if (LocationManager2.getInstance().isLocationAvailable()) {
            loc.x = (int) LocationManager2
                    .getInstance().getLocation(null).longitude;
            loc.y = (int) LocationManager2
                    .getInstance().getLocation(null).latitude;
        }
        if (TextUtils.equals(searchModel.searchState.searchFrom, "push")) {
            extParams.put("from", searchModel.searchState.searchFrom);
        }

        SearchRequestManager.getInstance().runAreaSearch(new KeywordAreaSearchTask(
                searchModel.searchState.result.keyword, searchModel.searchState.result.getCurrentCity().cityCode, searchModel.searchState.pageIndex + flag,
                mapLevel, locBound, mapBound, loc, extParams));
        searchModel.searchState.nextSearchBundle = (Bundle) searchModel.searchState.searchBundle.clone();
        searchModel.searchState.nextSearchBundle.putInt("PageIndex", searchModel.searchState.pageIndex + flag);
        if (flag > 0) {
            StatisticsManager.getInstance().sendStatAction("poiresult_next_click");
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在载入下一页结果...");
        } else {
            StatisticsManager.getInstance().sendStatAction("poiresult_prev_click");
            ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在载入上一页结果...");
        }
    }

    /**
     * Switches to the full list. accFlag is cleared, AccFlag in the bundle is set to 0 only if the
     * key already exists, and the list is rebuilt locally without a new request.
     */
    private void showHiddenResults() {
        searchModel.searchState.showHidden = true;
        searchModel.searchState.accFlag = false;
        if (searchModel.searchState.searchBundle != null) {
            if (searchModel.searchState.searchBundle.containsKey("AccFlag")) {
                searchModel.searchState.searchBundle.putInt("AccFlag", 0);
            }
        }

        refreshList();
    }

    /**
     * Nearby results measure from the original search centre when mapBoundSearch is set, and from
     * the current centre otherwise. Other results measure from the user's location, which is
     * filled in lazily when both coordinates are still -1. The distance is shown only when the
     * result's city is the last located city.
     */
    private String computeDistance(PlaceResult.PlaceItem poi) {
        String distance = "";
        Point centerP = new Point();

        if (searchModel.searchState.result.pageSize == 21) {
            if (searchModel.searchState.mapBoundSearch) {
                centerP.x = searchModel.searchState.orgSearchCenterX;
                centerP.y = searchModel.searchState.orgSearchCenterY;
            } else {
                centerP.x = searchModel.searchState.centerX;
                centerP.y = searchModel.searchState.centerY;
            }

            distance = formatDistanceBetween(centerP, poi.point);
        } else {
            if (searchModel.searchState.locX == -1
                    && searchModel.searchState.locY == -1
                    && LocationManager2
                    .getInstance().isLocationAvailable()) {
                searchModel.searchState.locX = (int) LocationManager2
                        .getInstance().getLocation(null).longitude;
                searchModel.searchState.locY = (int) LocationManager2
                        .getInstance().getLocation(null).latitude;
            }
            centerP.x = searchModel.searchState.locX;
            centerP.y = searchModel.searchState.locY;

            int currentCityId = AppPrefs.getInstance()
                    .getLastLocCityId();
            if (searchModel.searchState.result.getCurrentCity().cityCode == currentCityId) {
                if (centerP.x != -1 && centerP.y != -1) {
                    distance = formatDistanceBetween(centerP,
                            poi.point);
                }
            }
        }
        return distance;
    }


    /**
     * A point at (0,0) counts as unknown and gives an empty string. Otherwise GeoUtils' distance
     * is truncated to whole metres and formatted.
     */
    private String formatDistanceBetween(Point st, Point en) {
        String distance;
        if ((st.x == 0 && st.y == 0) || (en.x == 0 && en.y == 0)) {
            distance = "";
        } else {
            double fDistance = GeoUtils.getDistance(st, en);
            distance = formatDistance((int) fDistance);
        }
        return distance;
    }

    /**
     * Builds the favorite record used for lookups. Search types 6, 11, 21 and the default all fill
     * the full place fields. Type 44 fills the style-3 fields, leaving uid and phone unset and
     * poiType 0. A non-numeric comment count becomes 0.
     */
    private FavoritePoi buildFavInfo(PoiItem item) {
        if (item == null) {
            return null;
        }

        FavPoiInfo favInfo = new FavPoiInfo();
        favInfo.placeName = item.placeName;
        if (item.route != null) {
            favInfo.placeRate = item.route.overallRating;
            favInfo.placePrice = item.route.price;
            favInfo.imageUrl = item.route.image;
            if (item.route.commentNum != null) {
                try {
                    favInfo.commentNum = Integer.valueOf(item.route.commentNum);
                } catch (Exception e) {
                    favInfo.commentNum = 0;
                }
            }
        }

        switch (item.searchType) {
            case 6:
            case 11:
            case 21:
                favInfo.resultType = item.searchType;
                favInfo.content = item.city;
                favInfo.poiStyle = 1;
                favInfo.poiType = item.poiType;
                favInfo.poiUid = item.uid;
                favInfo.geoPoint = item.location;
                favInfo.poiName = item.name;
                favInfo.tel = item.phone;
                favInfo.cityId = item.poiCityId;
                break;
            case 44:
                favInfo.resultType = item.searchType;
                favInfo.content = item.city;
                favInfo.poiStyle = 3;
                favInfo.poiType = 0;
                favInfo.geoPoint = item.location;
                favInfo.poiName = item.name;
                favInfo.cityId = item.poiCityId;
                break;
            default:
                favInfo.resultType = item.searchType;
                favInfo.content = item.city;
                favInfo.poiStyle = 1;
                favInfo.poiType = item.poiType;
                favInfo.poiUid = item.uid;
                favInfo.geoPoint = item.location;
                favInfo.poiName = item.name;
                favInfo.tel = item.phone;
                favInfo.cityId = item.poiCityId;
                break;
        }

        favInfo.searchUid = getUid();
        return FavPoiJsonCodec.toSyncPoi(favInfo);
    }

    /**
     * Created with the looper of the thread that constructs the page, so posts from the favorite
     * thread run the scroll and redraw on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case MSG_SCROLL_TO_TOP:
                    if (listView != null) {
                        listView.setSelection(0);
                    }
                    break;
                case MSG_UPDATE_ADAPTER:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Snapshots the rows and the visible range on the calling thread, then checks each row's
     * favorite status on a new thread. Every row's selected flag is updated, but a redraw is
     * posted only if a visible row changed. For example, with rows 0 to 5 visible, a change on row
     * 7 updates its flag silently, and it shows at the next redraw.
     */
    private void startFavoriteCheck() {
        if (refreshThread == null || !refreshThread.isAlive()) {
            final PoiItem[] items = new PoiItem[adapter != null ? adapter.getCount() : 0];
            for (int i = 0; i < items.length; i++) {
                items[i] = (PoiItem) adapter.getItem(i);
            }
            final boolean hasListView = listView != null;
            final int firstVisiable = hasListView ? listView.getFirstVisiblePosition() : 0;
            final int lastVisiable = hasListView ? listView.getLastVisiblePosition() : 0;
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (items.length > 0) {
                        PoiItem item;
                        boolean needUpdate = false;
                        for (int i = 0; i < items.length; i++) {
                            item = items[i];
                            if (hasListView) {
                                boolean isFav = isFavorite(item);
                                if (firstVisiable <= i && lastVisiable >= i &&
                                        item.selected != isFav) {
                                    needUpdate = true;
                                }
                                item.selected = isFav;
                            }
                        }
                        if (needUpdate) {
                            Message.obtain(messageHandler, MSG_UPDATE_ADAPTER).sendToTarget();
                        }
                    }
                }
            }
            );
            refreshThread.start();
        }
    }

    /**
     * Opens discount detail for a row of the current page, passing the search context, location
     * and row fields. An index past the list does nothing.
     */
    private void openDiscountDetail(int index) {
        if (searchModel.searchState == null || searchModel.searchState.result == null ||
                searchModel.searchState.result.getPoiInfo() == null || searchModel.searchState.result.getPoiInfo().size() <= index) {
            return;
        }

        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(index);

        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", index);
        bundle.putInt("PageIndex", searchModel.searchState.pageIndex);
        bundle.putString("SearchKey", searchModel.searchState.result.keyword);
        bundle.putInt("SearchType", searchModel.searchState.result.pageSize);
        bundle.putBoolean("ispoilist", true);
        bundle.putBoolean("isNearbySearch", searchModel.searchState.nearbySearch);
        bundle.putBoolean("fromsearch", true);
        if (searchModel.searchState.accFlag == true) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }
        bundle.putInt("LocX", searchModel.searchState.locX);
        bundle.putInt("LocY", searchModel.searchState.locY);
        bundle.putInt("CenterPtX", searchModel.searchState.centerX);
        bundle.putInt("CenterPtY", searchModel.searchState.centerY);
        bundle.putString("uid", poi.uid);
        if (poi.phone != null && poi.phone.length() > 0) {
            bundle.putString("tel", poi.phone);
        }
        if (poi.extras != null) {
            bundle.putString("placename", (String) poi.extras.get("src_name"));
        }
        bundle.putString("PlaceType", searchModel.searchState.placeName);
        bundle.putString("SearchFrom", searchModel.searchState.searchFrom);
        bundle.putString("strategy", searchModel.searchState.result.language);
        bundle.putString("qid", searchModel.searchState.result.status);

        if (poi.address != null && poi.address.length() > 0) {
            bundle.putString("poi_addr", poi.address);
        }
        bundle.putInt("distance", poi.distance);
        TaskManagers.get().startPage(getActivity(), DiscountDetailPage.class.getName(), bundle);
    }

    /**
     * A groupon row with a web-app URL opens that URL in the web shell, with "&" added when
     * missing and the parameters from, uid, the AccountUtils.cachedBduss value when non-empty, and
     * loc appended, followed by the device location data. A row with only a mobile URL opens the
     * groupon detail page, and a row with neither opens nothing.
     */
    private void openGrouponDetail(int index) {
        if (searchModel.searchState == null || searchModel.searchState.result == null ||
                searchModel.searchState.result.getPoiInfo() == null || searchModel.searchState.result.getPoiInfo().size() <= index) {
            return;
        }

        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(index);
        if (poi.extras.get("groupon_webapp_url") != null) {
            Bundle bundle = new Bundle();
            String url = ((String) poi.extras.get("groupon_webapp_url")).trim();
            if (!url.endsWith("&")) {
                url += "&";
            }
            url += "from=map_app";
            url += String.format("&uid=%s", poi.uid);
            if (!TextUtils.isEmpty(AccountUtils.cachedBduss)) {
                url += String.format("&bduss=%s", AccountUtils.cachedBduss);
            }
            url += String.format("&loc=(%d,%d)", searchModel.searchState.locX, searchModel.searchState.locY);
            url += DeviceInfo.getInstance().getLocationData();
            bundle.putString("groupon_webapp_url", url);
            Intent intent = new Intent();
            intent.setAction("baidumaps.intent.action.WEBSHELL");
            intent.putExtra("extra_webapp_url", bundle);
            TaskManagers.get().startIntent(getActivity(), intent);
        } else if (poi.extras.get("groupon_url_mobile") != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("poiindex", index);
            bundle.putInt("PageIndex", searchModel.searchState.pageIndex);
            bundle.putString("SearchKey", searchModel.searchState.result.keyword);
            bundle.putInt("SearchType", searchModel.searchState.result.pageSize);
            bundle.putBoolean("ispoilist", true);
            bundle.putBoolean("isNearbySearch", searchModel.searchState.nearbySearch);
            bundle.putBoolean("fromsearch", true);
            if (searchModel.searchState.accFlag == true) {
                bundle.putInt("AccFlag", 1);
            } else {
                bundle.putInt("AccFlag", 0);
            }
            bundle.putInt("LocX", searchModel.searchState.locX);
            bundle.putInt("LocY", searchModel.searchState.locY);
            bundle.putInt("CenterPtX", searchModel.searchState.centerX);
            bundle.putInt("CenterPtY", searchModel.searchState.centerY);
            bundle.putString("uid", poi.uid);
            if (poi.phone != null && poi.phone.length() > 0) {
                bundle.putString("tel", poi.phone);
            }
            if (poi.extras != null) {
                bundle.putString("placename", (String) poi.extras.get("src_name"));
            }
            bundle.putString("PlaceType", searchModel.searchState.placeName);
            bundle.putString("SearchFrom", searchModel.searchState.searchFrom);
            bundle.putString("strategy", searchModel.searchState.result.language);
            bundle.putString("qid", searchModel.searchState.result.status);
            TaskManagers.get().startPage(getActivity(), GrouponDetailPage.class.getName(), bundle);
        }

    }

    /**
     * Opens place detail (isPlace) or normal detail for a row of the current page. Rows of type 0
     * with extras also pass rating, price and image, and a comment count that does not parse is
     * simply left out. When isFromSearch is false the uid, type, phone, name, address and
     * coordinates are added.
     */
    private void openPoiDetail(int index, boolean isFromSearch, boolean isPlace) {
        if (searchModel.searchState == null || searchModel.searchState.result == null ||
                searchModel.searchState.result.getPoiInfo() == null || searchModel.searchState.result.getPoiInfo().size() <= index) {
            return;
        }

        StatisticsManager.getInstance().putParam("cat", searchModel.searchState.placeName);
        StatisticsManager.getInstance().sendStatActionOnce("poiresult_detail_show");
        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(index);
        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", index);
        bundle.putInt("PageIndex", searchModel.searchState.pageIndex);
        bundle.putBoolean("ispoilist", true);
        if (poi.extras != null) {
            bundle.putString("placename", (String) poi.extras.get("src_name"));
        }
        bundle.putString("PlaceType", searchModel.searchState.placeName);
        bundle.putString("SearchFrom", searchModel.searchState.searchFrom);
        bundle.putBoolean("isNearbySearch", searchModel.searchState.nearbySearch);
        bundle.putString("SearchKey", searchModel.searchState.result.keyword);
        bundle.putInt("CenterPtX", searchModel.searchState.centerX);
        bundle.putInt("CenterPtY", searchModel.searchState.centerY);
        bundle.putInt("LocX", searchModel.searchState.locX);
        bundle.putInt("LocY", searchModel.searchState.locY);
        bundle.putInt("SearchType", searchModel.searchState.result.pageSize);
        bundle.putString("strategy", searchModel.searchState.result.language);
        bundle.putString("qid", searchModel.searchState.result.status);
        bundle.putInt("CityId", searchModel.searchState.result.getCurrentCity().cityCode);
        bundle.putString("poi_name", poi.name);

        bundle.putBoolean("fromsearch", true);
        if (searchModel.searchState.accFlag == true) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }

        if (poi.extras != null && poi.type == 0) {
            bundle.putString("placerate", (String) poi.extras.get("overall_rating"));
            bundle.putString("price", (String) poi.extras.get("price"));
            bundle.putString("ImageUrl", (String) poi.extras.get("image"));
            try {
                bundle.putInt("CommentNum",
                        Integer.valueOf((String) poi.extras.get("comment_num")));
            } catch (Exception e) {
            }

        }
        if (!isFromSearch) {
            bundle.putString("uid", poi.uid);
            bundle.putInt("poitype", poi.type);
            if (poi.phone != null && poi.phone.length() > 0) {
                bundle.putString("tel", poi.phone);
            }
            if (poi.name != null && poi.name.length() > 0) {
                bundle.putString("poi_name", poi.name);
            }
            if (poi.address != null && poi.address.length() > 0) {
                bundle.putString("poi_addr", poi.address);
            }

            bundle.putInt("poiX", poi.point.x);
            bundle.putInt("poiY", poi.point.y);
        }

        if (isPlace) {
            TaskManagers.get().startPage(getActivity(), PoiPlaceDetailPage.class.getName(),
                    bundle);
        } else {
            TaskManagers.get().startPage(getActivity(), PoiNormalDetailPage.class.getName(),
                    bundle);
        }
    }

    /**
     * Opens line detail after a bus query answers. The index selects the row, but the page is told
     * index 0.
     */
    private void openPoiLineDetail(int index) {
        if (searchModel.searchState == null || searchModel.searchState.result == null ||
                searchModel.searchState.result.getPoiInfo() == null || searchModel.searchState.result.getPoiInfo().size() <= index) {
            return;
        }

        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(index);

        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", 0);
        bundle.putInt("LocX", searchModel.searchState.locX);
        bundle.putInt("LocY", searchModel.searchState.locY);
        bundle.putInt("poitype", poi.type);
        bundle.putString("SearchKey", searchModel.searchState.result.keyword);
        bundle.putString("uid", poi.uid);

        if (searchModel.searchState.accFlag == true) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }

        bundle.putInt("CityId", searchModel.searchState.result.getCurrentCity().cityCode);
        bundle.putBoolean("FromPoiList", true);
        TaskManagers.get().startPage(getActivity(), PoiLineDetailPage.class.getName(),
                bundle);
    }

    /**
     * Opens the map view of the current result page, starting at its first row.
     */
    private void openMapPage() {
        if (searchModel.searchState == null || searchModel.searchState.result == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromsearch", true);
        bundle.putBoolean("ispoilist", true);
        bundle.putInt("SearchType", searchModel.searchState.result.pageSize);
        bundle.putString("SearchKey", searchModel.searchState.result.keyword);
        bundle.putInt("poiindex", 0);
        bundle.putInt("PageIndex", searchModel.searchState.pageIndex);
        bundle.putInt("CenterPtX", searchModel.searchState.centerX);
        bundle.putInt("CenterPtY", searchModel.searchState.centerY);
        if (searchModel.searchState.accFlag == true) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }

        TaskManagers.get().startPage(getActivity(), PoiDetailMapPage.class.getName(),
                bundle);
    }

    /**
     * Opens bus station detail for the selected row after the query started by a row tap answers.
     * As with line detail, the page is told index 0.
     */
    private void openBusStationDetail(int index) {
        if (searchModel.searchState == null || searchModel.searchState.result == null ||
                searchModel.searchState.result.getPoiInfo() == null || searchModel.searchState.result.getPoiInfo().size() <= index) {
            return;
        }

        PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) searchModel.searchState.result.getPoiInfo().get(index);
        Bundle bundle = new Bundle();
        bundle.putInt("poiindex", 0);
        bundle.putInt("LocX", searchModel.searchState.locX);
        bundle.putInt("LocY", searchModel.searchState.locY);
        bundle.putInt("poitype", poi.type);
        bundle.putString("SearchKey", searchModel.searchState.result.keyword);
        bundle.putString("uid", poi.uid);

        if (searchModel.searchState.accFlag == true) {
            bundle.putInt("AccFlag", 1);
        } else {
            bundle.putInt("AccFlag", 0);
        }

        bundle.putInt("CityId", searchModel.searchState.result.getCurrentCity().cityCode);
        bundle.putBoolean("FromPoiList", true);
        TaskManagers.get().startPage(getActivity(), BusStationDetailPage.class.getName(), bundle);
    }

    /**
     * Returns null until a search state exists.
     */
    public String getUid() {
        if (searchModel.searchState != null) {
            return searchModel.searchState.searchUid;
        }
        return null;
    }

    /**
     * obj must be an Integer code. 0 is a failed search: the error is shown and the pick is
     * reverted. 1 is a success: nextSearchBundle becomes the new state and the list is rebuilt. 6
     * and 12 open the station or line detail for the selected row. Afterwards the page label is
     * refreshed, the pull animation is stopped and the progress dialog is closed.
     */
    @Override
    public void update(Observable observable, Object obj) {
        int type = (Integer) obj;
        switch (type) {
            case 0: {
                // search failed
                int error = SearchResultFacade.getInstance().getLastError();
                MessageToast.show(getActivity(),
                        SearchResultFacade.getInstance().getErrorMessage(error));
                saveSelections();
                break;
            }
            case 1:
                // A success with no next bundle only closes the progress dialog and returns early.
                if (searchModel.searchState.nextSearchBundle == null) {
                    ProgressDialogHelper.dismissDialog();
                    return;
                }
                applyBundle(searchModel.searchState.nextSearchBundle);
                refreshList();
                dismissFilterDialog();
                break;
            case 6:
                openBusStationDetail(searchModel.searchState.selectedIndex);
                break;
            case 12:
                openPoiLineDetail(searchModel.searchState.selectedIndex);
                break;
            default:
                break;
        }

        pullRefreshList.setCurPageText(searchModel.searchState.pageIndex + 1);
        pullRefreshList.onRefreshComplete();

        ProgressDialogHelper.dismissDialog();
    }

    /**
     * Back first closes an open filter menu. Otherwise it marks the page for reset and returns to
     * the previous page with the current page index. It always reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (distanceShown || typeShown || orderShown) {
            dismissFilterDialog();

        } else {
            needsReset = true;
            Bundle bundle = new Bundle();
            if (searchModel != null) {
                if (searchModel.searchState != null) {
                    bundle.putInt("PageIndex", searchModel.searchState.pageIndex);
                }
            }
            goBack(bundle);
        }

        return true;
    }
}
