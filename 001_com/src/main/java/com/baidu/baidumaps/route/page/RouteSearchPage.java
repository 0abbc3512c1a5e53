/*
 * Runs the route search screen: start and end fields, car, bus and walk tabs, and a list of home
 * and company shortcuts above search history. Input reaches RouteSearchController2 from page
 * arguments, shortcut or history taps, and the input page. startRouteSearch then checks the fields
 * in validateInputs and starts a search for the current tab. Results come back as messages to
 * SearchHandler, which opens a result page, or resolves the start and then the end through city or
 * place choice dialogs, or shows an error. The controller, routeType, hasResultFlag and the dialog
 * field are shared across these steps. onCreate must create the controller before onViewCreated
 * runs initModel, which installs the handler, and only then initViews and the arguments.
 */
package com.baidu.baidumaps.route.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.OnSeparatedListItemClickListener;
import com.baidu.baidumaps.common.RoundedCornersAdapter;
import com.baidu.baidumaps.common.SeparatedListAdapter;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutHelper;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;
import com.baidu.baidumaps.route.result.RouteSearchController2;
import com.baidu.baidumaps.route.adapter.RouteParamAdapter;
import com.baidu.baidumaps.route.adapter.SpectialAdapter;
import com.baidu.baidumaps.route.util.RouteMapController;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.voice.VoiceSearchTool;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comjni.tools.JNITools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs as a page of the maps activity task; most lifecycle methods below bind or release the
 * controller's handler and route state.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
@SuppressLint({ "NewApi" })
public class RouteSearchPage extends BasePage {

    // Route type codes held in routeType: 0 car, 1 bus, 2 walk. clickSegment, selectVehicle and
    // the statistics switches all use this numbering.
    public static final int    VEHICLE_BUS = 1;
    public static final int    VEHICLE_FOOT= 2;

    public static final int    VEHICLE_CAR = 0;

    // Set to the hosting activity in onViewCreated and passed to every controller call that needs
    // a Context; null until then.
    private           Context  context     = null;

    // Owns the search parameters, node names, history, shortcuts and the last result; the page
    // keeps little state of its own and re-reads node names from it. Created in onCreate, and
    // again in onResume if null.
    private RouteSearchController2     routeController = null;

    private    View    rootView     = null;
    private ImageView backButton = null;
    private TextView  searchButton = null;
    private ImageView carButton = null;
    private ImageView busButton = null;
    private ImageView footButton = null;
    private ImageView switchButton = null;
    private EditText startEdit = null;
    private EditText endEdit = null;
    private ArrayList<HashMap<String, Object>> historyItems = null;
    private ListView hotkeyList = null;
    // Replaced on every refreshHistoryList. The list click listener reads items from this field,
    // so it must be the adapter currently set on hotkeyList.
    private SeparatedListAdapter       listAdapter;

    // Current tab, 0 car, 1 bus or 2 walk. Seeded from the controller's config in initModel, then
    // changed by the route_type argument, by selectVehicle, and by validateInputs while
    // hasResultFlag is set.
    int        routeType    = 0;

    // The city or place choice dialog now showing, if any. It is cleared when a row is picked and
    // dismissed in onDestroy if still showing.
    Dialog     dialog       = null;

    // Incremented each time the page fills a field from a search result or a shortcut.
    private       int    autoFillCount = 0;

    // Set when the arguments carry result_type 3. While true, refreshPage does not click a tab,
    // and the next validateInputs picks the tab from the start and end indices. selectVehicle
    // clears it.
    private        boolean    hasResultFlag = false;

    // Arguments from onResult or onNewArguments. They wait here until onViewCreated runs for a
    // restored or back-navigated view, where they are applied once.
    private Bundle pendingArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onViewCreated so it exists before initModel hands it the
        // handler.
        routeController  = new RouteSearchController2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.routesearch, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // initModel runs first: it installs the handler and seeds routeType, which applyArguments
        // below may override.
        initModel();
        initViews();

