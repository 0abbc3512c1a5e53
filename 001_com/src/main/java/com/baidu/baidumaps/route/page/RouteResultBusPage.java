/*
 * Shows the bus route results page: start and end fields, a departure time, four strategy labels,
 * and a list of bus plans with a taxi footer. A RouteResultController holds the search parameters
 * and results. The page asks it to validate and submit searches, and receives outcomes through
 * Observer.update. update either redraws the list or walks through start and end resolution, using
 * city and station dialogs when a node is ambiguous. When navigating back, arguments handed in
 * through setPendingArgs are restored into the controller. Tapping a plan copies the collected
 * lists into RouteStateManager before RouteResultBusDetailPage opens.
 */
package com.baidu.baidumaps.route.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutHelper;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.adapter.SpectialAdapter;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.result.RouteResultController;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.baidumaps.route.widget.SwitchRouteTopbar;
import com.baidu.baidumaps.widget.DateTimeDialog;
import com.baidu.baidumaps.widget.RoundCornerTextView;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.ColorUtil;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.time.TimeFormatter;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.parser.BusRouteInfo;
import com.baidu.platform.comapi.parser.RouteSearchResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the controller's Observer and as the listener for the strategy labels and the date and
 * time dialog. One instance owns one RouteResultController for its whole life.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class RouteResultBusPage extends BasePage
        implements
        OnClickListener,
        DateTimeDialog.DateSelectListener,
        DateTimeDialog.TimeSelectListener, Observer {
    /**
     * Root view from onCreateView. onDestroyView sets it to null after removing the refresh posted
     * on it.
     */
    private View contentView = null;
    private ImageView headerImage = null;
    private ListView routeListView = null;
    /**
     * Footer row added after the plan rows. With no header views, its list position equals
     * routeItems.size(), which is how BusItemClickListener tells it apart from a plan.
     */
    private View taxiFooter;
    /**
     * Start and end fields open the input page when tapped. When a result is resolved, their text
     * is read back and trimmed to give the node name passed to the controller.
     */
    private EditText startEdit, endEdit;

    private TextView shortcutRadio = null;
    private TextView lessTransferRadio = null;
    private TextView lessWalkRadio = null;
    private TextView noSubwayRadio = null;

    private DateTimeDialog timeDialog;
    private View timeSelectView;
    private View topLayout;
    private TextView timeText;
    private ImageView switchImageButton;

    /**
     * Created once in onCreate and kept across view recreation. It holds the search parameters
     * (strategy, nodes, indexes, flags) that most methods here read and write through
     * getSearchParam.
     */
    private RouteResultController routeController;

    /**
     * Taken from getActivity() in onCreate and used for inflation, dialogs and toasts; onResume
     * casts it to Activity.
     */
    private Context context;

    private RelativeLayout switchRouteLayout;
    private SwitchRouteTopbar topBar;

    /**
     * Passed unchanged to collectRouteResults on every list update.
     */
    private String[] defaultTexts = new String[]{"", "无"};

    /**
     * Replaced with fresh lists on each updateRouteList and handed to RouteStateManager as line
     * names and station names when a plan is tapped.
     */
    private ArrayList<String[]> stepSummaries = null;
    private ArrayList<String[]> stepDetails = null;

    /**
     * One map per plan row, read by BusResultAdapter under the keys tip, tip_text, tip_background,
     * arrive_time, ItemTitle, ItemTime, ItemDistance and ItemWalkTotal. Cleared in place, not
     * replaced, on each update.
     */
    private ArrayList<HashMap<String, Object>> routeItems = null;
    private ArrayList<ArrayList<HashMap<String, Object>>> routeDetailItems = null;
    private BusResultAdapter routeAdapter = null;

    /**
     * Created on the first resume with a live activity and asked to show its shortcut dialog on
     * every such resume.
     */
    private ShortcutHelper commonPlaceManager = null;

    /**
     * Kept as a field so onDestroyView can remove the same instance that onViewCreated posted.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };
    /**
     * The city or station choice dialog currently open. The row click handlers dismiss it and
     * reset it to null before searching again.
     */
    private Dialog resultDialog = null;

    /**
     * Loaded in initSwitchButtons and played when the strategy panel is shown or hidden.
     */
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载view
        contentView = inflater.inflate(R.layout.fragment_navresult_bus,
                                       container, false);
        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up state that outlives the view: event bus registration, the row lists, and the
     * controller with this page as its observer. Page arguments are restored only on a fresh
     * entry; when returning from another page the controller keeps what it already holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (context == null) {
            getTask().goBack();
        }

        // Closes any progress dialog still showing when the page is created.
        ProgressDialogHelper.dismissDialog();

        EventBus.getDefault().register(this);

        initLists();

        // Creating the controller only when absent keeps one controller with this page registered
        // as its observer once.
        if (routeController == null) {
            routeController = new RouteResultController();
            routeController.addRouteObserver(this);
        }

        Bundle bundle = getArguments();
        if(bundle != null && !isNavigateBack()) {
        	routeController.restoreState(bundle);
        }
    }

    /**
     * Builds the views, brings the controller up to date, and then schedules the first refresh. On
     * back navigation the bundle from setPendingArgs is used instead of the page arguments, and a
     * true searchinput_isHasUpdate in it starts a new search at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        if (contentView == null) {
            getTask().goBack();
        } else {
            initViews();
        	if (!isNavigateBack()) {
        		Bundle bundle = getArguments();
        		if (bundle != null) {
        			routeController.restoreState(bundle);
        		}
        	} else {
        		if(pendingArgs != null) {
        			routeController.restoreState(pendingArgs);
        			boolean isHasUpdate = pendingArgs.getBoolean(
        					"searchinput_isHasUpdate", false);
        			if (isHasUpdate) {
        				checkInputAndSearch();
        			}
        		}
        	}

        	// Posting defers refreshData to a later pass of the main thread's message queue
        	// instead of running it inside onViewCreated.
        	contentView.post(refreshRunnable);
        }
    }

    /**
     * Set by setPendingArgs and read only on back navigation in onViewCreated. This class never
     * clears it after use.
     */
    private Bundle pendingArgs;

    @Override
    public void setPendingArgs(Bundle bundle) {
    	pendingArgs = bundle;
    }

    /**
     * Order matters here. topLayout must be found before any row is drawn, because getView reads
     * its height for row 0. initFooter runs here, before updateRouteList first calls setAdapter,
     * so addFooterView comes ahead of the first adapter.
     */
    private void initViews() {
        if (contentView != null) {
            topLayout = contentView.findViewById(R.id.layout01);
            initStartInput();
            initEndInput();
            initSwitchClick();
            initTimeDialog();
            initFooter();
            initSwitchButtons();
            initTopBar();
        }
    }

    private void initTopBar() {
        topBar = (SwitchRouteTopbar) contentView.findViewById(R.id.route_bus_top_view);
        topBar.setRoutePlan(10);
    }

    private void initLists() {
        if (routeItems == null) {
            routeItems = new ArrayList<HashMap<String, Object>>();
        }
        if (routeDetailItems == null) {
            routeDetailItems = new ArrayList<ArrayList<HashMap<String, Object>>>();
        }
    }

    /**
     * The switch button clears the controller's route parameters, then refills both fields from
     * the controller's input texts, then searches again. The fields therefore show what the
     * controller returns after clearRouteParam, not their previous contents.
     */
    private void initSwitchClick() {
        switchImageButton = (ImageView) contentView
                .findViewById(R.id.imagebtn_navsearch_switch);
        switchImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().send("RouteSearchPG.start2endChangeButton");
                routeController.clearRouteParam();
                swapInputTexts();
                StatisticsManager.getInstance().sendStatAction("bus_start_end_switch");
                checkInputAndSearch();
            }
        });
    }

    /**
     * Fills the start field from input text 0 and the end field from input text 1. It does not
     * exchange the fields' current strings itself, so the result depends on what the controller
     * returns for each index.
     */
    private void swapInputTexts() {
        setInputText(startEdit, routeController.getInputText(0));
        setInputText(endEdit, routeController.getInputText(1));
    }

    /**
     * 文本框初始化点击事件
     */
    private void initEndInput() {
        // Tapping the end field logs the click and opens the input page for node type 1. The field
        // is then filled from the controller's input text 1.
        endEdit = (EditText) contentView
                .findViewById(R.id.EditText_navsearch_end);
        endEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logInputClick(1);
                startSearchInput(1);
            }
        });
        // reset to end name

        setInputText(endEdit, routeController.getInputText(1));
    }

    /**
     * Tapping the start field logs the click and opens the input page for node type 0. The field
     * starts with the controller's input text 0.
     */
    private void initStartInput() {
        startEdit = (EditText) contentView
                .findViewById(R.id.EditText_navsearch_start);
        startEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logInputClick(0);
                startSearchInput(0);
            }
        });
        setInputText(startEdit, routeController.getInputText(0));
    }

    /**
     * Type 0 means the start and any other value means the end. The chosen field's current text
     * goes into the bundle, so the input page opens with it.
     */
    private void startSearchInput(int inputType) {
        // open the route search input page
        Bundle args = routeController.getInputBundle(inputType,
                inputType == 0 ? startEdit.getText().toString()
                        : endEdit.getText().toString());
        TaskManagers.get().startPage(getActivity(),
                RouteSearchInputPage.class.getName(), args);
    }

    /**
     * 输入操作日志
     */
    private void logInputClick(int inputEditTextFlag) {
        // Flag 0 logs a start-field click; any other value logs an end-field click.
        if (inputEditTextFlag == 0) {
            StatisticsManager.getInstance().sendStatAction("bus_st_input_clk");
        } else {
            StatisticsManager.getInstance().sendStatAction("bus_en_input_clk");
        }
    }

    /**
     * A null field is ignored, and a null or empty value becomes an empty string. The literal 我的位置
     * gets the my-location color and any other text is drawn black, so a field that was showing my
     * location turns black once overwritten.
     */
    private void setInputText(EditText textView, String value) {
        if (textView != null) {
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            textView.requestFocus();
            textView.setText(value);
            if ("我的位置".equals(value)) {
                int color = SdkBootstrap.getContext().getResources()
                        .getColor(R.color.route_my_location_text_color);
                textView.setTextColor(color);
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Does nothing unless the page is added to its activity. Otherwise it redraws everything from
     * the controller: fields, taxi footer, plan list, departure label, countdown and the selected
     * strategy label.
     */
    private void refreshData() {

        if (isAdded()) {
            // Drops the highlighted row before the list is rebuilt, except when returning from
            // another page.
            clearSelection();
            // update text
            updateInputTexts();

            // update taxi
            updateTaxiInfo();

            // update route list
            updateRouteList();
            // update time
            updateTimeText();

            if (routeController != null) {
                routeController.refreshCountdown(context);
                updateStrategySelection(routeController.getSearchParam().strategy);
            }
        }
    }

    /**
     * With no extra from getRoutePlanExtra, the footer keeps whatever it showed before. Otherwise
     * the route_taxi_title template is formatted with the extra's flag value.
     */
    private void updateTaxiInfo() {
        RouteSearchResult.AreaInfo taxiPlanExtra = routeController.getRoutePlanExtra();
        if (taxiPlanExtra != null) {

            TextView taxi_text = (TextView) taxiFooter
                    .findViewById(R.id.navresult_taxi);
            String taxi_info_template = SdkBootstrap.getContext().getString(
                    R.string.route_taxi_title);
            String taxi_info = String.format(taxi_info_template,
                    taxiPlanExtra.flag);
            taxi_text.setText(taxi_info);

            TextView taxi_btn = (TextView) taxiFooter
                    .findViewById(R.id.navresult_taxi_btn);

            View vertical_line = taxiFooter.findViewById(R.id.vertical_line);
            View iv_taxi_info = taxiFooter.findViewById(R.id.taxi_info_id);
            // When the taxi category is available, the button and divider show and the footer
            // stays non-clickable, so a tap reaches the list's item click and opens the taxi page.
            // Otherwise the footer is made clickable, so it takes the tap itself and
            // BusItemClickListener never sees it; its text is also greyed.
            if (ComponentManager.getInstance().isCategoryAvailable(
                    PageCategory.TAXI)) {

                taxi_btn.setVisibility(View.VISIBLE);
                vertical_line.setVisibility(View.VISIBLE);

                taxi_text.setTextColor(SdkBootstrap.getContext().getResources()
                        .getColor(R.color.defaultText));
                iv_taxi_info
                        .setBackgroundResource(R.drawable.common_listitem_singleline_selector);

                taxiFooter.setClickable(false);

            } else {

                taxi_btn.setVisibility(View.GONE);
                vertical_line.setVisibility(View.GONE);

                taxi_text.setTextColor(SdkBootstrap.getContext().getResources()
                        .getColor(R.color.listitem_secondtext));
                iv_taxi_info
                        .setBackgroundResource(R.drawable.common_listitem_singleline_normal);

                taxiFooter.setClickable(true);

            }

        }

    }

    /*
     * 这部分代码主要是 用来处理：点击时候被选中以及切换到其他排序时候的选中或者隐藏
     */
    private void initSwitchButtons() {
        // Each of the four labels sends its click to this page's onClick, which maps radioButton0
        // through radioButton3 to strategies 3 through 6 in onStrategyClicked. A tap elsewhere on
        // the surrounding layout closes the panel.
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(),
                                                  R.anim.fade_in);

        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(),
                                                   R.anim.fade_out);

        switchRouteLayout = (RelativeLayout) contentView
                .findViewById(R.id.car_route_switch);
        switchRouteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSwitchRoute();
            }
        });

        shortcutRadio = (TextView) switchRouteLayout
                .findViewById(R.id.radioButton0);
        shortcutRadio.setText("较快捷");
        shortcutRadio.setOnClickListener(this);

        lessTransferRadio = (TextView) switchRouteLayout
                .findViewById(R.id.radioButton1);
        lessTransferRadio.setText("少换乘");
        lessTransferRadio.setOnClickListener(this);

        lessWalkRadio = (TextView) switchRouteLayout
                .findViewById(R.id.radioButton2);
        lessWalkRadio.setText("少步行");
        lessWalkRadio.setOnClickListener(this);

        noSubwayRadio = (TextView) switchRouteLayout
                .findViewById(R.id.radioButton3);
        noSubwayRadio.setText("不坐地铁");
        noSubwayRadio.setOnClickListener(this);

    }

    /**
     * Acts only while the panel is visible, so calling it on a hidden panel does not replay the
     * fade-out. The view is set to GONE first and then animated.
     */
    public void hideSwitchRoute() {
        if (switchRouteLayout != null) {
            if (switchRouteLayout.getVisibility() == View.VISIBLE) {
                switchRouteLayout.setVisibility(View.GONE);
                switchRouteLayout.startAnimation(fadeOutAnim);
            }
        }
    }

    /**
     * Added here, before updateRouteList first calls setAdapter. Padding values are raw pixels: 6
     * above and 10 below.
     */
    private void initFooter() {
        taxiFooter = View.inflate(context,
                R.layout.navresult_taxi_info_without_padding, null);
        if (taxiFooter != null) {
            taxiFooter.setPadding(0, 6, 0, 10);
        }
        routeListView = (ListView) contentView
                .findViewById(R.id.listview_navresult_busroute);
        routeListView.addFooterView(taxiFooter);
    }

    /**
     * This page is passed as both listeners, so the dialog reports back through onTimeConfirmed
     * and onTimeCancelled.
     */
    private void initTimeDialog() {
        timeDialog = new DateTimeDialog(context, this, this, R.style.TimeDialog);
        timeSelectView = contentView.findViewById(R.id.route_select_time);
        timeSelectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });
        timeText = (TextView) contentView.findViewById(R.id.route_time_text);
    }

    /**
     * Shows the controller's time from getFormattedTime(true) followed by the departure suffix.
     * onTimeConfirmed writes the same label straight from the picked values.
     */
    private void updateTimeText() {
        // set default time
        timeText.setText(routeController.getFormattedTime(true) + " 出发");
    }

    private void showTimeDialog() {
        StatisticsManager.getInstance().sendStatAction("busroutelistmitem");
        timeDialog.show();
    }

    /**
     * 更新路线部分页面UI
     */
    private void updateRouteList() {
        // routeItems and routeDetailItems are cleared in place, while the two step lists are
        // replaced with new ones; collectRouteResults then fills all four. A new adapter and click
        // listener are set each time, so the list always reads the rows just collected.
        routeItems.clear();
        routeDetailItems.clear();
        stepSummaries = new ArrayList<String[]>();
        stepDetails = new ArrayList<String[]>();

        routeController.collectRouteResults(stepSummaries, stepDetails,
                                            routeItems, routeDetailItems, defaultTexts, tempIndexes);

        routeAdapter = new BusResultAdapter(context, routeItems);
        routeListView.setAdapter(routeAdapter);
        routeListView.setOnItemClickListener(new BusItemClickListener());
    }

    private void updateInputTexts() {
        startEdit.setText(routeController.getStartName());
        endEdit.setText(routeController.getEndName());
    }

    /**
     * Values 3 to 6 select exactly one label, in the order 较快捷, 少换乘, 少步行, 不坐地铁. Any other value
     * leaves the current selection as it was.
     */
    private void updateStrategySelection(int strategy) {
        switch (strategy) {
            case 3:
                shortcutRadio.setSelected(true);
                lessTransferRadio.setSelected(false);
                lessWalkRadio.setSelected(false);
                noSubwayRadio.setSelected(false);
                break;
            case 4:
                shortcutRadio.setSelected(false);
                lessTransferRadio.setSelected(true);
                lessWalkRadio.setSelected(false);
                noSubwayRadio.setSelected(false);
                break;
            case 5:
                shortcutRadio.setSelected(false);
                lessTransferRadio.setSelected(false);
                lessWalkRadio.setSelected(true);
                noSubwayRadio.setSelected(false);
                break;
            case 6:
                shortcutRadio.setSelected(false);
                lessTransferRadio.setSelected(false);
                lessWalkRadio.setSelected(false);
                noSubwayRadio.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * The refresh posted in onViewCreated is removed before contentView is cleared, so it does not
     * run after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        contentView.removeCallbacks(refreshRunnable);
        contentView = null;
    }

    /**
     * While an activity is attached, closes the refresh prompt if it is still showing. Then it
     * unregisters from the controller, stops its countdown and resets the favorite plan index to
     * -1.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        if (routeController != null) {
            routeController.unregisterRouteListener();
            routeController.stopCountdown();
            routeController.setFavoritePlanIndex(-1);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (routeController != null) {
            routeController.unregisterRouteListener();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Pairs with the unregister calls in onPause and onDestroy.
        if (routeController != null) {
            routeController.registerRouteListener();
        }

        // The cast relies on context coming from getActivity() in onCreate. The shortcut helper is
        // created once and asked to show its dialog on each resume while the activity is not
        // finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            if (commonPlaceManager == null) {
                commonPlaceManager = new ShortcutHelper(context);
            }
            if (commonPlaceManager != null) {
                commonPlaceManager.showShortcutDialog();
            }
        }

        super.onResume();
    }

    @Override
    public String getPageLogTag() {
        return "BusResultPG";
    }

    // /////////////////////////////////////////////////////////////////////////

    class BusResultAdapter extends BaseAdapter {
        /**
         * items is the same list object the page passes in. getCount and getItem read it on each
         * call, so rows follow in-place changes to it. holder is reassigned on every getView.
         */
        private Context context;
        private ArrayList<HashMap<String, Object>> items;
        BusItemViewHolder holder;

        public BusResultAdapter(Context context,
                                ArrayList<HashMap<String, Object>> groupArray) {
            this.context = context;
            this.items = groupArray;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Binds one plan row. A recycled row first gets zero top padding and the normal background
         * back, because an earlier position may have left row 0's extra padding or the selected
         * background on it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // reset padding and background of a recycled item
            if (null != convertView) {
                convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);
                View RelativeLayout01 = convertView.findViewById(R.id.RelativeLayout01);
                // Padding is read before setBackgroundResource and written back after it, because
                // setting a background drawable can replace the view's padding with the drawable's
                // own.
                int pl = RelativeLayout01.getPaddingLeft();
                int pt = RelativeLayout01.getPaddingTop();
                int pr = RelativeLayout01.getPaddingRight();
                int pb = RelativeLayout01.getPaddingBottom();
                RelativeLayout01.setBackgroundResource(R.drawable.poilist_item_bg);
                RelativeLayout01.setPadding(pl, pt, pr, pb);
            }

            final HashMap<String, Object> groupItem = items.get(position);
            if (convertView == null) {
                convertView = (LinearLayout) View.inflate(context,
                        R.layout.navresult_bus_list_items, null);

                holder = new BusItemViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.ItemTitle);
                holder.time = (TextView) convertView
                        .findViewById(R.id.ItemTime);
                holder.distance = (TextView) convertView
                        .findViewById(R.id.ItemDistance);
                holder.walk = (TextView) convertView
                        .findViewById(R.id.ItemWalk);
                holder.arriveTime = (TextView) convertView
                        .findViewById(R.id.ItemTimeArrive);
                holder.timeCapsule = (RoundCornerTextView) convertView
                        .findViewById(R.id.time_capsule);
                convertView.setTag(holder);
                
            } else {
                holder = (BusItemViewHolder) convertView.getTag();
            }

            // Each row map must hold an Integer under tip, or unboxing fails. Zero hides the
            // capsule. Any other value shows tip_text as HTML with tip_background as its corner
            // color, and sends a statistics action each time the row is bound.
            int tip = (Integer) groupItem.get("tip");
            if (tip == 0) {
                holder.timeCapsule.setVisibility(View.GONE);
            } else {
                // 添加统计点
                StatisticsManager.getInstance().sendStatAction("busroutelistitem");

                holder.timeCapsule.setVisibility(View.VISIBLE);
                holder.timeCapsule.setText(Html.fromHtml((String) groupItem
                        .get("tip_text")));
                holder.timeCapsule.setCornerColor(ColorUtil.parseColor((String) groupItem.get("tip_background")));
            }

            // A null or empty arrive_time hides the arrival label. Otherwise the time is
            // reformatted with hh:mm and followed by the arrival suffix.
            String arrive_time = (String) groupItem.get("arrive_time");
            if (arrive_time == null || "".equals(arrive_time)) {
                holder.arriveTime.setVisibility(View.GONE);
            } else {
                TimeFormatter time = new TimeFormatter(arrive_time);
                holder.arriveTime.setVisibility(View.VISIBLE);
                holder.arriveTime.setText(time.format("hh:mm")
                        + "到达");
            }

            // Set as spannable so styling carried in ItemTitle is kept.
            holder.title.setText(
                    (CharSequence) groupItem.get("ItemTitle"),
                    TextView.BufferType.SPANNABLE);

            holder.time.setText((String) groupItem
                    .get("ItemTime"));
            holder.distance.setText((String) groupItem
                    .get("ItemDistance"));
            holder.walk.setText((String) groupItem
                    .get("ItemWalkTotal"));
            // selected
            if (selectedPositions
                    .indexOfKey(routeController.getSearchParam().strategy) > -1
                    && selectedPositions
                    .get(routeController.getSearchParam().strategy) == position) {
                // The indexOfKey check matters because SparseIntArray.get returns 0 for a missing
                // key. With selection {4: 2} and strategy 3 active, get(3) alone would give 0 and
                // match row 0. With the check, only row 2 under strategy 4 is highlighted.
                View RelativeLayout01 = convertView.findViewById(R.id.RelativeLayout01);
                int pl = RelativeLayout01.getPaddingLeft();
                int pt = RelativeLayout01.getPaddingTop();
                int pr = RelativeLayout01.getPaddingRight();
                int pb = RelativeLayout01.getPaddingBottom();
                RelativeLayout01.setBackgroundResource(R.drawable.icon_poilist_lv_item_bg_lastsolutions);
                RelativeLayout01.setPadding(pl, pt, pr, pb);
            }

            // Row 0 is pushed down by topLayout's height plus 8 pixels, so it starts below that
            // layout; a 120-pixel topLayout gives a top padding of 128. The height reads as 0
            // until topLayout has been laid out.
            if (position == 0) {
            	convertView.setPadding(convertView.getPaddingLeft(), topLayout.getHeight() + 8,
                        convertView.getPaddingRight(), 0);
            }

            return convertView;
        }

    }

    /**
     * Views of one plan row, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class BusItemViewHolder {
        TextView title;
        TextView time;
        TextView distance;
        TextView walk;
        TextView arriveTime;
        RoundCornerTextView timeCapsule;
    }

    private class BusItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Positions below routeItems.size() are plan rows. The position equal to it is the
            // taxi footer, since no header views are added.
            if (position >= routeItems.size()) {
                RouteResultUtils.launchTaxiPage(10);
            } else {
                // Only one highlighted row is kept. The map is cleared, then given the current
                // strategy as key and the tapped position as value.
                selectedPositions.clear();
                selectedPositions.put(routeController.getSearchParam().strategy,
                                      position);

                StatisticsManager.getInstance().putIntParam("no", position);
                StatisticsManager.getInstance().sendStatAction("busplan_detail");
                ActionLogger.getInstance().put("listitem_index", position);

                ActionLogger.getInstance().send(
                        getPageLogTag() + "." + "busRouteCell");

                // The detail page receives an empty bundle. The plan index, step lists, row lists
                // and search parameters travel through RouteStateManager, which is filled before
                // startPage.
                Bundle bundle = new Bundle();
                // put data
                RouteStateManager.getInstance().setBusIndex(position);

                RouteStateManager.getInstance().setLineNames(stepSummaries);

                RouteStateManager.getInstance().setStationNames(stepDetails);

                RouteStateManager.getInstance()
                        .setTitleListItems(routeItems);

                RouteStateManager.getInstance().setSegmentInfoListItems(
                        routeDetailItems);

                RouteStateManager.getInstance().setRouteParam(routeController.getSearchParam());

                TaskManagers.get().startPage(RouteResultBusPage.this.context,
                                     RouteResultBusDetailPage.class.getName(), bundle);
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // selected list position per bus strategy
    private SparseIntArray selectedPositions = new SparseIntArray();

    /**
     * Keeps the highlight when returning from another page, such as the detail page opened by a
     * row tap, and drops it on any other refresh.
     */
    private void clearSelection() {
        if(!isNavigateBack() && selectedPositions != null && selectedPositions.size() > 0) {
            selectedPositions.clear();
        }
    }

    /**
     * The controller's input state is handed to the previous page as backward arguments before the
     * normal back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        // stores the input fields current status
        Bundle args = routeController.buildInputBundle();
        setBackwardArguments(args);
        return super.onBackPressed();
    }

    @Override
    public void onTimeConfirmed(String date, String hour, String minute) {
        timeDialog.dismiss();
        // The picked values are joined as date, space, hour, colon, minute. That one string
        // redraws the label with the M月D日 hh:mm pattern and becomes the controller's departure
        // time. The statistics source is attached before the search is submitted.
        HashMap<String, Object> extDaInfo = new HashMap<String, Object>();
        extDaInfo.put("da_src", "BusResultPG.timechange");
        routeController.getSearchParam().extras = extDaInfo;

        TimeFormatter time = new TimeFormatter(date + " " + hour + ":" + minute);
        timeText.setText(time.format("M月D日 hh:mm") + " 出发");

        routeController.setDepartureTime(date + " " + hour + ":" + minute);

        checkInputAndSearch();

    }

    @Override
    public void onTimeCancelled(String day, String hour, String minute) {
        timeDialog.dismiss();
    }

    /**
     * The arrival refresh prompt built in showRefreshDialog; onDestroy dismisses it if it is still
     * showing.
     */
    private Dialog dialog;

    // receives event bus messages on the main thread
    public void onEventMainThread(RouteBundleHolder event) {
        // EventBus delivers events here by this method name, on the main thread, because the page
        // registered in onCreate. Only index 1020 is acted on; it toggles the strategy panel.
        int index = event.index;
        switch (index) {
            case 1020:
                StatisticsManager.getInstance().sendStatAction("busrouteitem");
                toggleSwitchRoute();
                break;
            default:
                break;
        }
    }

    private void toggleSwitchRoute() {
        // Showing the panel also refreshes which label is selected. A visible panel is hidden
        // through hideSwitchRoute, and an INVISIBLE panel matches neither branch.
        if (View.GONE == switchRouteLayout.getVisibility()) {
            switchRouteLayout.setVisibility(View.VISIBLE);
            switchRouteLayout.startAnimation(fadeInAnim);
            updateStrategySelection(routeController.getSearchParam().strategy);
        } else if (switchRouteLayout.getVisibility() == View.VISIBLE) {
            hideSwitchRoute();
        }
    }

    /**
     * 起终点检查
     */
    private int validateInputs() {
        // Returns -1 with no start name, -2 with no end name, -4 when a my-location node cannot be
        // filled in, and -3 when getMapZoomLevel gives 0 or less. It returns 0 once the search
        // parameters are brought into range. The initial -4 is what the early my-location returns
        // give back.
        int status = -4;
        if (!TextUtils.isEmpty(routeController.getStartName())) {
            // refill "my location" unless the node comes from favorites
            if (routeController.isMyLocationText(context, routeController.getStartName()) && !"Favorite".equalsIgnoreCase(routeController.getSearchParam().startNode.source)) {
                fillMyLocation(1);
                // After the refill, a false checkRouteState stops validation with -4 before the
                // end is looked at.
                if (!routeController.checkRouteState()) {
                    return status;
                }
            }

            if (!TextUtils.isEmpty(routeController.getEndName())) {
                // The end node gets the same refill, again skipped for favorites, and validation
                // ends with -4 when checkRouteState then fails.
                if (routeController.isMyLocationText(context, routeController.getEndName()) && !"Favorite".equalsIgnoreCase(routeController.getSearchParam().endNode.source)) {
                    fillMyLocation(2);
                    if (!routeController.checkRouteState()) {
                        return status;
                    }
                }

                // setCityId and the startIndex and endIndex defaults all take the value from
                // getMapZoomLevel. A result of 0 or less ends with -3 and leaves the other
                // parameters untouched.
                routeController.setCityId(RouteResultUtils.getMapZoomLevel());
                boolean isSuccess = RouteResultUtils.getMapZoomLevel() > 0;
                if (!isSuccess) {
                    status = -3;
                } else {
                    // Indexes of 0 or less are filled in; positive ones are kept as they are.
                    if (routeController.getSearchParam().startIndex <= 0) {
                        routeController.getSearchParam().startIndex = RouteResultUtils
                                .getMapZoomLevel();
                    }
                    if (routeController.getSearchParam().endIndex <= 0) {
                        routeController.getSearchParam().endIndex = RouteResultUtils
                                .getMapZoomLevel();
                    }
                    // A routeFlags value outside 3 to 19 is replaced by getMapRotation when that
                    // lies within 3 to 19, and by 13 otherwise. With routeFlags 0, a rotation
                    // value of 12 gives 12 and a value of 25 gives 13.
                    if (routeController.getSearchParam().routeFlags < 3
                            || routeController.getSearchParam().routeFlags > 19) {
                        routeController.getSearchParam().routeFlags = RouteResultUtils
                                .getMapRotation() >= 3
                                && RouteResultUtils.getMapRotation() <= 19 ? RouteResultUtils
                                .getMapRotation() : 13;
                    }
                    // A strategy outside 3 to 6 falls back to 3, the first label; 0 and 7 both
                    // become 3.
                    if (routeController.getSearchParam().strategy < 3
                            || routeController.getSearchParam().strategy > 6) {
                        routeController.getSearchParam().strategy = 3;
                    }
                    // A car strategy outside -1 to 2 is reset to -1. For example, -5 and 3 both become
                    // -1.
                    if (routeController.getSearchParam().sortType < -1
                            || routeController.getSearchParam().sortType > 2) {
                        routeController.getSearchParam().sortType = -1;
                    }
                    status = 0;
                }
            } else {
                status = -2;
            }
        } else {
            status = -1;
        }

        return status;
    }

    protected void checkInputAndSearch() {
        // Statuses -4, -2 and -1 show a toast and stop. Any other status reaches the default
        // branch, which submits through the controller. An accepted submit shows a cancellable
        // progress dialog wired to the controller's cancelListener; a refused one shows a failure
        // toast.
        switch (validateInputs()) {
            case -4: {
                MessageToast.show(context, "暂时无法获取您的位置");
            }
            break;
            case -2: {
                MessageToast.show(context, "请输入终点");
            }
            break;
            case -1: {
                MessageToast.show(context, "请输入起点");
            }
            break;
            default: {
                if (routeController.submitRouteSearch()) {
                    ProgressDialogHelper.showDialogWithCancel(getActivity(),
                            null,
                            "正在搜索您所需的信息...",
                            routeController.cancelListener);
                } else {
                    MessageToast.show(context, "搜索失败");
                }
            }
            break;
        }
    }

    /**********************************************
     * 处理返回数据
     **********************************************/
    @Override
    public void update(Observable observable, Object data) {

        // data must be a non-null Integer, since it is cast and then unboxed. Every result except
        // 7 closes the progress dialog. -1 returns at once, 0 toasts the controller's result text,
        // and 10 redraws as refreshData does but without clearing the selection or the time label.
        // 3 starts start and end resolution, and 16 offers to refresh arrival times.
        Integer resultType = (Integer) data;
        if (observable instanceof RouteResultController) {
            if (resultType != 7) {
                ProgressDialogHelper
                        .dismissDialog();
            }
            switch (resultType) {
                case -1:
                    return;
                case 0: {
                    if (routeController != null) {
                        showToast(routeController.getResultText());
                    }
                }
                break;
                case 10: {
                    updateInputTexts();
                    updateTaxiInfo();
                    updateRouteList();
                    if (routeController != null) {
                        routeController.refreshCountdown(context);
                        updateStrategySelection(routeController.getSearchParam().strategy);
                    }
                }
                break;
                case 3: {
                    handleSearchResult();
                }
                break;
                case 16: {
                    showRefreshDialog();
                }
                break;
                default:
                    break;
            }
        }

    }


    private void showRefreshDialog() {

        // Nothing is shown unless the controller reports time information.
        if (routeController.isTimeInfoAvailable()) {
            // A button tap sets cancelled before the dialog's dismiss callback runs, which lets
            // onDismiss tell a button choice from a dismissal by back or outside touch. After a
            // button, the countdown stops. After any other dismissal, the refresh timer is
            // scheduled again if the controller has one.
            class RefreshDialogListener implements
                    DialogInterface.OnClickListener,
                    DialogInterface.OnDismissListener {
                private boolean cancelled = false;

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (cancelled || routeController == null) {
                        if (routeController != null) {
                            routeController.stopCountdown();
                        }
                    } else {
                        if (routeController.getRefreshTimer() != null) {
                        	routeController.getRefreshTimer().schedule();
                        }
                    }
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                    // 获取 runs a new search; 不用了 marks the user as having cancelled in the
                    // controller.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        checkInputAndSearch();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        routeController.setUserCancelled(true);
                    }
                }
            }

            // One listener serves both buttons and the dismiss callback, so all three share the
            // cancelled flag.
            RefreshDialogListener taxiDialogListener = new RefreshDialogListener();

            dialog = new AlertDialog.Builder(context)
                    .setMessage("公交车实时到站信息已变化，是否获取新的到站时间？")
                    .setPositiveButton("获取", taxiDialogListener)
                    .setNegativeButton("不用了", taxiDialogListener).create();
            dialog.setOnDismissListener(taxiDialogListener);
            dialog.show();
        }
    }


    private void showToast(String text) {
        MessageToast.show(context, text);
    }

    private void onStrategyClicked(int id) {

        // Tapping the strategy already in effect returns early, leaving the panel open and not
        // searching, and an unknown id also returns with nothing changed. A new strategy is
        // written into the search parameters. The panel is hidden, the statistics source attached,
        // and the departure time reset from getFormattedTime(false) before the search.
        HashMap<String, Object> extDaInfo = new HashMap<String, Object>();

        switch (id) {
            case R.id.radioButton0:

                extDaInfo.put("da_src", "BusRouteLisPG.damoreShortcutBt");

                if (routeController.getSearchParam().strategy != 3) {
                    routeController.getSearchParam().strategy = 3;
                } else {
                    return;
                }

                break;
            case R.id.radioButton1:

                extDaInfo.put("da_src", "BusRouteLisPG.lessChangeBt");

                if (routeController.getSearchParam().strategy != 4) {
                    routeController.getSearchParam().strategy = 4;
                } else {
                    return;
                }

                break;

            case R.id.radioButton2:

                extDaInfo.put("da_src", "BusRouteLisPG.lessWalkBt");

                if (routeController.getSearchParam().strategy != 5) {
                    routeController.getSearchParam().strategy = 5;
                } else {
                    return;
                }
                break;

            case R.id.radioButton3:

                extDaInfo.put("da_src", "BusRouteLisPG.noSubwayBt");

                if (routeController.getSearchParam().strategy != 6) {
                    routeController.getSearchParam().strategy = 6;
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        hideSwitchRoute();
        routeController.getSearchParam().extras = extDaInfo;
        routeController.setDepartureTime(routeController.getFormattedTime(false));
        checkInputAndSearch();
    }

    @Override
    public void onClick(View v) {
        // Only the four strategy label ids are handled; any other view sending its click here is
        // ignored.
        switch (v.getId()) {
            case R.id.radioButton0:
            case R.id.radioButton1:
            case R.id.radioButton2:
            case R.id.radioButton3:
                onStrategyClicked(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * One-element array passed to collectRouteResults on every list update.
     */
    private int[] tempIndexes = new int[1];

    private boolean fillMyLocation(int nodetype) {
        // Node type 1 sets the start and 2 the end to the current location, and shows the
        // my-location string in that field; other types change nothing. Unlike startSearchInput
        // and the dialogs, which use 0 and 1, this numbering starts at 1. The method returns true
        // in every case.
        switch (nodetype) {
            case 1:
                routeController.setStartToMyLocation(context);
                setInputText(startEdit,
                        context.getString(R.string.nav_text_mylocation));
                break;
            case 2:
                routeController.setEndToMyLocation(context);
                setInputText(endEdit,
                        context.getString(R.string.nav_text_mylocation));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A null result shows "no result". A result with crossCity set shows the cross-city message.
     * Every other result goes on to resolve the start and then the end.
     */
    private void handleSearchResult() {
        BusRouteInfo searchResult = routeController.getSelectedResult();
        if(searchResult == null) {
            MessageToast.show(context, "未搜索到结果");
        } else if(searchResult.crossCity) {
            MessageToast.show(context, "抱歉,暂不支持跨城市公交查询");
        } else {
            // A dialog opened anywhere along this chain stops it. The row picked there runs
            // checkInputAndSearch, whose next result comes back through here.
            handleStartResult(searchResult);
        }

    }

    /**
     * When hasStartPlace is set, the start is taken from the first startPoints entry and
     * resolution moves on to the end. Otherwise a non-empty startCities opens the city list, a
     * non-empty startPoints opens the choice list, and with neither a "start not found" toast is
     * shown.
     */
    @SuppressLint("NewApi")
	private void handleStartResult(final BusRouteInfo searchResult) {
        if (searchResult == null) {
            return;
        }
        if (searchResult.hasStartPlace) {
            if (searchResult.startPoints != null
                    && searchResult.startPoints.size() > 0) {
                // The first entry's name replaces the start text only when it is non-empty. The
                // trimmed field text is passed on in either case.
                if (!TextUtils.isEmpty(searchResult.startPoints.get(0).name)) {
                    setInputText(startEdit, searchResult.startPoints.get(0).name);
                }
                routeController.setStartInput(searchResult, startEdit.getText().toString().trim());
            }
            handleEndResult(searchResult);
        } else if (searchResult.startCities != null
                && searchResult.startCities.size() > 0) {
            showNodeCityList(0, searchResult);
        } else if (searchResult.startPoints != null
                && searchResult.startPoints.size() > 0) {
            showPoiDialog(0, searchResult);
        } else {
            MessageToast.show(context, "未找到该起点");
            // Rewriting the field with its own text reapplies setInputText's color rule.
            setInputText(startEdit, startEdit.getText().toString());
        }
    }

    /**
     * When hasEndPlace is set, the end is taken from the first endPoints entry and the search
     * runs again. Otherwise a non-empty endCities opens the city list, a non-empty endPoints opens
     * the choice list, and with neither an "end not found" toast is shown.
     */
    private void handleEndResult(final BusRouteInfo searchResult) {
        if (searchResult == null) {
            return;
        }

        if (searchResult.hasEndPlace) {
            if (searchResult.endPoints != null
                    && searchResult.endPoints.size() > 0) {
                // The first entry's name replaces the end text only when it is non-empty. The
                // trimmed field text is passed on in either case.
                if (!TextUtils.isEmpty(searchResult.endPoints.get(0).name)) {
                    setInputText(endEdit, searchResult.endPoints.get(0).name);
                }
                routeController.setEndInput(searchResult, endEdit.getText().toString().trim());
            }

            // Both nodes have been resolved by this point, so the search is submitted again with
            // the chosen start and end.
            checkInputAndSearch();
        } else if (searchResult.endCities != null
                && searchResult.endCities.size() > 0) {
            showNodeCityList(1, searchResult);
        } else if (searchResult.endPoints != null
                && searchResult.endPoints.size() > 0) {
            showPoiDialog(1, searchResult);
        } else {
            MessageToast.show(context, "未找到该终点");
            // Rewriting the field with its own text reapplies setInputText's color rule.
            setInputText(endEdit, endEdit.getText().toString());
        }
    }

    private void showNodeCityList(final int nodetype,
                                  final BusRouteInfo searchResult) {
        // Node type 0 is the start and 1 the end; a null result shows nothing.
        if (searchResult != null) {
            showCityDialog(nodetype, searchResult);
        }
    }

    private void showCityDialog(final int nodetype,
                                final BusRouteInfo mSearchBusCategory) {

        View layoutview = View.inflate(context, R.layout.navsearch_list_city, null);
        ListView list = (ListView) layoutview
                .findViewById(R.id.ListView_nav_search_list_city);
        TextView head = (TextView) layoutview
                .findViewById(R.id.TextView_nav_search_list_city_noteHead);
        // Built as HTML so 当前城市 and the node word are drawn in black. Node type 0 says 起点 and any
        // other value 终点.
        String strTips = "在" + "  <font color=\"#000000\">"
                + "当前城市" + "</font> " + "未找到该" + " <font color=\"#000000\">"
                + (nodetype == 0 ? "起点" : "终点") + "</font>。";
        head.setText(Html.fromHtml(strTips));
        TextView body = (TextView) layoutview
                .findViewById(R.id.TextView_nav_search_list_city_notebody);
        body.setText("选择在其它城市的搜索结果：");

        // Row maps come from buildCityItems. ItemImage, ItemTitle, ItemText and BtnDefault are
        // bound to the views with those ids in list_items.
        ArrayList<HashMap<String, Object>> listItem = RouteResultUtils
                .buildCityItems(nodetype, mSearchBusCategory);
        SpectialAdapter listItemAdapter = new SpectialAdapter(
                context,
                listItem,// 数据源
                R.layout.list_items,
                new String[]{"ItemImage", "ItemTitle", "ItemText",
                        "BtnDefault"}, new int[]{R.id.ItemImage,
                R.id.ItemTitle, R.id.ItemText, R.id.BtnDefault});
        list.setAdapter(listItemAdapter);

        list.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {

                // The row id, not the position argument, is used as the index into startCities or
                // endCities.
                int index = (int) id;
                // The chosen city's cityCode becomes the start or end district. The dialog is then
                // closed, and validation and search run again with it.
                if (nodetype == 0) {
                    routeController.setStartDistrict(mSearchBusCategory.startCities.get(index).cityCode);
                } else {
                    routeController.setEndDistrict(mSearchBusCategory.endCities.get(index).cityCode);
                }
                if (resultDialog != null) {
                    resultDialog.dismiss();
                    resultDialog = null;
                }

                checkInputAndSearch();
            }
        });

        // Titled 您要找的起点是: for node type 0 and 您要找的终点是: otherwise, and kept in resultDialog so the
        // row handler can close it.
        resultDialog = new AlertDialog.Builder(context).setTitle(
                (nodetype == 0 ? "您要找的起点是:"
                        : "您要找的终点是:")).setView(
                layoutview).create();
        resultDialog.show();
    }

    private void showPoiDialog(final int nodetype,
                               final BusRouteInfo mSearchResultList) {
        if (mSearchResultList == null) {
            return;
        }

        View layoutview = View.inflate(context, R.layout.navsearch_list_poi, null);
        ListView list = (ListView) layoutview
                .findViewById(R.id.ListView_nav_search_list_poi);

        ArrayList<HashMap<String, Object>> listItem;
        // Rows come from buildStartNodeItems for type 0 and buildEndNodeItems otherwise. They are
        // bound with the same keys and row layout as the city dialog.
        if (nodetype == 0) {
            listItem = RouteResultUtils.buildStartNodeItems(mSearchResultList);

        } else {

            listItem = RouteResultUtils.buildEndNodeItems(mSearchResultList);
        }
        SpectialAdapter listItemAdapter = new SpectialAdapter(
                context,
                listItem,// 数据源
                R.layout.list_items,
                new String[]{"ItemImage", "ItemTitle", "ItemText",
                        "BtnDefault"}, new int[]{R.id.ItemImage,
                R.id.ItemTitle, R.id.ItemText, R.id.BtnDefault});
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
                // The row id selects the station in startPoints for the start or in endPoints for
                // the end. Its name replaces the field text only when it is non-empty, and the trimmed
                // field text is passed on together with the index.
                int index = (int) id;
                if (nodetype == 0) {
                    BusRouteInfo.StationInfo obj = mSearchResultList.startPoints
                            .get(index);
                    if (!TextUtils.isEmpty(obj.name)) {
                        setInputText(startEdit, obj.name);
                    }
                    routeController.setStartInput(mSearchResultList,
                            index, startEdit.getText().toString().trim());
                } else {
                    BusRouteInfo.StationInfo obj = mSearchResultList.endPoints
                            .get(index);
                    if (!TextUtils.isEmpty(obj.name)) {
                        setInputText(endEdit, obj.name);
                    }
                    routeController.setEndInput(mSearchResultList,
                            index, endEdit.getText().toString().trim());
                }
                if (resultDialog != null) {
                    resultDialog.dismiss();
                    resultDialog = null;
                }

                // Validation runs again before the submit, refilling any my-location node
                // alongside the chosen station.
                checkInputAndSearch();
            }
        });

        resultDialog = new AlertDialog.Builder(context).setTitle(
                (nodetype == 0 ? "您要找的起点是:"
                        : "您要找的终点是:")).setView(
                layoutview).create();
        resultDialog.show();
    }
    // /////////////////////////////////////////////////////////////////////////

}
