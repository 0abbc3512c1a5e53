/*
 * Runs a keyword search screen where typing, suggestion picks, hot words, category buttons, voice
 * results and external open-API launches all end in searchPoi, searchInCity or startRequest, which
 * hand a search task to SearchRequestManager. Suggestions come from SuggestionSearcher in two
 * ways: synchronously from its local store, and through requests whose replies reach
 * MessageHandler, the handler the page gives the searcher. Each handled message code calls one
 * page method, and most of these open a list, detail, route, map or taxi page, or a city or pinyin
 * choice dialog. The field skipTextWatcher gates the text watcher: code that sets the input text
 * itself clears the flag first, so only user edits start suggestion work, and the watcher sets it
 * back afterwards. Lifecycle order matters: onCreate reads arguments and registers the searcher,
 * onViewCreated wires the views and may fire the open-API search, and onDestroyView and onDestroy
 * drop messages, tasks, dialogs and the searcher.
 */
package com.baidu.baidumaps.poi.page;

import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.common.event.CityEvent;
import com.baidu.baidumaps.common.hotwords.HotWord;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.common.util.ThreadManager;
import com.baidu.baidumaps.nearby.view.ButtonA;
import com.baidu.baidumaps.nearby.view.NearbyTableLoader;
import com.baidu.baidumaps.poi.adapter.PoiSearchAdapter;
import com.baidu.baidumaps.poi.controller.SuggestionSearcher;
import com.baidu.baidumaps.poi.state.SuggestionManager;
import com.baidu.baidumaps.poi.launch.RouteSearchLauncher;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.page.RouteResultBusPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.baidumaps.voice.VoiceSearchListener;
import com.baidu.baidumaps.voice.VoiceSearchTool;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.Task;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.KeywordMapSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.CityResult;
import com.baidu.platform.comapi.parser.MapLocation;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page in the fragment-page stack, bound by the annotation to the MapsActivity task, which also
 * acts as the click listener for the four search-box buttons and dispatches them by view id in
 * onClick.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PoiSearchPage extends BasePage implements View.OnClickListener {
    private ListView poiListView = null;
    private LinearLayout editRightLayout = null;
    public ImageView voiceButton = null;
    public ImageView backButton = null;
    public ProgressBar progressBar = null;
    public ImageView cleanButton = null;

    public PoiSearchAdapter adapter = null;
    public SuggestionManager poiManager = null;
    public SuggestionSearcher searchEngine = null;
    /**
     * Backing list shared with the adapter. initViews creates it as a synchronized list, and code
     * that must clear and refill it as one step, or check an index before a get, also locks it
     * explicitly.
     */
    public List<HashMap<String, Object>> suggestionList = null;
    public FragmentActivity activity = null;
    /**
     * Last keyword sent to a search. Reply handlers later read it for history saving, the city
     * dialog and the map pages, so searchPoi and searchInCity set it before the request goes out.
     */
    public String searchKey = "";
    public boolean isFromNearby = false;
    /**
     * Stays true until the first resume of a fresh view clears the input. onDestroyView sets it
     * back to true, so a recreated view starts empty again.
     */
    public boolean firstResume = true;
    /**
     * True when the arguments mark an external launch. startRequest uses it once, sending the
     * search and clearing it, and a restored page forces it false.
     */
    public boolean fromOpenApi = false;
    public LinearLayout titleBarContainer = null;
    public LinearLayout contentContainer = null;
    Map<String, Object> extParams = null;
    public EditText searchInput = null;
    public TextView historySearchButton = null;
    public MapBound mapBound = null;
    public String cityName = null;
    /**
     * Origin of the next search: 1 for an online suggestion pick, 2 for a local suggestion pick, 0
     * otherwise. searchPoi copies it into the request parameters and resets it to 0.
     */
    public int searchSource = 0;
    public boolean isAreaLimited = false;
    public boolean isVoiceSearch = false;
    /**
     * Set by searchInCity and cleared by searchPoi. openPoiList passes it on as IsForceSearch, so
     * a list opened after a city-dialog search is flagged as forced.
     */
    public boolean forceSearch = false;
    public boolean isSearchButtonPressed = false;
    /**
     * Length of the picked suggestion text. searchPoi sends it as the sl parameter only when
     * searchSource is nonzero, then resets it to 0.
     */
    public int sugLength = 0;
    public int mapLevel;
    /**
     * Choices shown in the correction dialog. checkCorrection fills it, and a pick in the dialog
     * clears it.
     */
    public String[] pinyinOptions = null;
    View rootView;
    private int cityId;
    private int localCityId;
    private int centerX;
    private int centerY;
    boolean suggestionEnabled = true;

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private boolean voiceSearchFlag = false;
    private boolean catMoreFlag = false;
    /**
     * When false, the next requestSuggestion call skips saving the keyword to history.
     * requestSuggestion always sets it back to true, so the skip lasts for exactly one reply. Hot
     * word clicks and category searches clear it.
     */
    private boolean shouldSearchOnText = true;
    /**
     * One-shot marker for a hot-word search. searchPoi turns it into the da_src parameter and then
     * clears it.
     */
    private boolean hotwordFlag = false;

    private boolean isNearbySearch = false;
    /**
     * Half the side of the square searchPoi builds around centerX and centerY for area searches,
     * in the same units as those coordinates. It is 5000 unless open-API arguments supply
     * SearchRadius.
     */
    private int searchRadius = 5000;
    private boolean suggestionLoading = false;
    private boolean hasInput = false;
    /**
     * Set when startRequest sends an open-API search. hideInputRunnable reads it to skip showing
     * the keyboard once, then clears it.
     */
    private boolean openApiSearchSent = false;

    private SuggestTask suggestTask = null;
    /**
     * Static, so each new page replaces the previous page's handler. It refers to its page only
     * through a WeakReference.
     */
    private static MessageHandler messageHandler;
    private AlertDialog cityDialog = null;
    private AlertDialog pinyinDialog = null;

    public static final int PAGE_SIZE = 20;
    /**
     * Listening timeout in milliseconds passed to VoiceSearchTool.startListening, which gives 60
     * 000 ms.
     */
    public static final int VOICE_TIMEOUT_MS = 60 * 1000;
    /**
     * Maximum number of suggestions asked of loadSuggestions, both in the watcher and in
     * SuggestTask.
     */
    public static final int SUGGEST_COUNT = 5;
    /**
     * When passed as the second SuggestTask argument, this tag turns on the suggestion-search mode
     * of loadSuggestions.
     */
    public static String SUGGESTION_SEARCH_TAG = "suggestion_search";

    private View hotwordsContainer;

    public LinearLayout cityLayout;
    public LinearLayout historyLayout;
    public LinearLayout bottomLayout;
    public LinearLayout categoryLayout;
    public LinearLayout searchLayout;

    /**
     * Despite its name, true lets the watcher do its suggestion work. Code that sets the text
     * itself first sets it false so that change is ignored, and afterTextChanged always sets it
     * back to true.
     */
    boolean skipTextWatcher = true;
    /**
     * Parallel arrays indexed by the row of the city dialog. showCityChoice fills them, and a pick
     * clears both.
     */
    String[] cityNames = null;
    int[] cityIds = null;
    /**
     * Extra label that searchPoi appends to da_src once and then clears.
     */
    private String searchSourceTag = null;

    /**
     * Hot word buttons carry their keyword in the plain tag and may carry a HotWord under
     * tag_hotword. A click clears the hot mark and any red point, then searches the keyword.
     */
    private View.OnClickListener hotwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // Each hot word view must have its plain tag set; toString of that tag is the
                // keyword that gets searched.
                String data = v.getTag().toString();
                Object obj = v.getTag(R.id.tag_hotword);
                if (obj != null) {
                    if (obj instanceof HotWord) {
                        ((HotWord) obj).setHot(false);
                    }
                }
                if (v instanceof ButtonA) {
                    ((ButtonA) v).setRedPoint(null);
                    ((ButtonA) v).invalidate();
                }
                // Clearing shouldSearchOnText keeps the reply handler from saving this hot word to
                // history. hotwordFlag makes searchPoi tag the request as a hot-word search.
                shouldSearchOnText = false;
                hotwordFlag = true;
                searchPoi(data, cityId, 0, null, isFromNearby);
            }
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().sendStatAction("hotwMoreButton");
            openMoreScenes();
        }
    };

    /**
     * Runs on every onCreateView, including when the cached root view is reused, so the page fades
     * in each time it is shown.
     */
    private void playFadeIn() {
        rootView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
    }

    /**
     * Gathers city, visible bounds, zoom level, center and the nearby flag into a Bundle for
     * PoiScenesPage. The city comes from the sticky CityEvent on EventBus when one exists,
     * otherwise from the roam city.
     */
    private void openMoreScenes() {
        Bundle args = new Bundle();
        MapStatusSource mapInfo = MapStatusSourceImpl.getInstance();
        CityEvent cityInfo = (CityEvent) EventBus.getDefault().getStickyEvent(
                CityEvent.class);
        if (cityInfo != null) {
            args.putInt("com.baidu.map.city_id", cityInfo.getCityCode());
        } else {
            args.putInt("com.baidu.map.city_id", mapInfo.getRoamCityId());
        }
        MapStatus st = mapInfo.getMapStatus();
        MapBound mapBound = new MapBound();
        // Bounds are truncated to ints. The left and bottom edges form the lower-left point and
        // the right and top edges form the upper-right point.
        mapBound.leftBottomPt = new Point((int) st.bound.left, (int) st.bound.bottom);
        mapBound.rightTopPt = new Point((int) st.bound.right, (int) st.bound.top);
        args.putSerializable("com.baidu.map.map_bounds", mapBound);
        args.putFloat("com.baidu.map.level", st.level);
        args.putInt("CenterPtX", centerX);
        args.putInt("CenterPtY", centerY);
        args.putBoolean("is_from_nearby", isFromNearby);
        TaskManagers.get().startPage(getActivity(), PoiScenesPage.class.getName(), args);
    }

    /**
     * A null key is ignored. One fixed label opens the scenes page instead of searching. Any other
     * key is written into the box without triggering suggestions and then searched with category
     * tagging.
     */
    public void searchCategory(String key) {
        if (key != null) {
            hideKeyboard();
            StatisticsManager.getInstance().putParam("query", key);
            StatisticsManager.getInstance().sendStatAction("poi_catbutton_click");

            ActionLogger.getInstance().send("PoiSearchPG." + key);
            if (key.equals("更多")) {
                openMoreScenes();
            } else {
                // Clearing skipTextWatcher first stops setText from starting a suggestion request
                // for the category word.
                skipTextWatcher = false;
                shouldSearchOnText = false;
                searchInput.setText(key);
                // The cursor is clamped to position 20 at most; for example, a 25-character key
                // puts it at 20, and a 4-character key puts it at 4.
                searchInput.setSelection(Math.min(key.length(), 20));
                catMoreFlag = true;
                searchPoi(key, cityId, 0, null, isFromNearby);
            }
        }
    }

    /**
     * Searches the trimmed box text. Empty or blank input shows a prompt and clears the box with
     * the watcher suppressed. Otherwise it logs the bounds, center, query and city statistics,
     * marks the search as button-driven and calls searchPoi.
     */
    public void submitSearch() {
        hideKeyboard();
        String Key = searchInput.getText().toString().trim();
        if (Key.length() == 0) {
            MessageToast.show(getActivity(), "请输入要查询的词");
            skipTextWatcher = false;
            searchInput.setText("");
        } else {
            // The bound statistic reads x1,y1;x2,y2. For example, a lower-left point of (10,20)
            // and an upper-right point of (30,40) give 10,20;30,40. mapBound must already be set,
            // which readArguments does in onCreate.
            StatisticsManager.getInstance()
                    .putParam("bound",
                        mapBound.leftBottomPt.x + "," + mapBound.leftBottomPt.y + ";"
                                + mapBound.rightTopPt.x + "," + mapBound.rightTopPt.y);
            StatisticsManager.getInstance().putParam("loc", centerX + "," + centerY);
            StatisticsManager.getInstance().putParam("query", Key);
            StatisticsManager.getInstance().putIntParam("cityid", cityId);
            StatisticsManager.getInstance().sendStatAction("poi_user_input");
            // 统计搜索key
            StatisticsManager.getInstance().putParam("key", Key);
            // 统计点击事件类型
            StatisticsManager.getInstance().putParam("cur", "button");
            StatisticsManager.getInstance().sendStatAction("poi_action_search");
            // Read and cleared by searchPoi, which then tags the request with bt=poi_user_input
            // and a search-button da_src.
            isSearchButtonPressed = true;
            searchPoi(Key, cityId, 0, null, isFromNearby);
        }
    }
    
    /**
     * Defaults come from the current map status and the device location, and the bundle then
     * overrides them. localCityId prefers the sticky CityEvent and falls back to the last located
     * city saved in preferences; it drives the hot words table.
     */
    private void readArguments(Bundle bundle) {
        mapBound = new MapBound();
        MapStatusSource mapInfo = MapStatusSourceImpl.getInstance();
        mapBound = mapInfo.getBound();
        mapLevel = (int) mapInfo.getLevel();
        cityId = mapInfo.getRoamCityId();
        LocationManager2.LocationInfo locData = LocationManager2.getInstance()
                .getLocation((LocationListener2.CoordType) null);
        // Center coordinates are truncated to ints from the location's longitude and latitude
        // fields.
        centerX = (int) locData.longitude;
        centerY = (int) locData.latitude;
        CityEvent cityInfo = (CityEvent) EventBus.getDefault().getStickyEvent(CityEvent.class);
        if (cityInfo != null) {
            localCityId = cityInfo.getCityCode();
        } else {
            localCityId = AppPrefs.getInstance().getLastLocCityId();
        }
        // A null bundle, which onCreate passes for a restored page, keeps all the defaults above.
        if (bundle != null) {
            isVoiceSearch = false;
            isVoiceSearch = bundle.getBoolean("IsVoiceSearch");
            int centerx = bundle.getInt("CenterPtX");
            int centery = bundle.getInt("CenterPtY");
            isFromNearby = false;
            isFromNearby = bundle.getBoolean("is_from_nearby");
            fromOpenApi = false;
            fromOpenApi = bundle.getBoolean("from_openapi");
            // The passed center replaces the location center only for nearby or open-API launches,
            // and only when both coordinates are nonzero. For example, CenterPtX=0 keeps the
            // location center.
            if ((isFromNearby && centerx != 0 && centery != 0) || (fromOpenApi && centerx != 0 && centery != 0)) {
                centerX = centerx;
                centerY = centery;
            }
            // An open-API launch replaces the bounds with the four passed corner values; a missing
            // key reads as 0. It also takes the optional city name, radius, extra parameters and
            // the keyword.
            if (fromOpenApi) {
                mapBound = new MapBound();
                int x = bundle.getInt("LeftBottomPtX");
                int y = bundle.getInt("LeftBottomPtY");
                mapBound.setLeftBottom(x, y);
                x = bundle.getInt("RightTopPtX");
                y = bundle.getInt("RightTopPtY");
                mapBound.setRightTop(x, y);
                cityName = null;
                if (bundle.containsKey("CityName")) {
                    cityName = bundle.getString("CityName");
                }
                if (bundle.containsKey("SearchRadius")) {
                    searchRadius = bundle.getInt("SearchRadius");
                }
                if (bundle.containsKey("ExtParams")) {
                    extParams = (Map<String, Object>) bundle.getSerializable("ExtParams");
                }
                searchKey = bundle.getString("SearchKey", "");
            }
        }
    }

    /**
     * On a restored page the arguments are dropped and fromOpenApi is forced off, so an external
     * search is never replayed. searchEngine must exist before initPoiManager wires it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getPageArguments();
        if (isRestoredState()) {
            bundle = null;
            fromOpenApi = false;
        }
        searchEngine = new SuggestionSearcher();
        readArguments(bundle);
        initPoiManager();

        // A restored page never restarts voice input, even if the argument flag had been read.
        if (isRestoredState()) {
            isVoiceSearch = false;
        }
    }

    /**
     * Does nothing unless the page was launched through the open API. It shows a cancelable
     * progress dialog and sends the keyword as an area search when nearby, or otherwise as a city
     * search by name or by city id. It then clears fromOpenApi so a recreated view does not send
     * it again.
     */
    private void startRequest() {
        if (fromOpenApi) {
            if (searchEngine != null && activity != null) {
                ProgressDialogHelper.showDialogWithCancel(activity, null, "正在搜索您所需的信息...", searchEngine.cancelListener);
            }
            searchKey = searchKey.trim();
            // Only keys of 1 to 99 characters after trimming are sent. A 100-character key, or an
            // empty one, closes the dialog and shows the too-long toast instead.
            if (searchKey.length() != 0 && searchKey.length() <= 99) {
                if (isFromNearby) {
                    MapStatusSourceImpl.getInstance().getBound();
                    isNearbySearch = true;
                    SearchRequestManager.getInstance().runAreaSearch(
                            new KeywordAreaSearchTask(searchKey, cityId,
                                    mapBound, new Point(centerX, centerY), extParams));
                } else {
                    if (cityName != null) {
                        SearchRequestManager.getInstance().runOneSearch(
                                new CityKeywordSearchTask(searchKey, cityName, mapBound,
                                        new Point(centerX, centerY), extParams));
                    } else {
                        SearchRequestManager.getInstance().runOneSearch(
                                new CityKeywordSearchTask(searchKey, String.valueOf(cityId), mapBound,
                                        new Point(centerX, centerY), extParams));
                    }
                }
                // Tells hideInputRunnable to leave the keyboard closed this once, since results
                // are already on the way.
                openApiSearchSent = true;
                fromOpenApi = false;
            } else {
                ProgressDialogHelper.dismissDialog();
                MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(),
                        "搜索关键字超过最大长度99");
            }
        }
    }

    /**
     * Uses the shared SuggestionManager as the searcher's model, gives the searcher a new
     * MessageHandler bound to this page and registers it. onCreate calls it once, and onDestroy
     * unregisters the searcher.
     */
    private void initPoiManager() {
        poiManager = SuggestionManager.getInstance();
        searchEngine.setSearchModel(poiManager);
        messageHandler = new MessageHandler(this);
        searchEngine.setHandler(messageHandler);
        searchEngine.register();
    }

    private void startVoiceIfRequested() {
        if (isVoiceSearch) {
            StatisticsManager.getInstance().sendStatAction("voicesearch_mainmap_start");
            startVoiceSearch();
        }
    }

    /**
     * Unless voice input is starting, the keyboard is shown after 100 ms through
     * hideInputRunnable. A voice start consumes the flag instead. A fresh page clears the box once
     * with the watcher suppressed, and a restored page puts back searchKey, which does run
     * suggestions.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isVoiceSearch) {
            rootView.postDelayed(hideInputRunnable, 100);
        } else {
            isVoiceSearch = false;
        }
        if (firstResume && !isRestoredState()) {
            skipTextWatcher = false;
            searchInput.setText("");
            firstResume = false;
        }
        if (isRestoredState() && !TextUtils.isEmpty(searchKey)) {
            searchInput.setText(searchKey);
            searchInput.setSelection(searchKey.length());
        }
    }

    /**
     * The layout is inflated only while rootView is null, so a view kept across onCreateView calls
     * is reused. onDestroyView nulls it so the next creation inflates again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_poisearch, container, false);
            // An empty listener still makes the root clickable, so taps on blank space stop at the
            // root.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        playFadeIn();
        return rootView;
    }

    /**
     * initViews must run first, because the hot words loader needs hotwordsContainer. startRequest
     * comes last so the views exist when an open-API search starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        NearbyTableLoader.getInstance().showHotWords(
                hotwordsContainer.findViewById(R.id.hotwords_table),
                localCityId,
                hotwordClickListener, moreClickListener, true);
        startRequest();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Does nothing without an activity or input field, and hides the keyboard only when the input
     * is the active IME target.
     */
    public void hideKeyboard() {
        Context context = getActivity();
        InputMethodManager imm = null;
        if (context != null) {
            imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null && searchInput != null) {
            if (imm.isActive(searchInput)) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * Despite the field name, this shows the keyboard and focuses the box. onResume posts it, and
     * onDestroyView removes it.
     */
    private Runnable hideInputRunnable = new Runnable() {
        @Override
        public void run() {
            // An open-API launch whose search was sent skips the delayed keyboard once, because
            // the search starts straight away.
            if (!PoiSearchPage.this.openApiSearchSent) {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                searchInput.requestFocus();
                imm.showSoftInput(searchInput, 0);
            }
            // The open-API skip flag is reset on every run, so only the first resume after
            // startRequest is affected.
            PoiSearchPage.this.openApiSearchSent = false;
        }
    };

    /**
     * 初始化页面显示
     */
    private void initViews() {
        // Views are looked up again on each view creation, because onDestroyView drops rootView.
        backButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_back);
        backButton.setOnClickListener(this);

        editRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit_right);
        voiceButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_voice);
        voiceButton.setOnClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_search_start);
        progressBar.setVisibility(View.GONE);

        poiListView = (ListView) rootView.findViewById(R.id.ListView_poi_search);

        cleanButton = (ImageView) rootView.findViewById(R.id.iv_searchbox_search_clean);
        cleanButton.setVisibility(View.GONE);
        cleanButton.setOnClickListener(this);

        // The list object survives view recreation and is only emptied here, so the new adapter
        // starts with no rows.
        if (suggestionList == null) {
            suggestionList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
        }
        suggestionList.clear();
        searchInput = (EditText) rootView.findViewById(R.id.edittext_searchbox_search_input);

        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnKeyListener(keyListener);
        // Each row map supplies the title and address keys, which fill the two text views of the
        // item layout.
        adapter = new PoiSearchAdapter(getActivity(), suggestionList,
                R.layout.common_listitem_multiline, new String[] { "title", "address" },
                new int[] { R.id.ItemTitle, R.id.ItemText });
        // The hot words live in a list header, so they scroll with the suggestions. A footer view
        // is added after it.
        View listHeader =
                View.inflate(SdkBootstrap.getContext(), R.layout.poi_list_header, null);

        hotwordsContainer = listHeader.findViewById(R.id.hotwords_container);
        poiListView.addHeaderView(listHeader);
        poiListView.addFooterView(View.inflate(SdkBootstrap.getContext(), R.layout.empty_layout, null));
        // Nearby launches keep the hot words hidden from the start.
        if (!isFromNearby) {
            showHotwords();
        }
        poiListView.setAdapter(adapter);
        poiListView.setSelectionAfterHeaderView();
        poiListView.setOnItemClickListener(itemClickListener);
        poiListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // when user touch listview/hotwords, hide keyboard
                hideKeyboard();
                return false;
            }
        });
        historySearchButton = (TextView) rootView.findViewById(R.id.tv_searchbox_history_search);
        historySearchButton.setVisibility(View.GONE);
        historySearchButton.setEnabled(false);
        historySearchButton.setOnClickListener(this);
        if (isVoiceSearch) {
            startVoiceIfRequested();
        }
        titleBarContainer = (LinearLayout) rootView.findViewById(R.id.titleBarContainer);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.ContentContainer);
        // Starts a background load for the empty key, which fills the list shown before any
        // typing.
        cancelSuggestTask();
        suggestTask = new SuggestTask();
        suggestTask.execute("");
    }
    
    /**
     * Drops queued messages for these codes, so replies that arrive after the view is torn down do
     * not open pages or touch released views.
     */
    private void removePendingMessages() {
        if (messageHandler != null) {
            messageHandler.removeMessages(100);
            messageHandler.removeMessages(110);
            messageHandler.removeMessages(105);
            messageHandler.removeMessages(103);
            messageHandler.removeMessages(107);
            messageHandler.removeMessages(102);
            messageHandler.removeMessages(104);
            messageHandler.removeMessages(101);
            messageHandler.removeMessages(108);
            messageHandler.removeMessages(109);
            messageHandler.removeMessages(106);
        }
    }
    /**
     * The keyboard is hidden and the pending runnable removed while rootView is still set. The
     * watcher is removed before teardown, and flags, extParams and searchSource are reset so a
     * recreated view behaves like a first creation. The searcher is released and the hot words
     * cache cleared.
     */
    @Override
    public void onDestroyView() {
        hideKeyboard();
        if (rootView != null) {
            rootView.removeCallbacks(hideInputRunnable);
        }
        searchInput.removeTextChangedListener(textWatcher);
        super.onDestroyView();
        removePendingMessages();
        skipTextWatcher = false;
        rootView = null;
        firstResume = true;
        activity = null;
        if (searchEngine != null) {
            searchEngine.release();
        }
        searchSource = 0;
        extParams = null;
        HotWordsFetcher.getInstance().clearCache();
    }

    /**
     * Watches the search box. Box visuals always follow whether there is input, and suggestion
     * work runs only while skipTextWatcher is true.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text decides the box state before the skip check, so text set by code
            // still switches the box between the empty and typing looks.
            final String key = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                hasInput = false;
                resetSearchBox();
            } else {
                hasInput = true;
                suggestionLoading = false;
                updateSearchBoxState(suggestionLoading);
            }
            if (skipTextWatcher) {
                // Nonempty input empties the list and shows the spinner, cancels any default-list
                // load, and shows local suggestions at once. It then asks for online suggestions,
                // whose reply arrives later as message 100 and replaces the list.
                if (key != null && key.length() > 0) {
                    suggestionList.clear();
                    adapter.notifyDataSetChanged();
                    suggestionLoading = true;
                    setLoadingState(suggestionLoading);
                    cancelSuggestTask();
                    if (searchEngine != null) {
                        List<HashMap<String, Object>> data =
                                searchEngine.loadSuggestions(key, SUGGEST_COUNT, true);
                        showSuggestionList(data);
                    }
                    boolean flag = false;
                    if (searchEngine != null) {
                        flag =
                                searchEngine.requestSuggest(key, 0, cityId, mapBound, mapLevel, new Point(centerX, centerY),
                                        "1");
                    }
                    // A false return from requestSuggest shows an error toast. The local
                    // suggestions already shown stay in place.
                    if (!flag) {
                        MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(), "sug搜索出错，请重试");
                    }
                } else {
                    // Empty input reloads the default list in the background, cancelling any
                    // earlier load first.
                    suggestionList.clear();
                    adapter.notifyDataSetChanged();
                    cancelSuggestTask();
                    suggestTask = new SuggestTask();
                    suggestTask.execute("");
                }
            }
            // Set back on every call, so any suppression by the caller covers exactly one text
            // change.
            skipTextWatcher = true;
        }
    };
    
    /**
     * Enter or Search submits only on key down, so the matching key up does not search a second
     * time. Returning false lets the input field handle the key as well.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                submitSearch();
            }
            return false;
        }
    };

    /**
     * Uses the row id as the index into suggestionList, with the bounds check and get done under
     * the list lock. Type 2 rows clear the searcher's cache on a worker thread and empty the list.
     * Other rows fill the box without triggering suggestions and search the text.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
            int itemId = (int) id;
            hideKeyboard();
            ActionLogger.getInstance().put("listitem_index", pos);
            ActionLogger.getInstance().send("PoiSearchPG.suggestionlistCell");
            HashMap<String, Object> item = null;
            synchronized (suggestionList) {
                if (itemId < suggestionList.size() && itemId > -1) {
                    item = suggestionList.get(itemId);
                } else {
                    return;
                }
            }

            // The type field is stored as a String and parsed here, so each row must carry it.
            // Title and address may hold HTML and are reduced to plain text.
            int type = Integer.valueOf((String) item.get("type"));
            String Value = Html.fromHtml((String) item.get("title")).toString();
            String addr = Html.fromHtml((String) item.get("address")).toString();
            // A non-empty address is appended after a space; for example, title A and address B
            // give A B.
            if (!"".equals(addr)) {
                Value += (" " + addr);
            }
            if (type == 2) {
                StatisticsManager.getInstance().putIntParam("no", itemId);
                StatisticsManager.getInstance().sendStatAction("poi_history_click");
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (searchEngine != null) {
                                searchEngine.clearCache();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                suggestionList.clear();
                adapter.notifyDataSetChanged();
            } else {
                skipTextWatcher = false;
                String lastInput = searchInput.getText().toString();
                searchInput.setText(Value);
                Editable etext = searchInput.getText();
                int position = etext.length();
                searchInput.setSelection(position);
                // The history statistic is sent only when the box was empty before the pick.
                if (lastInput.length() == 0) {
                    StatisticsManager.getInstance().putIntParam("no", itemId);
                    StatisticsManager.getInstance().sendStatAction("poi_history_click");
                }
                String Key = searchInput.getText().toString();
                if (Key.length() == 0) {
                    MessageToast.show(getActivity(), "请输入要查询的词");
                } else {
                    if (type == 1) {
                        // The statistic index discounts rows beyond the first ten. For example,
                        // with 13 rows and itemId 5, history is 3 and no is 5-(3-1)=3. With 10
                        // rows or fewer, history is 0 and no is itemId+1.
                        int sugsize = suggestionList.size();
                        int history = 0;
                        if (sugsize > 10) {
                            history = sugsize - 10;
                        }
                        StatisticsManager.getInstance().putIntParam("no", itemId - (history - 1));
                        StatisticsManager.getInstance().putParam("cat", "在线");
                        StatisticsManager.getInstance().putParam("bound",
                                mapBound.leftBottomPt.x + "," + mapBound.leftBottomPt.y + ";"
                                        + mapBound.rightTopPt.x + "," + mapBound.rightTopPt.y);
                        StatisticsManager.getInstance()
                                .putParam("loc", centerX + "," + centerY);
                        StatisticsManager.getInstance().putIntParam("cityid", cityId);
                        StatisticsManager.getInstance().sendStatAction("sug_poi_click");
                        // Source 1 marks an online pick, so searchPoi sends sug=1, sl with this
                        // length, and bt=sug_poi_click.
                        searchSource = 1;
                        sugLength = Key.length();
                        searchPoi(Key, cityId, 0, null, isFromNearby);
                    } else {
                        StatisticsManager.getInstance().putIntParam("no", itemId);
                        StatisticsManager.getInstance().putParam("cat", "本地");
                        StatisticsManager.getInstance().putParam("bound",
                                mapBound.leftBottomPt.x + "," + mapBound.leftBottomPt.y + ";"
                                        + mapBound.rightTopPt.x + "," + mapBound.rightTopPt.y);
                        StatisticsManager.getInstance()
                                .putParam("loc", centerX + "," + centerY);
                        StatisticsManager.getInstance().putIntParam("cityid", cityId);
                        StatisticsManager.getInstance().sendStatAction("sug_poi_click");
                        StatisticsManager.getInstance().putIntParam("no", itemId);
                        StatisticsManager.getInstance().sendStatAction("poi_history_click");
                        // Source 2 marks a local pick, so searchPoi tags the request with
                        // bt=poi_history_click.
                        searchSource = 2;
                        sugLength = Key.length();
                        searchPoi(Key, cityId, 0, null, isFromNearby);
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getPageName() {
        return "PoiSearchPG";
    }

    /**
     * Created in onCreate with the default Handler constructor, so messages run on that thread's
     * looper. The weak reference lets queued messages outlive the page without keeping it alive;
     * they are ignored once it has been collected.
     */
    static class MessageHandler extends Handler {
        WeakReference<PoiSearchPage> pageRef;

        MessageHandler(PoiSearchPage myview) {
            pageRef = new WeakReference<PoiSearchPage>(myview);
        }

        @Override
        public void handleMessage(Message msg) {
            PoiSearchPage thisPage = pageRef.get();
            if (thisPage == null) {
                return;
            }
            switch (msg.what) {
            case 100:
                // Rebuilds the list from the text currently in the box, not from the key the
                // request was sent with.
                if (thisPage.searchInput != null) {
                    String keyword = thisPage.searchInput.getText().toString()
                            .trim();
                    if (thisPage != null && thisPage.searchEngine != null) {
                        List<HashMap<String, Object>> sugData = thisPage.searchEngine
                                .buildLocalList(keyword);
                        thisPage.setSuggestions(sugData);
                    }
                }
                break;
            case 101:
                thisPage.checkCorrection();
                break;
            case 102:
                thisPage.showCityChoice();
                break;
            case 103:
                thisPage.openRouteMap();
                break;
            // arg1 carries the result type that the route page parses with.
            case 104: {
                int type = msg.arg1;
                thisPage.openRouteDetailPage(type);
                break;
            }
            case 105: {
                int type = msg.arg1;
                thisPage.openBusRoute(type);
                break;
            }
            case 106:
                thisPage.openMapResult();
                break;
            case 107:
                thisPage.openMapFromDetail();
                break;
            case 109:
                thisPage.doNothing();
                break;
            // obj holds the result string and arg1 the type, both passed to RouteSearchLauncher.
            case 110: {
                String result = (String) msg.obj;
                int addtype = msg.arg1;
                thisPage.showPoiDetail(result, addtype);
                break;
            }
            case 112:
                thisPage.openTaxi();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Cancels with interruption only a task still running. The field is always nulled, so callers
     * must create a new task before executing one.
     */
    private void cancelSuggestTask() {
        if (suggestTask != null && !suggestTask.isCancelled()
                && suggestTask.getStatus() != AsyncTask.Status.FINISHED) {
            suggestTask.cancel(true);
        }
        suggestTask = null;
    }

    private void dismissPinyinDialog() {
        if (pinyinDialog != null && pinyinDialog.isShowing()) {
            pinyinDialog.dismiss();
        }
        pinyinDialog = null;
    }

    private void dismissCityDialog() {
        if (cityDialog != null && cityDialog.isShowing()) {
            cityDialog.dismiss();
        }
        cityDialog = null;
    }

    /**
     * Cancels the pending load, closes both dialogs and unregisters the searcher before setting it
     * to null; later code paths check for null. The voice tool is released as well.
     */
    @Override
    public void onDestroy() {
        cancelSuggestTask();
        dismissCityDialog();
        dismissPinyinDialog();
        if (searchEngine != null) {
            searchEngine.clearData();
            searchEngine.unregister();
            searchEngine = null;
        }
        VoiceSearchTool.release();
        super.onDestroy();
    }

    /**
     * Empty-input look: hot words are shown again unless the page is in nearby mode, the voice
     * button is visible, and the spinner, clear button, right area and search button are hidden.
     */
    public void resetSearchBox() {
        if (!isFromNearby) {
            showHotwords();
        }
        editRightLayout.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        historySearchButton.setVisibility(View.GONE);
    }

    /**
     * Changes nothing while the box is empty. Otherwise it shows either the spinner or the clear
     * button, never both.
     */
    public void setLoadingState(boolean isLoading) {
        if (hasInput) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
                cleanButton.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                cleanButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Typing look: hot words hidden, voice button replaced by the right area, and the search
     * button visible and enabled. It does nothing while hasInput is false.
     */
    public void updateSearchBoxState(boolean isLoading) {
        if (hasInput) {
            hideHotwords();
            editRightLayout.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            historySearchButton.setVisibility(View.VISIBLE);
            historySearchButton.setEnabled(true);
            setLoadingState(isLoading);
        }
    }

    private void hideHotwords() {
        if (hotwordsContainer != null) {
            hotwordsContainer.setVisibility(View.GONE);
        }
    }

    private void showHotwords() {
        if (hotwordsContainer != null) {
            hotwordsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the searcher's suggestText as result type 8 into a RouteSearchParam and opens the
     * route detail map page with routeType 20.
     */
    private void openRouteMap() {
        String jsonString = searchEngine.suggestText;
        RouteSearchParam param = new RouteSearchParam();
        RouteStateManager.getInstance().parseResult(jsonString, 8, true, param);

        Bundle paramBundle = new Bundle();
        paramBundle.putParcelable("param", param);
        paramBundle.putInt("routeType", 20);
        TaskManagers.get().startPage(getActivity(),
                RouteResultDetailMapPage.class.getName(), paramBundle);
    }

    private boolean showCityChoice() {
        boolean flag = false;
        CityResult result = searchEngine.suggestResult;
        if (result != null) {
            ArrayList<CityResult.CityItem> arrayCitys = new ArrayList<CityResult.CityItem>();
            arrayCitys = result.getCitys();
            // Returns true only when at least one city was offered. cityNames and cityIds are
            // parallel arrays indexed by the dialog row, and each label reads "name(count)".
            if (arrayCitys != null && arrayCitys.size() > 0) {
                flag = true;
                if (arrayCitys.size() > 0) {
                    cityNames = new String[arrayCitys.size()];
                    cityIds = new int[arrayCitys.size()];
                }
                for (int i = 0; i < arrayCitys.size(); i++) {
                    cityNames[i] = arrayCitys.get(i).cityName + "(" + arrayCitys.get(i).count
                            + ")";
                    cityIds[i] = arrayCitys.get(i).cityId;
                }
                // Any earlier dialog is closed and dropped first, so a new one is always built
                // with the current arrays.
                dismissCityDialog();
                if (cityDialog == null) {
                    cityDialog = new AlertDialog.Builder(activity)
                            .setTitle("在下列城市找到相关").setItems(cityNames,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // Uses searchKey as it stands at click time. The
                                            // chosen id also becomes the page's cityId for later
                                            // searches.
                                            String Key = searchKey;
                                            if (cityNames != null && cityIds != null) {
                                                cityId = cityIds[which];
                                                StatisticsManager.getInstance()
                                                        .sendStatAction("poi_citylist_click");
                                                searchInCity(Key, cityIds[which]);
                                            }
                                            cityIds = null;
                                            cityNames = null;
                                        }
                                    })
                            .create();
                }
                cityDialog.show();
            }
        }
        return flag;
    }

    /**
     * Saves the key to history before searching, and marks the search as forced. Keys that are
     * empty or over 99 characters after trimming only close the progress dialog, with no toast.
     * The location point is (0,0) when no fix is available.
     */
    private void searchInCity(String strSearchKey, int iCityID) {
        progressBar.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        if (activity != null && searchEngine != null) {
            ProgressDialogHelper.showDialogWithCancel(activity, null, "正在搜索您所需的信息...",
                    searchEngine.cancelListener);
            searchEngine.saveHistory(strSearchKey);
        }
        forceSearch = true;
        searchKey = strSearchKey;
        String s = strSearchKey.trim();
        if (s.length() == 0 || s.length() > 99) {
            ProgressDialogHelper.dismissDialog();
        } else {
            Point loc = new Point(0, 0);
            if (LocationManager2.getInstance().isLocationAvailable()) {
                loc.x = (int) LocationManager2.getInstance()
                        .getLocation((LocationListener2.CoordType) null).longitude;
                loc.y = (int) LocationManager2.getInstance()
                        .getLocation((LocationListener2.CoordType) null).latitude;
            }
            SearchRequestManager.getInstance().runForceSearch(
                    new KeywordMapSearchTask(s, iCityID, 0, mapBound, mapLevel,
                            loc, null));
        }
    }

    /**
     * Shared entry for every search except the city-dialog and open-API ones. It records whether
     * this is an area search, for the list and detail pages, shows the progress dialog, and checks
     * that the trimmed key has 1 to 99 characters. It then builds tracking parameters from the
     * one-shot flags and sends a city or area request.
     */
    private void searchPoi(String strSearchKey, int iCityID, int pageNum,
            Map<String, Object> param, boolean isAeraSearch) {
        isNearbySearch = isAeraSearch;
        progressBar.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        if (activity != null && searchEngine != null) {
            ProgressDialogHelper.showDialogWithCancel(activity, null, "正在搜索您所需的信息...",
                    searchEngine.cancelListener);
        }
        searchKey = strSearchKey;
        String s = strSearchKey.trim();
        if (s.length() == 0 || s.length() > 99) {
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(),
                    "搜索关键字超过最大长度99");
        } else {
            // An ampersand is replaced by a space; for example, a&b is sent as a b.
            if (s.contains("&")) {
                s = s.replace("&", " ");
            }
            int routeType = 1;// 搜索
            Map<String, Object> paramTraffic = new HashMap<String, Object>();
            paramTraffic.put("route_traffic", routeType);
            // sug always carries searchSource, and sl is added only for suggestion picks.
            paramTraffic.put("sug", searchSource);
            if (searchSource != 0) {
                paramTraffic.put("sl", sugLength);
                sugLength = 0;
            }
            // Only the first matching source sets bt, and only that branch's flag is cleared.
            if (searchSource == 2) {
                paramTraffic.put("bt", "poi_history_click");
            } else if (searchSource == 1) {
                paramTraffic.put("bt", "sug_poi_click");
            } else if (isSearchButtonPressed) {
                paramTraffic.put("bt", "poi_user_input");
                paramTraffic.put("da_src", "PoiSearchPG.searchBt");
                isSearchButtonPressed = false;
            } else if (voiceSearchFlag) {
                paramTraffic.put("bt", "poi_voice_search");
                voiceSearchFlag = false;
            } else if (catMoreFlag) {
                paramTraffic.put("bt", "poi_catmorebutton_click");
                catMoreFlag = false;
            }
            // Later da_src values overwrite earlier ones: the hot-word tag wins over
            // searchSourceTag, and both win over the search-button value.
            if (searchSourceTag != null) {
                paramTraffic.put("da_src", "poiSerchPG." + searchSourceTag);
                searchSourceTag = null;
            }
            if (hotwordFlag) {
                paramTraffic.put("da_src", "poiSerchPG.hotw" + s);
                hotwordFlag = false;
            }
            searchSource = 0;
            forceSearch = false;
            if (!isAeraSearch) {
                SearchRequestManager.getInstance().runOneSearch(
                        new CityKeywordSearchTask(s, String.valueOf(iCityID),
                                0, mapBound, mapLevel, new Point(centerX, centerY),
                                paramTraffic));
            } else {
                // The area is a square of side 2*searchRadius around the center. For example, a
                // center of (1000,2000) with radius 5000 gives corners (-4000,-3000) and
                // (6000,7000). The separate location point stays (0,0) without a fix.
                MapBound areBound = new MapBound();
                int x = 0, y = 0;
                if (LocationManager2.getInstance().isLocationAvailable()) {
                    x = (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).longitude;
                    y = (int) LocationManager2.getInstance()
                            .getLocation((LocationListener2.CoordType) null).latitude;
                }
                areBound.leftBottomPt = new Point(centerX - searchRadius,
                        centerY - searchRadius);
                areBound.rightTopPt = new Point(centerX + searchRadius, centerY
                        + searchRadius);
                SearchRequestManager.getInstance().runAreaSearch(
                        new KeywordAreaSearchTask(s, iCityID, 0, mapLevel,
                                areBound, mapBound, new Point(x, y),
                                paramTraffic));
            }
        }
    }

    /**
     * Replaces the rows under the list lock, then notifies the adapter outside it. The spinner is
     * turned off even when data is null.
     */
    public void setSuggestions(List<HashMap<String, Object>> data) {
        if (data != null && suggestionList != null) {
            synchronized (suggestionList) {
                suggestionList.clear();
                suggestionList.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
        suggestionLoading = false;
        setLoadingState(suggestionLoading);
    }

    /**
     * Loads suggestions off the UI thread. The first argument is the key (null reads as empty),
     * and an optional second argument equal to SUGGESTION_SEARCH_TAG turns on suggestion-search
     * mode.
     */
    private class SuggestTask extends
            AsyncTask<String, Void, Void> {

        private List<HashMap<String, Object>> suggestions = null;

        @Override
        protected Void doInBackground(String... arg0) {
            boolean isSugSearch = false;
            String key;
            if (arg0 != null && arg0[0] != null) {
                key = arg0[0];
            } else {
                key = "";
            }
            if (arg0 != null && arg0.length > 1 && arg0[1] != null
                    && SUGGESTION_SEARCH_TAG.equals(arg0[1])) {
                isSugSearch = true;
            }
            if (searchEngine != null) {
                suggestions = searchEngine.loadSuggestions(key, SUGGEST_COUNT, isSugSearch);
            }
            return null;
        }

        /**
         * Runs on the UI thread. AsyncTask skips it for a cancelled task, so cancelSuggestTask
         * keeps a stale load from overwriting newer rows.
         */
        @Override
        protected void onPostExecute(Void result) {
            showSuggestionList(suggestions);
        }
    }

    /**
     * Null data is ignored. After the refill, an empty box brings back the empty-input look.
     */
    private void showSuggestionList(List<HashMap<String, Object>> data) {
        if (data != null && suggestionList != null) {
            synchronized (suggestionList) {
                suggestionList.clear();
                suggestionList.addAll(data);
            }
            adapter.notifyDataSetChanged();
            String key = searchInput.getText().toString();
            if (TextUtils.isEmpty(key)) {
                resetSearchBox();
            }
        }
    }

    /**
     * First saves searchKey to history unless that is suppressed. A correction dialog opens only
     * when the result has a pinyin correction and no POI info. Otherwise the result opens as a
     * list when MapDataUtil says so, or else as a detail page.
     */
    private void checkCorrection() {
        requestSuggestion(searchKey);
        PlaceResult result = searchEngine.detailResult;
        if (result != null) {
            if (result.getPyCorrect() != null && result.getPyCorrect().correction > 0
                    && result.getPoiInfo() == null) {
                boolean isGotoPinyin = false;
                if (result.getSuggestQuery() != null
                        && result.getSuggestQuery().count > 0) {
                    // Pinyin words win when the correction count is above the suggested-query
                    // count. For example, 3 against 2 picks pinyin, while 2 against 2 picks the
                    // suggested queries. With no suggested queries, pinyin is used.
                    if (result.getPyCorrect().correction > result
                            .getSuggestQuery().count) {
                        isGotoPinyin = true;
                    } else {
                        isGotoPinyin = false;
                    }
                } else {// 没有下位查询
                    isGotoPinyin = true;
                }
                if (isGotoPinyin) {
                    result.new PyCorrection();
                    PlaceResult.PyCorrection py = result.getPyCorrect();
                    if (py.correction > 0) {
                        pinyinOptions = py.words;
                    }
                } else {
                    result.new SuggestQuery();
                    PlaceResult.SuggestQuery su = result.getSuggestQuery();
                    if (su.count > 0) {
                        pinyinOptions = su.queries;
                    }
                }
                StatisticsManager.getInstance().sendStatAction(
                        "poi_pinyin_correction");
                dismissPinyinDialog();
                if (pinyinDialog == null) {
                    pinyinDialog = new AlertDialog.Builder(activity)
                            .setTitle("您是不是要找 :").setItems(pinyinOptions,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            ActionLogger.getInstance().put(
                                                    "listitem_index", which);
                                            ActionLogger.getInstance().send(
                                                  PoiSearchPage.this.getPageName()
                                                  + "."
                                                  + "errorsearchCell");
                                            // The pick is written into the box without triggering
                                            // suggestions, and the chosen word itself is searched.
                                            String value = pinyinOptions[which];
                                            skipTextWatcher = false;
                                            searchInput.setText(value);
                                            Editable etext = searchInput
                                                    .getText();
                                            int position = etext.length();
                                            searchInput.setSelection(position);
                                            String Key = searchInput.getText()
                                                    .toString();
                                            if (Key.length() == 0) {
                                                if (activity != null) {
                                                    MessageToast.show(activity,
                                                            "请输入要查询的词");
                                                }
                                            } else {
                                                searchPoi(
                                                        pinyinOptions[which],
                                                        cityId, 0, null,
                                                        isFromNearby);
                                            }
                                            pinyinOptions = null;
                                        }
                                    }).create();
                }
                pinyinDialog.show();
            } else if (MapDataUtil.shouldShowList(result)
                ) {
                openPoiList();
            } else {
                openPoiDetail(result);
            }
        }
    }

    /**
     * Parses the searcher's titleText with the given result type. The history record is pushed
     * before the bus route page opens, so going back returns here.
     */
    private void openBusRoute(int searchResultType) {
        String jsonString = searchEngine.titleText;
        RouteSearchParam param = new RouteSearchParam();
        RouteStateManager.getInstance().parseResult(jsonString, searchResultType,
                true, param);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param", param);
        bundle.putInt("result_type", searchResultType);
        recordHistory();
        TaskManagers.get().startPage(getActivity(),
                RouteResultBusPage.class.getName(), bundle);
    }

    /**
     * Hands the searcher's raw addressText to the route detail map page without parsing it.
     */
    private void openRouteDetailPage(int searchResultType) {
        String jsonString = searchEngine.addressText;
        Bundle bundle = new Bundle();
        bundle.putString("json_string", jsonString);
        bundle.putInt("result_type", searchResultType);
        recordHistory();
        TaskManagers.get().startPage(getActivity(),
                RouteResultDetailMapPage.class.getName(), bundle);
    }

    /**
     * Saves history, then opens the map centered on the station result at its level. When there is
     * no station result, nothing opens.
     */
    private void openMapResult() {
        requestSuggestion(searchKey);
        MapLocation result = searchEngine.stationResult;
        if (result != null) {
            Bundle extras = new Bundle();
            extras.putString("SearchKey", searchKey);
            extras.putInt("level", result.getLevel());
            extras.putInt("ptx", result.getPoint().x);
            extras.putInt("pty", result.getPoint().y);
            recordHistory();
            TaskManagers.get().startPage(getActivity(), MapFramePage.class.getName(),
                    extras);
        }
    }

    /**
     * Despite the name, this saves the keyword to the searcher's history unless shouldSearchOnText
     * was cleared. The flag is always set back to true afterwards.
     */
    public void requestSuggestion(String msearchKey) {
        if (shouldSearchOnText && searchEngine != null) {
            searchEngine.saveHistory(msearchKey);
        }
        shouldSearchOnText = true;
    }

    private void showPoiDetail(String result, int type) {
        RouteSearchLauncher.launchRouteSearch(result, type, getActivity());
    }

    private void doNothing() {
    }

    /**
     * Centers the map page on the area result's center and level, with searchKey passed along.
     */
    private void openMapFromDetail() {
        requestSuggestion(searchKey);
        CityInfo result = searchEngine.areaResult;
        Bundle extras = new Bundle();
        extras.putString("SearchKey", searchKey);
        extras.putInt("level", result.level);
        extras.putInt("ptx", result.center.x);
        extras.putInt("pty", result.center.y);
        recordHistory();
        TaskManagers.get().startPage(getActivity(), MapFramePage.class.getName(),
                extras);
    }

    /**
     * Checks the roam city, or the last located city for nearby launches. It shows a no-taxi tip
     * for cities without taxis, launches the taxi component when it is available, and shows a
     * no-service tip otherwise.
     */
    public void openTaxi() {
        requestSuggestion(searchKey);
        int cityid = MapStatusSourceImpl.getInstance().getRoamCityId();
        if (isFromNearby) {
            cityid = AppPrefs.getInstance().getLastLocCityId();
        }
        boolean isHasTaxi = AroundSearchConfig.getInstance().isTaxiCity(String.valueOf(cityid));
        if (!isHasTaxi) {
            MessageToast.show(activity, getString(R.string.no_taxi_tip));
        } else if(ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
            ComponentManager.getInstance().launchCategoryWithLog(PageCategory.TAXI);
        }else {
            MessageToast.show(activity, getString(R.string.no_service_tip));
        }
    }

    /**
     * Passes the query type, bounds, level, center and the cached result JSON to the list page.
     * Nearby searches add the center and radius, and forced searches add IsForceSearch.
     * SearchFrom=push is added only when extParams has from equal to push; a missing value becomes
     * the string null and does not match.
     */
    public void openPoiList() {
        StatisticsManager.getInstance().sendStatAction("poi_citylist_click");
        Bundle bundle = new Bundle();
        String type = null;
        if (searchEngine != null && searchEngine.detailResult != null&& searchEngine.detailResult.getPlaceParam() != null) {
        	type = searchEngine.detailResult.getPlaceParam().query;
        }
        bundle.putString("placename", type);
        bundle.putString("SearchKey", searchKey);
        bundle.putInt("PageIndex", 0);
        bundle.putInt("ResultKey", 1);
        bundle.putInt("LeftBottomPtX", mapBound.leftBottomPt.x);
        bundle.putInt("LeftBottomPtY", mapBound.leftBottomPt.y);
        bundle.putInt("RightTopPtX", mapBound.rightTopPt.x);
        bundle.putInt("RightTopPtY", mapBound.rightTopPt.y);
        bundle.putInt("MapLevel", mapLevel);
        bundle.putInt("LocX", centerX);
        bundle.putInt("LocY", centerY);
        if (isNearbySearch) {
            bundle.putInt("CenterPtX", centerX);
            bundle.putInt("CenterPtY", centerY);
            bundle.putInt("SearchRadius", searchRadius);
            bundle.putBoolean("isNearbySearch", true);
        } else {
            bundle.putBoolean("isNearbySearch", false);
        }
        if (forceSearch) {
            bundle.putBoolean("IsForceSearch", true);
        }
        if (extParams != null) {
            if (TextUtils.equals("" + extParams.get("from"), "push")) {
                bundle.putString("SearchFrom", "push");
            }
        }
        bundle.putSerializable("JsonData", searchEngine.getCachedString());
        PageTimerImpl.getInstance().onPageStart("PoiListPG", System.currentTimeMillis());
        recordHistory();
        TaskManagers.get().startPage(getActivity(), PoiListPage.class.getName(), bundle);
    }

    /**
     * A null result, or one with neither POI info nor address info, shows the failure toast.
     * Address-only results pass the city and province as name and address with their point. POI
     * results pass search context, with AccFlag 1 when more pages exist.
     */
    public void openPoiDetail(PlaceResult result) {
        Bundle bundle1 = new Bundle();
        if (result == null) {
            MessageToast.show(getActivity(), "获取详情失败");
        } else {
            if (result.getPoiInfo() == null) {
                PlaceResult.AddressInfo addrInfo = result.getAddrInfo();
                if (addrInfo == null) {
                    MessageToast.show(getActivity(), "获取详情失败");
                    return;
                }
                bundle1.putString("poi_name", addrInfo.city);
                bundle1.putString("poi_addr", addrInfo.province);
                bundle1.putInt("poiX", addrInfo.point.x);
                bundle1.putInt("poiY", addrInfo.point.y);
            } else {
                bundle1.putBoolean("fromsearch", true);
                bundle1.putBoolean("ispoilist", true);// 是否是列表界面搜索过来的点详情
                bundle1.putInt("SearchType", result.pageSize);
                bundle1.putString("SearchKey", searchKey);
                bundle1.putInt("poiindex", 0);
                if (result.hasNext) {
                    bundle1.putInt("AccFlag", 1);
                } else {
                    bundle1.putInt("AccFlag", 0);
                }
                if (isNearbySearch) {
                    bundle1.putBoolean("isNearbySearch", true);
                    bundle1.putInt("CenterPtX", centerX);
                    bundle1.putInt("CenterPtY", centerY);
                    bundle1.putInt("SearchRadius", searchRadius);
                } else {
                    bundle1.putBoolean("isNearbySearch", false);
                }
                if (extParams != null) {
                    if (TextUtils.equals("" + extParams.get("from"), "push")) {
                        bundle1.putString("SearchFrom", "push");
                    }
                }
            }
            bundle1.putSerializable("JsonData", searchEngine.getCachedString());
            recordHistory();
            TaskManagers.get().startPage(getActivity(), PoiDetailMapPage.class.getName(), bundle1);
        }
    }

    /**
     * Pushes a record naming this page inside MapsActivity, so back navigation from the next page
     * returns here.
     */
    public void recordHistory() {
        HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(),
                PoiSearchPage.class.getName());
        TaskManagers.get().pushRecord(record);
    }

    private void startVoiceSearch() {
        hideKeyboard();

        // The voice button stays disabled while listening. It is enabled again on a result, on
        // error, or when listening fails to start.
        voiceButton.setEnabled(false);
        // The listener is set only after listening starts, so a failed start only re-enables the
        // button.
        if (VoiceSearchTool.getInstance().startListening(
                getActivity(), VOICE_TIMEOUT_MS, cityId)) {
            VoiceSearchTool.getInstance().setListener(new VoiceSearchListener() {

                @Override
                public void onResult(String[] result, int status) {
                    handleVoiceResult(result, status);
                    voiceButton.setEnabled(true);
                }

                @Override
                public void onError() {
                    voiceButton.setEnabled(true);
                }

            }, true);
        } else {
            voiceButton.setEnabled(true);
        }
    }

    /**
     * Only status 3 is handled. No results shows a toast. One result is written into the box
     * without triggering suggestions and searched as a voice search. Several results only fill in
     * the first one, without searching.
     */
    private void handleVoiceResult(String[] result, int status) {
        switch (status) {
            case 3:
                if (result == null || result.length == 0) {
                    Toast.makeText(getActivity(), "未找到相关结果", 1).show();
                } else if (result.length == 1) {
                    skipTextWatcher = false;
                    searchInput.setText(result[0]);
                    int voiceSearchResLen = result[0].length();
                    // The cursor is clamped to 20; for example, a 30-character result puts it at
                    // 20.
                    searchInput.setSelection(Math.min(voiceSearchResLen, 20));
                    voiceSearchFlag = true;
                    searchPoi(result[0], cityId, 0, null, isFromNearby);
                } else {
                    skipTextWatcher = false;
                    searchInput.setText(result[0]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the box with the watcher active, so the empty-input look is restored, then
            // leaves through the task's goBack.
            case R.id.iv_searchbox_search_back: {
                hideKeyboard();
                if (searchInput != null) {
                    searchInput.setText("");
                }
                Task task = getTask();
                if (task != null) {
                    task.goBack();
                }
                break;
            }
            case R.id.iv_searchbox_search_voice: {
                ActionLogger.getInstance().send("PoiSearchPG.voiceButton");
                StatisticsManager.getInstance().sendStatAction("voicesearch_poisearch_start");
                startVoiceSearch();
                break;
            }
            case R.id.tv_searchbox_history_search: {
                ActionLogger.getInstance().send("PoiSearchPG.searchButton");
                submitSearch();
                break;
            }
            case R.id.iv_searchbox_search_clean: {
                // With the flag true, clearing runs the watcher's empty branch, which already
                // starts a default-list task. The code below cancels that one and starts another,
                // so one load remains, and then hides the keyboard.
                skipTextWatcher = true;
                searchInput.setText("");
                suggestionList.clear();
                adapter.notifyDataSetChanged();
                cancelSuggestTask();
                suggestTask = new SuggestTask();
                suggestTask.execute("");
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                break;
            }
            default:
                break;
        }
    }
}
