/*
 * Drives the city-list tab of the offline map page. It fills three lists from DownloadTaskManager:
 * a sectioned list of current, hot and all cities, a province detail list and a search result
 * list. It shows one of their layouts at a time according to the mode field. Typing in the search
 * box switches between default and search mode, and tapping an expandable row toggles
 * item-selected mode. Each change ends in refreshByMode, which passes the same list objects the
 * adapters wrap to DownloadTaskManager refresh calls and then notifies the matching adapter.
 * Download buttons go through a Wi-Fi confirmation before a task is added, while a row whose
 * download already exists hands its city id to LMMainPage and switches to the download tab.
 */
package com.baidu.baidumaps.base.local;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.ui.widget.ListImageButton;
import com.baidu.navi.util.DialogHelper;
import com.baidu.platform.comapi.map.CityInfo;
import com.baidu.platform.comapi.map.LocalMapInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;

/**
 * The constructor loads data before binding views, because bindViews attaches the adapters that
 * loadCityData creates.
 */
public class LMCityListViewController implements View.OnClickListener {

    /**
     * Display modes held in mode; refreshByMode maps each to one visible layout: default shows the
     * sectioned all-cities list, search shows the result list, and item-selected shows the
     * province detail list.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SEARCH = 1;
    private static final int MODE_ITEM_SELECTED = 2;

    /*Section类型的常量*/
    private static final int SECTION_CURRENT = 101;
    /**
     * These values go into CityInfo.cityType of placeholder header rows. They differ from the city
     * types 0, 1, 2 and 88 that getView binds, so headers and cities can share one list.
     */
    private static final int SECTION_HOT = 102;
    private static final int SECTION_ALL = 103;

    private Context context = null; 
    private LMMainPage mainPage;
    private View rootView = null;

    /**
     * Package-visible because LMMainPage reads its window token to hide the soft keyboard.
     */
    EditText searchInput = null;
    private ImageButton searchDeleteButton = null;

    private ListView allListView = null;
    private ListView provinceDetailListView = null;
    private ListView searchListView = null;

    private TextView noResultText = null;
    
    private LinearLayout allLayout = null; // 全部城市
    private LinearLayout provinceDetailLayout = null; // 省份选择的布局
    private FrameLayout searchLayout = null;

    /**
     * Fetched once in loadCityData; currentCities is refreshed again by showAllCities and read by
     * the download button to pick a statistic.
     */
    private ArrayList<CityInfo> currentCities = null;
    private ArrayList<CityInfo> hotCities = null;
    private ArrayList<CityInfo> allCities = null;
    private CityAdapter allCityAdapter = null;

    /**
     * Same list object as the one given to provinceAdapter, so whatever refreshProvinceCities puts
     * in it is what the detail list shows after notifyDataSetChanged.
     */
    private ArrayList<CityInfo> provinceList = null;
    private CityAdapter provinceAdapter = null;

    /**
     * Shared with searchAdapter in the same way; refreshSearchResults receives it together with
     * searchText.
     */
    private ArrayList<CityInfo> searchResults = null;
    private CityAdapter searchAdapter = null;

    /**
     * Expanded row in item-selected mode, or null. toggleSelectedItem sets and clears it, and
     * bindArrowCityItem compares its cityId to pick the arrow icon.
     */
    private CityInfo selectedItem = null;

    /**
     * Trimmed text of the search box, set on every edit; a non-empty value means search mode.
     */
    private String searchText = null;
    private int mode = MODE_DEFAULT;
    
    /**
     * Flattened rows for the all-cities list: a header placeholder followed by its cities. For
     * example, a hot header, 3 hot cities, an all header and 30 cities give 35 rows. showAllCities
     * may later prepend a current-city header and one current city.
     */
    private ArrayList<CityInfo> listItems = null;
    
    /**
     * Nothing is made visible here; the first refreshByMode call, from LMMainPage, decides which
     * layout shows.
     */
    public LMCityListViewController(Context context, View rootView, LMMainPage page) {
        this.context = context;
        this.rootView = rootView;
        this.mainPage = page;
        loadCityData();
        bindViews();
        
    }
    
    /**
     * Layout id that LMMainPage uses as the content of the city-list tab.
     */
    public int getContainerId() {
        return R.id.lm_layout_cl;
    }

