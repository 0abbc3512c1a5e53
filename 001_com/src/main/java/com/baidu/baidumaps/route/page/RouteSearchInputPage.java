/*
 * Android page where the user types or picks the start or end point of a route, backed by a
 * SuggestController that holds the search parameters and fetches suggestions. After the view is
 * created, a posted task builds the widgets, restores saved parameters from the arguments and
 * fills the input field. From then on, the field's text watcher drives suggestion requests and
 * list refreshes. A choice leaves the page in one of two ways: normally it returns to the previous
 * page with a parameter bundle flagged as updated, while in navi_end mode it searches for the
 * typed destination or starts navigation from the user's location. Map and favourite pickers
 * report back through onActivityResult, and asynchronous controller results arrive as messages on
 * a static, weakly referencing PageHandler.
 */
package com.baidu.baidumaps.route.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.task.SelectPointTask;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutHelper;
import com.baidu.baidumaps.route.adapter.RouteInputAdapter;
import com.baidu.baidumaps.route.adapter.SpectialAdapter;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.result.SuggestController;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.ugc.favourite.FavSelectTask;
import com.baidu.baidumaps.voice.VoiceSearchListener;
import com.baidu.baidumaps.voice.VoiceSearchTool;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
@SuppressLint("NewApi")
public class RouteSearchInputPage extends BasePage {


    /**
     * CODE_START and CODE_END serve three roles. They are the activity request codes, through
     * TYPE_START and TYPE_END. They are the start/end selector of useMyLocation. They are also the
     * cases matched in onActivityResult, so the picker launch codes and those cases must stay
     * equal.
     */
    public static final int CODE_START = 1;
    public static final int CODE_END = 2;
    public static final int TYPE_DRIVE = 0;
    public static final int CODE_NONE = -1;
    public static final int CODE_NEG_TWO = -2;
    public static final int CODE_NEG_THREE = -3;
    public static final int CODE_NEG_FOUR = -4;
    public static final int TYPE_BUS_INDEX = 0;
    public static final int TYPE_WALK_INDEX = 1;
    /**
     * Boolean set to true in the bundle handed back by confirmInput, by onActivityResult and by a
     * suggestion click. The back button and onBackPressed return the saved bundle without it.
     */
    public static final String HAS_UPDATE_KEY = "searchinput_isHasUpdate";
    /**
     * Static, so it is shared by every instance of the page. Each onViewCreated replaces it, and
     * onDestroy clears the messages of whichever instance is current at that moment.
     */
    private static PageHandler handler;

