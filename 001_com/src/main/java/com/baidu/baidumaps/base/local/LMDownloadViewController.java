/*
 * Runs the offline-map screen that lists cities being downloaded and cities already downloaded.
 * The controller fills two task lists from DownloadTaskManager and flattens them into one list,
 * with a synthetic header row before each non-empty section. It hands that list to the inner
 * adapter, which picks a row layout per item and wires the row buttons back to the task manager.
 * Many row and section handlers end in refreshData(true), so a change flows from the manager to
 * the lists, then to rebuildItemList and notifyDataSetChanged, and back into getView. A floating
 * letter tip follows scrolling through the shared ScrollState, and destroy cancels pending
 * callbacks, removes the tip and dismisses the last dialog.
 */
package com.baidu.baidumaps.base.local;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.ShareFlowConfig;
import com.baidu.platform.comapi.map.LocalMapElement;
import com.baidu.platform.comapi.map.LocalMapInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;

/**
 * 离线地图下载中/已下载控制器
 */
public class LMDownloadViewController implements View.OnClickListener, AbsListView.OnScrollListener {

    private Context mContext = null;
    private View mRootView = null;
    private TextView mWifiStatusView = null;

    /**
     * The list that actually receives the adapter and scroll listener; it shows both sections,
     * headers included.
     */
    private ListView mDownloadingListView = null;

    // 下载中/已下载城市列表的字母提示
    private TextView mLetterTipView = null;
    /**
     * Shared by the posted attach runnable, onScroll and hideLetterTip; it records whether the tip
     * is in the window and visible, and which letter it showed last.
     */
    private ScrollState mScrollState = null;
    private Handler mHandler;
    /**
     * A single reused instance, so removeCallbacks in onScroll can cancel the hide that is still
     * pending before scheduling a new one.
     */
    private HideLetterTask mHideLetterTask = new HideLetterTask();
    /**
     * Assigned after the attach runnable is posted in initViews; the runnable reads it only when
     * the looper runs it, after initViews has returned.
     */
    private WindowManager mWindowManager;

    // 离线地图说明提示
    private TextView mTipsView = null;
    private ScrollView mNoTaskLayout = null;
    /**
     * Its visibility is switched against mNoTaskLayout in refreshData.
     */
    private ListView mDownloadedListView = null;

    /**
     * The downloading and downloaded lists come from the task manager and are passed back to
     * fillTaskLists on each refresh to be refilled.
     */
    private ArrayList<LocalMapInfo> mDownloadingItems = null;
    private ArrayList<LocalMapInfo> mDownloadedItems = null;
    /**
     * The flattened list with headers and cities; the adapter holds this same reference, so
     * changes made in rebuildItemList show after notifyDataSetChanged.
     */
    private ArrayList<LocalMapInfo> mListItems = null;
    private DownloadListAdapter mAdapter = null;

    /**
     * Supplies the city id to auto-expand when the list is rebuilt, and is reset through
     * setSelectedCityId(0) once that city is found.
     */
    private LMMainPage mPage = null;

    // 列表分段的标识
    private static final int DOWNLOADING_SECTION_ID = 998;
    /**
     * Header marker values are stored in element.type of synthetic rows; they must not clash with
     * the city type 4 tested in onScroll.
     */
    private static final int DOWNLOADED_SECTION_ID = 999;

    /**
     * Holds only the most recently shown dialog (the tips dialog or a delete confirmation), so
     * destroy can dismiss it.
     */
    private AlertDialog mDialog = null;

    /**
     * Posted with a 1000 ms delay from onScroll to fade the letter tip once scrolling pauses.
     */
    private final class HideLetterTask implements Runnable {

        @Override
        public void run() {
            hideLetterTip();
        }

    }

    /**
     * initData must run before initViews, because initViews attaches mAdapter, which initData
     * creates. Nothing is listed until a caller invokes refreshData.
     */
    public LMDownloadViewController(final Context context, final View rootView, final LMMainPage page) {
        mContext = context;
        mRootView = rootView;
        mPage = page;

        initData();
        initViews();
    }

    int getLayoutId() {
        return R.id.lm_layout_dl;
    }

