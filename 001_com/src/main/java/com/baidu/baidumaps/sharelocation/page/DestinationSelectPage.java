/*
 * Lets the user choose a share-location destination by typing, voice search, picking a map point
 * or picking a favorite. Typed text asks DestinationSearchController for suggestions, and the
 * results come back through the Observer update callback, which is registered only between
 * onResume and onPause. A chosen destination is wrapped in a DestinationInfo and stored in the
 * destination bundle. Depending on the action read from the page arguments, the page then either
 * goes back with that bundle or forwards it to AddFriendPage. The shouldSearch flag makes the next
 * text change skip its suggestion request, which keeps programmatic setText calls from starting a
 * second search.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.personalcenter.PersonalCenterManager;
import com.baidu.baidumaps.route.adapter.SuggestionListAdapter;
import com.baidu.baidumaps.sharelocation.controller.DestinationSearchController;
import com.baidu.baidumaps.sharelocation.object.DestinationInfo;
import com.baidu.baidumaps.voice.VoiceSearchTool;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This page is used to handle the destination bar of share location.
 * The user can set a destination through this page.
 */

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class DestinationSelectPage extends ShareLoactionBasePage implements Observer{

    private EditText searchEditText;
    private ProgressBar searchProgressBar;
    private ImageButton clearButton;
    private LinearLayout destinationButtonGroup;
    private Button mapSelectButton;
    private Button voiceButton;
    private Button favoriteButton;
    private ListView suggestionListView;
    private SuggestionListAdapter suggestionAdapter;
    /**
     * Rows currently shown in the suggestion list. Each showSuggestions call rebuilds them
     * together with the adapter, and item clicks index into them by position, so both must stay in
     * step.
     */
    private ArrayList<HashMap<String, Object>> suggestionData;
    private Button searchButton;
    /**
     * Set only by createController, and only when the activity exists and is not finishing. The
     * handlers below call it directly.
     */
    private DestinationSearchController controller;
    /**
     * Bundle passed in by the caller under the DESTINATION_SELECT_BUNDLE key. returnDestination
     * adds the chosen destination to it, or creates a new bundle if none was passed.
     */
    private Bundle destinationBundle;
    /**
     * When false, the next text change skips the suggestion request and resets this flag to true.
     * It is cleared before text is set programmatically and when a destination is returned.
     */
    private boolean shouldSearch = true;
    private ClickListener clickListener = new ClickListener();
    private ItemClickListener itemClickListener = new ItemClickListener();

    /**
     * Decides what returnDestination does. The modify action goes back with the result, the
     * new-activity action opens AddFriendPage, and the empty default does neither.
     */
    private String action = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_destination_select,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments!=null){
            readArguments(arguments);
        }
        // The controller must exist before initViews runs, because initViews ends by calling
        // showSuggestions(null), which asks the controller to build the first list.
        createController();
        initViews(view);

        // Sends one page-show statistic each time the view is created.
        StatisticsManager.getInstance().sendStatAction("des_show");

    }

    /**
     * Read the action and the destination bundle from the page arguments.
     */
    private void readArguments(Bundle arguments) {
        // When the page is reached by navigating back, the arguments are ignored and the action
        // and bundle already held are kept. A null or empty tagAction leaves action at its empty
        // default.
        if (arguments != null && !isNavigateBack()) {
            String tagAction = arguments.getString("tagAction");
            if (!TextUtils.isEmpty(tagAction)) {
                action = tagAction;
            }
            // May be null, in which case returnDestination creates a fresh bundle.
            destinationBundle = arguments.getBundle("com.baidu.BaiduMap.DESTINATION_SELECT_BUNDLE");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Both request codes read their result from data. A null intent therefore returns here,
        // before super.onActivityResult is reached.
        if (data == null) {
            return;
        }
        DestinationInfo info;
        switch (requestCode) {
            // Code 1 is the map-point pick started by the map-select button. Only coordinates come
            // back, so the name is a fixed resource string and the address is empty. Missing
            // extras give the point (0, 0).
            case 1:
                info = new DestinationInfo();
                info.startName = getString(R.string.nav_text_maplocation);
                info.address = "";
                info.point = new Point(data.getIntExtra("ptx", 0), data.getIntExtra("pty", 0));
                shouldSearch = false;
                returnDestination(info);
                break;
            case 2:
                // Code 2 is the favorite pick. Name, address and center come from the nearby
                // bundle, and a result without that bundle returns here, again skipping super.
                Bundle bundle = data.getBundleExtra("com.baidu.BaiduMap.NEARBY_BUNDLE");
                if (bundle == null) {
                    return;
                }
                info = new DestinationInfo();
                info.startName = bundle.getString("NearByName");
                info.address = bundle.getString("poi_addr");
                info.point =
                        new Point(bundle.getInt("CenterPtX", 0), bundle.getInt("CenterPtY", 0));
                shouldSearch = false;
                returnDestination(info);
                break;
        }
        // Reached after either code is handled, and for any other request code.
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results that arrive while the page is paused are not delivered here, because onPause
        // removes both observers.
        PersonalCenterManager.getInstance().addObserver(this);
        SearchResultFacade.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        PersonalCenterManager.getInstance().deleteObserver(this);
        SearchResultFacade.getInstance().removeObserver(this);
        super.onPause();
    }

    @Override
    public void onDestroy(){
        // Dismisses any controller dialog before teardown, then releases the voice search tool
        // after super.onDestroy.
        controller.dismissDialog();
        super.onDestroy();
        VoiceSearchTool.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification ends the controller's progress display, whichever source sent it.
        controller.hideSearchProgress();

        if (observable instanceof PersonalCenterManager) {
            PersonalCenterManager personalcenterModle = (PersonalCenterManager) observable;
            // data is unboxed as an Integer code. Code 10 shows the user's common places as
            // choices, code 2000 reports the manager's stored error code, and all other codes are
            // ignored.
            switch ((Integer) data) {
                case 10:
                    controller.showCommonPlaceChoices(personalcenterModle.getCommonPlace());
                    break;
                case 2000:
                    showErrorMessage(PersonalCenterManager.getInstance().getErrorCode());
                    break;
                default:
                    break;
            }
            return;
        }

        if (observable instanceof SearchResultHolder) {
            // Here data is the result type code, and only 13, the user suggestion result, is
            // handled.
            int resultType = (Integer) data;
            // Hide the progress bar in all cases
            searchProgressBar.setVisibility(View.GONE);
            // Show the clear button only when the search box has content
            if (searchEditText.getText().toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            switch (resultType) {
                // User suggestions
                case 13:
                    // Fetches result 13 with the second argument 1 and passes it on. A null result
                    // reaches showSuggestions as null.
                    Object userSug = SearchResultFacade.getInstance().getResult(resultType, 1);
                    AddressComponents suggestion = userSug != null ? (AddressComponents) userSug : null;                
                    showSuggestions(suggestion);
                    break;

                default:
                    break;
            }
            return;
        }

    }



    /**
     * Return with the destination.
     *
     * @param info
     */
    public void selectDestination(DestinationInfo info) {
        // Public entry for finishing with a destination chosen elsewhere. Like the other callers
        // of returnDestination, it clears shouldSearch first.
        shouldSearch = false;
        returnDestination(info);
    }

    /**
     * Create destination search controller.
     */
    private void createController() {
        // Skips creation when the page is detached or the activity is finishing, which leaves
        // controller null.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            controller = new DestinationSearchController(activity, this);
        }
    }


    /**
     * Initialize all views of share location.
     */
    private void initViews(View contentview) {
        Button backBtn = (Button) contentview.findViewById(R.id.title_btn_left);
        backBtn.setOnClickListener(clickListener);

        TextView titleTextView = (TextView) contentview.findViewById(R.id.title);
        // The title text is a fixed literal rather than a string resource.
        titleTextView.setText("设置目的地");

        Button rightButton = (Button) contentview.findViewById(R.id.title_btn_right);
        rightButton.setVisibility(View.GONE);

        searchEditText = (EditText) contentview.findViewById(R.id.edittext_destination_search);
        // The text is cleared before the watcher is attached, so this triggers no suggestion
        // request.
        searchEditText.setText("");
        searchEditText.addTextChangedListener(createTextWatcher());

        searchProgressBar = (ProgressBar) contentview.findViewById(R.id.progressbar_destination_search);
        searchProgressBar.setVisibility(View.GONE);

        clearButton = (ImageButton) contentview.findViewById(R.id.delete_destination_search);
        clearButton.setOnClickListener(clickListener);
        clearButton.setVisibility(View.GONE);

        destinationButtonGroup = (LinearLayout) contentview.findViewById(R.id.btn_group_destination);

        voiceButton = (Button) contentview.findViewById(R.id.btn_destination_voice);
        voiceButton.setOnClickListener(clickListener);
        // The voice button is shown only when the voice search feature is enabled for the
        // application.
        if (FeatureConfig.isVoiceSearchEnabled(BaiduMapApplication.getInstance())) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }

        mapSelectButton = (Button) contentview.findViewById(R.id.btn_destination_mapselect);
        mapSelectButton.setOnClickListener(clickListener);

        favoriteButton = (Button) contentview.findViewById(R.id.btn_destination_favorite);
        favoriteButton.setOnClickListener(clickListener);

        suggestionListView = (ListView) contentview.findViewById(R.id.listview_destination_search);
        searchButton = (Button) contentview.findViewById(R.id.search);
        searchButton.setOnClickListener(clickListener);
        // Builds the first list from the empty search text with no suggestion result.
        showSuggestions(null);
    }

    /**
     * Show the error message.
     *
     * @param errorNo
     */
    private void showErrorMessage(int errorNo) {
        // Turns the numeric error code into text through the search facade and lets the controller
        // display it.
        controller.showError(SearchResultFacade.getInstance().getErrorMessage(errorNo));
    }

    private void returnDestination(DestinationInfo info) {
        // A null info does nothing at all, not even the success statistic.
        if (info == null) {
            return;
        }
        StatisticsManager.getInstance().sendStatAction("des_set_suc");

        if(destinationBundle==null){
            destinationBundle = new Bundle();
        }
        // Stores info under destination_info in the bundle. Any entries the caller already put in
        // that bundle travel along with it.
        destinationBundle.putParcelable("destination_info", info);

        // For the modify action, tagRequest is copied from the original arguments into the bundle
        // (0 if absent) before the page goes back with the bundle.
        if("com.baidu.BaiduMap.DS_ACTION_MODIFY_DESTINATION".equals(action)){
            Bundle arguments = getArguments();
            if(arguments!=null){
                destinationBundle.putInt("tagRequest",arguments.getInt("tagRequest"));
            }
            getTask().goBack(destinationBundle);
        }else if("com.baidu.BaiduMap.DS_ACTION_NEW_ACTIVITY".equals(action)){
            // For the new-activity action, the bundle is wrapped under the ADDFREIND_BUNDLE key
            // and AddFriendPage is started, but only while the activity is still alive. Any other
            // action does nothing beyond the statistic.
            FragmentActivity activity = getActivity();
            if(activity!=null&&!activity.isFinishing()){
                Bundle arguments = new Bundle();
                arguments.putBundle("com.baidu.BaiduMap.ADDFREIND_BUNDLE",destinationBundle);
                TaskManagers.get().startPage(activity, AddFriendPage.class.getName(),arguments);
            }
        }

    }

    /**
     * Rebuilds both the data and the adapter on every call from the current search text and the
     * optional suggestion result, then reattaches the item listener.
     */
    private void showSuggestions(AddressComponents suggestion) {
        suggestionData = controller.buildSearchItems(searchEditText.getText().toString(), suggestion);
        suggestionAdapter = new SuggestionListAdapter(BaiduMapApplication.getInstance(),suggestionData,
                R.layout.list_items_sug, new String[] {"ItemTitle", "ItemText"}, new int[] {
                R.id.ItemTitle, R.id.ItemText });
        suggestionListView.setAdapter(suggestionAdapter);
        suggestionListView.setOnItemClickListener(itemClickListener);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Refreshes the list with no suggestion result right away, before any request is
                // made.
                showSuggestions(null);

                // Whitespace-only text counts as empty. It restores the button group and hides
                // both the progress bar and the clear button.
                if (keyword != null && keyword.trim().length() > 0) {
                    // request search
                    destinationButtonGroup.setVisibility(View.GONE);

							// A programmatic change (shouldSearch false) or a SIM that is not
							// ready skips the request. Either way the flag is reset to true and
							// the clear button is shown. Example: clicking the history item "park"
							// clears the flag, setText fires this method and the request is
							// skipped, and the click handler's own searchKeyword runs instead.
							if (!shouldSearch || !NetworkUtils.isSimReady(BaiduMapApplication.getInstance().getApplicationContext()))
							{
								shouldSearch = true;
								searchProgressBar.setVisibility(View.GONE);
								clearButton.setVisibility(View.VISIBLE);
								return;
							}
                    // While a request is pending, the progress bar replaces the clear button, and
                    // update swaps them back when a result arrives. If the controller declines the
                    // request, the same state is restored at once.
                    if (controller.requestSuggestion(keyword)) {
                        searchProgressBar.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    } else {
                        shouldSearch = true;
                        searchProgressBar.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchProgressBar.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    destinationButtonGroup.setVisibility(View.VISIBLE);
                }
            }
        };
    }


    private final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_btn_left:
                        // Goes back without passing any result.
                        getTask().goBack();
                    break;
                case R.id.btn_destination_voice:
                    StatisticsManager.getInstance().sendStatAction("des_vsearch");
                    controller.startVoiceSearch(voiceButton);
                    break;
                case R.id.btn_destination_mapselect:
                    StatisticsManager.getInstance().sendStatAction("des_mapchoose");

                    Intent intent = controller.createSelectPointIntent();
                    // Request code 1 must match the map-point case in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.btn_destination_favorite:
                    StatisticsManager.getInstance().sendStatAction("des_fav");
                    Intent intentFav = controller.createFavSelectIntent();

                    // Request code 2 must match the favorite case in onActivityResult.
                    startActivityForResult(intentFav, 2);
                    break;
                case R.id.delete_destination_search:
                    // Setting empty text fires the watcher, which hides the clear button and shows
                    // the button group again.
                    searchEditText.setText("");
                    break;
                case R.id.search:
                    StatisticsManager.getInstance().sendStatAction("des_search");
                    // Runs a full keyword search on the current text, and shows progress only when
                    // the controller accepts the request.
                    if(controller.searchKeyword(searchEditText.getText().toString())){
                        controller.showSearchProgress();
                    }
                default:
                    break;
            }
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Callback method to be invoked when an item in this AdapterView has been
         * clicked.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need to access
         * the data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the title at this row. It must come from the same list the adapter shows,
            // which showSuggestions ensures by replacing both together.
            String keyword = (String) suggestionData.get(position).get("ItemTitle");
            if (keyword != null && keyword.trim().length() > 0) {
                // Titles may contain HTML markup, so the plain text is extracted before it is
                // compared or searched.
                keyword = Html.fromHtml(keyword).toString().trim();
                // The delete-history row is recognised by its text. The list is rebuilt only if
                // the controller reports that the history was cleared.
                if (keyword.equals(getResources().getString(R.string.sharelocation_delete_history))) {
                    if (controller.clearHistory()) {
                        showSuggestions(null);
                    }
                } else {
                    // The flag is cleared so the setText below does not also request suggestions;
                    // the explicit keyword search that follows runs instead.
                    shouldSearch = false;
                    searchEditText.setText(keyword);
                    // Puts the cursor at the end of the inserted keyword.
                    searchEditText.setSelection(keyword.length());
                    if(controller.searchKeyword(keyword)){
                        controller.showSearchProgress();
                    }
                    StatisticsManager.getInstance().sendStatAction("des_history");
                }
            }
        }
    }

}
