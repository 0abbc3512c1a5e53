/*
 * Shows one POI on a map page, with a summary in a top bar and a bottom card and the map layout
 * placed between them. Page arguments are restored into a PoiDetailController, which holds the POI
 * parameters this page reads. The controller, observed through update(), sends integer codes that
 * post runnables to request details, redraw the content, or focus and unfocus overlay items. Taps
 * on the map go through MapClickHandler, which builds a Bundle from the current parameters and
 * passes it to loadPoiDetail to restore and refresh. EventBus registration is paired across
 * onCreateView and onDestroyView, and the search-result observer is paired across onResume and
 * onPause.
 */
package com.baidu.baidumaps.poi.page;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.mapview.DefaultMapLayout;
import com.baidu.baidumaps.common.mapview.GuardedOverlay;
import com.baidu.baidumaps.mylocation.model.LocationBarHideEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.poi.controller.PoiDetailController;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapOverlayItem2;
import com.baidu.platform.comapi.map.OverlayFocusController;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * POI详情--地图页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PoiDetailMapPage extends BasePage{
    public static final String TAG = "PoiDetailActivity";

    /**
     * Posted by onViewCreated, loadPoiDetail and update code 2, so the request runs on the UI
     * thread after the current layout pass. onDestroyView removes any copy that has not yet run.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            requestDetail();
        }
    };

    /**
     * Posted 500 ms after update code 3. It focuses the overlay item whose index is the params'
     * width field, the same value refreshContent shows plus one in the title.
     */
    private Runnable showMapRunnable = new Runnable() {

        @Override
        public void run() {
            OverlayFocusController.getInstance().focusItem(poiDataModel.getPoiParams().width, true);
        }
    };

    /**
     * Posted 300 ms after update code 5 to clear the overlay focus (index 0, not focused).
     */
    private Runnable hideMapRunnable = new Runnable() {

        @Override
        public void run() {
            OverlayFocusController.getInstance().focusItem(0, false);
        }
    };

    protected View rootView;
    protected View topLayout = null;
    protected View bottomLayout = null;
    /**
     * One controller per page instance. It lives as long as the page, so its parameters survive
     * view recreation, and every map, click and observer path reads and writes the same instance.
     */
    private PoiDetailController poiDataModel = new PoiDetailController();
    /**
     * Replaced by setupMapLayout on each view creation and configuration change. The previous
     * instance is removed from rootView first.
     */
    DefaultMapLayout mapLayout;
    protected TextView titleView = null;
    protected RatingBar ratingBar = null;
    private TextView rateView = null;
    protected TextView priceView = null;
    protected TextView addressView = null;
    protected ImageView streetIcon = null;

    private ImageView flagOneView;
    private ImageView flagTwoView;

    private Animation topAnimation;
    private Animation bottomAnimation;

    /**
     * Both buttons belong to the current mapLayout and are looked up again in setupMapLayout. They
     * stay null until the first setup, which is why refreshContent checks searchButton for null.
     */
    ImageButton searchButton = null;
    ImageButton arButton = null;

    /**
     * Found inside rootView in onCreateView. While it is initialized, the back key hides it
     * instead of leaving the page.
     */
    private MyLocationBar myLocationBar = null;

    private static final boolean DEBUG = true;

    /**
     * Map listener that setupMapLayout creates for each new map layout. Each click path turns the
     * tapped item or point into an argument Bundle built from the current params and hands it to
     * loadPoiDetail.
     */
    private class MapClickHandler extends GuardedOverlay {

        @Override
        public void onIndoorWaterPoiClick(List<MapOverlayItem2> mapObjs) {
            super.onIndoorWaterPoiClick(mapObjs);
            // super is called first, so the base overlay still sees the event even when the list
            // is null or empty and nothing else happens.
            if (mapObjs == null || mapObjs.size() == 0) {
                return;
            }

            // Only the first tapped item is used. Type 3 loads by index on the page stored in the
            // params' height field, type 4 loads by uid, and any other type loads nothing and
            // sends no statistic.
            MapOverlayItem2 obj = mapObjs.get(0);
            Bundle placeBundle = null;
            if (obj.type == 3) {
                placeBundle = buildPlaceBundle(obj.index, poiDataModel.getPoiParams().height);
            } else if (obj.type == 4) {
                placeBundle = buildUidBundle(obj.uid);
            }

            if (placeBundle != null) {
                loadPoiDetail(placeBundle);
            }

            // The statistic is sent after the load has been started, and both kinds report the
            // item's uid.
            if (obj.type == 4) {
                StatisticsManager.getInstance().putParam("uid", obj.uid);
                StatisticsManager.getInstance().sendStatAction("map_bkpoi_click");
            } else if (obj.type == 3) {
                StatisticsManager.getInstance().putParam("uid", obj.uid);
                StatisticsManager.getInstance().sendStatAction("map_waterpoi_click");
            }
        }

        @Override
        protected void handleDefaultObject(MapOverlayItem2 mapObj) {
            // Set before loadPoiDetail. bindDataObserver resets it to false on every view
            // creation.
            poiDataModel.keepMapState = true;
            // The regex matches a single backslash, so every backslash is stripped. For example,
            // A\B becomes AB. The tapped item itself is changed, and its name must be non-null.
            mapObj.name = mapObj.name.replaceAll("\\\\","");

            Bundle args = new Bundle();
            args.putString("poi_name", mapObj.name);
            args.putString("uid", mapObj.uid);
            args.putInt("poiX", mapObj.location.x);
            args.putInt("poiY", mapObj.location.y);
            args.putInt("nodeType", mapObj.type);
            args.putBoolean("FromMap", true);

            // Only in map-selection mode does the bundle get the list context and back arguments.
            // Otherwise it carries just the name, uid, point and type.
            if (poiDataModel.getPoiParams().isSelectedOnMap) {
                args.putBoolean("ispoilist", true);
                args.putString("SearchKey", poiDataModel.getPoiParams().price);
                args.putInt("PageIndex", poiDataModel.getPoiParams().height);
                args.putBoolean("fromtravel", poiDataModel.getPoiParams().isSelected);
                args.putString("JsonData", poiDataModel.getPoiParams().subCategories);
                // AccFlag is written as 1 when hasNext is set and as 0 otherwise. The same mapping
                // is repeated in every bundle builder below.
                if (poiDataModel.getPoiParams().hasNext) {
                    args.putInt("AccFlag", 1);
                } else {
                    args.putInt("AccFlag", 0);
                }
                args.putBoolean("IsBackEnable", true);
                putBackArgs(args);
            }

            loadPoiDetail(args);

            // 添加uid参数来进行统计
            StatisticsManager.getInstance().putParam("uids", mapObj.uid);
            StatisticsManager.getInstance().sendStatAction("mapview_map_clickable_poi");

        }

        /**
         * Unlike handleDefaultObject, the list-context fields are always written here. Only
         * IsBackEnable and the back arguments depend on map-selection mode.
         */
        @Override
        protected void openGeoPoiDetail(GeoPoint geoPt) {
            Bundle args = new Bundle();
            args.putBoolean("ispoilist", poiDataModel.getPoiParams().isSelectedOnMap);
            args.putString("SearchKey", poiDataModel.getPoiParams().price);
            args.putInt("PageIndex", poiDataModel.getPoiParams().height);
            args.putString("JsonData", poiDataModel.getPoiParams().subCategories);
            args.putBoolean("fromsearch", poiDataModel.getPoiParams().hasDetail);
            args.putBoolean("fromtravel", poiDataModel.getPoiParams().isSelected);
            args.putBoolean("FromMap", true);
            if (poiDataModel.getPoiParams().hasNext) {
                args.putInt("AccFlag", 1);
            } else {
                args.putInt("AccFlag", 0);
            }

            if (poiDataModel.getPoiParams().isSelectedOnMap) {
                args.putBoolean("IsBackEnable", true);
                putBackArgs(args);
            }

            // Coordinates are passed in E6 units. For example, a longitude of 116.404 degrees is
            // stored as 116404000 in poiX.
            args.putInt("poiX", geoPt.getLongitudeE6());
            args.putInt("poiY", geoPt.getLatitudeE6());
            args.putBoolean("FromGeo", true);

            loadPoiDetail(args);
        }

        /**
         * Runs after every map status change. It searches the new viewport, re-evaluates the AR
         * button, sets the controller's searchFailed flag and shows the search-again button only
         * while canGoBack() holds.
         */
        @Override
        public void onMapStatusChanged() {
            super.onMapStatusChanged();
            poiDataModel.searchInCurrentView();
            updateArButton();

            poiDataModel.searchFailed = true;

            if (poiDataModel.canGoBack()) {
                // The show statistic fires only when the button goes from GONE to VISIBLE, so
                // repeated map moves while it is already visible don't send it again.
                if (searchButton.getVisibility() == View.GONE) {
                    StatisticsManager.getInstance().sendStatAction("mapview_re_search_show");
                }
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }

        }

        /**
         * The tap position is ignored. A page opens when rank is positive and not 6, or when
         * isVerified is set, or when hasDetail is set with startHour 44. For example, rank 6 with
         * neither flag does nothing.
         */
        @Override
        public void onMapClick(int x, int y) {
            if (poiDataModel.getPoiParams().rank > 0
                    && poiDataModel.getPoiParams().rank != 6) {
                openPoiPage();
            } else if (poiDataModel.getPoiParams().isVerified
                    || (poiDataModel.getPoiParams().hasDetail
                        && poiDataModel.getPoiParams().startHour == 44) ) {
                openPoiPage();
            }
        }

        /**
         * When isCollected is set, the bundle is filled from the collected field set (pageIndex,
         * pageSize, nextPageToken and so on). Otherwise the page steps back instead of loading
         * anything.
         */
        private void openPoiPage() {
            if (poiDataModel.getPoiParams().isCollected) {
                poiDataModel.keepMapState = true;

                Bundle placeBundle = new Bundle();
                placeBundle.putInt("SearchType", poiDataModel.getPoiParams().pageIndex);
                placeBundle.putInt("poiindex", poiDataModel.getPoiParams().pageSize);
                placeBundle.putString("uid", poiDataModel.getPoiParams().nextPageToken);

                placeBundle.putBoolean("ispoilist", true);
                placeBundle.putBoolean("fromsearch", poiDataModel.getPoiParams().isRecommended);
                placeBundle.putBoolean("fromjson", poiDataModel.getPoiParams().isClosed);
                placeBundle.putString("JsonData", poiDataModel.getPoiParams().subCategories);
                placeBundle.putBoolean("FromMap", true);

                placeBundle.putString("SearchKey", poiDataModel.getPoiParams().price);
                placeBundle.putBoolean("fromtravel", poiDataModel.getPoiParams().isSelected);

                putBackArgs(placeBundle);

                loadPoiDetail(placeBundle);
            } else {
                backToPreviousPage();
            }
        }
    }

    /**
     * A single listener is shared by all the views bound in bindViews and dispatches on the view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_searchbox_search_back:
                getTask().goBack();
                break;
            case R.id.edittext_searchbox_search_input:
                TaskManagers.get().startPage(PoiDetailMapPage.this.getActivity(),
                        PoiSearchPage.class.getName());
                break;
            case R.id.tv_searchbox_list:
                // With isSelected set the list button steps back to the previous page. Otherwise
                // it asks the controller to open the list.
                if (poiDataModel.getPoiParams().isSelected) {
                    backToPreviousPage();
                } else {
                    poiDataModel.openPoiList();
                }
                break;
            // The normal location bar and the show-map button both run the same detail request as
            // the posted refreshRunnable.
            case R.id.mynormalbar:
                requestDetail();
                break;
            case R.id.btn_poidetail_showmap:
                requestDetail();
                break;
            case R.id.btn_poidetail_nearby:
                // This assumes the params object is a PoiDetailInfo. The cast throws
                // ClassCastException for any other type.
                Bundle bundle = PoiStateUtils
                        .buildPoiBundle((PoiDetailInfo) poiDataModel.getPoiParams(), getActivity());
                TaskManagers.get().startPage(PoiDetailMapPage.this.getActivity(),
                        NearbyPage.class.getName(), bundle);
                StatisticsManager.getInstance().sendStatAction("poidetail_nearbybutton_click");
                break;
            case R.id.btn_poidetail_nav:
                // The route page is started by class name with a bundle built using argument 1.
                Bundle routeSearchBundle = PoiStateUtils.buildRouteSearchBundle(
                        poiDataModel.getPoiParams(), 1,
                        getActivity());
                TaskManagers.get().startPage(PoiDetailMapPage.this.getActivity(),
                        "com.baidu.baidumaps.route.page.RouteSearchPage", routeSearchBundle);
                StatisticsManager.getInstance().sendStatAction("poideatil_gobutton_click");
                break;
            case R.id.btn_poidetail_phone:
                poiDataModel.copyPoiText();
                break;
            case R.id.rl_poidetail_top:
                TaskManagers.get().startPage(PoiDetailMapPage.this.getActivity(),
                        PoiSearchPage.class.getName());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Shows the location bar filled with the marker data and hides the normal bar. Together with
     * the hide handler below, this keeps exactly one of the two bars visible.
     */
    private void onEventMainThread(MyLocationMarker event){
        if(myLocationBar != null){
            myLocationBar.setHidden(false);
            myLocationBar.initWithData(getActivity(), event);
            myLocationBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.GONE);
        }
    }

    /**
     * Releases and hides the location bar and restores the normal bar. onBackPressed and
     * onDestroyView call it directly. It does nothing when the bar was not found in the layout.
     */
    private void onEventMainThread(LocationBarHideEvent event) {
        if(myLocationBar != null) {
            myLocationBar.release();
            myLocationBar.setVisibility(View.GONE);
            rootView.findViewById(R.id.mynormalbar).setVisibility(View.VISIBLE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The inflated rootView is kept across view recreations. When it is reused, it is detached
     * from its old parent, because a View with a parent cannot be added to another one. EventBus
     * registration here is matched by unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        if (container != null) {
            container.setClickable(false);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.poidetail_map, container, false);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        myLocationBar = (MyLocationBar) rootView.findViewById(R.id.mylocationbar);
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * The order matters. bindViews must run before playSlideAnimations, which animates topLayout
     * and bottomLayout. The observer is registered before state is restored and refreshed, so any
     * notification those calls raise reaches update().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MyLocationBar.clearSharedInfo();
        bindViews();

        playSlideAnimations();
        bindDataObserver();

        // A fresh entry restores from the page arguments. A return from another page only reacts
        // to the PageIndex it sends back.
        if (!isNavigateBack()) {
            Bundle bundle = getPageArguments();
            if (bundle != null) {
                poiDataModel.restoreState(bundle);
            }
            // Without a detail with a point there is nothing to show, so the page leaves before
            // any map layout is built.
            if (!hasDetail()) {
                goBack((Bundle) null);
                return;
            }
            poiDataModel.refreshOverlay();
            // Posted so the request runs after the current layout pass. onDestroyView removes it
            // if it has not run yet. A list's results (more than one) stay on the map.
            if (!poiDataModel.getPoiParams().isSelectedOnMap || poiDataModel.getPoiParams().isNearby) {
                rootView.post(refreshRunnable);
            }
        } else {
            // getInt returns 0 when PageIndex is missing. For example, with height 0, a returned
            // PageIndex of 2 and startHour 11, the page loads item 0 of page 2.
            Bundle bundle = getBackwardArguments();
            if (bundle != null) {
                int pageIndex = bundle.getInt("PageIndex");
                if (pageIndex != poiDataModel.getPoiParams().height
                        && (poiDataModel.getPoiParams().startHour == 11
                        || poiDataModel.getPoiParams().startHour == 21)) {
                    // Swap Data
                    Bundle placeBundle = buildPlaceBundle(0, pageIndex);
                    loadPoiDetail(placeBundle);
                }
            }
        }

        // The map layout must exist before refreshContent runs. refreshContent then hides the
        // search button that setupMapLayout may have just shown.
        setupMapLayout(false);
        refreshContent();
    }

    /**
     * 播放滑入滑出动画
     * */
    private void playSlideAnimations() {
        // Both animations are built once and reused on later view creations. The top bar slides in
        // from one own-height above, the bottom card from one own-height below, each over 300 ms.
        if (AppPrefs.getInstance().isAnimationEnabled()) {
            if (topAnimation == null){
                topAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                topAnimation.setDuration(300);
            }
            if (bottomAnimation == null) {
                bottomAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                bottomAnimation.setDuration(300);
            }
            bottomLayout.startAnimation(bottomAnimation);
            topLayout.startAnimation(topAnimation);
        }
    }

    /**
     * Observes the controller for update() codes and clears keepMapState, which the click and
     * bundle paths set to true before loading.
     */
    private void bindDataObserver() {
        poiDataModel.addObserver(this);
        poiDataModel.keepMapState = false;
    }

    /**
     * The new layout fills the space between the top bar and the bottom card through
     * RelativeLayout rules. The flag is true only on configuration change, where setNormalMode is
     * skipped.
     */
    private void setupMapLayout(boolean isOnConfigration) {
        if (mapLayout != null) {
            ((ViewGroup)rootView).removeView(mapLayout);
        }

        mapLayout = new DefaultMapLayout(getActivity());
        if (!isOnConfigration) {
            mapLayout.setNormalMode();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.poidetail_map_bottom);
        params.addRule(RelativeLayout.BELOW, R.id.rl_poidetail_top);
        ((ViewGroup)rootView).addView(mapLayout, params);
        mapLayout.setMapViewListener(new MapClickHandler());

        // Hidden first, then updateArButton decides visibility from canUseAr().
        arButton = (ImageButton)mapLayout.findViewById(R.id.map_ar);
        arButton.setVisibility(View.GONE);

        searchButton = (ImageButton) mapLayout.findViewById(R.id.map_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap hides the button at once, before the new keyword search is started.
                ActionLogger.getInstance().send("BaseMapPG.searchagainButton");
                searchButton.setVisibility(View.GONE);
                StatisticsManager.getInstance().sendStatAction("nmview_research_click");
                poiDataModel.searchWithKeyword();
            }
        });
        if (poiDataModel.canGoBack()) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }

        // Map layers are shown only in list mode, as decided by isListMode.
        if (isListMode()) {
            mapLayout.setLayerVisible(true);
        } else {
            mapLayout.setLayerVisible(false);
        }

        updateArButton();
    }

    /**
     * @return 是否为列表（连续poi搜索）模式
     */
    private boolean isListMode() {
        // True when map-selection mode is set or busLineResult.total is 9 or 5. busLineResult must
        // be non-null here.
        return poiDataModel.getPoiParams().isSelectedOnMap || poiDataModel.getPoiParams().busLineResult.total == 9 || poiDataModel.getPoiParams().busLineResult.total == 5;
    }

    @Override
    public void onNewArguments(Bundle args) {
        super.onNewArguments(args);
    }

    /**
     * Order of precedence: hide an initialized location bar first, then stop an active map
     * gesture, and only then use the default back handling.
     */
    @Override
    public boolean onBackPressed() {
        if (myLocationBar!=null && myLocationBar.isInitialized()) {
            onEventMainThread(new LocationBarHideEvent());
            return true;
        } else if (mapLayout != null && mapLayout.isGestureActive()) {
            mapLayout.stopGesture();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The map layout is rebuilt without normal mode, and the bottom offset is recomputed for the
     * new sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupMapLayout(true);
        updateBottomOffset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller listens to search results only while the page is resumed, paired with
        // addObserver in onResume.
        SearchResultFacade.getInstance().removeObserver(poiDataModel);
    }


    @Override
    public void onResume() {
        super.onResume();
        SearchResultFacade.getInstance().addObserver(poiDataModel);
        // Called on every resume, after the controller is added back as a search-result observer.
        poiDataModel.refresh();

    }

    /**
     * Resolves the views from rootView and attaches the shared clickListener. The top bar is made
     * clickable so that taps on it open the search page.
     */
    private void bindViews() {
        topLayout = rootView.findViewById(R.id.rl_poidetail_top);
        bottomLayout = rootView.findViewById(R.id.poidetail_map_bottom);

        titleView = (TextView) rootView.findViewById(R.id.tv_poidetail_itemtitle);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_poidetail_rate);
        rateView = (TextView) rootView.findViewById(R.id.tv_poidetail_rate);
        priceView = (TextView) rootView.findViewById(R.id.tv_poidetail_price);
        addressView = (TextView) rootView.findViewById(R.id.tv_poidetail_address);
        streetIcon = (ImageView) rootView.findViewById(R.id.icon_street);
        flagOneView = (ImageView) rootView.findViewById(R.id.icon_flag_one);
        flagTwoView = (ImageView) rootView.findViewById(R.id.icon_flag_two);

        rootView.findViewById(R.id.btn_poidetail_showmap).setOnClickListener(clickListener);
        rootView.findViewById(R.id.mynormalbar).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_nav).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_nearby).setOnClickListener(
                clickListener);
        rootView.findViewById(R.id.btn_poidetail_phone).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_searchbox_search_back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.edittext_searchbox_search_input).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_searchbox_list).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_poidetail_top).setClickable(true);
        rootView.findViewById(R.id.rl_poidetail_top).setOnClickListener(
                clickListener);
    }


    /**
     * Does nothing until rootView exists. The title is the params' width plus one, then the
     * category when maxPrice is 1 and the category is non-empty, or the result name otherwise. For
     * example, width 0 and name X give 1.X.
     */
    protected void refreshContent() {
        if (rootView != null) {
            if (poiDataModel.getPoiParams().maxPrice == 1 && poiDataModel.getPoiParams().category != null && poiDataModel.getPoiParams().category.length() > 0) {
                titleView.setText(String.format("%d.%s", poiDataModel.getPoiParams().width + 1, poiDataModel.getPoiParams().category));
            } else {
                titleView.setText(String.format("%d.%s", poiDataModel.getPoiParams().width + 1, poiDataModel.getPoiParams().busLineResult.name));
            }

            // The phone button is hidden when the result address is empty or the params' address
            // field equals hotel.
            if (TextUtils.isEmpty(poiDataModel.getPoiParams().busLineResult.address)
                    || "hotel".equals(poiDataModel.getPoiParams().address)) {
                rootView.findViewById(R.id.btn_poidetail_phone).setVisibility(View.GONE);

            } else {
                rootView.findViewById(R.id.btn_poidetail_phone).setVisibility(View.VISIBLE);
            }

            if (poiDataModel.getPoiParams().isSelectedOnMap) {
                rootView.findViewById(R.id.tv_searchbox_list).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.tv_searchbox_list).setVisibility(View.GONE);
            }

            // The search box shows the params' price field, or the 搜索 placeholder when it is null.
            if (poiDataModel.getPoiParams().price != null) {
                ((TextView)rootView.findViewById(R.id.edittext_searchbox_search_input)).setText(poiDataModel.getPoiParams().price);
            } else {
                ((TextView)rootView.findViewById(R.id.edittext_searchbox_search_input)).setText("搜索");
            }

            // The street icon appears only when resultCount is exactly 1 and street view is
            // enabled.
            if (poiDataModel.getPoiParams().resultCount == 1
                    && SchemeRouter.getInstance().isStreetEnabled()) {
                streetIcon.setVisibility(View.VISIBLE);
            }
            else {
                streetIcon.setVisibility(View.GONE);
            }
            updateBottomOffset();

            // Classification type 1 selects the place layout. Every other value selects the normal
            // layout, and each bind method hides the other layout.
            final int type = PoiStateUtils.classifyPoi(poiDataModel.getPoiParams().busLineResult, poiDataModel.getPoiParams().rank);
            if (type == 1) {
                bindPlaceInfo();
            } else {
                bindNormalInfo();
            }

            if (searchButton != null) {
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Price comes from the detail description, falling back to the params' zipCode. Rating comes
     * from the overall_rating extra, which must be a String, falling back to the params' imageUrl.
     */
    private void bindPlaceInfo() {
        rootView.findViewById(R.id.rl_poidetail_normal_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_poidetail_place_layout).setVisibility(View.VISIBLE);

        BusResult detail = poiDataModel.getPoiParams().busLineResult;
        String price;
        if (detail.getDetail() != null
                && detail.getDetail().desc != null) {
            price = detail.getDetail().desc;
        } else {
            price = poiDataModel.getPoiParams().zipCode;
        }
        String rating;
        if (detail.getDetail() != null
                && detail.getDetail().extras != null
                && detail.getDetail().extras.get("overall_rating") != null ) {
            rating = (String) detail.getDetail().extras.get("overall_rating");
        } else {
            rating = poiDataModel.getPoiParams().imageUrl;
        }
        // hotel
        if ("hotel".equals(poiDataModel.getPoiParams().address)) {
            ratingBar.setVisibility(View.GONE);

            rateView.setVisibility(View.VISIBLE);
            rateView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (TextUtils.isEmpty(rating)) {
                SpannableString str = new SpannableString("暂无评分");
                str.setSpan(new ForegroundColorSpan(0xff999999), 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rateView.setText(str);
            } else {
                SpannableString str = new SpannableString(String.format("%s/5.0分", rating));
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, rating.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(0xff349bf2), 0, rating.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(15, true), 0, rating.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new StyleSpan(Typeface.NORMAL), rating.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(0xff999999), rating.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(15, true), rating.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rateView.setText(str);
            }
        } else {
            // For other places an unparsable rating keeps 0 stars but still shows the raw text.
            // For example, abc gives 0 stars and the text abc. A null rating hides both the stars
            // and the text.
            rateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (rating != null) {
                float rate = 0;
                try {
                    rate = Float.parseFloat(rating);
                } catch (NumberFormatException e) {

                }
                ratingBar.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.VISIBLE);
                ratingBar.setRating(rate);
                rateView.setText(rating);
            } else {
                ratingBar.setVisibility(View.GONE);
                rateView.setVisibility(View.GONE);
            }
        }


        // A non-empty description wins and is rendered as HTML. Otherwise a non-null price is
        // shown as 人均： followed by the price, and when neither exists the view is hidden.
        if(!TextUtils.isEmpty(poiDataModel.getPoiParams().description)){
            priceView.setText(Html.fromHtml(poiDataModel.getPoiParams().description));
            priceView.setVisibility(View.VISIBLE);
        } else if (price != null) {
            priceView.setText("人均：" + price);
            priceView.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);
        }

        updateFlags();
    }

    /**
     * The address is set only when non-null. Otherwise the view keeps whatever text it had before.
     */
    private void bindNormalInfo() {
        rootView.findViewById(R.id.rl_poidetail_normal_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_poidetail_place_layout).setVisibility(View.GONE);

        BusResult detail = poiDataModel.getPoiParams().busLineResult;
        if (detail.address != null) {
            addressView.setText(detail.address);
        }
    }

    /**
     * Both flags start hidden. The photos list is cloned so the removals don't change the params.
     * remove(Object) drops only the first hotel and the first life entry. Then the first two
     * remaining entries are mapped to icons.
     */
    private void updateFlags() {
        flagOneView.setVisibility(View.GONE);
        flagTwoView.setVisibility(View.GONE);

        if (poiDataModel.getPoiParams() != null && poiDataModel.getPoiParams().photos != null) {
            ArrayList<String> iconFlagArray = (ArrayList<String>) poiDataModel.getPoiParams().photos.clone();
            iconFlagArray.remove("hotel");
            iconFlagArray.remove("life");

            HashMap<String, Integer> iconDictionay = new HashMap<String, Integer>();
            iconDictionay.put("groupon", R.drawable.poi_result_list_flag_groupon);
            iconDictionay.put("premium", R.drawable.poi_result_list_flag_premium);
            iconDictionay.put("ktv", R.drawable.poi_result_list_flag_price);
            iconDictionay.put("venue", R.drawable.poi_result_list_flag_price);
            iconDictionay.put("rebate", R.drawable.poi_result_list_flag_discount);
            iconDictionay.put("hotel", R.drawable.poi_result_list_flag_hotel);

            if (iconFlagArray != null && iconFlagArray.size() > 0) {
                int iconCount = iconFlagArray.size();
                if (iconCount >= 1) {
                    if (iconDictionay.containsKey(iconFlagArray.get(0))) {
                        flagOneView.setBackgroundResource(iconDictionay.get(iconFlagArray.get(0)));
                        flagOneView.setVisibility(View.VISIBLE);
                    }
                    // Slots are positional. With groupon, x, premium, flag one shows groupon and
                    // flag two stays hidden because x has no icon. With hotel, groupon, rebate,
                    // the hotel entry is removed and the icons are groupon and discount.
                    if (iconCount >= 2 && iconDictionay.containsKey(iconFlagArray.get(1))) {
                        flagTwoView.setBackgroundResource(iconDictionay.get(iconFlagArray.get(1)));
                        flagTwoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The offset is the root height minus the bottom card height. For example, 1800 - 400 gives
     * 1400. Before layout both heights are 0, so the result is 0.
     */
    private void updateBottomOffset() {
        if (rootView != null && getActivity() != null
                && getActivity().findViewById(R.id.poidetail_map_bottom) != null) {
            poiDataModel.animPosition = rootView.getHeight() - getActivity().findViewById(R.id.poidetail_map_bottom).getHeight();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller receives the activity as soon as the page is attached, before any view is
        // created.
        poiDataModel.setActivity(getActivity());

    }


    /**
     * Undoes onCreateView and onViewCreated. Pending runnables are removed so they cannot run
     * against a detached view, and the map layout is taken out. rootView itself is kept for reuse.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onEventMainThread(new LocationBarHideEvent());
        EventBus.getDefault().unregister(this);
        poiDataModel.deleteObserver(this);
        poiDataModel.resetMapLayers();
        if (rootView != null) {
            rootView.removeCallbacks(refreshRunnable);
            rootView.removeCallbacks(showMapRunnable);
            rootView.removeCallbacks(hideMapRunnable);

            if (mapLayout != null) {
                ((ViewGroup)rootView).removeView(mapLayout);
            }
        }


    }

    @Override
    public String getPageLogTag() {
        return "PoiDMPG";
    }

    @Override
    public void update(java.util.Observable observable, Object data) {

        // The cast happens before the observable check, so any notification must carry a non-null
        // Integer. A null value fails on unboxing.
        final int type = (Integer) data;

        if (observable instanceof PoiDetailController) {
            // Codes 2, 3, 4 and 5 are handled. Code 4 hides the search button and redraws at once,
            // while the others post work to the view. Any other code is ignored.
            switch (type) {
            case 2:
                rootView.post(refreshRunnable);
                break;
            case 4:
                searchButton.setVisibility(View.GONE);
                refreshContent();
                break;
            case 3:
                rootView.postDelayed(showMapRunnable, 500);
                break;
            case 5:
                rootView.postDelayed(hideMapRunnable, 300);
                break;
            default:
                break;

            }
        }
    }
    @Override
    public boolean isTransparentPage() {
        return false;
    }

    /**
     * All four padding values are zero.
     */
    @Override
    public int[] getMapPadding() {
        return new int[4];
    }

    /**
     * When requestPoiByUid returns true, a cancellable progress dialog is shown, but only while
     * the page is attached to an activity. When it returns false, the detail page is opened
     * directly. The statistic goes through sendStatActionOnce on both paths.
     */
    private void requestDetail() {
        final boolean ret = poiDataModel.requestPoiByUid();

        if (ret) {
            if (getActivity() != null) {
                ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
                        "正在搜索您所需的信息...",
                        poiDataModel.cancelListener);
            }
        } else {
           poiDataModel.openDetailPage();
        }

        StatisticsManager.getInstance().sendStatActionOnce("dfloatr_detail");
    }


    /**
     * Reads the AR button from the current mapLayout, so it requires setupMapLayout to have run. A
     * new click listener is attached on each call that shows the button.
     */
    private void updateArButton() {
        ImageButton arBtn = (ImageButton) mapLayout.findViewById(R.id.map_ar);
        if (poiDataModel.canUseAr()) {
            arBtn.setVisibility(View.VISIBLE);
            arBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    poiDataModel.openArPage();
                }
            });
        } else {
            arBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shared entry point for loading from a bundle. Unlike a fresh onViewCreated, a successful
     * restore always posts the refresh request.
     */
    private void loadPoiDetail(Bundle bundle) {
        poiDataModel.restoreState(bundle);
        if (!hasDetail()) {
            goBack((Bundle) null);
        } else {
            poiDataModel.refreshOverlay();
            rootView.post(refreshRunnable);
        }
    }

    private boolean hasDetail() {
        // A detail counts as present only when busLineResult and its point are both non-null.
        return poiDataModel.getPoiParams().busLineResult != null && poiDataModel.getPoiParams().busLineResult.point != null;
    }

    /**
     * Which field set fills the back arguments depends on isCollected. The uid comes from
     * busLineResult in one case and from nextPageToken in the other.
     */
    private void putBackArgs(Bundle args) {
        if (!poiDataModel.getPoiParams().isCollected) {
            args.putBoolean("BackFromJson", poiDataModel.getPoiParams().isOpen);
            args.putBoolean("BackFromSearch",poiDataModel.getPoiParams().hasDetail);
            args.putInt("BackSearchType", poiDataModel.getPoiParams().startHour);
            args.putInt("BackPoiIndex", poiDataModel.getPoiParams().width);
            args.putString("BackPoiUid", poiDataModel.getPoiParams().busLineResult.uid);
        } else {
            args.putBoolean("BackFromJson", poiDataModel.getPoiParams().isClosed);
            args.putBoolean("BackFromSearch", poiDataModel.getPoiParams().isRecommended);
            args.putInt("BackSearchType",poiDataModel.getPoiParams().pageIndex );
            args.putInt("BackPoiIndex", poiDataModel.getPoiParams().pageSize);
            args.putString("BackPoiUid",poiDataModel.getPoiParams().nextPageToken);
        }
    }

    /**
     * The bundle uses SearchType 11. The collected field set is also chosen when startHour is 510,
     * the SearchType that buildUidBundle writes. Building the bundle sets keepMapState to true as
     * a side effect.
     */
    private Bundle buildPlaceBundle(int poiIndex, int pageIndex) {
        Bundle placeBundle = new Bundle();
        placeBundle.putInt("SearchType", 11);
        placeBundle.putInt("poiindex", poiIndex);
        if (!poiDataModel.getPoiParams().isCollected && poiDataModel.getPoiParams().startHour != 510) {
            placeBundle.putBoolean("fromsearch", poiDataModel.getPoiParams().hasDetail);
            placeBundle.putBoolean("fromjson", poiDataModel.getPoiParams().isOpen);
        } else {
            placeBundle.putBoolean("fromsearch", poiDataModel.getPoiParams().isRecommended);
            placeBundle.putBoolean("fromjson", poiDataModel.getPoiParams().isClosed);
        }

        poiDataModel.keepMapState = true;
        placeBundle.putString("JsonData", poiDataModel.getPoiParams().subCategories);
        placeBundle.putBoolean("FromMap", true);
        placeBundle.putBoolean("ispoilist", true);
        placeBundle.putBoolean("fromtravel", poiDataModel.getPoiParams().isSelected);

        placeBundle.putString("SearchKey", poiDataModel.getPoiParams().price);
        placeBundle.putInt("PageIndex", pageIndex);
        // CenterPtX and CenterPtY are copied from the params' zoomLevel and iconType fields as
        // they stand.
        placeBundle.putInt("CenterPtX",poiDataModel.getPoiParams().zoomLevel);
        placeBundle.putInt("CenterPtY",poiDataModel.getPoiParams().iconType);
        if (poiDataModel.getPoiParams().hasNext) {
            placeBundle.putInt("AccFlag", 1);
        } else {
            placeBundle.putInt("AccFlag", 0);
        }

        return placeBundle;
    }

    /**
     * The bundle uses SearchType 510 with the given uid and always has fromsearch set to true.
     * Like buildPlaceBundle, it sets keepMapState to true. Unlike it, it includes the back
     * arguments.
     */
    public Bundle buildUidBundle(String uid) {

        Bundle placeBundle = new Bundle();
        placeBundle.putInt("SearchType", 510);
        placeBundle.putString("uid", uid);
        placeBundle.putBoolean("fromsearch", true);
        putBackArgs(placeBundle);

        poiDataModel.keepMapState = true;
        placeBundle.putString("JsonData", poiDataModel.getPoiParams().subCategories);
        placeBundle.putBoolean("FromMap", true);
        placeBundle.putBoolean("ispoilist", true);
        placeBundle.putBoolean("fromtravel", poiDataModel.getPoiParams().isSelected);

        placeBundle.putString("SearchKey", poiDataModel.getPoiParams().price);
        placeBundle.putInt("PageIndex", poiDataModel.getPoiParams().height);
        placeBundle.putInt("CenterPtX",poiDataModel.getPoiParams().zoomLevel);
        placeBundle.putInt("CenterPtY",poiDataModel.getPoiParams().iconType);
        if (poiDataModel.getPoiParams().hasNext) {
            placeBundle.putInt("AccFlag", 1);
        } else {
            placeBundle.putInt("AccFlag", 0);
        }

        return placeBundle;
    }
}
