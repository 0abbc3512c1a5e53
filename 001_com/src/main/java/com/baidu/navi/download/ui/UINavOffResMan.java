/*
 * Backs the offline navigation resource screen, a lazily created singleton that finds its views in
 * a supplied root view and lists downloading and finished tasks in a single ListView. init must
 * run before anything else: it binds the views and builds two lists of maps, each map holding a
 * DownloadTaskInfo under the key "userdat". handleMessage receives download events and either
 * patches one task's progress in place or reloads both lists through NavOffResController. The
 * inner adapter lays the rows out as a header, the downloading rows, a second header, then the
 * finished rows. Rows and click handlers share mSelectedItem, the one expanded task that the start
 * and delete buttons act on.
 */
package com.baidu.navi.download.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.StorageUtil;
import com.baidu.navi.download.DownloadSettings;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.download.info.OfflineResourceUpdater;
import com.baidu.navi.download.task.DownloadTaskInfo;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.widget.NavAlertDialog;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds all screen state in instance fields, so a single instance, reached through getInstance,
 * serves the view passed to init until release discards it.
 */
public class UINavOffResMan {
	private static final String TAG = "UINavOffMan";

	private static final int FAST_SCROLL_LIMIT = 10;

	private static final int MIN_COUNT = 5;

	/**
	 * Volatile so that the double-checked locking in getInstance never lets another thread see a
	 * partly built instance.
	 */
	private static volatile UINavOffResMan sInstance = null;
	
	private Context mContext;
	private String mTitle;
	private View mRootView = null;
	LinearLayout mImportTab;// 导入导航资源包PC下载
	LinearLayout mTitleLayout;
	RelativeLayout mEmptyHeader;

	static int sMode = 0;

	static int sFlag = 0;
	
	/**
	 * One-shot flag, cleared on its first use in updateList: when it is set and both lists come
	 * back empty, that call leaves the visibility of the empty note and the list unchanged.
	 */
	static boolean sNeedRefresh = false;// 默认false

	Button mButton = null;
	TextView mStatusView = null;
	ListView mListView = null;
	ArrayList<HashMap<String, Object>> mDownloadList = null;
	ArrayList<HashMap<String, Object>> mFinishedList = null;
	ArrayList<HashMap<String, Object>> mTagList = null;
	DownloadAdapter mAdapter = null;
	ScrollView mEmptyNote = null;// 空数据的提示
	
	/**
	 * Copied from NetworkUtil.proxyMode on each updateList; the value 1 is shown as connected, and
	 * any other value as not connected.
	 */
	int mConnectState = -1;
	TextView mWifiStatus = null;
	/**
	 * A private DownloadTaskInfo filled by copyFrom, so the highlighted task is matched by taskId
	 * rather than by object identity; null means no row is expanded.
	 */
	DownloadTaskInfo mSelectedItem;// 选中的下载项
	/**
	 * Cached index into mDownloadList of the task whose progress was updated last, which lets
	 * updateProgress skip its linear search when updates for one task arrive in a row.
	 */
	int mDownloadIndex = -1;
	private long mLastTime = 0;
	/**
	 * Gate for handleMessage: it stays false until init finishes and goes back to false in
	 * release, so events arriving before the views exist are dropped.
	 */
	private boolean mInitialized = false;// 是否完成总体初始化(init方法)

	private UINavOffResMan() {
	}