    /**
     * Each case makes its own layout visible and hides the other two, and showing a layout also
     * refreshes its data. It runs after each mode change, on switching to the city tab and on each
     * DownloadTaskManager update while that tab is current.
     */
    public void refreshByMode() {
        switch (mode) {
            case MODE_DEFAULT:
                showAllCities(true);
                showSearchResults(false);
                showProvinceDetail(false);
                break;
            case MODE_SEARCH:
                showSearchResults(true);
                showAllCities(false);
                showProvinceDetail(false);
                break;
            case MODE_ITEM_SELECTED:
                showProvinceDetail(true);
                showAllCities(false);
                showSearchResults(false);
                break;
        }
    }

    /**
     * The current-city rows are inserted at most once: afterwards row 0 is the current-city header
     * and the check fails. Example: with one current city and 35 rows, the list becomes header,
     * current city, then the 35 old rows, 37 in all. Only the first current city is inserted.
     */
    private void showAllCities(boolean visiable) {
        if (!visiable) {
            allLayout.setVisibility(View.GONE);
        } else {
            allLayout.setVisibility(View.VISIBLE);
            // Refreshed before the size check, so a current city that becomes known later is still
            // inserted on a later call.
            DownloadTaskManager.getInstance().refreshCurrentCities(currentCities);
            if (currentCities.size() > 0 && listItems.size() > 0 && listItems.get(0).cityType != SECTION_CURRENT) {
                CityInfo sectionCurrent = new CityInfo();
                sectionCurrent.cityType = SECTION_CURRENT;
                listItems.add(0, sectionCurrent);
                listItems.add(1, (CityInfo) currentCities.get(0)); 
            }
            allCityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lm_button_cl_search_delete:
                /*点击清除键时，输入框清空*/
                searchInput.setText("");
                break;
        }
    }
    
    /**
     * A section is built only when its source list is non-null and non-empty, so an empty hot list
     * leaves no header without cities. The province and search lists start as whatever
     * DownloadTaskManager returns and are filled later by the refresh calls.
     */
    private void loadCityData() {
        currentCities = DownloadTaskManager.getInstance().getCurrentCities();
        hotCities = DownloadTaskManager.getInstance().getHotCities();
        allCities = DownloadTaskManager.getInstance().getAllCities();
        listItems = new ArrayList<CityInfo>();
        if (hotCities != null && hotCities.size() > 0) {
            CityInfo sectionHot = new CityInfo();
            sectionHot.cityType = SECTION_HOT;
            listItems.add(sectionHot);
            for (CityInfo info : hotCities) {
                listItems.add(info);
            }
        }
        if (allCities != null && allCities.size() > 0) {
            CityInfo sectionAll = new CityInfo();
            sectionAll.cityType = SECTION_ALL;
            listItems.add(sectionAll);
            for (CityInfo info : allCities) {
                listItems.add(info);
            }
        }
        
        allCityAdapter = new CityAdapter(context, listItems);

        provinceList =  DownloadTaskManager.getInstance().getProvinceCities();
        provinceAdapter = new CityAdapter(context, provinceList);

        searchResults =  DownloadTaskManager.getInstance().getSearchResults();
        searchAdapter =  new CityAdapter(context, searchResults);

        mode = MODE_DEFAULT;
    }