        // A fresh entry takes the page's own arguments. A restored or back-navigated view takes
        // the pending arguments instead, so the original arguments are not applied a second time.
        if (!isRestored() && !isNavigateBack()) {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                applyArguments(bundle);
            }
        } else if (pendingArgs != null) {
            // The field is cleared before applying, so the same bundle cannot be applied twice if
            // the view is created again.
            Bundle args = pendingArgs;
            pendingArgs = null;
            applyArguments(args);
        }

        // Posted rather than run at once, so the refresh happens after this call returns.
        // onDestroyView removes it if it is still queued.
        rootView.post(updateRunnable);
    }

    // Only one input branch runs, in this order: a scheme request (j_map_route), a nav_short_cut
    // target, an open-API route, or a plain parameter bundle. A route_type and a result_type 3 are
    // handled on their own around it.
    private void applyArguments(Bundle bundle) {
        // -1 is used as the missing marker so that 0 (car) still counts as a valid type.
        if (bundle.getInt("route_type", -1) != -1) {
            routeType = bundle.getInt("route_type");
            routeController.setVehicleType(routeType);
        }

        if (bundle.containsKey("j_map_route")) {
            routeController.handleSchemeRequest(bundle);
        } else if (bundle.containsKey("nav_short_cut") && bundle.getString("nav_short_cut") != null) {
            // "nav_company" and "nav_home" go to the shortcut handlers; any other value is treated
            // as an ordinary parameter bundle.
            String to = bundle.getString("nav_short_cut");
            if (to.equals("nav_company")) {
                onCompanyShortcut();
            } else if (to.equals("nav_home")) {
                onHomeShortcut();
            } else {
                routeController.applyParamBundle(context, bundle);
            }
        } else if (bundle.getBoolean("open_api_route", false)) {
            // The open-API path asks the controller for the route directly and skips
            // validateInputs and the progress dialog.
            routeController.applyParamBundle(context, bundle);
            routeController.requestRoute();
        } else {
            routeController.applyParamBundle(context, bundle);
            // Only bundles flagged as updated start a search; startSearch runs full validation
            // first.
            if (bundle.getBoolean("searchinput_isHasUpdate", false)) {
                startSearch();
            }
        }

        // Handled after the other branches so the node data is already applied. hasResultFlag is
        // set before showResult so a search it starts picks the tab from the result indices.
        if (bundle.containsKey("result_type")
                && bundle.getInt("result_type", -1) == 3) {
            hasResultFlag = true;
            showResult();
        }
    }

    // The arguments the page above went back with (the input page's choice) are applied as
    // those of a recreated view.
    @Override
    public void onResult(Bundle result) {
        // Handed to onNewArguments, so it waits in pendingArgs until the view is next created.
        onNewArguments(result);
    }

    @Override
    public void onNewArguments(Bundle args) {
        // Stores the bundle only; nothing is applied until onViewCreated takes the restored or
        // back-navigated branch.
        this.pendingArgs = args;
    }

    private void initViews() {
        // All three vehicle buttons are bound here, before anything can call setSelectedButton,
        // which touches each of them.
        bindBackButton();
        bindSearchButton();
        bindVehicleButtons();
        bindSwitchButton();
        bindStartEdit();
        bindEndEdit();
        bindHotkeyList();
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a current parameter there is nothing to show, so the page stays as inflated.
            if (routeController.getCurrentParam() != null) {
                refreshPage();
            }
        }
    };

    // Rebuilds the list, reloads both fields, sets the search button, then re-selects the current
    // tab. The tab click goes through the button's listener, so it also logs a segment event and
    // calls selectVehicle.
    private void refreshPage() {
        refreshHistoryList();
        updateEditTexts();
        updateSearchButton();
        if (!hasResultFlag) {
            clickSegment(routeType);
        }

        // Only on a fresh view: an empty start field becomes "my location" in both the controller
        // and the field. A restored view keeps its fields as they are.
        if (!isRestored() && TextUtils.isEmpty(startEdit.getText().toString())) {
            useMyLocation(1);
        }
    }

    private void updateEditTexts() {
        // Node 0 is the start and node 1 the end in the controller's naming.
        setEditText(startEdit, routeController.getNodeName(0));
        setEditText(endEdit, routeController.getNodeName(1));
    }

    // The button is enabled only when both fields hold text. It stays disabled if either field has
    // not been bound yet.
    private void updateSearchButton() {
        if (searchButton != null) {
            if (startEdit == null || endEdit == null) {
                searchButton.setEnabled(false);
                return;
            }
            if (TextUtils.isEmpty(startEdit.getText().toString()) || TextUtils.isEmpty(endEdit.getText().toString())) {
                searchButton.setEnabled(false);
            } else {
                searchButton.setEnabled(true);
            }
        }
    }

    private void initModel() {
        // Created once and kept across view recreations of this page object.
        if (historyItems == null) {
            historyItems = new ArrayList<HashMap<String, Object>>();
        }
        // Replaces the static handler with one for this page, so controller messages now reach
        // this instance.
        handler = new SearchHandler(this);
        routeController.setHandler(handler);

        // The logged category is the configured type, even if the arguments change routeType
        // afterwards.
        routeType = routeController.getRouteConfigType();
        logRouteType();
    }

    private void logRouteType() {
        // Sends route_page_ente with a car, bus or walk category; other routeType values send
        // nothing.
        switch (routeType) {
            // 汽车
            case 0:
                StatisticsManager.getInstance().putParam("cat", "驾车");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            // 公交
            case 1:
                StatisticsManager.getInstance().putParam("cat", "公交");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            // 步行
            case 2:
                StatisticsManager.getInstance().putParam("cat", "步行");
                StatisticsManager.getInstance().sendStatAction("route_page_ente");
                break;
            default:
                break;
        }
    }

    private void bindBackButton() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_topbar_left_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the drawn route first, then returns to the previous page with the
                    // controller's saved state as the result bundle.
                    RouteMapController.getInstance().clearRoute();
                    Bundle bundle = routeController.buildSaveBundle();
                    getTask().goBack(bundle);
                }
            });
        }
    }

    private void bindSearchButton() {
        // Hides the options icon so the search text button takes that spot in the top bar.
        rootView.findViewById(R.id.iv_topbar_right_options).setVisibility(View.GONE);

        searchButton = (TextView) rootView.findViewById(R.id.iv_topbar_right_search);
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionLogger.getInstance().send("RouteSearchPG.searchButton");

                    startSearch();
                }
            });
        }
    }

    // Tags the search source as the search button, then runs the usual validation and search, then
    // hides the keyboard.
    private void startSearch() {
        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "RouteSearchPG.searchBt");
        startRouteSearch(extParams);

        // The keyboard is hidden whether or not the search started.
        InputMethodManager imm = (InputMethodManager) BaiduMapApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // Any exception from the activity lookup or the hide call is swallowed, so a
                // failure here never undoes the search already started.
                if (getActivity().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
            }
        }

    }

    private void bindVehicleButtons() {
        bindBusButton();
        bindCarButton();
        bindFootButton();
    }

    private void bindSwitchButton() {
        switchButton = (ImageView) rootView.findViewById(R.id.imagebtn_navsearch_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("RouteSearchPG.start2endChangeButton");
                // After cancelSearch the fields are re-read from the controller, so they show
                // whatever node names it then holds.
                routeController.cancelSearch();
                updateEditTexts();

                logSwitchStartEnd();
            }
        });
    }

    private void logSwitchStartEnd() {
        // One statistics event per tab, for example bus_start_end_switch when routeType is 1;
        // other values send nothing.
        switch (routeType) {
            // 汽车
            case 0:
                StatisticsManager.getInstance().sendStatAction("car_start_end_switch");
                break;
            // 公交
            case 1:
                StatisticsManager.getInstance().sendStatAction("bus_start_end_switch");
                break;
            // 步行
            case 2:
                StatisticsManager.getInstance().sendStatAction("foot_start_end_switch");
                break;
            default:
                break;
        }
    }

    private void bindStartEdit() {
        startEdit = (EditText)
                rootView.findViewById(R.id.EditText_navsearch_start);
        // The field is not edited in place: a tap opens the input page with the current text.
        startEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logInputClick(0);
                openInputPage(0);
            }

        });
        // startText is still "" here, so the field starts empty and black until updateEditTexts
        // runs.
        setEditText(startEdit, startText);
    }

    // Flag 0 means the start field; any other flag counts as the end field. For example, routeType
    // 1 with flag 1 sends bus_en_input_clk.
    private void logInputClick(int inputEditTextFlag) {
        switch (routeType) {
            // 汽车
            case 0:
                if (inputEditTextFlag == 0) {
                    StatisticsManager.getInstance().sendStatAction("car_st_input_clk");
                } else {
                    StatisticsManager.getInstance().sendStatAction("car_en_input_clk");
                }
                break;
            // 公交
            case 1:
                if (inputEditTextFlag == 0) {
                    StatisticsManager.getInstance().sendStatAction("bus_st_input_clk");
                } else {
                    StatisticsManager.getInstance().sendStatAction("bus_en_input_clk");
                }
                break;
            // 步行
            case 2:
                if (inputEditTextFlag == 0) {
                    StatisticsManager.getInstance().sendStatAction("foot_st_input_clk");
                } else {
                    StatisticsManager.getInstance().sendStatAction("foot_en_input_clk");
                }
                break;
            default:
                break;
        }
    }

    private void bindEndEdit() {
        endEdit = (EditText)
                rootView.findViewById(R.id.EditText_navsearch_end);
        endEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logInputClick(1);
                openInputPage(1);
            }
        });

        // endText is still "" here, so the field starts empty and black until updateEditTexts
        // runs.
        setEditText(endEdit, endText);
    }

    private void openInputPage(int inputType) {
        // Type 0 passes the start field's text, any other value the end field's text. The chosen
        // result comes back through onResult.
        Bundle bundle = routeController.buildInputBundle(inputType, (inputType == 0 ? startEdit.getText().toString() : endEdit.getText().toString()));
        TaskManagers.get().startPage(getActivity(), RouteSearchInputPage.class.getName(), bundle);
    }

    private void bindHotkeyList() {
        hotkeyList = (ListView) rootView.findViewById(R.id.ListView_navsearch_hotkey);
        hotkeyList.setOnItemClickListener(new OnSeparatedListItemClickListener() {
            @Override
            public void onSeparatedListItemClick(AdapterView<?> parent, View view,
                                    int positionInAll, String section, int positionInSection, long id) {
                // The item is looked up by its position in the combined list. A null item does
                // nothing.
                RouteParamAdapter.RouteSuggestion routeParam = (RouteParamAdapter.RouteSuggestion) listAdapter.getItem(positionInAll);
                if (routeParam == null) {
                    return;
                }
                // EMPTY is compared by identity. That row clears the stored history and rebuilds
                // the list at once.
                if (routeParam == RouteParamAdapter.RouteSuggestion.EMPTY) {
                    ActionLogger.getInstance().send("RouteSearchPG.deletehistory");
                    routeController.clearHistoryRecords();
                    refreshHistoryList();
                    return;
                }
                // Type 0 is the home shortcut, 1 the company shortcut and 2 a history entry; other
                // types are ignored.
                switch (routeParam.type) {
                // 家
                case 0:
                    onHomeShortcut();
                    break;
                // 公司
                case 1:
                    onCompanyShortcut();
                    break;
                // 历史记录
                case 2:
                    handleHistoryClick(routeParam);
                    break;
                }
            }
        });
    }

    private void onCompanyShortcut() {
        // With no saved company shortcut, the click is logged and the shortcut setting page opens
        // with the current parameter. Otherwise the shortcut fills the end and a search starts.
        HashMap<String, Object> mItemCompany = routeController.getCompanyShortcut(context);
        if (mItemCompany == null) {
            logShortcutClick("company");
            Bundle paramBundle = new Bundle();
            paramBundle.putParcelable("param", routeController.getCurrentParam());
            TaskManagers.get().startPage(getActivity(), ShortcutSettingPage.class.getName(), paramBundle);
        } else {
            HashMap<String, Object> extParams = new HashMap<String, Object>();
            extParams.put("da_src", "RouteSearchPG.setComBt");
            applyShortcut(mItemCompany, extParams);
        }
    }

    private void onHomeShortcut() {
        // Same flow as the company shortcut, using the home shortcut and its own source tag.
        HashMap<String, Object> mItemHome = routeController.getHomeShortcut(context);
        if (mItemHome == null) {
            logShortcutClick("home");
            Bundle paramBundle = new Bundle();
            paramBundle.putParcelable("param", routeController.getCurrentParam());
            TaskManagers.get().startPage(getActivity(), ShortcutSettingPage.class.getName(), paramBundle);
        } else {
            HashMap<String, Object> extParams = new HashMap<String, Object>();
            extParams.put("da_src", "RouteSearchPG.setHomeBt");
            applyShortcut(mItemHome, extParams);
        }
    }

    private void logShortcutClick(String type) {

        // Picks the event by tab and target. For example, routeType 2 with "company" sends
        // foot_compy_click; an unknown type string sends nothing.
        switch (routeType) {
        // 汽车
        case 0:
            if (TextUtils.equals(type, "home")) {
                StatisticsManager.getInstance().sendStatAction("car_home_click");
            } else if (TextUtils.equals(type, "company")) {
                StatisticsManager.getInstance().sendStatAction("car_compy_click");
            }
            break;
        // 公交
        case 1:
            if (TextUtils.equals(type, "home")) {
                StatisticsManager.getInstance().sendStatAction("bus_home_click");
            } else if (TextUtils.equals(type, "company")) {
                StatisticsManager.getInstance().sendStatAction("bus_compy_click");
            }
            break;
        // 步行
        case 2:
            if (TextUtils.equals(type, "home")) {
                StatisticsManager.getInstance().sendStatAction("foot_home_click");
            } else if (TextUtils.equals(type, "company")) {
                StatisticsManager.getInstance().sendStatAction("foot_compy_click");
            }
            break;
        default:
            break;
        }
    }

    // Builds a new two-section adapter each time: shortcut suggestions under "favorite", then
    // history under "history". The order of the addSection calls fixes the positions the click
    // listener sees.
    private void refreshHistoryList() {
        historyItems.clear();

        listAdapter = new SeparatedListAdapter();
        RouteParamAdapter routeCommonAdapter = new RouteParamAdapter(context,
                R.layout.route_param_list_item, routeController.buildShortcutSuggestions(context), false);
        Adapter innerAdapter1 = new RoundedCornersAdapter(routeCommonAdapter);

        RouteParamAdapter routeHistoryAdapter = new RouteParamAdapter(context,
                R.layout.route_param_list_item, routeController.getHistorySuggestions(),
                true);
        Adapter innerAdapter2 = new RoundedCornersAdapter(routeHistoryAdapter);

        listAdapter.addSection("favorite", innerAdapter1);
        listAdapter.addSection("history", innerAdapter2);
        hotkeyList.setAdapter(listAdapter);
    }

    private void clickSegment(int type) {
        // performClick runs the button's listener as a tap would: it logs the segment event and
        // calls selectVehicle. Unknown types do nothing.
        switch (type) {
            case 0:
                carButton.performClick();
                break;
            case 1:
                busButton.performClick();
                break;
            case 2:
                footButton.performClick();
                break;
            default:
                break;
        }
    }

    private void bindBusButton() {
        busButton = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_bus);
        busButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionLogger.getInstance().send("RouteSearchPG.busSegment");
                selectVehicle(1);
            }
        });
    }

    // Maps the tab to the controller's parameter type: car 0, bus 2, walk 0. For example,
    // selectVehicle(1) selects the bus button, sets parameter type 2 and routeType 1. For any tab,
    // choosing it clears hasResultFlag.
    private void selectVehicle(int vehicleType) {
        switch (vehicleType) {
            case 0:
                setSelectedButton(carButton);
                routeController.setParamType(0);
                break;
            case 1:
                setSelectedButton(busButton);
                routeController.setParamType(2);
                break;
            case 2:
                setSelectedButton(footButton);
                routeController.setParamType(0);
                break;
            default:
                break;
        }
        routeType = vehicleType;
        hasResultFlag = false;
        routeController.setVehicleType(routeType);
    }

    private void bindCarButton() {
        carButton = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_car);
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionLogger.getInstance().send("RouteSearchPG.carSegment");

                selectVehicle(0);
            }
        });
    }

    private void bindFootButton() {
        footButton = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_foot);
        footButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("RouteSearchPG.walkSegment");
                selectVehicle(2);
            }
        });
    }

    private void setSelectedButton(ImageView selection) {
        // Exactly one of the three buttons ends up selected when it is passed; any other value
        // leaves all three unselected.
        ImageView[] btns = { busButton, carButton, footButton };
        for (ImageView btn : btns) {
            if (btn == selection) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
        }
    }

    // 该方法弹出 城市选择列表
    private void showCityDialogIfNeeded(final int nodetype,
                                           final BusRouteInfo result) {
        // A null result shows nothing.
        if (result == null)
            return;
        showCityDialog(nodetype, result);
    }

    // Lists the cities where the start (nodetype 0) or the end (any other value) was found.
    // Picking a city sets that node's city id, closes the dialog and runs the search again with no
    // source tag.
    private void showCityDialog(final int nodetype, final BusRouteInfo result) {
        View layoutview = View.inflate(context,
                R.layout.navsearch_list_city, null);
        ListView list = (ListView) layoutview
                .findViewById(R.id.ListView_nav_search_list_city);
        TextView head = (TextView) layoutview
                .findViewById(R.id.TextView_nav_search_list_city_noteHead);
        // Bold markup in the prompt is parsed by Html.fromHtml; nodetype picks the start or end
        // wording.
        String strTips = "在  <font color=\"#000000\">当前城市</font> 未找到该 <font color=\"#000000\">"
                + (nodetype == 0 ? "起点" : "终点") + "</font>。";
        head.setText(Html.fromHtml(strTips));
        ((TextView) layoutview.findViewById(R.id.TextView_nav_search_list_city_notebody)).setText("选择在其它城市的搜索结果：");
        ArrayList<HashMap<String, Object>> listItem = RouteResultUtils.buildCityItems(nodetype, result);

        SpectialAdapter listItemAdapter = new SpectialAdapter(context,
                listItem, R.layout.list_items, new String[] { "ItemImage",
                        "ItemTitle", "ItemText", "BtnDefault" }, new int[] {
                R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
                R.id.BtnDefault });
        // 添加并且显示
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, indexes startCities or endCities, so the adapter's
                // ids must match indexes into those lists.
                int index = (int) id;

                if (nodetype == 0) {
                    routeController.setStartCityId(result.startCities.get(index).cityCode);
                } else {
                    routeController.setEndCityId(result.endCities.get(index).cityCode);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                HashMap<String, Object> extParams = new HashMap<String, Object>();
                // The repeated search passes through validateInputs again like any other search.
                startRouteSearch(extParams);
            }
        });
        // Kept in the field so a row pick or onDestroy can dismiss it.
        dialog = new AlertDialog.Builder(context)
                .setTitle(
                        nodetype == 0 ? "您要找的起点是:" : "您要找的终点是:")
                .setView(layoutview).create();
        dialog.show();
    }

    // Lists candidate places for the start (nodetype 0) or the end. Picking one fills that field,
    // updates the node by index, closes the dialog and searches again.
    private void showPoiDialog(final int nodetype, final BusRouteInfo result) {
        if (result != null) {
            // 创建一个列表界面
            View layoutview = View.inflate(context,
                    R.layout.navsearch_list_poi, null);
            ListView list = (ListView) layoutview
                    .findViewById(R.id.ListView_nav_search_list_poi);

            ArrayList<HashMap<String, Object>> listItem = null;
            if (nodetype == 0) {
                listItem = RouteResultUtils.buildStartNodeItems(result);
            } else {
                listItem = RouteResultUtils.buildEndNodeItems(result);
            }

            SpectialAdapter listItemAdapter = new SpectialAdapter(context,
                    listItem, R.layout.list_items, new String[] { "ItemImage",
                            "ItemTitle", "ItemText", "BtnDefault" },
                    new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText,
                            R.id.BtnDefault });
            // 添加并且显示
            list.setAdapter(listItemAdapter);
            // 添加动作
            list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // As in the city dialog, the row id is used as the index into startPoints or
                    // endPoints.
                    int index = (int) id;

                    if (nodetype == 0) {
                        BusRouteInfo.StationInfo startNode = result.startPoints.get(index);
                        if (!TextUtils.isEmpty(startNode.name)) {
                            autoFillCount++;
                            setEditText(startEdit, startNode.name);
                        }
                        // The controller gets the field's trimmed text after any fill, so a place
                        // with an empty name keeps the text already typed.
                        routeController.updateStartNodeWithType(result, index, startEdit.getText().toString().trim());
                    } else {
                        BusRouteInfo.StationInfo endNode = result.endPoints.get(index);
                        if (!TextUtils.isEmpty(endNode.name)) {
                            autoFillCount++;
                            setEditText(endEdit, endNode.name);
                        }
                        routeController.updateEndNodeWithType(result, index, endEdit.getText().toString().trim());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    // 搜索
                    HashMap<String, Object> extParams = new HashMap<String, Object>();
                    startRouteSearch(extParams);
                }
            });

            // 创建Dialog并显示
            dialog = new AlertDialog.Builder(context)
                    .setTitle(
                            nodetype == 0 ? "您要找的起点是:"
                                    : "您要找的终点是:").setView(layoutview)
                    .create();
            dialog.show();
        }
    }

    @SuppressLint("NewApi")
    private void handleStartResult(BusRouteInfo result) {
        if (result == null)
            return;

        if (result.hasStartPlace) {
            if (result.startPoints != null && result.startPoints.size() > 0) {
                if (!TextUtils.isEmpty(result.startPoints.get(0).name)) {
                    autoFillCount++;
                    setEditText(startEdit, result.startPoints.get(0).name);
                }
                routeController.updateStartInput(result, startEdit.getText().toString()
                        .trim());
            }
            // The end is examined only after a definite start; the dialog paths lead to a new
            // search instead.
            handleEndResult(result);
        } else {
            if (result.startCities != null && result.startCities.size() > 0) {
                showCityDialogIfNeeded(0, result);
            } else {
                if (result.startPoints != null && result.startPoints.size() > 0) {
                    showPoiDialog(0, result);
                } else {
                    MessageToast
                            .show(context, "未找到该起点");
                    autoFillCount++;
                    // Re-sets the same text so setEditText moves focus back to the field and
                    // reapplies its color.
                    setEditText(startEdit, startEdit.getText().toString());
                }
            }
        }
    }

    // Same decision tree for the end. A definite end fills the field and starts the search at once
    // with no source tag.
    private void handleEndResult(BusRouteInfo result) {
        if (result == null)
            return;

        if (result.hasEndPlace) {
            if (result.endPoints != null && result.endPoints.size() > 0) {
                if (!TextUtils.isEmpty(result.endPoints.get(0).name)) {
                    autoFillCount++;
                    setEditText(endEdit, result.endPoints.get(0).name);
                }
                routeController.updateEndInput(result, endEdit.getText().toString()
                        .trim());
            }

            HashMap<String, Object> extParams = new HashMap<String, Object>();
            startRouteSearch(extParams);
        } else {
            if (result.endCities != null && result.endCities.size() > 0) {
                showCityDialogIfNeeded(1, result);
            } else {
                if (result.endPoints != null && result.endPoints.size() > 0) {
                    showPoiDialog(1, result);
                } else {
                    MessageToast.show(context, "未找到该终点");
                    autoFillCount++;
                    // Re-sets the same text so setEditText moves focus back to the field and
                    // reapplies its color.
                    setEditText(endEdit, endEdit.getText().toString());
                }
            }
        }
    }

    // Null or empty text becomes "". The field takes focus, then gets its text and a color: the
    // literal string in the check below gets the my-location color, and any other text is black.
    private void setEditText(EditText textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }

            textView.requestFocus();
            textView.setText(text);

            if ("我的位置".equals(text)) {
                int myLocationTextColor = SdkBootstrap.getContext().getResources()
                        .getColor(R.color.route_my_location_text_color);
                textView.setTextColor(myLocationTextColor);
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }
    }

    private void setEditTextRes(EditText textView, int textResourceId) {
        if (textView != null || textResourceId > 0) {
            // Reads the string resource and shows it through setEditText, so the same color rule
            // applies.
            String text = SdkBootstrap.getContext().getString(textResourceId);
            setEditText(textView, text);
        }
    }

    // The start must become "my location" before the end is filled and validateInputs runs, since
    // validation reads both nodes from the controller.
    private void applyShortcut(HashMap<String, Object> mItem, HashMap<String, Object> extParams) {
        useMyLocation(1);
        fillFromShortcut(mItem);
        startRouteSearch(extParams);
    }

    // Fills the end from a shortcut map. "geo" becomes a point through JNITools (ptx, pty).
    // "ItemTitle" splits on spaces into a name and an address. The end is set only when type is
    // "hasaddr" and an address exists.
    private void fillFromShortcut(HashMap<String, Object> mItem) {
        String type = null;
        String addr = null;
        String geo = null;
        String title = null;
        String name = null;
        Point mPoint = null;

        if (mItem != null) {
            // Requires String values under "type" and "ItemTitle"; trim() on a missing value
            // throws NullPointerException.
            type = ((String) mItem.get("type")).trim();
            title = ((String) mItem.get("ItemTitle")).trim();
            geo = (String) mItem.get("geo");
        }

        if (geo != null && geo.length() > 0) {
            Bundle geoBundle =new Bundle();
            geoBundle.putString("strkey", geo);
            JNITools.TransGeoStr2Pt(geoBundle);
            mPoint = new Point(geoBundle.getInt("ptx"), geoBundle.getInt("pty"));
        }

        if (title != null) {
            // Only the first two tokens are used. For example, "A B C" gives name "A" and address
            // "B"; a title with no space gives no address, so the end stays unchanged.
            String[] split = title.split(" ");
            if (split != null) {
                if (split.length > 0) {
                    name = split[0];
                }
                if (split.length > 1) {
                    addr = split[1];
                }
            }
        }

        if (name != null && name.equals(getString(R.string.home_des))) {
            StatisticsManager.getInstance().putParam("cat",
                    ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
            StatisticsManager.getInstance().sendStatAction("rout_home_enter");
        }

        if (type != null && type.equals("hasaddr") && addr != null && addr.length() > 0) {
            autoFillCount++;
            setEditText(endEdit, addr);
            // Node routeType 2 means the end is known by name only; it becomes 1 once a point from
            // geo is attached.
            routeController.getSearchParam().endNode.routeType = 2;
            routeController.getSearchParam().endNode.startName = addr;
            if (mPoint != null) {
                routeController.getSearchParam().endNode.point = mPoint;
                routeController.getSearchParam().endNode.routeType = 1;
            }

            if (name != null) {
                // Sets a stored flag and sends an event only when the name matches the home or
                // company label.
                SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());

                if (name.equals(getString(R.string.home_des))) {
                    pretest.putBoolean("home_addr_click", true);
                    StatisticsManager.getInstance().putParam("cat",
                            ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
                    StatisticsManager.getInstance().sendStatAction("home_home_enter");

                } else if (name.equals(getString(R.string.company_des))) {
                    pretest.putBoolean("company_addr_click", true);
                    StatisticsManager.getInstance().putParam("cat",
                            ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
                    StatisticsManager.getInstance().sendStatAction("home_com_enter");
                }
            }
        }
    }

    // 1 sets the start and 2 the end to the current location, in the controller and in the field;
    // other values do nothing. Always returns true.
    private boolean useMyLocation(int useMylocation) {
        switch (useMylocation) {
            case 1:
                routeController.setMyLocationAsStart(context);
                setEditTextRes(startEdit, R.string.nav_text_mylocation);
                break;
            case 2:
                routeController.setMyLocationAsEnd(context);
                setEditTextRes(endEdit, R.string.nav_text_mylocation);
                break;
            default:
                break;
        }
        return true;
    }

    // Logs the click, then lets the controller apply and search the history entry without
    // validateInputs. On success a cancellable progress dialog is shown; otherwise a failure
    // toast.
    private void handleHistoryClick(RouteParamAdapter.RouteSuggestion routeParam) {
        StatisticsManager.getInstance().putParam("cat",
                ShortcutHelper.getVehicleType(getActivity().getApplicationContext()));
        StatisticsManager.getInstance().sendStatAction("home_history_click");
        HashMap<String, Object> extParams = new HashMap<String, Object>();
        extParams.put("da_src", "RouteSearchPG.routeHistory");
        boolean ret = routeController.applyHistoryItem(context, routeParam, extParams);
        if (ret) {
            ProgressDialogHelper.showDialogWithCancel(
                getActivity(), null, "正在搜索您所需的信息...", routeController.cancelListener);
        } else {
            MessageToast.show(context, "搜索失败");
        }
    }

    // Statuses from validateInputs. They are negative so they never collide with 0, which means
    // ready to search.
    public static final int    ERR_NO_START_CODE    = -1;
    public static final int    ERR_NO_END_CODE      = -2;
    public static final int    ERR_NO_ROUTE_CODE    = -3;
    public static final int    ERR_NO_LOCATION_CODE = -4;

    // Checks the inputs, then starts the search for the current tab. ERR_NO_ROUTE_CODE has no case
    // below, so that status goes on to the search as 0 does. routeType 0 calls startBusRoute, 1
    // startRouteSearch and 2 startFootRoute. Any other value leaves ret false and shows the
    // failure toast.
    private void startRouteSearch(HashMap<String, Object> extParams) {
        int statusCode = validateInputs();
        switch (statusCode) {
        case ERR_NO_LOCATION_CODE:
            MessageToast.show(context, "暂时无法获取您的位置");
            return;
        case ERR_NO_START_CODE:
            MessageToast.show(context, "请输入起点");
            return;
        case ERR_NO_END_CODE:
            MessageToast.show(context, "请输入终点");
            return;
        }

        boolean ret = false;
        switch (routeType) {
        case 0:
            ret = routeController.startBusRoute(extParams);
            break;
        case 1:
            ret = routeController.startRouteSearch(context, extParams);
            break;
        case 2:
            ret = routeController.startFootRoute(extParams);
            break;
        default:
            break;
        }
        if (ret) {
            // Cancelling the dialog goes through the controller's cancelListener.
            ProgressDialogHelper.showDialogWithCancel(
                getActivity(), null, "正在搜索您所需的信息...", routeController.cancelListener);
        } else {
            MessageToast.show(context, "搜索失败");
        }
    }

    // Checks the start, then the end. A node named as the current location and not from Favorite
    // is reset to the live location. Both indices are filled, and routeFlags, strategy and
    // sortType are clamped to their ranges. For example, an empty end gives -2, and
    // getMapZoomLevel() of 0 gives -3.
    private int validateInputs() {
        // Starts as the location error, so the early returns below report that the location is not
        // ready.
        int status = ERR_NO_LOCATION_CODE;
        if (TextUtils.isEmpty(routeController.getStartName())) {
            status = ERR_NO_START_CODE;
        } else {
            boolean isStartNameLocation = routeController.isMyLocation(context, routeController.getStartName());
            // A node named like "my location" but sourced from Favorite keeps its stored data and
            // is not overwritten.
            if (isStartNameLocation
                    && !"Favorite".equalsIgnoreCase(routeController.getSearchParam().startNode.source)) {
                // 设置起点为"我的位置"
                useMyLocation(1);
                if (!routeController.checkLocationReady()) {
                    return status;
                }
            }
            if (TextUtils.isEmpty(routeController.getEndName())) {
                status = ERR_NO_END_CODE;
            } else {
                boolean isEndNameLocation = routeController.isMyLocation(context, routeController.getEndName());
                if (isEndNameLocation
                        && !"Favorite".equalsIgnoreCase(routeController.getSearchParam().endNode.source)) {
                    // 设置终点为"我的位置"
                    useMyLocation(2);
                    if (!routeController.checkLocationReady()) {
                        return status;
                    }
                }

                //为起终点设置一个默认城市
                routeController.setCityId(RouteResultUtils.getMapZoomLevel());
                if (RouteResultUtils.getMapZoomLevel() <= 0) {
                    status = ERR_NO_ROUTE_CODE;
                } else {
                    // Index fields at 0 or below take the same value as the city id above; set
                    // indices are kept.
                    if (routeController.getSearchParam().startIndex <= 0) {
                        routeController.getSearchParam().startIndex = RouteResultUtils.getMapZoomLevel();
                    }
                    if (routeController.getSearchParam().endIndex <= 0) {
                        routeController.getSearchParam().endIndex = RouteResultUtils.getMapZoomLevel();
                    }
                    // While hasResultFlag is set, equal start and end indices select the bus tab
                    // and copy the index into mode; otherwise the car tab is used. clickSegment
                    // runs selectVehicle, which clears the flag, so this happens only once per
                    // result.
                    if (hasResultFlag) {
                        if (routeController.getSearchParam().startIndex == routeController.getSearchParam().endIndex) {
                            routeType = 1;
                            routeController.getSearchParam().mode = routeController.getSearchParam().startIndex;
                        } else {
                            routeType = 0;
                        }
                        clickSegment(routeType);
                    }
                    // routeFlags is kept in 3..19. An out-of-range value takes getMapRotation()
                    // if that lies in 3..19, else 13. For example, 25 with a rotation of 30
                    // becomes 13.
                    if (routeController.getSearchParam().routeFlags < 3
                            || routeController.getSearchParam().routeFlags > 19) {
                        // 重新设置起终点结点的向上归并比例尺
                        if (RouteResultUtils.getMapRotation() < 3
                                || RouteResultUtils.getMapRotation() > 19) {
                            routeController.getSearchParam().routeFlags = 13;
                        } else {
                            routeController.getSearchParam().routeFlags = RouteResultUtils.getMapRotation();
                        }
                    }
                    // 控制起终点结点的向下归并比例尺
                    if (routeController.getSearchParam().strategy < 3
                            || routeController.getSearchParam().strategy > 6) {
                        routeController.getSearchParam().strategy = 3;
                    }
                    // sortType is kept in -1..2, otherwise it is reset to -1.
                    if (routeController.getSearchParam().sortType < -1
                            || routeController.getSearchParam().sortType > 2) {
                        routeController.getSearchParam().sortType = -1;
                    }
                    // All checks passed.
                    status = 0;
                }
            }
        }
        return status;
    }

    // Static, holding the page only weakly, so queued controller messages do not keep a closed
    // page in memory. Codes: 0 shows an error from the controller status, 3 handles a place
    // result, and 8, 9 and 10 open the drive, walk and bus result pages.
    static class SearchHandler extends Handler {

        WeakReference<RouteSearchPage> pageRef;

        SearchHandler(RouteSearchPage myview) {
            pageRef = new WeakReference<RouteSearchPage>(myview);
        }

        @Override
        public void handleMessage(Message msg) {
            RouteSearchPage thisPage = pageRef.get();
            // The page is gone, so the message is dropped.
            if (thisPage == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    thisPage.showError(thisPage.routeController.getRouteStatus());
                    break;
                case 3:
                    thisPage.showResult();
                    break;
                case 8:
                    thisPage.openDriveResult();
                    break;
                case 9:
                    thisPage.openWalkResult();
                    break;
                case 10:
                    thisPage.openBusResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The controller stops posting to this page once it is detached.
        routeController.releaseHandler();
    }

    @Override
    public void onPause() {
        // Route state is released before the superclass pauses; onResume re-attaches the listener.
        routeController.releaseRouteState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards a resume where the controller is missing, so attachRouteListener always has a
        // controller to call.
        if (routeController == null) {
            routeController = new RouteSearchController2();
        }
        routeController.attachRouteListener();
    }

    // Lets the controller fill any missing start or end nodes, then build the car result. A null
    // bundle is shown as error 11; otherwise this page is pushed as a history record and the
    // detail map page opens.
    private void openDriveResult() {
        routeController.fillMissingNodes(context);

        Bundle bundle = routeController.buildCarResultBundle(context);
        if (bundle != null) {
            recordHistory();
            TaskManagers.get().startPage(getActivity(), RouteResultDetailMapPage.class.getName(), bundle);
        } else {
            showError(11);
        }
    }

    // Same flow as the drive result, using the walk result bundle and the same detail map page.
    private void openWalkResult() {
        routeController.fillMissingNodes(context);

        Bundle bundle = routeController.buildFootResultBundle(context);
        if (bundle != null) {
            recordHistory();
            TaskManagers.get().startPage(getActivity(), RouteResultDetailMapPage.class.getName(), bundle);
        } else {
            showError(11);
        }
    }

    // Same flow as the drive result, but opens the bus result page with the bus bundle.
    private void openBusResult() {
        routeController.fillMissingNodes(context);

        Bundle bundle = routeController.buildBusResultBundle(context);
        if (bundle != null) {
            recordHistory();
            TaskManagers.get().startPage(getActivity(), RouteResultBusPage.class.getName(), bundle);
        } else {
            showError(11);
        }
    }

    // With no result a toast says nothing was found. A cross-city result on the bus tab shows the
    // cross-city toast; anything else is resolved start first through handleStartResult.
    private void showResult() {
        BusRouteInfo result = routeController.getCurrentResult();
        if (result == null) {
            MessageToast.show(context, "未搜索到结果");
        } else {
            if (routeType == 1 && result.crossCity) {
                MessageToast.show(context, "抱歉,暂不支持跨城市公交查询");
            } else {
                handleStartResult(result);
            }
        }
    }

    private void showError(int errorNo) {
        // Always dismisses the progress dialog. Code 3 shows no message; every other code shows
        // the text from SearchResultFacade.
        ProgressDialogHelper.dismissDialog();
        switch (errorNo) {
            case 3:
                break;
            default:
                MessageToast.show(context, SearchResultFacade.getInstance().getErrorMessage(errorNo));
                break;
        }
    }

    public void recordHistory() {
        // Names the maps activity and this page, so the record points back to this route search
        // page.
        HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(), RouteSearchPage.class.getName());
        TaskManagers.get().pushRecord(record);
    }

    @Override
    public String getPageName() {
        return "RouteSearchPG";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.rootView != null) {
            // Drops a refresh still queued from onViewCreated, so it cannot run on a destroyed
            // view.
            rootView.removeCallbacks(updateRunnable);
        }
        routeController.releaseRouteState();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the page is destroyed is dismissed here, then the voice
        // search tool is released.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        VoiceSearchTool.release();
        super.onDestroy();
    }

    public static final String SHOW_HOME_SHORTCUT_DLG_KEY       = "show_home_shortcut_dlg";
    public static final String SHOW_COMPANY_SHORTCUT_DLG_KEY    = "show_company_shortcut_dlg";
    public static final String INTENT_FROM_ROUTE_SEARCH_KEY     = "intent_from_routesearch_activity";
    // The same key strings appear as literals in fillFromShortcut.
    public static final String HOME_ADDR_CLICK_KEY              = "home_addr_click";
    public static final String COMPANY_ADDR_CLICK_KEY           = "company_addr_click";

    public static final String ROUTE_HOME_ENTER_KEY             = "rout_home_enter";
    public static final String HOME_HOME_ENTER_KEY              = "home_home_enter";
    public static final String HOME_COM_ENTER_KEY               = "home_com_enter";
    public static final String HOME_ROUTE_SET_KEY               = "home_route_set";
    public static final String HOME_MY_CLICK_KEY                = "home_my_click";
    public static final String HOME_HISTORY_CLICK_KEY           = "home_history_click";

    public static final int    RESULT_TYPE_ONE    = 1;
    public static final int    RESULT_TYPE_TWO    = 2;

    public static final int    TAB_CAR    = 0;
    public static final int    TAB_BUS    = 1;

    public static final int    INPUT_END_FLAG  = 1;
    public static final int    INPUT_START_FLAG= 2;

    // One handler for all instances. Each initModel replaces it, so messages go to the page whose
    // view was created last.
    private static SearchHandler handler;

    // Initial text for the two fields at bind time; the real names come from the controller in
    // updateEditTexts.
    private String     startText = "";
    private String     endText   = "";

}