    /**
     * Empties both task lists before first use and creates the adapter over a new, empty flattened
     * list.
     */
    private void initData() {
        mDownloadingItems = DownloadTaskManager.getInstance().getDownloadingList();
        mDownloadingItems.clear();

        mDownloadedItems = DownloadTaskManager.getInstance().getDownloadedList();
        mDownloadedItems.clear();

        mListItems = new ArrayList<LocalMapInfo>();
        mAdapter = new DownloadListAdapter(mContext, mListItems);
    }

    /**
     * Looks up the child views, prepares the floating letter tip and attaches the adapter and
     * scroll listener to the downloading list.
     */
    private void initViews() {
        mWifiStatusView = (TextView) mRootView.findViewById(R.id.lm_textview_wifi_status);

        mDownloadingListView = (ListView) mRootView.findViewById(R.id.lm_listview_dl_downloading);
        // Inflated without a parent, because it is added to the window as a separate overlay
        // instead of into the layout.
        mLetterTipView = (TextView) View.inflate(mContext, R.layout.list_position, null);
        mLetterTipView.setVisibility(View.INVISIBLE);
        mScrollState = new ScrollState();
        mHandler = new Handler();
        // A no-argument Handler posts to the current thread's looper, so this runs after the
        // constructor returns. Setting attached lets onScroll start working only once the overlay
        // exists.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScrollState.attached = true;
                // A wrap-content application window that is neither focusable nor touchable, so
                // touches pass through to the list below; translucent pixels let the tip blend
                // over it.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mLetterTipView, layoutParams);
            }
        });
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mTipsView = (TextView) mRootView.findViewById(R.id.lm_textview_dl_tips);
        mNoTaskLayout = (ScrollView)mRootView.findViewById(R.id.lm_layout_dl_no_task);
        mDownloadedListView = (ListView)mRootView.findViewById(R.id.lm_listview_dl_downloading);

        // At a screen density of 180 dpi or more, the hdpi variant of the tip text is shown;
        // otherwise the ldpi variant is used.
        if (mContext.getResources().getDisplayMetrics().densityDpi >= 180) {
            mTipsView.setText(R.string.off_map_tip_hdpi);
        } else {
            mTipsView.setText(R.string.off_map_tip_ldpi);
        }

        // Tapping the tip line opens the explanation dialog handled in onClick.
        mTipsView.setOnClickListener(this);

        // The scroll listener drives the letter tip through onScroll.
        mDownloadingListView.setOnScrollListener(this);
        mDownloadingListView.setAdapter(mAdapter);
    }

    /**
     * 刷新界面数据及状态
     * 
     * @param forceUpdate 是否强制刷新任务数据
     */
    public void refreshData(final boolean forceUpdate) {

        // The forceUpdate flag is passed straight to the task manager; button handlers pass true
        // after they change a task.
        DownloadTaskManager.getInstance().fillTaskLists(mDownloadingItems, mDownloadedItems, forceUpdate);

        if (mDownloadingItems.size() <= 0 && mDownloadedItems.size() <= 0) {//无任务判断
            mWifiStatusView.setVisibility(View.GONE);
            mDownloadedListView.setVisibility(View.GONE);
            mNoTaskLayout.setVisibility(View.VISIBLE);
        } else {
            mNoTaskLayout.setVisibility(View.GONE);
            mWifiStatusView.setVisibility(View.VISIBLE);
            mDownloadedListView.setVisibility(View.VISIBLE);

            updateWifiStatus();//刷新wifi状态
            rebuildItemList();//刷新列表
        }
    }

    /**
     * 刷新WiFi文字提示
     */
    public void updateWifiStatus() {
        // Both messages insert the same word from ShareFlowConfig into a format string; only the
        // connection flag read from the task manager decides which template is used.
        if (DownloadTaskManager.getInstance().wifiConnected) {
            mWifiStatusView.setText(String.format(mContext.getString(R.string.wifi_connected),
                    ShareFlowConfig.getWifiWord(mContext)));
        } else {
            mWifiStatusView.setText(String.format(mContext.getString(R.string.wifi_disconnected),
                    ShareFlowConfig.getWifiWord(mContext)));
        }
    }

    /**
     * Builds the flattened list. For example, 2 downloading and 3 downloaded cities give [header
     * 998, d1, d2, header 999, c1, c2, c3], which is 7 rows. A section with no items gets no
     * header.
     */
    private void rebuildItemList() {
        mListItems.clear();
        if (mDownloadingItems.size() > 0) {
            // The header row is a bare LocalMapInfo whose element carries only the section marker
            // type; its other fields keep their defaults.
            LocalMapInfo cInfo = new LocalMapInfo();
            cInfo.element = new LocalMapElement();
            cInfo.element.type = DOWNLOADING_SECTION_ID;

            mListItems.add(cInfo);
            mListItems.addAll(mDownloadingItems);
        }

        if (mDownloadedItems.size() > 0) {
            LocalMapInfo cInfo = new LocalMapInfo();
            cInfo.element = new LocalMapElement();
            cInfo.element.type = DOWNLOADED_SECTION_ID;
            mListItems.add(cInfo);
            mListItems.addAll(mDownloadedItems);
        }
        // 自动定位并展开页面指定的城市
        int index = -1;
        final int cityId = mPage.getSelectedCityId();
        // A city id of 0 or less means no city is requested. After a match, the page's id is reset
        // to 0, so later refreshes do not reopen that city.
        if (cityId > 0 && mListItems.size() > 0) {
            for (int i = 0; i < mListItems.size(); i++) {
                if (cityId == mListItems.get(i).element.cityId) {
                    mAdapter.setSelectedCity(cityId);
                    mPage.setSelectedCityId(0);
                    index = i;
                    break;
                }
            }
        }
        // Notify first, so the selection index below refers to the rebuilt rows. For example, a
        // match at index 4 calls setSelection(4).
        mAdapter.notifyDataSetChanged();
        if(index>=0){
        	mDownloadingListView.setSelection(index);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.lm_textview_dl_tips:
            // Stored in mDialog so destroy can dismiss it if the controller is torn down while the
            // dialog is open.
            mDialog = new AlertDialog.Builder(mContext).create();
            mDialog.setTitle(R.string.off_map_tip_title);
            mDialog.setMessage(mContext.getResources().getString(R.string.off_map_tipdetail));
            mDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                    mContext.getResources().getString(R.string.off_map_button_i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    });
            mDialog.show();

            StatisticsManager.getInstance().sendStatAction("offlinemap_knowmore");
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing below API 11. It nudges the target one row past the visible edge it sits on, so
     * the expanded row is not left at the edge. For example, with first=10 and last=17: pos 11
     * becomes 9, pos 16 becomes 18, and pos 13 stays 13.
     */
    @TargetApi(8)
    private void scrollToPosition(final int pos) {
        if (Build.VERSION.SDK_INT >= 11) {
            final int first = mDownloadingListView.getFirstVisiblePosition();
            final int last = mDownloadingListView.getLastVisiblePosition();
            int newPos = pos;

            if (first + 1 >= pos) {
                newPos = first - 1;
            } else if (last - 1 <= pos) {
                newPos = last + 1;
            }

            mDownloadingListView.setSelection(newPos);
            mDownloadingListView.smoothScrollToPosition(newPos);
        }
    }

    /**
     * Runs from HideLetterTask and only acts if the tip is showing, so repeated calls are
     * harmless.
     */
    private void hideLetterTip() {
        if (mScrollState.letterShown) {
            mScrollState.letterShown = false;
            mLetterTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing until the attach runnable has added the tip to the window.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        if (!mScrollState.attached) {
            return;
        }

        // 城市列表上方显示字母
        // 根据当前第一个可见项的位置，设选择字母的显示
        if (firstVisibleItem < mListItems.size()) {
            final LocalMapInfo item = mListItems.get(firstVisibleItem);
            // 城市条目的类型值为 4
            if (item.element.type == 4) {
                final char letter = item.element.pinyin.toUpperCase().charAt(0);

                // The tip becomes visible, and the statistic is sent, only when it is hidden and
                // the first visible city's letter differs from the last one shown. After it fades,
                // scrolling within the same letter does not bring it back.
                if (!mScrollState.letterShown && letter != mScrollState.lastLetter) {
                    mScrollState.letterShown = true;
                    // 字母提示
                    mLetterTipView.setVisibility(View.VISIBLE);

                    StatisticsManager.getInstance().sendStatAction("offlinemap_rightbar_slide");
                }

                // The text is updated on every scroll callback, even while the tip is hidden.
                mLetterTipView.setText(Character.valueOf(letter).toString());

                // Rescheduling on every callback keeps the tip up while scrolling continues; it
                // hides 1000 ms after the last update.
                mHandler.removeCallbacks(mHideLetterTask);
                mHandler.postDelayed(mHideLetterTask, 1000);

                mScrollState.lastLetter = letter;
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    /**
     * Clearing with null drops every pending runnable, including the hide task and the attach
     * runnable if it has not run yet.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mLetterTipView != null && mWindowManager != null) {
            try {
                // WindowManager throws IllegalArgumentException when the view was never added, for
                // example when destroy runs before the attach runnable; that case is ignored.
                mWindowManager.removeView(mLetterTipView);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Renders the flattened list with three view types and keeps the id of the one expanded city
     * row.
     */
    private class DownloadListAdapter extends BaseAdapter {

        private Context mContext = null;
        private ArrayList<LocalMapInfo> mItems = null;
        /**
         * The value -1 means no row is expanded. It is compared against element.cityId in both
         * city binders and toggled by row clicks.
         */
        private int mSelectedCityId = -1;
        private static final int TYPE_DOWNLOADING_SECTION = 0;
        private static final int TYPE_DOWNLOADED_SECTION = 1;
        private static final int TYPE_CITY = 2;
        private static final int VIEW_TYPE_COUNT = 3;

        private DownloadListAdapter(final Context context, final ArrayList<LocalMapInfo> listItems) {
            mContext = context;
            mItems = listItems;
        }

        public void setSelectedCity(final int cityID) {
            mSelectedCityId = cityID;
        }

        /**
         * The two header markers map to the section types; every other row, including a null
         * entry, resolves to TYPE_CITY.
         */
        @Override
        public int getItemViewType(final int position) {
            final LocalMapInfo item = mItems.get(position);
            int type = TYPE_CITY;
            if (item != null) {
                if (item.element.type == DOWNLOADING_SECTION_ID) {
                    type = TYPE_DOWNLOADING_SECTION;
                } else if (item.element.type == DOWNLOADED_SECTION_ID) {
                    type = TYPE_DOWNLOADED_SECTION;
                } else if (OfflineMapUtils.isTaskActive(item)) {
                    type = TYPE_CITY;
                }
            }

            return type;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Pause-all is enabled only while something is downloading; start-all is enabled when any
         * task is paused or in error. The listeners are replaced on every bind.
         */
        private void bindDownloadingSection(final SectionDownloadingHolder holder) {

            if (holder == null || holder.pauseAllButton == null || holder.startAllButton == null) {
                return;
            }

            if (DownloadTaskManager.getInstance().downloadingCount > 0) {
                holder.pauseAllButton.setEnabled(true);
            } else {
                holder.pauseAllButton.setEnabled(false);
            }

            if (DownloadTaskManager.getInstance().pausedCount > 0 || DownloadTaskManager.getInstance().errorCount > 0) {
                holder.startAllButton.setEnabled(true);
            } else {
                holder.startAllButton.setEnabled(false);
            }

            holder.pauseAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // No refreshData follows here, so the button states update only on the next
                    // refresh.
                    DownloadTaskManager.getInstance().pauseAll(0);

                    StatisticsManager.getInstance().sendStatAction("offlinemap_suppendall");
                }
            });

            holder.startAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // When confirmDownloadOnWifi returns true, the tasks start right away.
                    // Otherwise, starting is left to the first dialog listener, and the cancel
                    // listener only logs. The download-all statistic is sent in both cases.
                    final boolean result = OfflineMapUtils.confirmDownloadOnWifi(mContext,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    DownloadTaskManager.getInstance().startAll(0);
                                    refreshData(true);

                                    StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_ok");
                                }
                            }, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_cancel");
                                }
                            });

                    if (result) {
                        DownloadTaskManager.getInstance().startAll(0);
                        refreshData(true);
                    }

                    StatisticsManager.getInstance().sendStatAction("offlinemap_downloadall");
                }
            });
        }

        /**
         * Refresh-all is enabled only when updatableCount is above zero. It uses the same
         * confirm-or-run pattern as start-all, with a cancel listener that does nothing.
         */
        private void bindDownloadedSection(final SectionDownloadedHolder holder) {

            if (holder == null || holder.refreshAllButton == null) {
                return;
            }

            if (DownloadTaskManager.getInstance().updatableCount > 0) {
                holder.refreshAllButton.setEnabled(true);
            } else {
                holder.refreshAllButton.setEnabled(false);
            }

            holder.refreshAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final boolean result = OfflineMapUtils.confirmDownloadOnWifi(mContext,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    DownloadTaskManager.getInstance().updateAll();
                                    refreshData(true);
                                }
                            }, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                            });

                    if (result) {
                        DownloadTaskManager.getInstance().updateAll();
                        refreshData(true);
                    }

                    StatisticsManager.getInstance().sendStatAction("offlinemap_updateall");
                }
            });
        }

        /**
         * View-holder pattern: a new view is inflated per type and its holder is stored as the
         * tag; a recycled view's tag is cast by type. That cast relies on ListView passing back a
         * view of the same type.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
        	CityViewHolder cityHolder = null;
            SectionDownloadingHolder secDwHolder = null;
            SectionDownloadedHolder secDwedHolder = null;

            final LocalMapInfo mapInfo = mItems.get(position);
            final int type = getItemViewType(position);

            if (convertView == null) {
                //不同项载入不同的item布局
                switch (type) {
                case TYPE_DOWNLOADING_SECTION:
                    convertView = View.inflate(mContext, R.layout.localmap_section_downloading, null);
                    secDwHolder = new SectionDownloadingHolder();
                    secDwHolder.pauseAllButton = (ImageButton) convertView.findViewById(R.id.lm_button_dl_pause_all);
                    secDwHolder.startAllButton = (ImageButton) convertView.findViewById(R.id.lm_button_dl_start_all);
                    convertView.setTag(secDwHolder);
                    break;
                case TYPE_DOWNLOADED_SECTION:
                    convertView = View.inflate(mContext, R.layout.localmap_section_downloaded, null);
                    secDwedHolder = new SectionDownloadedHolder();
                    secDwedHolder.refreshAllButton = (ImageButton) convertView.findViewById(R.id.lm_button_dl_refresh_all);
                    convertView.setTag(secDwedHolder);
                    break;
                case TYPE_CITY:
                    convertView = View.inflate(mContext, R.layout.localmap_listitem_download, null);
                    cityHolder = createCityHolder(convertView);
                    convertView.setTag(cityHolder);
                    break;
                default:
                    break;
                }
            } else {
                switch (type) {
                case TYPE_DOWNLOADING_SECTION:
                    secDwHolder = (SectionDownloadingHolder) convertView.getTag();
                    break;
                case TYPE_DOWNLOADED_SECTION:
                    secDwedHolder = (SectionDownloadedHolder) convertView.getTag();
                    break;
                case TYPE_CITY:
                    cityHolder = (CityViewHolder) convertView.getTag();
                    break;
                default:
                    break;
                }
            }

            //绑定数据与view
            if (mapInfo.element.type == DOWNLOADING_SECTION_ID) {
                if (secDwHolder != null) {
                    bindDownloadingSection(secDwHolder);
                }
            } else if (mapInfo.element.type == DOWNLOADED_SECTION_ID) {
                if (secDwedHolder != null) {
                    bindDownloadedSection(secDwedHolder);
                }
            } else {
	            if (OfflineMapUtils.isTaskActive(mapInfo)) {
	                if (cityHolder != null) {
	                    bindDownloadedCity(convertView, cityHolder, mapInfo, position);
	                }
	            } else if (OfflineMapUtils.isDownloadComplete(mapInfo)) {
	            	 if (cityHolder != null) {
		            	bindDownloadingCity(convertView, cityHolder, mapInfo, position);
		             }
	            }
            }
            return convertView;
        }

        /**
         * Binds a city whose download is complete. Both progress bars are hidden, and the expanded
         * panel offers view-map, update and delete.
         */
        private void bindDownloadingCity(final View convertView, final CityViewHolder holder, final LocalMapInfo mapInfo, final int position) {
            holder.nameView.setText(mapInfo.element.cityName);
            // The size appears after the name in parentheses, as formatted by
            // OfflineMapUtils.formatSize.
            final String size = " (" + OfflineMapUtils.formatSize(mapInfo.element.size) + ")";
            holder.sizeView.setText(size);

            OfflineMapUtils.setStatusText(holder.stateView, mapInfo);

            holder.progressBar.setVisibility(View.GONE);
            holder.stopProgressBar.setVisibility(View.GONE);

            // Expanded state comes only from mSelectedCityId, so a recycled view always gets its
            // panel and arrow reset.
            if (mSelectedCityId == mapInfo.element.cityId) {
                holder.expandLayout.setVisibility(View.VISIBLE);
                holder.indicatorView.setBackgroundResource(R.drawable.icon_arrow_up);
            } else {
                holder.expandLayout.setVisibility(View.GONE);
                holder.indicatorView.setBackgroundResource(R.drawable.sort_arrow_down_normal);
            }

            // A non-clickable indicator lets taps on the arrow reach the row's own click listener.
            holder.indicatorView.setClickable(false);

            holder.viewMapButton.setText("查看地图");
            holder.viewMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Passes the city's centre x, y and level under the keys ptx, pty and level to
                    // the map page started through TaskManagers.
                    final Bundle bundle = new Bundle();

                    bundle.putInt("ptx", mapInfo.element.center.x);
                    bundle.putInt("pty", mapInfo.element.center.y);
                    bundle.putInt("level", mapInfo.element.level);
                    TaskManagers.get().startPage(mContext, MapFramePage.class.getName(), bundle);

                    StatisticsManager.getInstance().sendStatAction("offlinemap_downloadedcell_map_jump");
                }
            });

            holder.updateButton.setText("下载更新");

            // The update button is usable only when the element reports an update.
            if (mapInfo.element.hasUpdate) {
                holder.updateButton.setEnabled(true);
            } else {
                holder.updateButton.setEnabled(false);
            }

            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same confirm pattern: a direct update when the check returns true, otherwise
                    // updating is left to the dialog's positive button. Both update paths refresh
                    // the list.
                    final boolean result = OfflineMapUtils.confirmDownloadOnWifi(mContext,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    DownloadTaskManager.getInstance().updateCity(mapInfo.element.cityId);
                                    refreshData(true);

                                    StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_ok");
                                }
                            }, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_cancel");
                                }
                            });

                    if (result) {
                        DownloadTaskManager.getInstance().updateCity(mapInfo.element.cityId);
                        refreshData(true);
                    }

                    StatisticsManager.getInstance().sendStatAction("offlinemap_downloadedcell_update");
                }
            });

            holder.deleteButton.setText("删除");
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // deleteCity runs only from the positive button; the negative button has no
                    // listener and just closes the dialog.
                    final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            DownloadTaskManager.getInstance().deleteCity(mapInfo.element.cityId);
                            refreshData(true);

                            StatisticsManager.getInstance().sendStatAction("offlinemap_downloadedcell_delete");
                        }
                    };

                    // Stored in mDialog, replacing any earlier reference, so destroy can dismiss
                    // it.
                    mDialog = new AlertDialog.Builder(DownloadListAdapter.this.mContext).setTitle("提示")
                            .setMessage("离线地图能为你节省流量，删除之后将无法恢复，确定要删除？").setPositiveButton("确定", okButtonListener)
                            .setNegativeButton("取消", null).show();

                }
            });

            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Toggles expansion. For example, tapping city 131 while the id is -1 sets
                        // it to 131 and scrolls; tapping it again sets it back to -1 without
                        // scrolling. The refresh that follows re-binds all rows with the new
                        // state.
                        if (mSelectedCityId == mapInfo.element.cityId) {   //再次点击收起，否则展开并滚动到该项
                            mSelectedCityId = -1;
                        } else {
                            mSelectedCityId = mapInfo.element.cityId;
                            scrollToPosition(position);
                        }

                        refreshData(true);

                        StatisticsManager.getInstance().sendStatAction("offlinemap_downloadedcell_click");
                    }
                });
            }

        }

        /**
         * Binds a city whose task is active. Both bars take element.ratio, and isDownloading picks
         * which bar shows: the running bar or the stopped one.
         */
        private void bindDownloadedCity(final View convertView, final CityViewHolder holder, final LocalMapInfo mapInfo, final int position) {
            holder.nameView.setText(mapInfo.element.cityName);
            final String size = " (" + OfflineMapUtils.formatSize(mapInfo.element.size) + ")";
            holder.sizeView.setText(size);

            OfflineMapUtils.setStatusText(holder.stateView, mapInfo);

            holder.progressBar.setProgress(mapInfo.element.ratio);
            holder.stopProgressBar.setProgress(mapInfo.element.ratio);

            if (OfflineMapUtils.isDownloading(mapInfo)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.stopProgressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.stopProgressBar.setVisibility(View.VISIBLE);
            }

            if (mSelectedCityId == mapInfo.element.cityId) {
                holder.expandLayout.setVisibility(View.VISIBLE);
                holder.indicatorView.setBackgroundResource(R.drawable.icon_arrow_up);
            } else {
                holder.expandLayout.setVisibility(View.GONE);
                holder.indicatorView.setBackgroundResource(R.drawable.sort_arrow_down_normal);
            }

            holder.indicatorView.setClickable(false);

            holder.viewMapButton.setText("查看地图");
            holder.viewMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Bundle bundle = new Bundle();

                    bundle.putInt("ptx", mapInfo.element.center.x);
                    bundle.putInt("pty", mapInfo.element.center.y);
                    bundle.putInt("level", mapInfo.element.level);
                    TaskManagers.get().startPage(mContext, MapFramePage.class.getName(), bundle);

                    StatisticsManager.getInstance().sendStatAction("offlinemap_downloadedcell_map_jump");
                }
            });

            // Always enabled here; the label below tells the user which action a click will take.
            holder.updateButton.setEnabled(true);

            // 是否为下载中
            if (OfflineMapUtils.isDownloading(mapInfo)) {
                // Labels: pause while downloading; otherwise re-download when an update exists, or
                // start download.
                holder.updateButton.setText("暂停下载");
            } else {         //非下载中 检查更新
                if (OfflineMapUtils.hasUpdate(mapInfo)) {
                    holder.updateButton.setText("重新下载");
                } else {
                    holder.updateButton.setText("开始下载");
                }
            }

            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The state is checked again at click time on the captured mapInfo, not taken
                    // from the label set at bind time.
                    if (OfflineMapUtils.isDownloading(mapInfo)) { //状态
                        DownloadTaskManager.getInstance().pauseCity(mapInfo.element.cityId);

                        StatisticsManager.getInstance().sendStatAction("offlinemap_downloadingcell_suppend");
                    } else {
                        // When the check returns true, an update or a start runs directly,
                        // depending on hasUpdate. Otherwise, the positive button runs it and
                        // refreshes.
                        final boolean result = OfflineMapUtils.confirmDownloadOnWifi(mContext,
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (OfflineMapUtils.hasUpdate(mapInfo)) {
                                            DownloadTaskManager.getInstance().updateCity(mapInfo.element.cityId);
                                        } else {
                                            DownloadTaskManager.getInstance().startCity(mapInfo.element.cityId);
                                        }

                                        refreshData(true);

                                        StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_ok");
                                    }
                                }, new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        StatisticsManager.getInstance().sendStatAction("offlinemap_2gtip_cancel");
                                    }
                                });

                        if (result) {
                            if (OfflineMapUtils.hasUpdate(mapInfo)) {
                                DownloadTaskManager.getInstance().updateCity(mapInfo.element.cityId);
                            } else {
                                DownloadTaskManager.getInstance().startCity(mapInfo.element.cityId);
                            }

                        }

                        StatisticsManager.getInstance().sendStatAction("offlinemap_downloadingcell_continue_download");
                    }

                    // Runs after every click, including a pause and before a pending dialog is
                    // answered; the dialog's positive button refreshes again afterwards.
                    refreshData(true);
                }
            });

            holder.deleteButton.setText("删除");
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            DownloadTaskManager.getInstance().deleteCity(mapInfo.element.cityId);
                            refreshData(true);

                            StatisticsManager.getInstance().sendStatAction("offlinemap_downloadingcell_delete");
                        }
                    };

                    mDialog = new AlertDialog.Builder(DownloadListAdapter.this.mContext).setTitle("提示")
                            .setMessage("离线地图能为你节省流量，删除之后将无法恢复，确定要删除？").setPositiveButton("确定", okButtonListener)
                            .setNegativeButton("取消", null).show();

                }
            });

            // Same toggle as for completed rows: expand and scroll, or collapse, then refresh.
            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mSelectedCityId == mapInfo.element.cityId) {
                            mSelectedCityId = -1;
                        } else {
                            mSelectedCityId = mapInfo.element.cityId;
                            scrollToPosition(position);
                        }

                        refreshData(true);

                        StatisticsManager.getInstance().sendStatAction("offlinemap_downloadingcell_click");
                    }
                });
            }

        }

        /**
         * Looks up all ten child views once per inflated city row, so rebinding avoids
         * findViewById.
         */
        private CityViewHolder createCityHolder(final View rootView) {
            final CityViewHolder h = new CityViewHolder();
            h.nameView = (TextView) rootView.findViewById(R.id.lm_ld_ItemName);
            h.sizeView = (TextView) rootView.findViewById(R.id.lm_ld_ItemSize);
            h.stateView = (TextView) rootView.findViewById(R.id.lm_ld_ItemStateTips);
            h.progressBar = (ProgressBar) rootView.findViewById(R.id.lm_ld_ProgressBar01);
            h.stopProgressBar = (ProgressBar) rootView.findViewById(R.id.lm_ld_ProgressBarStop);
            h.indicatorView = (ImageView) rootView.findViewById(R.id.lm_ld_ItemImageIndicator);
            h.expandLayout = (LinearLayout) rootView.findViewById(R.id.lm_ld_LinearLayout02);
            h.viewMapButton = (Button) rootView.findViewById(R.id.lm_ld_Button00);
            h.updateButton = (Button) rootView.findViewById(R.id.lm_ld_Button01);
            h.deleteButton = (Button) rootView.findViewById(R.id.lm_ld_Button02);

            return h;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, so ids are not stable across rebuilds.
            return position;
        }

        @Override
        public boolean isEnabled(final int i) {
            // Every row reports enabled, header rows included.
            return true;
        }
    }

    /**
     * Views of one city row, cached in that row's tag by createCityHolder.
     */
    private static class CityViewHolder {
        public TextView nameView = null;
        public TextView sizeView = null;
        public TextView stateView = null;
        public ProgressBar progressBar = null;
        public ProgressBar stopProgressBar = null;
        public ImageView indicatorView = null;
        public LinearLayout expandLayout = null;
        public Button viewMapButton = null;
        public Button updateButton = null;
        public Button deleteButton = null;
    }
    /**
     * Buttons of the downloading header row, cached in its tag.
     */
    private static class SectionDownloadingHolder{
    	private ImageButton pauseAllButton;
        private ImageButton startAllButton;
    }
    /**
     * Button of the downloaded header row, cached in its tag.
     */
    private static class SectionDownloadedHolder{
    	private ImageButton refreshAllButton;
    }
    /**
     * The letter '\0' as the starting value ensures the first city letter always counts as new.
     * The attached flag is set only by the posted runnable in initViews.
     */
    private static class ScrollState {
        private char lastLetter = '\0';
        private boolean letterShown;
        private boolean attached;
    }
}
