/*
 * Shows one bus or subway station from a station search result already held by SearchResultFacade,
 * with its passing lines, a subway map entry, a street view entry, and share, favorite, route,
 * nearby and error-report actions. State and most actions live in BusStationController.
 * setArguments creates the controller unless the page is being navigated back to. onViewCreated
 * restores it from the page arguments, loads the stored result and draws the view, and button and
 * list clicks are handed to it. In update the page observes two sources: the controller, whose
 * Message objects carry arrival updates, refresh prompts and favorite results, and the search
 * result holder, whose integer types carry errors, line detail and share data. It observes the
 * holder only between onResume and onPause, and the controller until onDestroyView, which also
 * stops the controller's timer.
 */
package com.baidu.baidumaps.poi.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.RoundedCornersAdapter;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.poi.adapter.PassBusLineAdapter;
import com.baidu.baidumaps.poi.controller.BusStationController;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.TransitDetail;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * 公交站点
 * 详情页
 */

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class BusStationDetailPage extends BasePage implements AdapterView.OnItemClickListener, Binder, Observer {

    static final boolean enabled = true;

    LayoutInflater inflater;
    View rootView = null;

    private ListView stationLineList = null;
    private RelativeLayout subwayCityLayout = null;
    
    // 街景布局
    private RelativeLayout streetscapeLayout = null;
    // 街景图标
    private ImageView streetIcon = null;

    Button shareButton = null;
    Button favButton = null;
    Button correctButton = null;
    /**
     * Created on the first share result (case 7 in update) and reused for every later share.
     */
    public ShareHelper subwayMapLoader = null;
    
    
    /** 布局内各控件 */
    TextView stationNameView = null;
    TextView subwayCityText = null;
    TextView priceText = null;

    // 入场出场动画
    private Animation showAnimation = null;
    /**
     * Both animations slide only vertically, by animPosition pixels. hideAnimation moves the page
     * from animPosition up into place and runs on entry; showAnimation moves it from its place
     * down by animPosition and runs on exit. Both stay null while animations are off in AppPrefs.
     */
    private Animation hideAnimation = null;
    // 动画起始位置
    private int animPosition = 0;

    /** adapter */
    public PassBusLineAdapter passBusLineAdapter = null;
    /**
     * Read only in update's arrival case, where a line with a schedule sets isDirty to the inverse
     * of this flag.
     */
    private boolean linesLoaded = false;

    /**
     * 数据控制器
     */
    private BusStationController poiController = new BusStationController();
    

    /**
     * 通用对话框
     */
    Dialog alertDialog = null;

    /**
     * 实例化页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建主视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.poistationdetail, container, false);
        // From here on the stored inflater is the activity's, not the one passed in.
        this.inflater = getActivity().getLayoutInflater();
        streetscapeLayout = (RelativeLayout) rootView.findViewById(R.id.poidetail_station_streetscape_layout);
        streetIcon = (ImageView) rootView.findViewById(R.id.icon_street);
        stationNameView = (TextView) rootView.findViewById(R.id.StationName);
        subwayCityLayout = (RelativeLayout) rootView.findViewById(R.id.SubwayCity);
        subwayCityText 
            = (TextView) subwayCityLayout.findViewById(R.id.tv_listitem_singleline_text);
        stationLineList = (ListView) rootView.findViewById(R.id.PassbySubwayline);
        priceText = (TextView) rootView.findViewById(R.id.bussubwayprice);
        shareButton = (Button) rootView.findViewById(R.id.btn_poidetail_normal_share);
        favButton = (Button) rootView.findViewById(R.id.btn_poidetail_normal_fav);
        correctButton = (Button) rootView.findViewById(R.id.btn_poidetail_normal_correct);
        // 使用圆角adapter
        passBusLineAdapter = new PassBusLineAdapter(getActivity());
        // The list shows the line adapter through a rounded-corner wrapper, but onItemClick passes
        // the clicked position to the controller together with the inner passBusLineAdapter.
        stationLineList.setAdapter(new RoundedCornersAdapter(passBusLineAdapter));
        stationLineList.setOnItemClickListener(this);
        passBusLineAdapter.notifyDataSetChanged();
        return rootView;
    }

    /**
     * 视图创建完成
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the ids listed in the @Binding on onViewsClick to that method for this view.
        new ActionBinding(this, view).startBinding();
        
        /**
         * 恢复页面参数中的状态
         */
        if (!isNavigateBack()) {
            Bundle bundle = getPageArguments();
            if (bundle != null) {
                poiController.restoreState(bundle);
                animPosition = bundle.getInt("animposition");
            }
        }

        // 添加观察者
        poiController.addObserver(this);

        /**
         * 设置activity
         */
        poiController.setActivity(getActivity());

        // 已有站点搜索结果
        if (SearchResultFacade.getInstance().getResult(6, 1) != null) {
            // The stored result of type 6 becomes the controller's poi before refreshPoi and
            // refreshStationView, both of which read it. When there is no such result, the else
            // branch leaves the page instead of drawing it.
            poiController.getStateHolder().poi
                = (BusResult)SearchResultFacade.getInstance().getResult(6, 1);
            poiController.refreshPoi();
            /**
             * 刷新页面
             */
            refreshStationView();
        } else {
            // 无搜索结果则返回
            getTask().goBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the controller's timer and detaches the page, so controller notifications no
        // longer touch views being released. Clearing rootView makes finishWithAnimation fall back
        // to the plain finish.
        poiController.stopTimer();
        poiController.deleteObserver(this);
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results that arrive while the page is paused are not handled here.
        SearchResultFacade.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SearchResultFacade.getInstance().addObserver(this);
    }

    @Override
    public String getPageLogTag() {
        return "PBStationPG";
    }

    /**
     * Draws the title, subway row, price, street view entry, line list and favorite icon from the
     * controller's poi and state, then rebuilds the slide animations. It dereferences poi without
     * a check, which onViewCreated guarantees by calling it only when a result exists.
     */
    private void refreshStationView() {
        
        /* 刷新poi名称 */
        if (poiController.getStateHolder().poi.total == 1) {
            // poi.total picks the kind. 1 gives "name-公交车站" and hides the subway row and price; 3
            // gives "name-地铁站". Any other value only shows a toast and leaves the title as laid
            // out. A null name prints as "null".
            stationNameView.setText(
                new StringBuilder(String.valueOf(poiController.getStateHolder().poi.name))
                    .append("-公交车站").toString());
            subwayCityLayout.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        } else if (poiController.getStateHolder().poi.total == 3) {
            stationNameView.setText(
                new StringBuilder(String.valueOf(poiController.getStateHolder().poi.name)).append("-地铁站")
                    .toString());
            subwayCityLayout.setVisibility(View.VISIBLE);
            // The fixed fare text appears only when poi.count is 131; for any other count the
            // price view is hidden.
            if(poiController.getStateHolder().poi.count == 131){
                priceText.setText("票价两元      |  月票信息：允许月票" );
            }else{
                priceText.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(getActivity(), "此POI非站点", Toast.LENGTH_LONG).show();
        }

        // The street view entry and icon show only when poi.level is 1 and SchemeRouter reports
        // street view enabled; otherwise both are hidden.
        if (poiController.getStateHolder().poi.level == 1) {
            if (SchemeRouter.getInstance().isStreetEnabled()) {
                streetIcon.setVisibility(View.VISIBLE);
                streetscapeLayout.setVisibility(View.VISIBLE);
            } else {
                streetIcon.setVisibility(View.GONE);
                streetscapeLayout.setVisibility(View.GONE);
            }
        } else {
            streetIcon.setVisibility(View.GONE);
            streetscapeLayout.setVisibility(View.GONE);
        }

        boolean isAroundSearch = poiController.getStateHolder().hasMore;

        // This runs after the kind branch above, so the subway row's final visibility depends on
        // the city alone, for a bus station too.
        refreshSubwayView();
        if (passBusLineAdapter != null) {
            passBusLineAdapter.notifyDataSetChanged();
            // Returns the list to its first row 100 ms after the data change is announced.
            stationLineList.postDelayed(new Runnable() {
                public void run() {
                    stationLineList.setSelection(0);
                }
            }, 100);
        }

        ListScrollHelper.setScrollThreshold(stationLineList, 20);

        refreshFavButton();
        
        // 添加动画
        setupAnimations();
    }

    /**
     * Looks up the state's city id as a decimal string in SubwayCities. A city with a subway shows
     * its name followed by "地铁图"; otherwise the row is hidden.
     */
    private void refreshSubwayView() {
        int cityID = poiController.getStateHolder().cityId;
        
        boolean hasSubway = SubwayCities.getInstance().hasSubway(Integer.toString(cityID));
        if (hasSubway) {
            subwayCityLayout.setVisibility(View.VISIBLE);
            subwayCityText.setText(
                new StringBuilder(String.valueOf(
                    SubwayCities.getInstance().getCityName(Integer.toString(
                        cityID)))).append("地铁图").toString());
        } else {
            subwayCityLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 设置入场出场动画
     */
    private void setupAnimations() {
        // Example: with animPosition 300, the page enters by sliding 300 pixels up into place over
        // 500 ms. On exit it slides 300 pixels down before goBack(null) runs. The entry slide
        // plays only on first arrival, and the animations are rebuilt on every refresh.
        if (AppPrefs.getInstance().isAnimationEnabled()) {
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, animPosition);
            showAnimation.setDuration(500);
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, animPosition,
                Animation.RELATIVE_TO_SELF, 0.0f);
            hideAnimation.setDuration(500);
            if (!isNavigateBack()) {
                rootView.startAnimation(hideAnimation);
            }
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The exit animation is what closes the page: finishWithAnimation starts it,
                    // and its end performs the navigation.
                    getTask().goBack(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The progress dialog stays up until the search result holder next notifies update.
        ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
        poiController.onLineItemClick(passBusLineAdapter, position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        // From the search result holder, data is the Integer result type, and any type dismisses
        // the progress dialog. 0 shows the message for the last error. 12 stores the line detail
        // read under that same type and opens it. 7 builds the station share bundle and shares it.
        if (observable instanceof SearchResultHolder) {
            int type = (Integer)data;
            ProgressDialogHelper.dismissDialog();
            switch (type) {
                case 0:
                    int error = SearchResultFacade.getInstance().getLastError();
                    MessageToast.show(getActivity(), 
                        SearchResultFacade.getInstance().getErrorMessage(error));
                    break;
                case 12:
                    /** 地铁详情数据成功到达 */
                    poiController.getStateHolder().detail =
                        (TransitDetail)SearchResultFacade.getInstance().getResult(12, 1);
                    poiController.openLineDetail();
                    break;
                case 7:
                    // 分享数据到达
                    ProgressDialogHelper.dismissDialog();
                    Bundle shareMapBundle
                        = poiController.buildShareBundle(poiController.getStateHolder(),
                            getActivity());
                    if (subwayMapLoader == null) {
                        subwayMapLoader = new ShareHelper(getActivity(), 2);
                    }
                    // A null share bundle skips sharing without any message.
                    if (shareMapBundle != null) {
                        subwayMapLoader.share(shareMapBundle);
                    }
                    break;
                default:
                    break;
            }

        }

        // From the controller, data is a Message whose what value selects the case.
        if (observable instanceof BusStationController) {
            Message message = (Message)data;
            switch (message.what) {
                case 2:
                    // 弹出确认框
                    alertDialog = null;
                    // Both buttons and the dismiss go to the controller's clickListener, so the
                    // controller handles the user's choice about fetching new arrival times. The
                    // dialog is not shown while the activity is finishing.
                    alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("公交车实时到站信息已变化，是否获取新的到站时间？")
                        .setPositiveButton("获取", poiController.clickListener)
                        .setNegativeButton("不用了", poiController.clickListener).create();
                    alertDialog.setOnDismissListener(poiController.clickListener);
                    if (!getActivity().isFinishing()) {
                        alertDialog.show();
                    }
                    break;
                /** 下发到达信息 */
                case 1: {
                    ArrayList<BusResult.BusLineItem> busLines =
                        poiController.getStateHolder().poi.getBusLines();
                    // With no lines nothing changes. Otherwise the adapter gets the lines and the
                    // poi kind (poi.total), and isDirty is cleared. The first line with a schedule
                    // then sets isDirty to the inverse of linesLoaded and stops the scan.
                    if (busLines != null && busLines.size() > 0) {
                        int busPoiType = poiController.getStateHolder().poi.total;
                        /**
                         * 更新到站时间
                         */
                        passBusLineAdapter.setBusLines(busLines, busPoiType);
                        poiController.getStateHolder().isDirty = false;

                        for (Iterator<BusResult.BusLineItem> iterator = busLines.iterator(); iterator
                            .hasNext();) {
                            BusResult.BusLineItem item = iterator.next();

                            if (item.hasSchedule()) {
                                poiController.getStateHolder().isDirty = !linesLoaded;
                                break;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    /** 界面更新 */
                    String name = (String)message.obj;
                    // The message object is the text to toast. The favorite name is then resolved
                    // into the state, and the icon is redrawn from searchResultType.
                    MessageToast.show(getActivity().getApplicationContext(), name);
                    BusStationController.resolveFavName(poiController.getStateHolder(), getActivity());
                    refreshFavButton();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void refreshFavButton() {
        // A searchResultType of 1 means favorited and picks the selected icon.
        // setCompoundDrawables draws with each drawable's own bounds, so each one is first bounded
        // to its minimum size.
        if (poiController.getStateHolder().searchResultType == 1) {
            // true 表示 已收藏
            Drawable drawable = SdkBootstrap.getContext().getResources().getDrawable(R.drawable.icon_favorite_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            // false 表示 未收藏
            Drawable drawable = SdkBootstrap.getContext().getResources().getDrawable(R.drawable.icon_favorite_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 绑定listener
     * 
     * @param v
     */

    @Binding({
        @Id(R.id.ButtonSearchAround), 
        @Id(R.id.btn_poidetail_normal_share), 
        @Id(R.id.btn_poidetail_normal_fav),
        @Id(R.id.ButtonGoTo), 
        @Id(R.id.btn_poidetail_normal_correct), 
        @Id(R.id.SubwayCity), 
        @Id(R.id.iv_topbar_left_back), 
        @Id(R.id.tv_topbar_right_map),
        @Id(R.id.ll_top_layer_container),
        @Id(R.id.poidetail_station_streetscape_layout),
        @Id(R.id.StationName)
    })
    private void onViewsClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left_back:
                goBack();
                break;
            case R.id.tv_topbar_right_map: {
                // The top bar map button and the top layer container behave alike: with hasMore
                // the controller opens the POI detail; otherwise the page goes back.
                if (poiController.getStateHolder().hasMore) {
                    poiController.openPoiDetail();
                } else {
                    goBack();
                }
                break;
            }
            /** 去这里 */
            case R.id.ButtonGoTo: {
                // Route search is started by class name, with a bundle the controller builds from
                // the state and 1 as the second argument.
                Bundle goToBundle = BusStationController.buildRouteBundle(
                        poiController.getStateHolder(), 1, getActivity());
                TaskManagers.get().startPage(getActivity(), "com.baidu.baidumaps.route.page.RouteSearchPage",
                        goToBundle);
                StatisticsManager.getInstance()
                        .sendStatAction("poideatil_gobutton_click");
                break;
            }
            /** 附近搜索 */
            case R.id.ButtonSearchAround: {
                Bundle bundle = BusStationController.buildNearbyBundle(poiController.getStateHolder(),
                        getActivity());
                TaskManagers.get().startPage(getActivity(), "com.baidu.baidumaps.nearby.NearbyPage", bundle);
                StatisticsManager.getInstance()
                        .sendStatAction("poidetail_nearbybutton_click");
                break;
            }
            /** 查看地图 */
            case R.id.SubwayCity: {
                // Opens the subway map with poi.count and the station's point coordinates; the
                // first argument is always 0 here.
                BusResult bus = poiController.getStateHolder().poi;
                poiController.openSubway(
                    0, 
                    bus.count,
                    bus.point.x, bus.point.y, getActivity());
                break;
            }
            /** 分享 */
            case R.id.btn_poidetail_normal_share: {
                BusStationController.shareLocationInfo(poiController.getStateHolder(), getActivity());
                break;
            }
            /** 收藏 */
            case R.id.btn_poidetail_normal_fav: {
                // The icon is drawn from searchResultType as it stands before executeFavorite.
                // Message 3 in update later redraws it through refreshFavButton.
                if (poiController.getStateHolder().searchResultType == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_favorite_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    favButton.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_favorite_normal);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    favButton.setCompoundDrawables(drawable, null, null, null);
                }

                poiController.executeFavorite("");
                // Station kinds (total 1 or 3) send a different statistics action from any other
                // kind or a null poi.
                if (poiController.getStateHolder().poi != null
                        && (poiController.getStateHolder().poi.total == 1 || poiController
                                .getStateHolder().poi.total == 3)) {
                    StatisticsManager.getInstance()
                            .sendStatAction("poidetail_favorite_click");
                } else {
                    StatisticsManager.getInstance()
                            .sendStatAction("poidetail_fav_click");
                }

                break;
            }
            /** 纠错 */
            case R.id.btn_poidetail_normal_correct: {
                reportPoiError();
                break;
            }
            case R.id.ll_top_layer_container:
                if (poiController.getStateHolder().hasMore) {
                    poiController.openPoiDetail();
                } else {
                    goBack();
                }
                break;
            case R.id.poidetail_station_streetscape_layout:
                poiController.openStreetScape();
                break;
            // The station's deep table (lines, first/last trains, exits), when its detail has one.
            case R.id.StationName:
                poiController.openDeepDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the report statistic first, so it is counted even when the method returns false for a
     * missing state, poi or uid. On success it opens the error report page with the report URL for
     * the uid, the post data, POI fields and device details. Note that poiaddress carries poi.desc
     * and poitel carries poi.address.
     */
    private boolean reportPoiError() {
        StatisticsManager.getInstance()
                .sendStatAction("poidetail_problem_report");
        if (poiController.getStateHolder() == null ||
                poiController.getStateHolder().poi == null ||
                poiController.getStateHolder().poi.uid == null) {
            return false;
        }
        String reportUrl = ListScrollHelper
                .getErrorReportUrl(poiController.getStateHolder().poi.uid);
        String postData = ListScrollHelper.getPostData();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.poi_bug_report));
        args.putString("url", reportUrl);
        args.putString("post_data", postData);
        args.putString("poiname",poiController.getStateHolder().poi.name);
        args.putString("poiaddress", poiController.getStateHolder().poi.desc);
        args.putString("poitel", poiController.getStateHolder().poi.address);
        args.putString("mobile_cuid", DeviceInfo.getInstance().getCuid());
        args.putString("mobile_type", DeviceInfo.getInstance().getMbModel());
        args.putString("mobile_version", DeviceInfo.getInstance().getSoftVersion());
        args.putString("mobile_os", DeviceInfo.getInstance().getOsVersion());
        args.putString("passport_uid", AccountUtils.cachedBduss);
        args.putString("uid", poiController.getStateHolder().poi.uid);
        TaskManagers.get().startPage(getActivity(),
                PoiErrorReportPage.class.getName(), args);
        return true;
    }

    @Override
    public void onBinded() {
    }

    @Override
    public void setArguments(Bundle arguments) {
        // Unless navigating back, a new controller replaces the old one along with its state. The
        // FromMap flag is copied from the page arguments in both cases.
        super.setArguments(arguments);
        Bundle bundle = getPageArguments();
        if (!isNavigateBack()) {
            poiController = new BusStationController();
        }
        if (bundle != null) {
            poiController.getStateHolder().isFromMap = bundle.getBoolean("FromMap");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here; closing happens through finishWithAnimation.
        finishWithAnimation((Bundle)null);
        return true;
    }

    @Override
    public void finishWithAnimation(Bundle result) {
        // The exit slide runs only when animations are on and both the view and showAnimation
        // exist. Otherwise the base finish runs at once with the given result, whereas the
        // animated path ends with goBack(null).
        if (AppPrefs.getInstance().isAnimationEnabled()) {
            if (rootView != null && showAnimation != null) {
                rootView.startAnimation(showAnimation);
            } else {
                super.finishWithAnimation(result);
            }
        } else {
            super.finishWithAnimation(result);
        }
    }
}