	/**
	 * Creates the instance on first use. The second null check inside the lock keeps two threads
	 * that both saw null from each building an instance.
	 */
	public static UINavOffResMan getInstance() {
		if (sInstance == null) {
			synchronized (UINavOffResMan.class) {
				if (sInstance == null) {
					sInstance = new UINavOffResMan();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Empties the lists and clears mInitialized before dropping the reference, so a caller still
	 * holding the old instance gets false from handleMessage. The next getInstance builds a fresh
	 * object that needs init again.
	 */
	public static void release() {// 清除数据
		if(sInstance != null){
			sInstance.clearLists();
			sInstance.mInitialized = false;
		}
		sInstance = null;
	}

	private void clearLists() {
		if (mDownloadList != null) {
			mDownloadList.clear();
		}
		if (mFinishedList != null) {
			mFinishedList.clear();
		}
		if (mTagList != null) {
			mTagList.clear();
		}
	}

	/**
	 * Binds the views and builds the adapter, then sets mInitialized as the last step so that no
	 * message is handled against half-bound views. The return value is false in every case.
	 */
	public boolean init(Context context, View rootView) {
		Logger.debug(TAG, "init");
		mContext = context;
		mRootView = rootView;
		DownloadSettings.path = mContext.getResources().getString(R.string.wifiWord);
		// Falls back to "Wi-Fi" when the resource string is null or only whitespace, because the
		// name is shown in the status text and in the mobile-network prompt.
		if (DownloadSettings.path == null || DownloadSettings.path.trim().length() < 1) {
			DownloadSettings.path = "Wi-Fi";
		}
		initTitle();
		initImportTab();
		initWifiStatus();
		initList();

		// Setting this only after initList means handleMessage never reaches updateList or
		// updateProgress while mAdapter or the lists are still null.
		mInitialized = true;
		return false;
	}
	
	/**
	 * Wires the tutorial tab to a dialog and also looks up the empty-list note, which updateList
	 * later shows or hides. Both lookups need mRootView, so init must set it first.
	 */
	void initImportTab() {// 导入导航资源包PC下载tab
		mImportTab = (LinearLayout) mRootView.findViewById(R.id.RelativeLayout03);
		mImportTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NaviStatistics.recordBehaviour("offlineres_importtab_tutorial");
				new NavAlertDialog(mContext).setTitle("导航离线资源包PC下载")
				.setMessage(R.string.nav_how_to_get_offline_detail)
				.setPositiveButton("我知道了", null).show();
			}
		});
		// 无数据的提示
		mEmptyNote = (ScrollView) mRootView.findViewById(R.id.emptyListNote);
	}
	
	void initTitle() {
		mTitleLayout = (LinearLayout) mRootView.findViewById(R.id.RelativeLayoutTitle02);
	}

	void initWifiStatus() {
		mWifiStatus = (TextView) mRootView.findViewById(R.id.nav_textview_wifi_status);
	}

	/**
	 * Builds the three backing lists and hands them to the adapter by reference. Later clear and
	 * add calls on mDownloadList and mFinishedList are therefore what the list shows after
	 * notifyDataSetChanged.
	 */
	void initList() {
		mListView = (ListView) mRootView.findViewById(R.id.ExpandableListView01);
		mDownloadList = new ArrayList<HashMap<String, Object>>();
		mFinishedList = new ArrayList<HashMap<String, Object>>();							
		mTagList = new ArrayList<HashMap<String, Object>>();
		// The two tag maps feed the two header rows: index 0 is the downloading header at position
		// 0, and index 1 is the finished header at position mDownloadList.size()+1.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("tagTitle", "正在下载");
		mTagList.add(map);
		map = new HashMap<String, Object>();
		map.put("tagTitle", "下载完成");
		mTagList.add(map);
		mAdapter = new DownloadAdapter(mContext,
				R.layout.nav_offman_listitem_download,
				R.layout.nav_offman_listitem_tag, mDownloadList,
				mFinishedList, mTagList);

		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		setItemClickListener();
	}

	/**
	 * Fast scroll depends only on the finished list, since the section index in the adapter
	 * searches finished items only. For example, 11 finished items turn it on and 10 turn it off.
	 */
	void updateFastScroll() {
		final int FastScrollSize = 10;
		if (mFinishedList.size() > FastScrollSize) {
			mListView.setFastScrollEnabled(true);
		} else {
			mListView.setFastScrollEnabled(false);
		}
	}

	/**
	 * A tap toggles expansion: tapping the expanded task collapses it, and any other task replaces
	 * it. invalidateViews then redraws every row so that the old row collapses and the new one
	 * opens.
	 */
	void setItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
					if (map != null) {
						DownloadTaskInfo userdat = (DownloadTaskInfo) map.get("userdat");
						if (userdat != null) {
							// Compares by taskId because mSelectedItem is a separate copy, never
							// the object stored in the list.
							if (mSelectedItem != null && userdat.taskId == mSelectedItem.taskId) {
								mSelectedItem = null;
							} else {
								if (mSelectedItem == null)
									mSelectedItem = new DownloadTaskInfo();
								mSelectedItem.copyFrom(userdat);
								if(mSelectedItem.state == 4){
									NaviStatistics.recordBehaviour("offlineres_downloadedcell_click");
								}else if(mSelectedItem.state == 1){
									NaviStatistics.recordBehaviour("offlineres_downloadingcell_click");
								}
							}
							mListView.invalidateViews();
						}
					}
				}
			}

		});
	}

	/**
	 * With expand true, the row at index becomes the selected task before the list scrolls to it;
	 * with expand false, the list only scrolls. A header index gives a null map from
	 * getItemAtPosition, so the selection stays as it was.
	 */
	void selectItem(int index, boolean expand) {
		if (expand) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) mListView
					.getItemAtPosition(index);
			if (map != null) {
				DownloadTaskInfo userdat = (DownloadTaskInfo) map.get("userdat");
				if (mSelectedItem == null) {
					mSelectedItem = new DownloadTaskInfo();
				}
				mSelectedItem.copyFrom(userdat);
				mListView.invalidateViews();
			}
		}
		mListView.setSelection(index);
	}

	void scrollToIndex(int index) {
		mListView.setSelection(index);
	}

	/**
	 * findPositionById returns -1 when no download or finished row carries cityId, and then
	 * nothing is selected or scrolled.
	 */
	public void expandCity(int cityId, boolean expand) {
		int pos = mAdapter.findPositionById(cityId);
		if (pos != -1) {
			selectItem(pos, expand);
		}
	}

	/**
	 * Patches one task's progress in place, without reloading the lists from the controller. The
	 * row is redrawn only while tab 0 is current; while another tab is shown, the progress is left
	 * unchanged.
	 */
	public void updateProgress(int id, int ratio) {
		// Ratios above 100 are dropped, so the stored progress stays within 0..100 as long as the
		// sender never sends a negative value.
		if (ratio > 100) {
			return;
		}

		Logger.debug(TAG, "update list by id! id ==> " + id);
		DownloadTaskInfo userdat = null;
		int nsize = mDownloadList.size();
		Logger.debug(TAG, "m_downloadindex ==> " + mDownloadIndex);
		// Tries the cached index first. The bounds check guards against the list having shrunk
		// since the index was stored, and the id check guards against a different task now sitting
		// at that index.
		if (mDownloadIndex != -1 && mDownloadIndex < nsize) {
			userdat = (DownloadTaskInfo) mDownloadList.get(mDownloadIndex).get("userdat");
			Logger.debug(TAG, "m_downloadindex download id ==> " + userdat.taskId);
			if (userdat.taskId != id) {
				userdat = null;
			}
		}
		// Linear search used when the cache missed. A match also refreshes mDownloadIndex for the
		// next call; with no match, userdat stays null and nothing is changed.
		if (userdat == null) {
			Logger.debug(TAG, "m_downloadindex not found, linear search! ");
			for (int i = 0; i < nsize; ++i) {
				DownloadTaskInfo userdattmp = null;
				userdattmp = (DownloadTaskInfo) mDownloadList.get(i).get("userdat");
				if (userdattmp.taskId == id) {
					mDownloadIndex = i;
					userdat = userdattmp;
					Logger.debug(TAG, "find! userdat id ===> " + userdat.taskId + ", index = ");
					break;
				}
			}
		}

		// buildStateTip runs after the progress is set, so the row text reflects the new ratio
		// once notifyDataSetChanged redraws the list.
		if (OfflineResTabController.getInstance().getCurrentTab() == 0 && userdat != null ) {
			userdat.progress = ratio;
			userdat.buildStateTip();
			Logger.debug(TAG, "update list by id! id ==> " + id + ", tip ===> " + userdat.stateTip);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks each task against the single remote version from OfflineResourceUpdater. For example,
	 * remote 5 with downloadFlag 4 sets hasUpdate to 1, and remote 5 with downloadFlag 5 sets it
	 * to 0. A remote version lower than downloadFlag leaves hasUpdate as it was.
	 */
	private void refreshVersions(ArrayList<HashMap<String, Object>> list) {
		for (HashMap<String, Object> map : list) {
			DownloadTaskInfo userdat = (DownloadTaskInfo) map.get("userdat");
			Logger.debug(TAG,userdat.localPath+"' version = "+userdat.downloadFlag);
			if (userdat != null && OfflineResourceUpdater.getInstance(mContext).getRemoteVersion() > userdat.downloadFlag) {
				userdat.hasUpdate = 1;
				userdat.buildStateTip();
			}else if(userdat != null && OfflineResourceUpdater.getInstance(mContext).getRemoteVersion() == userdat.downloadFlag){
				userdat.hasUpdate = 0;
				userdat.buildStateTip();
			}
		}
	}

	/**
	 * Always refreshes the connection label. Only when bgetdata is true does it reload both lists,
	 * flag updates, re-sort the finished list and switch between the empty note and the list.
	 */
	public void updateList(boolean bgetdata) {
		Logger.debug(TAG, "UpdateList");

		mConnectState = NetworkUtil.proxyMode;
		if (mConnectState != 1) {
			mWifiStatus.setText("("+DownloadSettings.path+"未连接)");
		} else {
			mWifiStatus.setText("("+DownloadSettings.path+"已连接)");
		}
		if (bgetdata) {
			// Only the downloading list is cleared here; loadCityListSplit fills both lists and
			// receives mSelectedItem as well.
			mDownloadList.clear();
			NavOffResController.loadCityListSplit(mDownloadList, mFinishedList, mSelectedItem);
			// Check hasUpdate
			refreshVersions(mDownloadList);
			refreshVersions(mFinishedList);

			updateFastScroll();
			mAdapter.notifyDataSetChanged();
			// The finished list is sorted after notifyDataSetChanged, so its new order reaches the
			// screen on the next redraw.
			LocaleNameComparator comparator = new LocaleNameComparator();
			Collections.sort(mFinishedList, comparator);
			if(sNeedRefresh){
				sNeedRefresh = false;
				if(mDownloadList.size() == 0 && mFinishedList.size() == 0){
					return;// 没有下载项时，不更新界面显示
				}
			}
			// 无数据的提示
			if (mDownloadList.size() == 0 && mFinishedList.size() == 0) {
				// Both lists empty shows the note and hides the list and the connection label; any
				// item restores all three.
				mEmptyNote.setVisibility(View.VISIBLE);
				mWifiStatus.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			} else {
				mEmptyNote.setVisibility(View.GONE);
				mWifiStatus.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void refreshList() {
		updateFastScroll();
	}

	/**
	 * Handles only message 65289 and returns true only for the wParam values it acts on, so
	 * callers can tell whether the event was used.
	 */
	public boolean handleMessage(int message, int wParam, int lParam) {

		if(!mInitialized){
			return false;
		}
		
		boolean result = false;
		switch (message) {
		case 65289: {
			switch (wParam) {
			case 8: {
				// 高16位为id，低16位为进度
				int id = lParam >> 16;
				// Unpacks the id and progress from lParam. For example, lParam 0x0007002D gives id
				// 7 (0x0007002D >> 16) and ratio 45 (0x2D).
				int ratio = lParam & 0xffff;
				updateProgress(id, ratio);
				result = true;
			}
				break;
			case 0:
			case 9:
			case 10:
			case 11:
				// For wParam 9, lParam is a task id. Storing it in mSelectedItem before updateList
				// passes the selection on to loadCityListSplit, and the list then scrolls to
				// position 1, the first downloading row.
				if (wParam == 9) {
					if (mSelectedItem == null) {
						mSelectedItem = new DownloadTaskInfo();
					}
					mSelectedItem.taskId = lParam;
				}

				updateList(true);
				if (wParam == 9) {
					scrollToIndex(1);
				}
				result = true;
				break;

			default:
				break;
			}
		}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Checks run in a fixed order: free space first, then the storage state, then whether any
	 * network is up, and only then the connection type. A batch therefore starts only with storage
	 * result 0 and a network present.
	 */
	private void checkAndDownload(int opt) {
		// Result 1 gets the low-space dialog; any other non-zero result gets the storage error
		// toast.
		int state = StorageUtil.checkSpace(0, true);
		if (state == 1) {
			//用户当前sd空间不足
			new NavAlertDialog(mContext)
			.setTitle("提醒")
			.setMessage("检测到当前您的SD卡空间不足，为保证软件的正常使用，建议您腾出空间后再进行下载。")
			.setNegativeButton("确定", null).show();
		} else if (state != 0) { // sdcard异常
			android.widget.Toast.makeText(mContext,
					R.string.sdcard_error, Toast.LENGTH_LONG)
					.show();
		}else if(NetworkUtil.netTypeCache == 0){
			//未连网
			DialogHelper.showToast(mContext, "网络未连接，检查网络后重试");
		}else if (NetworkUtil.proxyMode == 1){
			// proxyMode 1 is the same value that updateList labels as connected, so the batch
			// starts with no prompt.
			NavOffResController.beginBatch(opt);
		} else if(!OfflineResTabController.getInstance().isActive()){
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					OfflineResTabController.getInstance().setActive(true);
					NavOffResController.beginBatch(opt);
				}
			};

			new NavAlertDialog(mContext).setTitle("提示")
				.setMessage(mContext.getString(R.string.nav_off_map_tip_download,DownloadSettings.path))
				.setPositiveButton("确定", okButtonListener)
				.setNegativeButton("取消", null).show();
		}else{
			NavOffResController.beginBatch(opt);
		}
	}


	/**
	 * Caches the child views of one inflated row. The same layout serves both header rows and task
	 * rows, and getView toggles sectionLayout against itemRoot to pick which part shows.
	 */
	public class ViewHolder {
		public LinearLayout itemLayout;// 下载项
		public ImageView indicator;
		public TextView stateTip;
		public TextView name;
		public TextView size;
		public ProgressBar progressBar;
		public ProgressBar stopProgressBar;
		public LinearLayout detailLayout;
		public Button startButton;
		public Button deleteButton;
		public RelativeLayout sectionLayout;// tab和全部暂停、全部下载的布局
		public ImageButton pauseAllButton;
		public ImageButton startAllButton;
		public TextView sectionTag;
		public View itemRoot;// 每个下载项(包含title，detailLayout)
	}

	/**
	 * Maps flat list positions onto two headers and two lists. For example, with 3 downloading and
	 * 2 finished items, position 0 is a header, 1 to 3 are downloading, 4 is a header, and 5 to 6
	 * are finished, for a count of 7.
	 */
	public class DownloadAdapter extends BaseAdapter implements SectionIndexer {
		LayoutInflater mInflater;
		private Context mContext;
		int mItemLayoutId;
		int mTagLayoutId;
		private ArrayList<HashMap<String, Object>> mDownloadItems;
		private ArrayList<HashMap<String, Object>> mFinishedItems;
		private ArrayList<HashMap<String, Object>> mTagItems;
		/**
		 * Section labels for fast scroll; getPositionForSection compares the character at a
		 * section index with the first character of a finished task's localPath.
		 */
		private String sectionLetters = "#" + "ABCDEFGHJKLMNOPQRSTWXYZ";

		public DownloadAdapter(Context context, int itemLayoutId,
				int tagLayoutId,
				ArrayList<HashMap<String, Object>> downloadObj,
				ArrayList<HashMap<String, Object>> finishedObj,
				ArrayList<HashMap<String, Object>> listTagObj) {
			mContext = context;
			mItemLayoutId = itemLayoutId;
			mTagLayoutId = tagLayoutId;
			mDownloadItems = downloadObj;
			mFinishedItems = finishedObj;
			mTagItems = listTagObj;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Starts the task at once when proxyMode is 1 or the tab controller is already active;
		 * otherwise the prompt from showNetworkTip decides.
		 */
		private void resumeDownload(DownloadTaskInfo userdat) {
			if (NetworkUtil.proxyMode == 1) {
				// wifi连接时直接开始下载
				NaviStatistics.recordBehaviour("offlineres_downloadingcell_continue_download");
				NavOffResController.downloadOrUpdate(userdat);
			} else if(!OfflineResTabController.getInstance().isActive()){
				showNetworkTip();
			}else {
				NavOffResController.downloadOrUpdate(userdat);
			}
		}

		/**
		 * True only when an update is flagged and the task is below 100 percent, so a finished
		 * task with an update resumes without the dialog.
		 */
		private boolean needsUpdate(DownloadTaskInfo userdat) {
			return !(userdat.hasUpdate == 0 || userdat.progress >= 100);
		}

		/**
		 * The download resumes only after the user accepts, through resumeDownload with the same
		 * task, so the network check still applies after the dialog.
		 */
		private void showUpdateDialog(final DownloadTaskInfo userdat) {
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					resumeDownload(userdat);
				}
			};

			NavAlertDialog builder = new NavAlertDialog(mContext);
			builder.setMessage("导航路口放大图资源已更新，请重新开始下载。");
			builder.setPositiveButton("确定", okListener);
			builder.create().show();
		}

		/**
		 * The accept handler copies mSelectedItem when the button is pressed, not when the dialog
		 * is built, so it acts on whichever task is selected at that moment.
		 */
		private void showNetworkTip() {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Uses a fresh copy so the controller never receives the shared mSelectedItem
					// object.
					DownloadTaskInfo userdat = new DownloadTaskInfo();
					userdat.copyFrom(mSelectedItem);
					NaviStatistics.recordBehaviour("offlineres_downloadingcell_continue_download");
					NaviStatistics.recordBehaviour("offlineres_2g_tip_ok");
					NavOffResController.downloadOrUpdate(userdat);
					OfflineResTabController.getInstance().setActive(true);
				}
			};

			DialogInterface.OnClickListener cancleButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					NaviStatistics.recordBehaviour("offlineres_2g_tip_cancel");
				}
			};

			new NavAlertDialog(mContext)
					.setTitle("提示")
					.setMessage(
							mContext.getString(
									R.string.nav_off_map_tip_download,
									DownloadSettings.path))
					.setPositiveButton("确定", okButtonListener)
					.setNegativeButton("取消", cancleButtonListener).show();
		}

		/**
		 * Inflates a row only when no recycled view is given, and attaches the click handlers once
		 * per inflated view. Those handlers read mSelectedItem when clicked rather than the row
		 * they sit in, which only works because the buttons are shown on the selected row alone.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view keeps the handlers set below, so they must not depend on the
			// position of the row that first created the view.
			if (convertView == null) {
				convertView = mInflater.inflate(mItemLayoutId, null);

				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.nav_down_list_item);
				// Linear Layout InList
				holder.stateTip = (TextView) convertView.findViewById(R.id.ItemStateTips);
				holder.name = (TextView) convertView.findViewById(R.id.ItemName);
				holder.size = (TextView) convertView.findViewById(R.id.ItemSize);
				holder.indicator = (ImageView) convertView.findViewById(R.id.ItemImageIndicator);

				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBar01);
				holder.stopProgressBar = (ProgressBar) convertView.findViewById(R.id.ProgressBarStop);

				holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout02);
				holder.startButton = (Button) convertView.findViewById(R.id.nav_btn_start_download);
				holder.deleteButton = (Button) convertView.findViewById(R.id.nav_btn_del_download);
				// Pause&Start Layout
				holder.sectionLayout = (RelativeLayout) convertView.findViewById(R.id.list_download_section);
				holder.sectionTag = (TextView) holder.sectionLayout.findViewById(R.id.list_download_tag);
				holder.pauseAllButton = (ImageButton) holder.sectionLayout.findViewById(R.id.nav_button_dl_pause_all);
				holder.startAllButton = (ImageButton) holder.sectionLayout.findViewById(R.id.nav_button_dl_start_all);
				holder.itemRoot = convertView.findViewById(R.id.offman_listitem_download);

				// Pause-all suspends every task at once with a single controller call; start-all
				// goes through checkAndDownload so that it passes the same storage and network
				// checks as a single download.
				holder.pauseAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviStatistics.recordBehaviour("offlineres_suppendall");
						NavOffResController.suspendBatch(0, true);
					}
				});
				holder.startAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NaviStatistics.recordBehaviour("offlineres_downloadall");
						checkAndDownload(0);
					}
				});

				// The start button's action depends on the selected task's state: states 1 and 2
				// call startCity as a pause, recorded under the suspend event, while states 3 to 9
				// try to start or resume the download.
				holder.startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Takes a copy so the checks below see one fixed snapshot even if a click
						// or message replaces mSelectedItem.
						DownloadTaskInfo userdat = new DownloadTaskInfo();
						userdat.copyFrom(mSelectedItem);

						switch (userdat.state) {
						case 1:
						case 2:
							NaviStatistics.recordBehaviour("offlineres_downloadingcell_suppend");
							NavOffResController.startCity(userdat.taskId, true);

							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							// A start is attempted only when checkSpace returns 0; any other
							// result, including low space, shows the storage error toast here.
							int state = StorageUtil.checkSpace(0, true);
							if (state == 0) {
								if(NetworkUtil.netTypeCache == 0){
									//未连网
									DialogHelper.showToast(mContext, "网络未连接，检查网络后重试");
								}else{
									if (needsUpdate(userdat)) {
										showUpdateDialog(userdat);
									} else {
										resumeDownload(userdat);
									}
								}
							} else {
								android.widget.Toast.makeText(mContext, R.string.sdcard_error, Toast.LENGTH_LONG).show();
							}
							break;
						default:
							break;
						}
					}
				});
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion is blocked only for storage results 2 and 3, so it is still
						// allowed when space is low (result 1), since freeing space does not need
						// any.
						int state = StorageUtil.checkSpace(0, true);
						if (state == 2
								|| state == 3) {
							android.widget.Toast.makeText(mContext,R.string.sdcard_error,Toast.LENGTH_LONG).show();
							return;
						}

						// OK button listener
						DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								DownloadTaskInfo userdat = new DownloadTaskInfo();
								userdat.copyFrom(mSelectedItem);
								NavOffResController.cancelCity(userdat.taskId);
								if(mSelectedItem.state == 4){
									NaviStatistics.recordBehaviour("offlineres_downloadedcell_delete");
								}else if(mSelectedItem.state == 1){
									NaviStatistics.recordBehaviour("offlineres_downloadingcell_delete");
								}

							}
						};
						new NavAlertDialog(mContext).setTitle("提示")
								.setMessage("导航离线资源删除之后将无法恢复，确定要删除？")
								.setPositiveButton("确定", okButtonListener)
								.setNegativeButton("取消", null).show();
					}
				});
			} else {
				// Reuses the holder stored by setTag when the view was inflated, which skips the
				// findViewById calls.
				holder = (ViewHolder) convertView.getTag();
			}
			// Pause All / Start All
			if (NavOffResController.downloadingCount > 0) {
				holder.pauseAllButton.setEnabled(true);
			} else {
				holder.pauseAllButton.setEnabled(false);
			}

			if (NavOffResController.suspendedCount > 0 || NavOffResController.errorCount > 0) {
				holder.startAllButton.setEnabled(true);
			} else {
				holder.startAllButton.setEnabled(false);
			}

			HashMap<String, Object> item = null;
			// Works out which region the position falls in. Header positions leave item null,
			// which sends the row down the header branch further below.
			if (position == 0) {
				// tags
				if (mTagItems.size() >= 1) {
					holder.sectionTag.setText((String) mTagItems.get(position).get( "tagTitle"));
					holder.pauseAllButton.setVisibility(View.VISIBLE);
					holder.startAllButton.setVisibility(View.VISIBLE);
				}
			} else if (position < mDownloadItems.size() + 1) {
				// Offset by 1 to skip the first header row at position 0.
				item = mDownloadItems.get(position - 1);
			} else if (position < mDownloadItems.size() + 2) {
				// tags
				if (mTagItems.size() >= 2) {
					holder.sectionTag.setText((String) mTagItems.get(1).get(
							"tagTitle"));
					holder.pauseAllButton.setVisibility(View.GONE);
					holder.startAllButton.setVisibility(View.GONE);
				}
			} else if (position < mDownloadItems.size() + mFinishedItems.size() + 2) {
				// Offset by the downloading count plus the two header rows. With 3 downloading
				// items, position 5 maps to finished index 0.
				item = mFinishedItems.get(position - mDownloadItems.size() - 2);
			}

			if (item != null) {
				DownloadTaskInfo userdat = (DownloadTaskInfo) item.get("userdat");
				holder.sectionLayout.setVisibility(View.GONE);
				holder.itemRoot.setVisibility(View.VISIBLE);
				holder.detailLayout.setVisibility(View.VISIBLE);
				holder.name.setText(userdat.name);
				holder.size.setText(userdat.sizeTip);
				holder.size.setTextColor(userdat.sizeTipColor);
				holder.stateTip.setText(userdat.stateTip);
				holder.stateTip.setTextColor(userdat.stateTipColor);

				// 为选中的显示"暂停"或"开始"等按钮，非选中的只显示一个进度条。
				if (mSelectedItem != null
						&& userdat.taskId == mSelectedItem.taskId) {
					// Only the selected row shows its details. The start button label is picked
					// from the state, hasUpdate, progress and the two flags, and the default case
					// hides the button.
					holder.indicator
							.setImageResource(R.drawable.expander_ic_maximized);
					holder.detailLayout.setVisibility(View.VISIBLE);
					switch (userdat.state) {
					case 3:
					case 6:
					case 7:
					case 8:
					case 9:
						if (userdat.hasUpdate == 0) {
							if (userdat.progress == 0) {
								holder.startButton.setText("开始下载");
							} else {
								holder.startButton.setText("继续下载");
							}
						} else {
							if(userdat.downloadFlag == userdat.pendingFlag){
								holder.startButton.setText("开始更新");
							}else{
								holder.startButton.setText("重新下载");
							}
						}
						holder.startButton.setVisibility(View.VISIBLE);
						break;
					case 4:
						if (userdat.hasUpdate == 0) {
							holder.startButton.setVisibility(View.GONE);
						} else {
							holder.startButton.setVisibility(View.VISIBLE);
							holder.startButton.setText("开始更新");
						}
						break;
					case 1:
					case 2:
						holder.startButton.setText("暂停下载");
						holder.startButton.setVisibility(View.VISIBLE);
						break;
					case 5:
						holder.startButton.setText("重新下载");
						holder.startButton.setVisibility(View.VISIBLE);
						break;
					default:
						holder.startButton.setVisibility(View.GONE);
						break;
					}
				} else {
					holder.indicator.setImageResource(R.drawable.expander_ic_minimized);
					holder.detailLayout.setVisibility(View.GONE);
				}

				// Each row shows at most one progress bar: the running bar in states 1 and 2, the
				// stopped bar in states 3, 6, 7, 8 and 9, and neither in state 4, state 5 or any
				// other state.
				switch (userdat.state) {
				case 1:
				case 2:
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.stopProgressBar.setVisibility(View.GONE);
					break;
				case 4:
					holder.progressBar.setVisibility(View.GONE);
					holder.stopProgressBar.setVisibility(View.GONE);
					break;
				case 6:
				case 7:
				case 8:
					holder.progressBar.setVisibility(View.GONE);
					holder.stopProgressBar.setVisibility(View.VISIBLE);
					break;
				case 5:
					holder.progressBar.setVisibility(View.GONE);
					holder.stopProgressBar.setVisibility(View.GONE);
					break;

				case 3:
				case 9:
					holder.progressBar.setVisibility(View.GONE);
					holder.stopProgressBar.setVisibility(View.VISIBLE);
					break;
				default:
					holder.progressBar.setVisibility(View.GONE);
					holder.stopProgressBar.setVisibility(View.GONE);
					break;
				}

				holder.stopProgressBar.setProgress(userdat.progress);
				holder.progressBar.setProgress(userdat.progress);

			} else {
				holder.sectionLayout.setVisibility(View.VISIBLE);
				holder.itemRoot.setVisibility(View.GONE);
				holder.detailLayout.setVisibility(View.GONE);
			}

			// Hides a header whose list is empty. This runs after the header branch above, so it
			// overrides the visibility set there.
			if (position == 0) {
				if (mDownloadItems.size() == 0)
					holder.sectionLayout.setVisibility(View.GONE);
				else
					holder.sectionLayout.setVisibility(View.VISIBLE);
			}
			if (position == mDownloadItems.size() + 1) {
				if (mFinishedItems.size() == 0)
					holder.sectionLayout.setVisibility(View.GONE);
				else
					holder.sectionLayout.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Returns the position of the first finished row whose localPath starts with the section's
		 * letter, ignoring case. For example, with 3 downloading items and a match at finished
		 * index 1, the result is 3+1+2=6.
		 */
		@Override
		public int getPositionForSection(int section) {
			int nRet = -1;
			final int cnt = mFinishedItems.size();
			String strPinyin = null;
			for (int j = 0; j < cnt; ++j) {
				// Section 0 returns position 0 only when the finished list has at least one item,
				// because the check sits inside the loop; with no finished items every section
				// returns -1.
				if (section == 0) {
					return 0;
				} else {
					HashMap<String, Object> item = mFinishedItems.get(j);
					strPinyin = null;
					if (item != null) {
						DownloadTaskInfo userdat = (DownloadTaskInfo) item
								.get("userdat");
						strPinyin = userdat.localPath;
					}
					if (strPinyin != null
							&& String
							        .valueOf(strPinyin.charAt(0))
									.equalsIgnoreCase(
											String.valueOf(sectionLetters
													.charAt(section)))) {
						nRet = j;
						break;
					}
				}
			}
			// -1 means no finished task starts with that letter.
			return (nRet != -1 ? (mDownloadItems.size() + nRet + 2) : -1);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Builds one single-character label per character of sectionLetters, in order, so section
		 * indexes match getPositionForSection.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[sectionLetters.length()];
			for (int i = 0; i < sectionLetters.length(); i++) {
				sections[i] = String.valueOf(sectionLetters.charAt(i));
			}
			return sections;
		}

		/**
		 * The tag list always holds two entries after initList, so the count is the two data lists
		 * plus both header rows.
		 */
		@Override
		public int getCount() {
			return mDownloadItems.size() + mFinishedItems.size() + mTagItems.size();				
		}

		/**
		 * Header rows return null; onItemClick and selectItem rely on this to ignore taps on them.
		 */
		@Override
		public Object getItem(int position) {
			Object item = null;
			if (position == 0){
				;
			}else if (position < mDownloadItems.size() + 1){
				item = mDownloadItems.get(position - 1);
			}else if (position < mDownloadItems.size() + 2){
				;
			}else if (position < mDownloadItems.size() + mFinishedItems.size() + 2){
				item = mFinishedItems.get(position	- mDownloadItems.size() - 2);
			}

			return item;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Disables taps on both header rows, which are at position 0 and at the downloading count
		 * plus 1.
		 */
		@Override
		public boolean isEnabled(int position) {
			return !(position == 0 || position == mDownloadItems.size() + 1);
		}

		/**
		 * Uses the same position layout as getItem and returns -1 for header rows and for
		 * positions past the end.
		 */
		public int getDownloadIdAt (int position)
		{
			int id = -1;

			if (position == 0){
				;
			}else if (position < mDownloadItems.size() + 1){
				id = ((DownloadTaskInfo)mDownloadItems.get(position - 1).get("userdat")).taskId;
			}else if (position < mDownloadItems.size() + 2){
				;
			}else if (position < mDownloadItems.size() + mFinishedItems.size() + 2){
				id = ((DownloadTaskInfo)mFinishedItems.get(position - mDownloadItems.size() - 2).get("userdat")).taskId;
			}

			return id;
		}
		/**
		 * Linear scan over every row, returning the first position whose task id equals cityId, or
		 * -1 when none does.
		 */
		public int findPositionById (int cityId)
		{
			int pos = -1;
			for (int i = 0 ; i  < this.getCount() ; ++i)
			{
				if (cityId == this.getDownloadIdAt(i)){ pos = i; break;}
			}

			return pos;
		}
	}
}
