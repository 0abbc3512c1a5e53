/*
 * Builds and tracks the two-tab offline map screen, with one tab for the download manager page and
 * one for the region list page. init must run before any other method: it binds the TabHost from
 * the given root view, makes sure the offline resource directory exists, initialises both page
 * singletons and NavOffResController, and then builds the tabs. On each switch the tab change
 * listener records statistics, refreshes the chosen page and keeps currentTab in step with the
 * TabHost. One shared instance stays in a static field until clearInstance drops it.
 */
package com.baidu.navi.download.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.navi.AppPaths;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.NaviUtil;

/**
 * 
 * Tab切换管理
 *
 */
public class OfflineResTabController {

	/**
	 * getInstance creates this lazily with no locking, and after clearInstance sets it to null the
	 * next getInstance builds a fresh object that needs init again.
	 */
	private static OfflineResTabController instance = null;
	
	private TabHost tabHost = null;
	private View offlineManagerView;
	private View offlineSearchView;
	private Context context;
	private int currentTab;
	/**
	 * Starts false and init resets it to false, so only setActive can turn it on.
	 */
	private boolean active = false;

	public static OfflineResTabController getInstance() {
		if (instance == null) {
			instance = new OfflineResTabController();
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}

	public void init(Context context, View rootView) {
		active = false;
		this.context = context;
		
		tabHost = (TabHost) rootView.findViewById(R.id.nav_tabhost);
		
		NaviUtil.ensureDirectory(AppPaths.offlineResDir);
		
		offlineManagerView = tabHost.findViewById(R.id.nav_dl_offman_layout);
		UINavOffResMan offresMan = UINavOffResMan.getInstance();
		offresMan.init(context, offlineManagerView);
		
		offlineSearchView = tabHost.findViewById(R.id.nav_dl_offsearch_layout);
		UINavOffResSearch offresSearch = UINavOffResSearch.getInstance();
		offresSearch.init(context, offlineSearchView);
		
		NavOffResController.init(context);
		
		setupTabs();
	}

	/**
	 * 配置Tab切换管理
	 */
	private void setupTabs() {
		tabHost.setup(); // you must call this before adding your tabs!
		
		View offmanTab = View.inflate(context, R.layout.nav_dl_tab_view, null);
		TextView tv= (TextView) offmanTab.findViewById(R.id.nav_dl_tab_textview);
		tv.setText("下载管理");
		// Tab tags are the index as a string ("0" and "1"), which match the indices used by the
		// listener switch and by selectTab.
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(0)).setIndicator(offmanTab)
        		.setContent(R.id.nav_dl_offman_layout));
		
		View offsearchTab = View.inflate(context, R.layout.nav_dl_tab_view, null);
		TextView tv_add= (TextView) offsearchTab.findViewById(R.id.nav_dl_tab_textview);
		tv_add.setText("地区列表");
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(1))
				.setIndicator(offsearchTab).setContent(R.id.nav_dl_offsearch_layout));
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int index = tabHost.getCurrentTab();
				currentTab = index;
				switch (index) {
				// 已下载的离线地图
				case 0:
					 NaviStatistics.recordBehaviour("offlineres_enter_page");
					 InputMethodManager imm = (InputMethodManager) context
				    		.getSystemService(Context.INPUT_METHOD_SERVICE);  
	                // Leaving the region list hides the soft keyboard, using the window token of
	                // the static search input view of UINavOffResSearch.
	                if (imm != null) {    
	                	imm.hideSoftInputFromWindow(UINavOffResSearch.searchInputView.getWindowToken(),    
	                            InputMethodManager.HIDE_NOT_ALWAYS);    
	                }
					 ActionLogger.getInstance().send("OffLMapPG.lm_layout_dl_downloading");
					 UINavOffResMan.getInstance().updateList(true);
					break;
				// 搜索离线地图
				case 1:
					NaviStatistics.recordBehaviour("offlineres_addprovincetab_click");
					UINavOffResSearch.getInstance().onTabSelected();
					ActionLogger.getInstance().send("OffLMapPG.loc_list");
					break;
				default:
					break;
				}
			}
		});
		// The first addTab already made tab 0 current before the listener existed, and TabHost
		// ignores a switch to the current tab, so the listener does not run here and the next line
		// refreshes the manager list itself.
		tabHost.setCurrentTab(0);
		UINavOffResMan.getInstance().updateList(true);
	}

	
	/**
	 * 获取当前tab
	 * @return tab值　０ or １
	 */
	public int getCurrentTab() {
		return currentTab;
	}

	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean useIt) {
		active = useIt;
	}

	/**
	 * currentTab is set here directly, and when the index actually changes the listener runs and
	 * sets it again to the same value.
	 */
	public void selectTab(int id) {
		currentTab = id;
		tabHost.setCurrentTab(id);
	}

}