    /**
     * Each view is looked up in rootView, so the layout holding these ids must already be
     * inflated.
     */
    private void bindViews() {
        searchInput = (EditText) rootView.findViewById(R.id.lm_edittext_cl_search);
        searchDeleteButton = (ImageButton) rootView.findViewById(R.id.lm_button_cl_search_delete);

        allListView = (ListView) rootView.findViewById(R.id.lm_listview_cl_all);
        provinceDetailListView = (ListView) rootView.findViewById(R.id.lm_listview_cl_province_detail);
        searchListView = (ListView) rootView.findViewById(R.id.lm_listview_cl_search_list);
        
        allLayout =  (LinearLayout) rootView.findViewById(R.id.lm_layout_cl_all);
        provinceDetailLayout = (LinearLayout) rootView.findViewById(R.id.lm_layout_cl_province_detail);
        searchLayout = (FrameLayout) rootView.findViewById(R.id.lm_layout_cl_search_list);
        
        noResultText = (TextView) rootView.findViewById(R.id.lm_textview_cl_noresult);
        
        // Only afterTextChanged does work, and every edit recomputes the mode from the trimmed
        // text. Text made only of spaces counts as empty: it hides the clear button and returns to
        // default mode.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString().trim();
                searchText = text;       
                if (searchText != null && searchText.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                    /*修改为模糊检索模式*/
                    mode = MODE_SEARCH;
                } else {
                    searchDeleteButton.setVisibility(View.GONE);
                    mode = MODE_DEFAULT;
                }
                // This re-runs the search on each keystroke, since showSearchResults passes
                // searchText to refreshSearchResults.
                refreshByMode();
            }
        });
        // Clearing the text in onClick fires afterTextChanged, which returns the controller to
        // default mode.
        searchDeleteButton.setOnClickListener(this);

        allListView.setAdapter(allCityAdapter);
        provinceDetailListView.setAdapter(provinceAdapter);
        searchListView.setAdapter(searchAdapter);

    }

    /**
     * provinceList is refreshed for the current selectedItem before the adapter is notified.
     */
    private void showProvinceDetail(boolean visiable) {
        if (!visiable) {
            provinceDetailLayout.setVisibility(View.GONE);
        } else {
            provinceDetailLayout.setVisibility(View.VISIBLE);
            DownloadTaskManager.getInstance().refreshProvinceCities(provinceList, selectedItem);
            provinceAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * When the refreshed results are empty, the list is hidden and the no-result text is shown;
     * the adapter is notified only when there are rows.
     */
    private void showSearchResults(boolean visiable) {
        if (!visiable) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);

            DownloadTaskManager.getInstance().refreshSearchResults(searchResults, searchText);
            if (searchResults.size() > 0) {
                searchListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                searchAdapter.notifyDataSetChanged();
            } else {
                searchListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When confirmDownloadOnWifi returns true, the task is added at once. The two listeners cover
     * the confirm and cancel choices of its dialog: the first adds the task, and both send their
     * own statistic.
     */
    private void startDownloadWithConfirm(final CityInfo item) {
        boolean canDownload = OfflineMapUtils.confirmDownloadOnWifi(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 使用流量
                addDownloadTask(item);
                StatisticsManager.getInstance().sendStatAction(OfflineMapStats.STAT_2G_TIP_OK);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户取消下载
                StatisticsManager.getInstance().sendStatAction(OfflineMapStats.STAT_2G_TIP_CANCEL);
            }
        });

        if (canDownload) {
            addDownloadTask(item);
        }
    }

    /**
     * The toast appears only when startDownload reports success, but the refresh runs either way
     * so button states and status texts follow the new task.
     */
    private void addDownloadTask(CityInfo item) {
        boolean ret = DownloadTaskManager.getInstance().startDownload(item.cityId);
        if (ret) {
            DialogHelper.showToast(context, "已添加到下载任务");
        }
        refreshByMode();
    }

    /**
     * Any tap while a row is expanded collapses it, even when a different row was tapped, and the
     * next tap expands the tapped row. On collapse the mode returns to search if text is present,
     * otherwise to default.
     */
    private void toggleSelectedItem(CityInfo item) {
        
        if (selectedItem != null) {
            // 收起
            selectedItem = null;
            showProvinceDetail(false);
            if (searchText != null && searchText.length() > 0) {
                showSearchResults(true);
                mode = MODE_SEARCH;
            } else {
                mode = MODE_DEFAULT;
            }
        } else {
            // 展开即进入 MODE_ITEM_SELECTED
            selectedItem = item;
            mode = MODE_ITEM_SELECTED;
        }
        refreshByMode();
    }
    
    /**
     * Keeps the list it is given rather than a copy; the controller changes that list and then
     * calls notifyDataSetChanged. Rows are either section headers or city rows. City types 0, 2
     * and 88 get a download button, and type 1 gets an expand arrow.
     */
    public class CityAdapter extends BaseAdapter {

        private static final int VIEW_TYPE_CITY = 0;
        private static final int VIEW_TYPE_SECTION = 1;
        private static final int VIEW_TYPE_RESERVED = 2;

        private Context mContext = null;
        private ArrayList<CityInfo> items = null;

        public CityAdapter(Context context, ArrayList<CityInfo> listItem) {
            mContext = context;
            items = listItem;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows are inserted, for example when the
            // current-city rows are prepended.
            return position;
        }

        /**
         * Header placeholders map to the section type; every other cityType, and a null item, maps
         * to the city type.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = VIEW_TYPE_CITY;

            CityInfo item = (CityInfo) items.get(position);
            if (item != null) {
                switch (item.cityType) {
                    case SECTION_CURRENT:
                    case SECTION_HOT:
                    case SECTION_ALL:
                        ret = VIEW_TYPE_SECTION;
                        break;
                }
            }

            return ret;
        }

        @Override
        public int getViewTypeCount() {
            return 2; // 城市 和 城市分类 两种类型
        }

        /**
         * A recycled convertView is taken to carry the holder of the same view type, which
         * ListView provides by recycling per getItemViewType. Binding then switches on the raw
         * cityType, and a holder of the other kind stays null, leaving the row unbound.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CityHolder holderCity = null;
            SectionHolder holderSec = null;
            int viewType = getItemViewType(position);
            CityInfo item = (CityInfo) items.get(position);
            
            if (convertView == null) {
                switch (viewType) {
                    case VIEW_TYPE_CITY:
                        convertView = View.inflate(mContext, R.layout.localmap_listitems, null);
                        holderCity = new CityHolder();
                        holderCity.nameView = (TextView)convertView.findViewById(R.id.lm_l_ItemName);
                        holderCity.sizeView = (TextView) convertView.findViewById(R.id.lm_l_ItemSize);
                        holderCity.statusView = (TextView) convertView.findViewById(R.id.lm_l_ItemStatusText);
                        holderCity.downloadButton = (ListImageButton) convertView.findViewById(R.id.lm_l_Item_Button_download);
                        convertView.setTag(holderCity);
                        break;
                    case VIEW_TYPE_SECTION:
                        convertView = View.inflate(mContext, R.layout.localmap_section_view, null);
                        holderSec = new SectionHolder();
                        holderSec.titleView = (TextView) convertView.findViewById(R.id.lm_textview_section_title);
                        convertView.setTag(holderSec);
                        break;
                }               
            } else {
                switch (viewType) {
                    case VIEW_TYPE_CITY:
                        holderCity = (CityHolder)convertView.getTag();     
                        break;
                    case VIEW_TYPE_SECTION:
                        holderSec = (SectionHolder)convertView.getTag();     
                        break;
                }
            }

            // A cityType not listed here binds nothing, so the row keeps what the recycled view
            // last showed.
            switch(item.cityType) {
                case 0: 
                case 2: 
                case 88: 
                    if (holderCity != null) {
                        bindDownloadCityItem(holderCity, convertView, item); // 普通城市列表项     
                    }
                    break;
                case 1:
                    if (holderCity != null) {
                        bindArrowCityItem(holderCity, convertView, item); // 城市分类列表项
                    }    
                    break;
                case SECTION_CURRENT:
                    if (holderSec != null && holderSec.titleView != null) holderSec.titleView.setText(R.string.str_off_curcity);
                    break;
                case SECTION_HOT:
                    if (holderSec != null && holderSec.titleView != null) holderSec.titleView.setText(R.string.str_off_suggest);
                    break;
                case SECTION_ALL:
                    if (holderSec != null && holderSec.titleView != null) holderSec.titleView.setText(R.string.str_off_china);
                    break;
            }
            
            return convertView;
        }
            
        /**
         * The status text shows only when DownloadTaskManager has LocalMapInfo for the city. The
         * button is enabled when the city has no such info. For a province (type 88), it is
         * enabled as soon as one child city has none. Example: children with info, info, none
         * leave the button enabled after the third check.
         */
        private void bindDownloadCityItem(CityHolder holder, View view, final CityInfo item) {
            TextView textCityName = holder.nameView;
            textCityName.setText(item.cityName);
            TextView textCitySize = holder.sizeView;
            textCitySize.setVisibility(View.VISIBLE);
            textCitySize.setText(OfflineMapUtils.formatSize(item.size));
            
            //所有数据加载完成后即可判断城市是否存在离线地图数据，设置不同的显示内容和显示样式
            TextView textStatusText = holder.statusView;
            textStatusText.setVisibility(View.VISIBLE);
            LocalMapInfo mapInfo = DownloadTaskManager.getInstance().getDownloadInfo(item.cityId);
            if (mapInfo != null) {
                textStatusText.setVisibility(View.VISIBLE);
                OfflineMapUtils.setStatusHint(textStatusText, mapInfo);
            } else {
                textStatusText.setVisibility(View.GONE);
            }

            ListImageButton btn = holder.downloadButton;
            btn.setBackgroundResource(R.drawable.localmap_citylist_download_btn);
            
            if (item.cityType == 88) { // 省份
                for (CityInfo info: item.childCities) {
                    LocalMapInfo m = DownloadTaskManager.getInstance().getDownloadInfo(info.cityId);
                    if (m == null) {
                        btn.setEnabled(true);
                        break;
                    }
                    btn.setEnabled(false);
                }    
            } else if (mapInfo != null) { // 传入 ID，获得一个 LocalMapInfo，判断 mapInfo是否存在来确定是否有下载任务
                btn.setEnabled(false);
            } else {
                btn.setEnabled(true);
            }

            //给图标添加点击事件，进行单个任务的下载
            btn.setOnClickListener(new View.OnClickListener() {
                
                // One statistic is sent per tap: province download, download of the first current
                // city matched by cityId, or an ordinary list button tap.
                @Override
                public void onClick(View v) {
                    startDownloadWithConfirm(item);
                    if (item.cityType == 88) {
                        StatisticsManager.getInstance().sendStatAction(
                                OfflineMapStats.STAT_PROVINCE_DOWNLOAD);
                    } else if ((currentCities.size() > 0)
                            && (currentCities.get(0).cityId == item.cityId)) {
                        StatisticsManager.getInstance().sendStatAction(
                                OfflineMapStats.STAT_CURCITY_DOWNLOAD);
                    } else {
                        StatisticsManager.getInstance().sendStatAction(
                                OfflineMapStats.STAT_CITYLIST_DOWNLOAD_BUTTON);
                    }
                }
            });

            //ItemView点击事件处理
            view.setOnClickListener(new View.OnClickListener() {
                
                // A row tap acts as the button while it is enabled. Otherwise the city, or every
                // child of a province, already has download info, so its id is stored on the page
                // and the download tab is shown.
                @Override
                public void onClick(View v) {
                    if (btn.isEnabled()) {
                        btn.performClick();
                    } else {
                        mainPage.setSelectedCityId(item.cityId);
                        mainPage.selectTab(LMMainPage.TAB_DOWNLOAD);
                    }
                }
            });
            
        }
        
        /**
         * Size and status are hidden, and the arrow points up only for the selected item. The
         * button listener is cleared because a recycled city row may still carry a download
         * listener. A row tap toggles the selection.
         */
        private void bindArrowCityItem(CityHolder holder, View view, final CityInfo item) {
            
            TextView textCityName = holder.nameView;
            textCityName.setText(item.cityName);
            TextView textCitySize = holder.sizeView;
            textCitySize.setVisibility(View.GONE);
            
            TextView textStatusText = holder.statusView;
            textStatusText.setVisibility(View.GONE);

            ListImageButton btn = holder.downloadButton;
            if (selectedItem != null && selectedItem.cityId == item.cityId) { //是被选中的状态，应该展开
                btn.setBackgroundResource(R.drawable.icon_arrow_up);
            } else {
                btn.setBackgroundResource(R.drawable.sort_arrow_down_normal);
            }
            btn.setOnClickListener(null);

            //ItemView点击事件处理
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    toggleSelectedItem(item);
                }
            });
        }

        /**
         * Child views of a section header row, stored as the row's tag.
         */
        private class SectionHolder {
            TextView titleView;
        }
        
        /**
         * Child views of a city row, looked up once when the row is inflated and reused on
         * recycling.
         */
        private class CityHolder {
            TextView nameView;
            TextView sizeView;
            TextView statusView;
            ListImageButton downloadButton;
        }
        
    }
    
    /**
     * Called from LMMainPage.onDestroy; its body is empty.
     */
    public void release() {

    }
    
}