    private Context context = null;
    private SuggestController routeModel = null;
    private View rootView = null;
    private ImageView backButton = null;
    private TextView confirmButton = null;
    private EditText searchInput = null;
    private ArrayList<HashMap<String, Object>> suggestions = null;
    private ProgressBar progressBar = null;
    private ImageView cleanButton = null;
    private View quickSelView = null;
    private ImageView voiceButton = null;
    private LinearLayout mapSelectContainer = null;
    private LinearLayout favoriteContainer = null;
    /**
     * 0, 1 and 2 are the route types logged as drive, bus and walk in logRouteTypeEntry. Any other
     * value sends no statistics. The real value is read from routeModel in applyArguments.
     */
    int routeType = TYPE_DRIVE;
    /**
     * Holds the single result dialog currently open. Item clicks and onDestroy dismiss it and
     * reset it to null.
     */
    Dialog dialog = null;
    private ListView hotkeyList = null;
    /**
     * 0 means the start field is being edited, and any other value means the end field (see
     * isStartInput). It starts as TYPE_DRIVE, which is 0, and applyArguments may overwrite it.
     */
    private int startEndFlag = TYPE_DRIVE;
    private final int TYPE_START = CODE_START;
    private final int TYPE_END = CODE_END;
    /**
     * Text to prefill into the input. It is taken from the saved parameter name, or set to empty
     * for navi_end.
     */
    private String pendingText = null;
    /**
     * True only when the arguments carry handle_type navi_end. In that case confirming searches or
     * navigates instead of returning to the previous page.
     */
    private boolean isNaviEnd = false;
    /**
     * initViews must run before applyArguments, because fillInputText and setInputText use
     * searchInput, quickSelView, cleanButton and progressBar found there. Restoring the search
     * parameters first lets getParamName and getRouteType read the restored values.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            initViews();
            Bundle bundle = getArguments();
            routeModel.restoreSearchParam(bundle);
            applyArguments(bundle);
        }
    };

    public RouteSearchInputPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per page instance. onResume builds a new controller only if this field is
        // still null.
        routeModel = new SuggestController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.routesearch_input, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件，防止点击穿透到下层页面
            }
        });
        return rootView;
    }

    /**
     * With null arguments, nothing here runs, so no hint is set, no entry statistic is sent and
     * the field stays empty. A handle_type that matches neither branch keeps startEndFlag at 0 and
     * pendingText at null, but still fills the input.
     */
    private void applyArguments(Bundle args) {
        if (args != null) {
            String handleType = args.getString("handle_type");
            if (!TextUtils.isEmpty(handleType) && handleType.equalsIgnoreCase("input_param")) {
                // Example: input_start_end 0 edits the start field with its saved name. A value of
                // 1 edits the end field.
                startEndFlag = args.getInt("input_start_end");
                pendingText = routeModel.getParamName(startEndFlag);
                isNaviEnd = false;
            }

            if (!TextUtils.isEmpty(handleType) && handleType.equalsIgnoreCase("navi_end")) {
                // TYPE_START is 1, so isStartInput() becomes false and the page edits the
                // destination.
                startEndFlag = TYPE_START;
                pendingText = "";
                isNaviEnd = true;
            }
            // Read even when neither branch matched, so the entry statistic always reflects the
            // controller's current route type.
            routeType = routeModel.getRouteType();
            logRouteTypeEntry();
            fillInputText();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Must come before the posted refreshTask. refreshSuggestions clears the suggestions list
        // created here, and routeModel needs the handler before any request is sent.
        initHandler();
        // Without an inflated view, none of the widgets can be found, so the page leaves at once.
        if (rootView == null) {
            this.getTask().goBack();
        } else {
            // Runs refreshTask on the UI thread after the current frame. onDestroyView removes it
            // if the view goes away first.
            rootView.post(refreshTask);
        }
    }

    /**
     * Every widget the text watcher touches is found before initInput attaches it, and before
     * fillInputText sets any text.
     */
    private void initViews() {
        findQuickSelView();
        initBackButton();
        initProgress();
        initCleanButton();
        initHotkeyList();
        initVoiceButton();
        initConfirmButton();
        initMapSelect();
        initFavorite();
        initInput();
    }

    private void fillInputText() {
        // startEndFlag 0 gets the start-point hint. Every other value, including the navi_end
        // value 1, gets the end-point hint.
        if (startEndFlag == 0) {
            searchInput.setHint("输入起点...");
        } else {
            searchInput.setHint("输入终点...");
        }
        // setInputText triggers SearchTextWatcher. This updates the controller's name, refreshes
        // the list and may start a suggestion request.
        if (!TextUtils.isEmpty(pendingText)) {
            setInputText(searchInput, pendingText);
        } else {
            setInputText(searchInput, "");
        }
        // Runs after setInputText has put the cursor at the end. Selecting all means the first
        // typed character replaces the prefilled text.
        searchInput.selectAll();
        // Forced visible here, although the watcher hides it whenever the prefilled text is not
        // empty.
        quickSelView.setVisibility(View.VISIBLE);
    }

    /**
     * With any text, the confirm button replaces the voice button. An empty field shows the voice
     * button again.
     */
    private void updateButtonsVisibility() {
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            confirmButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    private void initHandler() {
        suggestions = new ArrayList<HashMap<String, Object>>();
        // A new handler per view creation, pointing at this page weakly. routeModel posts its
        // results to it.
        handler = new PageHandler(this);
        routeModel.setHandler(handler);
    }

    /**
     * Sends the route_page_ente action with a cat parameter naming the route type. Example:
     * routeType 1 sends cat 公交 (bus).
     */
    private void logRouteTypeEntry() {
        switch (routeType) {
            case 0:
                StatisticsManager.getInstance().putParam("cat", "驾车");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            case 1:
                StatisticsManager.getInstance().putParam("cat", "公交");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            case 2:
                StatisticsManager.getInstance().putParam("cat", "步行");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            default:
                break;
        }
    }

    private void findQuickSelView() {
        quickSelView = rootView.findViewById(R.id.quickSelView);
    }

    /**
     * 初始化返回按钮
     */
    private void initBackButton() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏键盘并带参数返回
                    hideKeyboard();
                    // Returns the controller's saved parameters for the current field. Unlike
                    // confirmation, this bundle has no HAS_UPDATE_KEY flag.
                    Bundle backArgs = routeModel.getSavedParamBundle(startEndFlag);
                    getTask().goBack(backArgs);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Handing the same saved bundle to setBackwardArguments makes a system back press return
        // the same data as the on-screen back button.
        Bundle backArgs = routeModel.getSavedParamBundle(startEndFlag);
        setBackwardArguments(backArgs);
        return super.onBackPressed();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) SdkBootstrap.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only if searchInput is the active input target, using the field's
        // window token.
        if (imm.isActive(searchInput)) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    private boolean isInputEmpty() {
        return TextUtils.isEmpty(searchInput.getText().toString());
    }

    private void initInput() {
        searchInput = (EditText) rootView.findViewById(R.id.edittext_searchbox_search_input);
        // The listeners are attached before fillInputText sets the prefill. That first setText
        // therefore already runs afterTextChanged.
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnFocusChangeListener(new FocusChangeListener());
        searchInput.setOnKeyListener(keyListener);
        // The field is made visible for the start field only. For the end field, its layout
        // visibility is left as is.
        if (isStartInput()) {
            searchInput.setVisibility(View.VISIBLE);
        }
        // This runnable runs 100 ms later on the UI thread, after refreshTask has finished
        // applyArguments and fillInputText. Focus and the soft keyboard then land on the prefilled
        // field.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                searchInput.requestFocus();
                imm.showSoftInput(searchInput, 0);
            }
        }, 100L);
    }

    private void logMyLocationClick() {
        // Sends one of six actions, chosen by route type (car, bus, foot) and by whether the start
        // or the end field is active.
        boolean currentFocusIsStart = isStartInput();
        switch (routeType) {
            case 0:
                StatisticsManager.getInstance().sendStatAction(currentFocusIsStart ? "car_start_mylocation_click" : "car_end_mylocation_click");
                break;
            case 1:
                StatisticsManager.getInstance().sendStatAction(currentFocusIsStart ? "bus_start_mylocation_click" : "bus_end_mylocation_click");
                break;
            case 2:
                StatisticsManager.getInstance().sendStatAction(currentFocusIsStart ? "foot_start_mylocation_click" : "foot_end_mylocation_click");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化加载动画
     */
    private void initProgress() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_search_start);
        // Hidden until showLoading reports that a request was actually sent.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 初始化清除按钮
     */

    private void initCleanButton() {

        cleanButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_clean);
        cleanButton.setVisibility(View.GONE);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher. That hides the clean button, shows the
                // voice button and quick-select bar, and refreshes the suggestions.
                setInputText(searchInput, "");
            }

        });

    }

    private void checkSearchResult() {
        // Reads the bus route result the controller stored for the last request.
        BusRouteInfo result = routeModel.getRouteCallback();
        if (result == null) {
            MessageToast.show(context, "未搜索到结果");
        } else if (routeType == 1 && result.crossCity) {
            MessageToast.show(context, "抱歉,暂不支持跨城市公交查询");
        } else {
            showSearchResult(result);
        }

    }

    /**
     * A non-empty endCities takes precedence over endPoints. A failed parse leaves no result,
     * which shows nothing.
     */
    private void showSearchResult(final BusRouteInfo result) {
        if (result != null) {

            if (result != null && result.endCities != null
                    && result.endCities.size() > 0) {
                // CODE_START is 1, not TYPE_DRIVE (0). showCityResultDialog therefore shows the
                // end-point title and writes the chosen city as the end city, matching the
                // endCities list tested here.
                showCityResult(CODE_START, result);
            } else {
                if (result != null && result.endPoints != null
                        && result.endPoints.size() > 0) {
                    showPoiResultDialog(CODE_START, result);
                } else {
                    // 错误提示
                    MessageToast.show(context, "未找到该终点");
                }
            }
        }

    }

    /**
     * Lists candidate end points in a dialog. Tapping one starts navigation from the user's
     * location to that point.
     */
    private void showPoiResultDialog(int nodetype, final BusRouteInfo result) {
        if (result != null) {
            View layoutview = View.inflate(context, R.layout.navsearch_list_poi, null);
            ListView list = (ListView) layoutview.findViewById(R.id.ListView_nav_search_list_poi);
            ArrayList<HashMap<String, Object>> listItem = RouteResultUtils.buildEndNodeItems(result);
            SpectialAdapter listItemAdapter = new SpectialAdapter(context, listItem, R.layout.list_items, new String[]{"ItemImage", "ItemTitle", "ItemText", "BtnDefault"},
                    new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.BtnDefault});
            list.setAdapter(listItemAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // 跳转到导航页面
                    int i = (int) arg3;
                    // The row id is used as the index into result.endPoints. The items built by
                    // buildEndNodeItems have to stay in the same order as that list.
                    BusRouteInfo.StationInfo endNode = result.endPoints.get(i);
                    Point myLocation = RouteResultUtils.getMyLocationPoint();
                    Point endPoint = endNode.point;
                    // The destination label is the map-location string resource, not the station's
                    // name.
                    startNavigation(myLocation, endPoint, SdkBootstrap.getContext().getResources().getString(R.string.nav_text_maplocation));
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            // A nodetype equal to TYPE_DRIVE (0) titles the dialog as a start point, and any other
            // value as an end point. showSearchResult passes 1, which gives the end-point title.
            dialog = new AlertDialog.Builder(context).setTitle(nodetype == TYPE_DRIVE ? "您要找的起点是:" : "您要找的终点是:").setView(layoutview).create();
            dialog.show();
        }
    }

    private void showCityResult(int nodetype, BusRouteInfo result) {

        if (result != null) {
            showCityResultDialog(nodetype, result);
        }
    }

    /**
     * Lists the other cities where the point was found. Picking one stores that city's code and
     * repeats the route request.
     */
    private void showCityResultDialog(final int nodetype, final BusRouteInfo result) {
        View layoutview = View.inflate(context, R.layout.navsearch_list_city, null);
        ListView list = (ListView) layoutview.findViewById(R.id.ListView_nav_search_list_city);
        TextView head = (TextView) layoutview.findViewById(R.id.TextView_nav_search_list_city_noteHead);
        // HTML so that the current-city and start/end words render in black. Html.fromHtml turns
        // it into styled text.
        String strTips = "在  <font color=\"#000000\">当前城市</font> 未找到该 <font color=\"#000000\">" + (nodetype == TYPE_DRIVE ? "起点" : "终点") + "</font>。";
        head.setText(Html.fromHtml(strTips));
        TextView body = (TextView) layoutview.findViewById(R.id.TextView_nav_search_list_city_notebody);
        body.setText("选择在其它城市的搜索结果：");
        ArrayList<HashMap<String, Object>> listItem = RouteResultUtils.buildCityItems(nodetype, result);
        SpectialAdapter listItemAdapter = new SpectialAdapter(context, listItem, R.layout.list_items, new String[]{"ItemImage", "ItemTitle", "ItemText", "BtnDefault"},
                new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.BtnDefault});
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row id indexes startCities for nodetype 0 and endCities otherwise. The city
                // items are expected in that list's order.
                int i = (int) arg3;
                if (nodetype == TYPE_DRIVE) {
                    routeModel.setStartCityId(result.startCities.get(i).cityCode);
                } else {
                    routeModel.setEndCityId(result.endCities.get(i).cityCode);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                HashMap<String, Object> extParams = new HashMap<String, Object>();
                // Sent with an empty extras map. The new request uses the city id just stored in
                // the controller.
                routeModel.requestRouteWithExtras(extParams);
            }
        });
        dialog = new AlertDialog.Builder(context).setTitle(nodetype == TYPE_DRIVE ? "您要找的起点是:" : "您要找的终点是:").setView(layoutview).create();
        dialog.show();
    }

    // Handle clicking on hotkey suggestions
    private void initHotkeyList() {
        hotkeyList = (ListView) rootView.findViewById(R.id.ListView_navsearch_hotkey);
        hotkeyList.setOnItemClickListener(new SuggestionClickListener());
        // Hidden until refreshSuggestions fills it and makes it visible.
        hotkeyList.setVisibility(View.GONE);
    }

    private void clearHistory() {
        // Clears stored favourites through the shared manager, skipped when it has no instance.
        // Then drops the controller's suggestion result for the current field.
        if (FavoriteManager.getInstance() != null) {
            FavoriteManager.getInstance().clearFavorites();
        }
        routeModel.clearSuggestionResult(startEndFlag);
        // 清空历史后先隐藏列表
        hotkeyList.setVisibility(View.GONE);
        refreshSuggestions();
    }


    /**
     * 初始化语音按钮
     */
    private void initVoiceButton() {

        voiceButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_voice);
        // With voice search disabled, the button is removed and no listener is set. initMapSelect
        // and initFavorite then widen their containers.
        if (FeatureConfig.isVoiceSearchEnabled(context)) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionLogger.getInstance().send("RouteSearchInputPG.voiceButton");
                    // The button stays disabled until the listener reports a result or an error, or until
                    // listening fails to start.
                    voiceButton.setEnabled(false);
                    // Passes a 60000 argument and the current map zoom level. The result listener
                    // is registered only when listening actually starts.
                    if (VoiceSearchTool.getInstance().startListening(context, 60000, RouteResultUtils.getMapZoomLevel())) {
                        VoiceSearchTool.getInstance().setListener(new VoiceSearchListener() {
                            @Override
                            public void onResult(String[] result, int status) {
                                // Only status 3 fills the field, through onVoiceResult. The button
                                // is re-enabled either way.
                                onVoiceResult(result, status);
                                voiceButton.setEnabled(true);
                            }

                            @Override
                            public void onError() {
                                voiceButton.setEnabled(true);
                            }
                        }, true);
                    } else {
                        // Listening did not start, so no callback will come and the button must be
                        // re-enabled here.
                        voiceButton.setEnabled(true);
                    }
                    // Logged after the start attempt, whether or not listening began.
                    logVoiceClick();
                }
            });
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void logVoiceClick() {
        // Same scheme as the other click statistics: route type picks car, bus or foot, and
        // isStartInput picks start or end.
        switch (routeType) {
            case 0:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("car_start_voice_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("car_end_voice_click");
                }
                break;
            case 1:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("bus_start_voice_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("bus_end_voice_click");
                }
                break;
            case 2:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("foot_start_voice_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_end_voice_click");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化确认按钮
     */

    private void initConfirmButton() {

        confirmButton = (TextView) rootView.findViewById(R.id.tv_searchbox_history_search);
        // The history-search text view is reused as the confirm button, with its label replaced.
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmInput();
            }
        });

    }

    private void confirmInput() {
        hideKeyboard();
        // In the normal mode, the current field's parameters go back to the previous page flagged
        // as updated.
        if (!isNaviEnd) {
            Bundle bundle = routeModel.getParamBundle(startEndFlag);
            bundle.putBoolean(HAS_UPDATE_KEY, true);
            getTask().goBack(bundle);
        } else {
            // navi_end mode: a cancelable progress dialog is shown, and routeModel.cancelListener
            // handles cancel. startNavigation dismisses it later.
            ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在搜索您所需的信息...", routeModel.cancelListener);
            routeModel.setStartToMyLocation(context);
            // Index 1 is the end field. The typed text becomes the destination name and the start
            // is the user's location.
            routeModel.setParamName(1, searchInput.getText().toString());
            // The destination point is reset to (0, 0), so the request looks the place up by the
            // name just set.
            routeModel.getSearchParam().endNode.point = new Point(0, 0);
            HashMap<String, Object> extParams = new HashMap<String, Object>();
            // The reply reaches PageHandler, given to routeModel in initHandler. Its cases lead to
            // checkSearchResult or navigateFromPlan.
            routeModel.requestRouteWithExtras(extParams);
        }

    }

    /**
     * 初始化地图选点按钮
     */


    private void initMapSelect() {
        mapSelectContainer = (LinearLayout) rootView.findViewById(R.id.mapselect_container);
        // Without the voice button, this container gets layout weight 1.5 so the remaining buttons
        // fill the row.
        if (!FeatureConfig.isVoiceSearchEnabled(context)) {
            mapSelectContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));
        }
        mapSelectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("RouteSearchInputPG.locationMapButton");
                // Which field is active decides whether the map picker sets the start or the end
                // point.
                openMapSelect(isStartInput());
                logMapSelectClick();
            }
        });

    }

    private void logMapSelectClick() {
        switch (routeType) {
            case 0:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("car_start_maplocation_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("car_end_maplocation_click");
                }
                break;
            case 1:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("bus_start_maplocation_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("bus_end_maplocation_click");
                }
                break;
            case 2:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("foot_start_maplocation_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_end_maplocation_click");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 初始化收藏夹选点按钮
     */


    private void initFavorite() {
        favoriteContainer = (LinearLayout) rootView.findViewById(R.id.favorite_container);
        if (!FeatureConfig.isVoiceSearchEnabled(context)) {
            favoriteContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f));
        }

        favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("RouteSearchInputPG.favoriteButton");
                openFavSelect(isStartInput());
                logFavoriteClick();
            }
        });
    }

    private void logFavoriteClick() {
        switch (routeType) {
            case 0:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("car_start_favorite_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("car_end_favorite_click");
                }
                break;
            case 1:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("bus_start_favorite_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("bus_end_favorite_click");
                }
                break;
            case 2:
                if (isStartInput()) {
                    StatisticsManager.getInstance().sendStatAction("foot_start_favorite_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_end_favorite_click");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends a suggestion request for the current route type and field. The spinner appears only if
     * routeModel.requestRoute returns true.
     */
    protected void showLoading(int inputflag) {
        boolean requested = false;
        if (getActivity() != null) {
            // Nothing is requested when the page has no activity or NetworkUtils.isSimReady is
            // false. The spinner then stays hidden.
            if (NetworkUtils.isSimReady(getActivity())) {
                requested = routeModel.requestRoute(routeType, startEndFlag == 0);
            }
        }
        if (requested) {
            progressBar.setVisibility(View.VISIBLE);
            // The clean button and the spinner share a spot, so one is hidden whenever the other
            // shows.
            cleanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the suggestion list from the trimmed text, the current field and the navi_end flag,
     * then shows it. The spinner is hidden, as any pending result is replaced by this list.
     */
    private void refreshSuggestions() {
        progressBar.setVisibility(View.GONE);
        cleanButton.setVisibility(View.VISIBLE);

        // The old list is emptied before the field is pointed at the new list from
        // buildSuggestionList.
        suggestions.clear();
        suggestions = routeModel.buildSuggestionList(searchInput.getText().toString().trim(), context, startEndFlag == 0,
                isNaviEnd, isStartInput());
        RouteInputAdapter adapter = new RouteInputAdapter(context, suggestions, R.layout.route_input_item, new String[]{"ItemTitle", "ItemText"}, new int[]{
                R.id.ItemTitle, R.id.ItemText});
        // 空白头尾视图只添加一次
        if (hotkeyList.getHeaderViewsCount() == 0) {
            hotkeyList.addHeaderView(View.inflate(SdkBootstrap.getContext(), R.layout.empty_layout, null));
            hotkeyList.addFooterView(View.inflate(SdkBootstrap.getContext(), R.layout.empty_layout, null));
        }
        hotkeyList.setAdapter(adapter);
        // Scrolls back to the first row below the empty header after each refresh.
        hotkeyList.setSelectionAfterHeaderView();
        adapter.notifyDataSetChanged();
        hotkeyList.setVisibility(View.VISIBLE);
    }

    private void setInputText(EditText textView, final String text) {

        // A null field or text is ignored. Any other text, including empty, refocuses the field
        // and sets it.
        if (textView != null && text != null) {
            textView.requestFocus();
            // setText runs SearchTextWatcher synchronously, which may call showLoading. The
            // spinner is hidden again after it returns.
            textView.setText(text);
            // Puts the cursor after the last character. Example: text of length 4 gives selection
            // index 4.
            textView.setSelection(text.length());
            cleanButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }

    private void setInputTextRes(EditText textView, int textResourceId) {
        if (textView != null || textResourceId > 0) {
            // Resolves the resource to its string and hands it to setInputText.
            String text = getString(textResourceId);
            setInputText(textView, text);
        }
    }


    /**
     * CODE_START sets the start to the user's location. Every other value sets the end. In both
     * cases the field shows the my-location text, and the method always returns true.
     */
    private boolean useMyLocation(int useMylocation) {
        // 地址为我的位置
        switch (useMylocation) {
            case CODE_START: {
                routeModel.setStartToMyLocation(context);
                setInputTextRes(searchInput, R.string.nav_text_mylocation);
            }
            break;
            default: {
                routeModel.setEndToMyLocation(context);
                setInputTextRes(searchInput, R.string.nav_text_mylocation);
            }
            break;
        }
        return true;
    }


    /**
     * 打开地图，选择地址点
     *
     * @param asStart true:设置为起点 false:设置为终点
     */
    private void openMapSelect(boolean asStart) {
        Intent mapIntent = new Intent(context, SelectPointTask.class);
        if (asStart) {
            // pt_sel_type tells the map picker which point is chosen: 0 for the start, 1 for the
            // end.
            mapIntent.putExtra("pt_sel_type", 0);
        } else {
            mapIntent.putExtra("pt_sel_type", 1);
        }
        // TYPE_START equals CODE_START (1), so the result is handled in the map branch of
        // onActivityResult.
        startActivityForResult(mapIntent, TYPE_START);

    }

    private void openFavSelect(boolean asStart) {
        Intent favSelect = new Intent(context, FavSelectTask.class);
        // routeModel fills the intent for the start or end field. Request code TYPE_END (2) routes
        // the result to the CODE_END branch.
        favSelect = routeModel.buildFavIntent(favSelect, asStart);
        startActivityForResult(favSelect, TYPE_END);
    }

    private boolean isStartInput() {
        return startEndFlag == 0;
    }

    private void onVoiceResult(String[] result, int status) {
        switch (status) {
            // Only status 3 is handled. It takes the first recognised string, or shows a not-found
            // toast when the array is null. Other statuses do nothing.
            case 3:
                if (result != null) {
                    setInputText(searchInput, result[0]);
                } else {
                    MessageToast.show(context, "未找到相关结果");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without data ends here without calling super.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case CODE_START: {
                // Stores the map point for the active field, labelled with the map-location
                // string.
                routeModel.setPointFromMap(isStartInput(), data, getString(R.string.nav_text_maplocation));
                // Same two exits as confirmInput: return the updated bundle, or in navi_end mode
                // navigate straight to the stored end point.
                if (!isNaviEnd) {
                    Bundle bundle = routeModel.getParamBundle(startEndFlag);
                    bundle.putBoolean(HAS_UPDATE_KEY, true);
                    getTask().goBack(bundle);
                } else {
                    Point myLocation = RouteResultUtils.getMyLocationPoint();
                    Point endPoint = routeModel.getParam().endNode.point;
                    startNavigation(myLocation, endPoint, getString(R.string.nav_text_maplocation));
                }
            }
            break;
            case CODE_END: {
                // 单独处理收藏夹选点
                Bundle bundle = data.getBundleExtra("com.baidu.BaiduMap.NAV_SEARCH_BUNDLE");
                if (bundle != null) {
                    routeModel.setPointFromFavorite(isStartInput(), bundle);

                    if (!isNaviEnd) {
                        Bundle backBundle = routeModel.getParamBundle(startEndFlag);
                        backBundle.putBoolean(HAS_UPDATE_KEY, true);
                        getTask().goBack(backBundle);
                    } else {
                        Point myLocation = RouteResultUtils.getMyLocationPoint();
                        Point endPoint = routeModel.getParam().endNode.point;
                        // Here the destination label comes from the bundle's NearByName entry.
                        startNavigation(myLocation, endPoint, bundle.getString("NearByName"));
                    }

                } else {
                    // Without the bundle, the method returns before super, as with null data.
                    return;
                }
            }
            break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startNavigation(Point myLocation, Point endPoint, String endStr) {
        // Closes any search progress dialog before handing over to navigation.
        ProgressDialogHelper.dismissDialog();
        // Start coordinates come from the user's location and are labelled 我的位置 (my location). The
        // end point and its label come from the caller.
        NaviMapManager.getInstance().startRouteNavi(context, myLocation.x, myLocation.y, endPoint.x, endPoint.y, "我的位置", endStr, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ProgressDialogHelper.dismissDialog();
        if (rootView != null) {
            // Stops refreshTask if it is still waiting, so it cannot run against a destroyed view.
            rootView.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onDestroy() {
        // Only a dialog still on screen is dismissed here. Item clicks have already cleared the
        // others.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // Drops any pending controller messages, then detaches the controller's listener.
        handler.removeCallbacksAndMessages(null);
        routeModel.detachListener();

        // Releases the shared voice search tool when the page is destroyed.
        VoiceSearchTool.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with attachListener in onResume, so the controller only reports while the page is
        // in the foreground.
        routeModel.detachListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Recreates the controller if onCreate's instance is missing, before attaching its
        // listener.
        if (routeModel == null) {
            routeModel = new SuggestController();
        }
        routeModel.attachListener();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void handleError(int errorNo) {
        switch (errorNo) {
            default:
                break;
        }
    }

    /**
     * 以路线方案的终点发起导航
     **/
    private void navigateFromPlan() {
        // Navigates to the end node of the route plan held by RouteStateManager. The end point is
        // copied into a new Point, and the node's uid is passed as the destination label.
        RouteResult carRoutePlan = RouteStateManager.getInstance().transitResult;
        Point myLocation = RouteResultUtils.getMyLocationPoint();
        Point endPoint = new Point(carRoutePlan.getEndNode().point.x, carRoutePlan.getEndNode().point.y);
        startNavigation(myLocation, endPoint, carRoutePlan.getEndNode().uid);
    }

    @Override
    public String getPageLogTag() {
        return "RouteSearchInputPG";
    }

    /**
     * Search and Enter both confirm the input on key down. Their key up is also consumed, and
     * other keys pass through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // An empty field swallows the key without confirming.
                    if (null == searchInput || TextUtils.isEmpty(searchInput.getText().toString())) {
                        return true;
                    }

                    confirmInput();

                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
            }

            return false;
        }

    };

    /**
     * Holds the page through a WeakReference, so messages arriving after the page is gone are
     * dropped in handleMessage.
     */
    static class PageHandler extends Handler {
        WeakReference<RouteSearchInputPage> pageRef;

        PageHandler(RouteSearchInputPage myview) {
            pageRef = new WeakReference<RouteSearchInputPage>(myview);
        }

        @Override
        public void handleMessage(Message msg) {
            RouteSearchInputPage thisPage = pageRef.get();
            if (thisPage == null) {
                return;
            }
            int arg1 = msg.arg1;

            // what values: 0 reports the controller state to handleError, 3 shows the search
            // result, 8 navigates to the plan's end, and 13 redraws the suggestion list.
            switch (msg.what) {
                case 0:
                    thisPage.handleError(thisPage.routeModel.getState());
                    break;
                case 3:
                    thisPage.checkSearchResult();
                    break;
                case 8:
                    thisPage.navigateFromPlan();
                    break;
                case 13:
                    // 先隐藏列表，再重新取sug结果显示出来
                    thisPage.hotkeyList.setVisibility(View.GONE);
                    thisPage.refreshSuggestions();
                    break;
                default:
                    break;
            }
        }
    }

    private class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus, the list is rebuilt for the current text, and the quick-select bar shows
            // only when the field is empty.
            if (hasFocus) {
                hotkeyList.setVisibility(View.GONE);
                // 获得焦点时刷新建议列表
                refreshSuggestions();
                if (isInputEmpty()) {
                    quickSelView.setVisibility(View.VISIBLE);
                }
            } else {
                // On losing focus, the spinner is hidden and the clean button shown, even if the
                // field is empty.
                progressBar.setVisibility(View.GONE);
                cleanButton.setVisibility(View.VISIBLE);


            }
        }

    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reads the active field once, before the controller calls below.
            boolean currentFocusIsStart = isStartInput();
            String text = s.toString().trim();
            // Any pending request is cancelled first, so replies for older text do not reach this
            // page.
            routeModel.cancelSearch();
            routeModel.switchSuggestion(startEndFlag);
            // Keeps the controller's name for the current field in step with the trimmed text.
            // Example: "  park " is stored as "park".
            routeModel.setParamName(startEndFlag, text);
            updateButtonsVisibility();
            hotkeyList.setVisibility(View.GONE);
            refreshSuggestions();
            quickSelView.setVisibility(isInputEmpty() ? View.VISIBLE : View.GONE);
            cleanButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // Typed text is always tagged with key Others, overwriting any earlier key.
            routeModel.setParamKey(startEndFlag, "Others");
            // 输入为我的位置时只记录点击
            if (routeModel.isMyLocation(context, text)) {
                // Text equal to the my-location label is only logged, with no suggestion request.
                logMyLocationClick();
            } else if (routeModel.isMapLocation(context, text)) {
                // 地图选点不请求建议
            } else if (currentFocusIsStart) {
                // Sets the start or end suggestion text, then asks for suggestions. The spinner
                // shows only if the request is sent.
                routeModel.setStartSuggestion(text);
                showLoading(CODE_START);

            } else {
                routeModel.setEndSuggestion(text);

                showLoading(CODE_END);
            }


        }


    }

    private class SuggestionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // 忽略越界的点击
            if (suggestions == null || suggestions.size() == 0 || arg3 < 0 || arg3 >= suggestions.size()) {
                // arg3 is the row id. ListView's header wrapper reports -1 for header and footer
                // rows, so taps on the empty header and footer also stop here.
                return;
            }
            ActionLogger.getInstance().send("RouteSearchInputPG.suggestionlistCell");
            hideKeyboard();
            int i = (int) arg3;
            ArrayList<HashMap<String, Object>> tmpArrayList = null;
            String sugLog1;
            // Both branches use the same list. They differ only in the extras key: sugs for the
            // start field, suge for the end field.
            if (isStartInput()) {
                tmpArrayList = suggestions;
                sugLog1 = "sugs";
            } else {
                tmpArrayList = suggestions;
                sugLog1 = "suge";
            }
            if (tmpArrayList != null) {
                String title = tmpArrayList.get(i).get("ItemTitle").toString().trim();
                // Html.fromHtml drops the markup from the title and the address before they are
                // joined. Example: "<b>Park</b>" and "" give "Park".
                title = Html.fromHtml(title).toString();
                String addr = tmpArrayList.get(i).get("ItemText").toString().trim();
                addr = Html.fromHtml(addr).toString();
                String text = title + " " + addr;
                text = text.trim();
                // The extras value is 2 when the item has no address, otherwise 1.
                if (addr.length() == 0) {
                    if (routeModel.getSearchParam().extras.containsKey(sugLog1)) {
                        routeModel.getSearchParam().extras.remove(sugLog1);
                    }
                    routeModel.getSearchParam().extras.put(sugLog1, 2);
                } else {
                    if (routeModel.getSearchParam().extras.containsKey(sugLog1)) {
                        routeModel.getSearchParam().extras.remove(sugLog1);
                    }
                    routeModel.getSearchParam().extras.put(sugLog1, 1);
                }
                // Records in sls or sle how many characters were typed before the pick. Example:
                // "par" stores 3.
                if (isStartInput()) {
                    routeModel.getSearchParam().extras.put("sls", searchInput.getText().toString().trim().length());
                } else {
                    routeModel.getSearchParam().extras.put("sle", searchInput.getText().toString().trim().length());
                }
                // Items marked with history "history" also send a home_history_click statistic.
                String history = (String) suggestions.get(i).get("history");
                if (history != null) {
                    if (history.equals("history")) {
                        StatisticsManager.getInstance().putParam("cat", ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
                        StatisticsManager.getInstance().sendStatAction("home_history_click");
                    }

                }

                // 选择了我的位置
                if (routeModel.isMyLocation(context, text)) {
                    StatisticsManager.getInstance().putParam("cat", ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
                    StatisticsManager.getInstance().sendStatAction("home_my_click");
                    // In navi_end mode, this only sets the location and the text. The page stays
                    // open.
                    useMyLocation(isStartInput() ? CODE_START : CODE_END);
                    // Outside navi_end mode, the page returns the updated parameters at once.
                    if (!isNaviEnd) {
                        Bundle bundle = routeModel.getParamBundle(startEndFlag);
                        bundle.putBoolean(HAS_UPDATE_KEY, true);
                        getTask().goBack(bundle);
                    }
                } else if (text.equals(getString(R.string.nav_text_delete_history))) {
                    // 删除历史记录
                    clearHistory();
                } else {
                    // The controller records the picked index and text for the current route type
                    // and field.
                    routeModel.logSuggestionClick(i, text, routeType, isStartInput());
                    if (!isNaviEnd) {
                        Bundle bundle = routeModel.getParamBundle(startEndFlag);
                        bundle.putBoolean(HAS_UPDATE_KEY, true);
                        getTask().goBack(bundle);
                    } else {
                        // navi_end mode: the start becomes the user's location and the route
                        // request is sent, with a cancelable progress dialog.
                        ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在搜索您所需的信息...", routeModel.cancelListener);
                        routeModel.setStartToMyLocation(context);
                        HashMap<String, Object> extParams = new HashMap<String, Object>();
                        routeModel.requestRouteWithExtras(extParams);
                    }
                }
            }
        }
    }
}
