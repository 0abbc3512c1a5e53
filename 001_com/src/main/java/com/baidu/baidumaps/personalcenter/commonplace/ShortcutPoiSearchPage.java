/*
 * Lets the user find a place by keyword and store it as the home or company shortcut, chosen by
 * the "from" page argument. Typing runs a suggestion query, and suggestion results (type 13) reach
 * update() through SearchResultFacade and fill the list. Tapping a suggestion, or the confirm
 * button, starts a keyword search with a cancellable progress dialog. When PersonalCenterManager
 * reports that common places are ready (type 10), a SearchTask filters them in the background. It
 * then saves the only match, or asks the user to pick one, and closes the page. Both observers are
 * added in onResume and removed in onPause, so callbacks only arrive between those two calls.
 */
package com.baidu.baidumaps.personalcenter.commonplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.personalcenter.PersonalCenterManager;
import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceResultItem;
import com.baidu.baidumaps.personalcenter.commonplace.model.CommonPlaceSearchResult;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.KeywordSearchWrapper;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.AddressComponents;
import com.baidu.platform.comapi.search.SearchEngine;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ShortcutPoiSearchPage extends BasePage implements Observer {
    /**
     * Statistics action names that saveCommonplace sends once a home or company place is stored
     * with both a name and a geo string.
     */
    public static final String SETTING_HOME_SUSS_TAG = "setting_home_suss";
    public static final String SETTING_COMPANY_SUSS_TAG = "setting_company_suss";
    private Context context;
    private LinearLayout rootLayout;
    private View backButton;
    private TextView confirmButton;
    private EditText searchInput;
    private ListView suggestionList;
    private ArrayList<HashMap<String, Object>> suggestionItems;
    /**
     * Written by SearchTask.loadPoiList on the background thread from
     * PersonalCenterManager.getCommonPlace().
     */
    private CommonPlaceSearchResult commonplaceStore;
    /**
     * Holds the "from" page argument. "home" and "company" choose the "bt" search parameter and
     * the preference keys that get written. Any other value, or null when the bundle lacks the
     * key, sends no "bt" and saves nothing.
     */
    private String fromType = "";
    private ImageView clearButton = null;
    private ProgressBar progressBar = null;
    /**
     * Wraps the same suggestionItems list instance. Code therefore edits that list in place and
     * then calls notifyDataSetChanged instead of replacing it.
     */
    private SpecialAdapter suggestionAdapter = null;
    /**
     * Keyboard or trackball highlighting copies the row's title into the input. That fires
     * searchTextWatcher, which starts a fresh suggestion query for the copied text.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            TextView text = (TextView) view.findViewById(R.id.ItemTitle);
            String value = text.getText().toString();
            searchInput.setText(value);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * A tapped suggestion becomes a full keyword search: the keyboard is hidden, the title is put
     * into the input, and the search is sent with the shortcut's "bt" parameter.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            TextView key = (TextView) view.findViewById(R.id.ItemTitle);
            String value = key.getText().toString().trim();
            // An empty title ends the click with no search and no dialog.
            if(value==null || value.length() == 0) {
                return;
            }
            // Titles can carry HTML markup, since SpecialAdapter renders them with Html.fromHtml.
            // The tags are stripped so that the query and the input get plain text.
            value =  Html.fromHtml(value).toString();
            searchInput.setText(value);
            // Puts the caret after the inserted text. setText has already triggered
            // searchTextWatcher for this value.
            searchInput.setSelection(value.length());
            HashMap<String, Object> params = new HashMap<String, Object>();
            // "bt" marks which shortcut the search is for. Other fromType values send an empty
            // params map.
            if( fromType != null) {
                if (fromType.equals("home")) {
                    params.put("bt", "set_home");
                }
                else if (fromType.equals("company")) {
                    params.put("bt", "set_comp");
                }
            }
            // The dialog's cancel listener cancels the pending SearchEngine request. The dialog is
            // dismissed in update() on the next PersonalCenterManager notification.
            ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在搜索您所需的信息...", createCancelListener());
            // Asks for page 0 with up to 10 results, using the current roam city, map bounds, zoom
            // level truncated to int, and the user location (null when unavailable).
            SearchEngine.getInstance().keywordSearch(value, MapStatusSourceImpl.getInstance().getRoamCityId(), 0, 10,
                    MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), getLocationPoint(), params);
        }
    };
    View.OnClickListener clearClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) (searchInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            suggestionItems.clear();
            suggestionAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Drives the suggestion list and the confirm button's state from every edit of the input.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The key is trimmed, so input made only of spaces counts as empty. Keys longer than
            // 99 characters are ignored entirely: no query is made and no view changes, so a
            // 100-character key leaves the list and the buttons as they were.
            String key = searchInput.getText().toString().trim();
            if (null != key && key.length() <= 99) {
                if (null != key && key.length() != 0) {
                    // The suggestion query is asynchronous; its result comes back through update()
                    // as type 13. Meanwhile the spinner is shown and the clear button is hidden
                    // until refreshSearchState runs there.
                    SearchRequestManager.getInstance().runSuggestion(
                            new KeywordSearchWrapper(key, 0, getLocationPoint(), "1"));
                    progressBar.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(Color.BLACK);
                } else {
                    // Empty input disables and greys the confirm button and empties the suggestion
                    // list.
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(0xff666666);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Stores a chosen place under the preference keys for fromType. JNITools.TransGeoStr2Pt reads
     * the geo string from the bundle key "strkey" and writes integer coordinates to "ptx" and
     * "pty". Those coordinates only feed the statistics event, and stay 0 when mGeo is null.
     * Address and geo are each written only when non-null, and the event is sent only when both
     * are present.
     */
    private void saveCommonplace(String maddr, String mGeo) {
        SharedPrefs pretest = SharedPrefs.getDefault(BaiduMapApplication.getInstance().getApplicationContext());
        int x=0,y=0;
        if ( mGeo != null ) {
            Bundle b = new Bundle();
            b.putString("strkey", mGeo);
            JNITools.TransGeoStr2Pt(b);
            x = b.getInt("ptx");
            y = b.getInt("pty");
        }
        if ( fromType!=null && fromType.length() > 0){
            if ( fromType.equals("home") ){
                if ( maddr != null)
                    pretest.putString("shortcut_home_address", maddr);
                if ( mGeo != null)
                    pretest.putString("shortcut_home_geo", mGeo);
                if (maddr != null && mGeo != null) {
                    StatisticsManager.getInstance().putParam("name", maddr);
                    StatisticsManager.getInstance().putIntParam("x", x);
                    StatisticsManager.getInstance().putIntParam("y", y);
                    StatisticsManager.getInstance().sendStatAction(SETTING_HOME_SUSS_TAG);
                }
            }
            if ( fromType.equals("company") ){
                if ( maddr != null)
                    pretest.putString("shortcut_company_address", maddr);
                if ( mGeo != null)
                    pretest.putString("shortcut_company_geo", mGeo);
                if (maddr != null && mGeo != null) {
                    StatisticsManager.getInstance().putParam("name", maddr);
                    StatisticsManager.getInstance().putIntParam("x", x);
                    StatisticsManager.getInstance().putIntParam("y", y);
                    StatisticsManager.getInstance().sendStatAction(SETTING_COMPANY_SUSS_TAG);
                }
            }
        }
    }

    /**
     * Created lazily once and then reused for every progress dialog this page shows.
     */
    private DialogInterface.OnCancelListener cancelListener;

    protected DialogInterface.OnCancelListener createCancelListener(){
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // cancel the search request.
                    SearchEngine.getInstance().cancelRequest();
                }
            };
        }
        return cancelListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // getString("from") can return null when the key is absent, which replaces the "" default;
        // later checks handle a null fromType.
        if(getPageArguments()!=null){
            fromType = getPageArguments().getString("from");
        }
        context = getActivity();
        rootLayout = null;
        return initView();
    }

    /**
     * Inflates the layout, wires every listener and sets the starting state. The back button's
     * listener reads searchInput, which is assigned further down; that works because the listener
     * only runs after this method has finished.
     */
    private View initView( ) {
        rootLayout = (LinearLayout) View.inflate(context, R.layout.shortcutsearch_layout, null);
        backButton = rootLayout.findViewById(R.id.iv_searchbox_search_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                // Hides the keyboard first, so it does not stay open over the page that is shown
                // next.
                getTask().goBack();
            }
        });

        confirmButton = (TextView) rootLayout.findViewById(R.id.tv_searchbox_list);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the typed text as a keyword search, the same way a tapped
                // suggestion does, without stripping HTML.
                String value = searchInput.getText().toString().trim();

                if (null == value || (null != value && value.length() == 0)) {
                    Toast.makeText(context, "请输入有效的查询地址", Toast.LENGTH_LONG).show();
                    return;
                }

                InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                HashMap<String, Object> params = new HashMap<String, Object>();
                if ("home".equals(fromType)) {
                    params.put("bt", "set_home");
                }
                else if ("company".equals(fromType)) {
                    params.put("bt", "set_comp");
                }

                ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在搜索您所需的信息...", createCancelListener());
                SearchEngine.getInstance().keywordSearch(value, MapStatusSourceImpl.getInstance().getRoamCityId(), 0, 10,
                        MapStatusSourceImpl.getInstance().getBound(), (int) MapStatusSourceImpl.getInstance().getLevel(), getLocationPoint(), params);
            }
        });
        // Confirm starts disabled and grey; searchTextWatcher enables it once the trimmed text is
        // non-empty.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(0xff666666);

        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.save);

        searchInput = (EditText) rootLayout.findViewById(R.id.edittext_searchbox_search_input);
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setHint(R.string.please_input_name_or_address);

        clearButton = (ImageView) rootLayout
                .findViewById(R.id.iv_searchbox_search_clean);
        clearButton.setOnClickListener(clearClickListener);
        clearButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootLayout
                .findViewById(R.id.progress_search_start);
        progressBar.setVisibility(View.GONE);

        // suggestionItems must exist before the adapter is built, because SpecialAdapter keeps
        // this exact list.
        suggestionItems = new ArrayList<HashMap<String, Object>>();
        suggestionItems.clear();
        suggestionList = (ListView) rootLayout
                .findViewById(R.id.ListView_sug_search);
        suggestionAdapter = new SpecialAdapter(context, suggestionItems,
                R.layout.list_items_sug, new String[]{"ItemTitle", "ItemText"},
                new int[]{R.id.ItemTitle, R.id.ItemText});
        suggestionList.setOnItemSelectedListener(itemSelectedListener);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(itemClickListener);


        // The voice-input button in the shared search-box layout is hidden on this page.
        rootLayout.findViewById(R.id.iv_searchbox_search_voice).setVisibility(View.GONE);
        return rootLayout;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // Clears whatever the input holds when view state is restored, so the box starts empty.
        // This goes through the watcher's empty branch, which resets the confirm button and the
        // list.
        searchInput.getText().clear();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so a paused page gets no search or
        // personal-center callbacks.
        SearchResultFacade.getInstance().removeObserver(this);
        PersonalCenterManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PersonalCenterManager.getInstance().addObserver(this);
        SearchResultFacade.getInstance().addObserver(this);
        // Focuses the input and opens the keyboard each time the page resumes.
        InputMethodManager imm = (InputMethodManager) (searchInput
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        searchInput.requestFocus();
        imm.showSoftInput(searchInput, 0);
    }


    /**
     * Called when a result arrives: it stops the spinner and shows the clear button only when the
     * trimmed input is non-empty.
     */
    private void refreshSearchState() {
        progressBar.setVisibility(View.GONE);
        String key = searchInput.getText().toString().trim();
        if (null != key && key.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both sources pass an Integer result type in data. Any observable that is not a
     * PersonalCenterManager is treated as a search result (flag 0).
     */
    @Override
    public void update(Observable observable, Object data) {
        // 0: search result callback, 1: personal center callback
        int flag = 0;
        if (observable instanceof PersonalCenterManager) {
            flag = 1;
        } else if (observable instanceof SearchResultHolder) {
            flag = 0;
        }

        if (flag == 0) {
            String key = searchInput.getText().toString().trim();
            if (key.length() != 0) {
                clearButton.setVisibility(View.VISIBLE);
            }

            Integer searchResultType = (Integer) data;
            refreshSearchState();
            // For result types other than 13 (suggestions) and 0, the keyboard is hidden if it is
            // active for the input, so that it does not cover what follows.
            if (searchResultType.intValue() != 13
                    && searchResultType.intValue() != 0) {

                InputMethodManager imm = (InputMethodManager) (context
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                if (imm.isActive(searchInput)) {
                    imm.hideSoftInputFromWindow(
                            searchInput.getWindowToken(), 0);
                }
            }
            switch (searchResultType) {
                // suggestion list result
                case 13:
                    // Reads the suggestion payload from the facade using the result type and 1,
                    // then rebuilds the list from it.
                    AddressComponents res = (AddressComponents) SearchResultFacade.getInstance().getResult(searchResultType.intValue(), 1);
                    showSuggestions(res);

                    break;
                default:
                    break;
            }
        }
        if (flag == 1) {
            // Dismisses the progress dialog on every personal-center notification, whatever its
            // type.
            ProgressDialogHelper.dismissDialog();
            PersonalCenterManager personalcenterModle = (PersonalCenterManager) observable;
            Integer personcenterResultType = (Integer) data;
            switch (personcenterResultType) {
                // common places are ready
                case 10:
                    // Loading runs in an AsyncTask. The manager is passed as the only element of
                    // the varargs array, and loadPoiList reads it as arg0[0].
                    new SearchTask().execute(new PersonalCenterManager[]{personalcenterModle});
                    break;
                // request failed
                case 2000:
                    // The error code comes from PersonalCenterManager, while the message text for
                    // it is looked up in SearchResultFacade.
                    int iError = PersonalCenterManager.getInstance().getErrorCode();
                    showError(iError);
                    break;
                default:
                    break;
            }
        }
    }

    private void showError(int errorNo) {
        MessageToast.show(context,SearchResultFacade.getInstance().getErrorMessage(errorNo));
    }

    /**
     * Returns true only when the list was replaced. A result that arrives after the input was
     * emptied, or one with no city ids, leaves the list unchanged. The row count is the length of
     * getCityIds(). The subtitle joins city and district with no separator, so city "A" with
     * district "B" gives "AB".
     */
    private boolean showSuggestions(AddressComponents result) {
        boolean isResultSuccess = false;
        refreshSearchState();
        if (null != result) {
            String searchText = searchInput.getText().toString().trim();
            if (null == searchText || searchText.length() == 0) {
                return isResultSuccess;
            }
            if (null == result.getCityIds()
                    || result.getCityIds().length == 0) {
                return isResultSuccess;
            }

            suggestionItems.clear();
            for (int i = 0; i < result.getCityIds().length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("ItemTitle", result.getPoiName(i));
                map.put("ItemText", result.getCityName(i)
                        + result.getDistrictName(i));
                suggestionItems.add(map);
            }
            suggestionAdapter.notifyDataSetChanged();
            isResultSuccess = true;
        }
        return isResultSuccess;
    }


    /**
     * Returns null when no location is available. Otherwise longitude becomes x and latitude
     * becomes y, each truncated toward zero by the int cast, so 12.9 becomes 12.
     */
    private Point getLocationPoint() {
        Point point = null; // default
        if (LocationManager2.getInstance().isLocationAvailable()) {
            LocationManager2.LocationInfo loc = LocationManager2.getInstance().getLocation(null);
            point = new Point((int) loc.longitude, (int) loc.latitude);
        }
        return point;
    }

    /**
     * Filters the common places off the UI thread in doInBackground, then resolves them on the UI
     * thread in onPostExecute. The fields carry data between the two steps.
     */
    private class SearchTask extends AsyncTask {
        String[] names = null;
        String[] addresses = null ;
        /**
         * One map per kept place, holding "name", "addr" and "geo". This list backs both the
         * auto-save and the choice dialog.
         */
        ArrayList<HashMap<String, String>> resultItems = new ArrayList<HashMap<String, String>>();

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPoiList((PersonalCenterManager[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult ((Integer)o);
        }
        /**
         * Keeps entries whose name and geo are both non-empty, skipping poiType 2 and 4. Any
         * exception is printed and ends the loop, so resultItems keeps what was added up to that
         * point. The method returns 0 in every case.
         */
        protected Integer loadPoiList (PersonalCenterManager... arg0){
            ShortcutPoiSearchPage.this.commonplaceStore = arg0[0].getCommonPlace();

            try{
                ArrayList<CommonPlaceResultItem> testlist = ShortcutPoiSearchPage.this.commonplaceStore.getItems();
                // names and addresses are sized to the full item list, so indexes of skipped
                // entries stay null.
                names = new String[testlist.size()];
                addresses = new String[testlist.size()];
                for (int i=0; i< testlist.size(); i++){
                    CommonPlaceResultItem type = testlist.get(i);
                    HashMap<String, String> mItem = new HashMap<String, String>();
                    if (type.name != null && type.name.length()>0 && type.geo != null && type.geo.length()>0 ){
                        if (type.poiType == 2 || type.poiType == 4)
                            continue;

                        names[i] = type.name;
                        addresses[i] = type.geo;

                        mItem.put("name", type.name);
                        mItem.put("addr",type.addr);
                        mItem.put("geo", type.geo);
                        resultItems.add(mItem);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return 0;
        }

        protected void showResult(Integer result) {

            // Shows the "name" and "addr" of each kept place in the choice dialog's rows.
            SimpleAdapter adapter = new SimpleAdapter( context,
                    resultItems,
                    R.layout.commonplace_list_item,
                    new String[]{"name", "addr"},
                    new int[]{R.id.title,  R.id.address});
            // names stays null if getItems threw before the arrays were made; in that case nothing
            // is saved or shown.
            if (names != null ){


                // When exactly one place qualifies, it is saved and the page closes without
                // asking. When several qualify, the user picks from a dialog.
                if ( resultItems.size() == 1 ){
                    saveCommonplace(resultItems.get(0).get("name"), resultItems.get(0).get("geo"));
                    getTask().goBack();
                }else if (!resultItems.isEmpty()){
                    new AlertDialog.Builder(context)
                            .setTitle("您要找的是：")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // which is the tapped row's index in resultItems, because the
                                    // dialog adapter lists exactly those rows in that order.
                                    saveCommonplace(resultItems.get(which).get("name"), resultItems.get(which).get("geo"));
                                    getTask().goBack();
                                }
                            }).show();

                }
            }

        }
    }


    /**
     * Suggestion adapter that keeps its own reference to the row list so getView can read raw
     * values. The getViewBinder, setViewBinder, getItem and getItemId overrides only delegate to
     * SimpleAdapter.
     */
    public class SpecialAdapter extends SimpleAdapter {

        private ArrayList<HashMap<String, Object>> items;

        public SpecialAdapter(Context mContext,
                              ArrayList<HashMap<String, Object>> mListItem, int listItems, String[] from,
                              int[] to) {
            super(mContext, mListItem, listItems, from, to);
            this.items = mListItem;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // SimpleAdapter has already bound the plain text; the code below recolours both fields
            // and sets them again as HTML.
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.ItemText);
            text.setTextColor(0xff999999);

            String value = (String) items.get(position).get("ItemText");
            // An empty subtitle hides its view, so rows with no city or district show only the
            // title.
            if (value.length() == 0) {
                text.setVisibility(View.GONE);
            } else {
                text.setVisibility(View.VISIBLE);
            }
            text.setText(Html.fromHtml(value));

            TextView textTitle = (TextView) view.findViewById(R.id.ItemTitle);
            // Sets the title's width to the list's width.
            textTitle.setWidth(parent.getWidth());
            textTitle.setTextColor(0xff999999);
            String valueTitle = (String) items.get(position).get("ItemTitle");
            textTitle.setText(Html.fromHtml(valueTitle));

            return view;
        }
    }
}
