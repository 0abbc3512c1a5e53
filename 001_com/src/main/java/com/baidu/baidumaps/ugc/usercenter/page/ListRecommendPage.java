/*
 * Shows a paged list of recommended theme maps and opens a detail page when a row is tapped.
 * Searches go out through ThemeListSearch with a page index, page size, city id and the current
 * location. Results arrive asynchronously through PersonalCenterManager, which this page observes
 * only between onResume and onPause. loadData fetches the first page behind a progress dialog, and
 * scrolling to the footer makes requestThemes ask for the next page; update replaces or appends
 * the list depending on isLoading. Without a network, or when a result reports no items, the
 * empty-state layout is shown instead, arranged by screen orientation.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.personalcenter.PersonalCenterManager;
import com.baidu.baidumaps.ugc.usercenter.adapter.ListRecommendListAdapter;
import com.baidu.baidumaps.ugc.usercenter.model.PagedResponse;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapList;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapListItem;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterResponse;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.search.ThemeListSearch;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ListRecommendPage extends BasePage implements AbsListView.OnScrollListener,
		TitleBar.TitleBarListener, Observer {

	protected Button titleRightButton;
	/**
	 * Themes per request. Paging stops once pageIndex * PAGE_SIZE reaches totalCount: with
	 * totalCount 12, pages 0, 1 and 2 are fetched, pageIndex becomes 3, and 15 is not below 12.
	 */
	private static final int PAGE_SIZE = 5;
	/**
	 * Index of the next page to request. Both request paths post-increment it, so it is one past
	 * the page most recently requested.
	 */
	private int pageIndex = 0;
	private int reservedCount = 0;
	/**
	 * Total item count from the latest result, copied in update and read by the scroll check.
	 */
	private int totalCount = 0;
	private int lastCount = 0;
	/**
	 * True while a scroll-triggered page request is outstanding. It blocks duplicate requests in
	 * requestThemes and tells update to append instead of replace.
	 */
	private boolean isLoading = false;
	/**
	 * Accumulated list of every page shown so far. It stays null until a first result arrives, and
	 * loadData uses that null to decide whether to search.
	 */
	private ThemeMapList themeList = null;
	/**
	 * Adapter position of the lowest visible row. The footer sits right after the data rows, so a
	 * value equal to listAdapter.getCount() means the footer is on screen.
	 */
	protected int lastVisibleIndex;
	protected LinearLayout noFavLayout = null;
	protected ImageView noFavImage = null;
	protected TextView noFavText1 = null;
	protected TextView noFavText2 = null;
	protected ListRecommendListAdapter listAdapter = null;
	protected TextView hintText = null;
	protected ListView listView = null;
	protected ProgressBar loadingBar = null;
	protected TextView loadingText = null;
	protected UserCenterResponse dataHolder = null;
	protected Handler mainHandler = new Handler();
	protected LinearLayout footerView = null;
	protected TitleBar titleBar = null;
	private View rootView ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_center_map_main, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views must exist first, because reloadData touches noFavLayout and listAdapter.
		initViews();
		// isLoading() with parentheses is an inherited method, not the field; its result decides
		// whether loadData forces a new search.
		reloadData(!isLoading());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Results that arrive while paused do not reach update, which is why onResume may have to
		// repeat a request.
		PersonalCenterManager.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PersonalCenterManager.getInstance().addObserver(this);
		if (isLoading) {
			// A page requested before the pause was not observed, so it is requested again.
			isLoading = false;
			// Undoes the post-increment of the lost request. If page 2 was pending, pageIndex was
			// 3; it drops back to 2, and requestThemes asks for page 2 again and leaves it at 3.
			pageIndex--;
			requestThemes(PAGE_SIZE);
		}
	}

	/**
	 * Acts only when no network is reported. Portrait shows the image alone, landscape shows the
	 * two text lines, and any other orientation leaves visibility as it is.
	 */
	private void updateLayoutByOrientation(Configuration newConfig) {
		if (!NetworkUtils.isSimReady(getActivity())) {
			noFavLayout.setVisibility(View.VISIBLE);
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				noFavText1.setVisibility(View.GONE);
				noFavText2.setVisibility(View.GONE);
				noFavImage.setVisibility(View.VISIBLE);
			} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
				noFavImage.setVisibility(View.GONE);
				noFavText1.setVisibility(View.VISIBLE);
				noFavText2.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutByOrientation(newConfig);
	}

	/**
	 * Without a network, dismisses any progress dialog, shows a toast and lays out the empty state
	 * with the same orientation rule; otherwise it goes on to loadData.
	 */
	private void reloadData(boolean forceRefresh) {
		if (!NetworkUtils.isSimReady(getActivity())) {
			ProgressDialogHelper.dismissDialog();
			MessageToast.show(getActivity(), "网络未连接，请检查网络设置后重试");
			noFavLayout.setVisibility(View.VISIBLE);
			if (Configuration.ORIENTATION_PORTRAIT == getResources()
					.getConfiguration().orientation) {
				noFavText1.setVisibility(View.GONE);
				noFavText2.setVisibility(View.GONE);
				noFavImage.setVisibility(View.VISIBLE);
			} else if (Configuration.ORIENTATION_LANDSCAPE == getResources()
					.getConfiguration().orientation) {
				noFavImage.setVisibility(View.GONE);
				noFavText1.setVisibility(View.VISIBLE);
				noFavText2.setVisibility(View.VISIBLE);
			}
		} else {
			loadData(forceRefresh);
		}
	}

	private void initViews() {
		// 未收藏时提示
		noFavLayout = (LinearLayout) rootView.findViewById(R.id.user_no_fav_pic);
		noFavImage = (ImageView) noFavLayout
				.findViewById(R.id.user_no_fav_img);
		noFavText1 = (TextView) noFavLayout
				.findViewById(R.id.user_no_fav_text1);
		noFavText2 = (TextView) noFavLayout
				.findViewById(R.id.user_no_fav_text2);

		initTitleBar();
		// 列表自动加载提示
		footerView = (LinearLayout) View.inflate(getActivity(),
				R.layout.user_center_main_footer, null);
		loadingBar = (ProgressBar) footerView
				.findViewById(R.id.user_info_bottom_progressbar);
		loadingText = (TextView) footerView
				.findViewById(R.id.user_info_bottom_tv);
		// The footer stays hidden until a page request starts.
		setLoadingVisible(View.GONE);

		listAdapter = new ListRecommendListAdapter(getActivity());

		listView = (ListView) rootView.findViewById(R.id.theme_map_list);
		listView.setOnScrollListener(this);
		listView.setSelected(false);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row id, not the position, is passed as the adapter index. For the footer row
				// ListView reports id -1, which openThemeDetail skips through its index >= 0
				// check.
				openThemeDetail(arg3);
			}
		});

	}

	private void initTitleBar() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		titleRightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
		titleRightButton.setText(null);
		titleBar.setTitleBarListener(this);
		titleBar.setRightVisible(false);
		titleBar.setTitle("榜单推荐");
	}

	/**
	 * Copies the tapped theme's id, title, description, creator and favorite count into a Bundle
	 * for ListRecommendDetailsPage. Nothing happens for a negative index or a null item.
	 */
	private void openThemeDetail(long index) {
		if (!NetworkUtils.isSimReady(getActivity())) {
			MessageToast.show(getActivity(), "网络未连接，检查网络后重试");
		} else {
			if (index >= 0) {
				int themeId;
				String title;
				String desc;
				String createBy;
				int attentionNum;

				ThemeMapListItem listListType = listAdapter
						.getListItem((int) index);
				if (null != listListType) {
					themeId = listListType.themeId;
					title = listListType.title;
					desc = listListType.description;
					createBy = listListType.creator;
					attentionNum = listListType.favoriteCount;
					Bundle bundle = new Bundle();
					if (null != bundle) {
						bundle.putInt("com.baidu.BaiduMap.THEME_MAP_BUNDLE_THEMEID", themeId);
						bundle.putString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_TITLE", title);
						bundle.putString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_DESC", desc);
						bundle.putString("com.baidu.BaiduMap.THEME_MAP_BUNDLE_CREATEBY", createBy);
						bundle.putInt("com.baidu.BaiduMap.THEME_MAP_BUNDLE_ATTNUM", attentionNum);
					}
					TaskManagers.get().startPage(getActivity(),
							ListRecommendDetailsPage.class.getName(), bundle);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// The dialog is dismissed for every notification, whatever its source or result type.
		ProgressDialogHelper.dismissDialog();
		boolean isSuccess = false;
        if(observable instanceof PersonalCenterManager){
            isSuccess = true;
        }
		if (isSuccess) {
			PersonalCenterManager personalcenterModle = (PersonalCenterManager) observable;
			Integer personcenterResultType = (Integer) data;
			// data is the manager's result type as an Integer. 20 delivers the theme list, 2000
			// shows the not-found toast, and any other value only clears isLoading.
			switch (personcenterResultType) {
			case 20:
				// When a load-more is pending, the new page is appended to the existing items.
				// Otherwise the manager's list replaces ours. loadData clears isLoading, so a
				// first page always replaces.
				if (isLoading) {
					themeList
							.getItems()
							.addAll(personalcenterModle.getThemeMapList()
									.getItems());

				} else {
					themeList = personalcenterModle.getThemeMapList();
				}
				// showThemeList treats totalCount <= 0 as an empty result.
				totalCount = themeList.totalCount;
				showThemeList(themeList);
				break;
			case 2000:
				PersonalCenterManager.getInstance().getErrorCode();
				MessageToast.show(getActivity(), "未搜索到结果");
				break;
			}
			// Cleared after every manager notification, so the next scroll can send a request.
			isLoading = false;
		}
	}

	@Override
	public void onLeftClick(View v) {
		StatisticsManager.getInstance().sendStatAction("ugc_back_click");
		getTask().goBack();
	}

	@Override
	public void onRightClick(View v) {
		// Forces a fresh search from page 0 even when a list is already loaded.
		reloadData(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 3 with 4 rows visible gives 6.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll-state change, idle included. With 5 items at positions 0–4 the
		// footer is at 5, so reaching 5 while 1 * 5 < totalCount 12 requests the next page.
		if (lastVisibleIndex >= listAdapter.getCount()) {
			if ((pageIndex * PAGE_SIZE) < totalCount) {
				requestThemes(PAGE_SIZE);
			}
		}

	}

	/**
	 * A positive totalCount shows the list. The cast assumes the response is a ThemeMapList.
	 * Either branch clears isLoading and hides the footer.
	 */
	protected void showThemeList(PagedResponse themeListBaseType) {
		if (null != themeListBaseType && 0 < themeListBaseType.totalCount) {
			ThemeMapList themeMapList = (ThemeMapList) themeListBaseType;
			listView.setVisibility(View.VISIBLE);
			// The adapter gets the whole accumulated list, not only the newest page.
			listAdapter.setItems(themeMapList.getItems());
			listAdapter.notifyDataSetChanged();
			ProgressDialogHelper.dismissDialog();
			isLoading = false;
			setLoadingVisible(View.GONE);
			noFavLayout.setVisibility(View.GONE);
			noFavImage.setVisibility(View.GONE);
			noFavText1.setVisibility(View.GONE);
			noFavText2.setVisibility(View.GONE);
		} else {
			noFavLayout.setVisibility(View.VISIBLE);
			if (Configuration.ORIENTATION_PORTRAIT == getResources()
					.getConfiguration().orientation) {
				noFavText1.setVisibility(View.GONE);
				noFavText2.setVisibility(View.GONE);
				noFavImage.setVisibility(View.VISIBLE);
			} else if (Configuration.ORIENTATION_LANDSCAPE == getResources()
					.getConfiguration().orientation) {
				noFavImage.setVisibility(View.GONE);
				noFavText1.setVisibility(View.VISIBLE);
				noFavText2.setVisibility(View.VISIBLE);
			}
			isLoading = false;
			setLoadingVisible(View.GONE);
		}
	}

	/**
	 * number is the page size. The argument after "mapclient" is 0 here, where loadData passes 1.
	 */
	protected void requestThemes(int number) {
		if (!NetworkUtils.isSimReady(getActivity())) {
			ProgressDialogHelper.dismissDialog();
			MessageToast.show(getActivity(), "网络未连接，请检查网络设置后重试");
		} else {
			if (!isLoading) {
				// The flag is set before the search, so scroll events that follow during the
				// request do not send duplicates.
				isLoading = true;
				setLoadingVisible(View.VISIBLE);
				// The location is read once for longitude and once for latitude, and each is
				// truncated to int.
				ThemeListSearch.getInstance().searchThemeList(pageIndex++, number,
						"mapclient",
						0,
						AppPrefs.getInstance().getLastLocCityId(),
						(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude,
						(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
			}
		}

	}

	protected void loadData(boolean forceRefresh) {
		// The adapter is emptied on every path, so the else branch below fills it again from
		// themeList.
		listAdapter.setItems(new ArrayList<ThemeMapListItem>());
		listAdapter.notifyDataSetChanged();
		if (null == themeList) {
			setLoadingVisible(View.GONE);
		}
		if (null == themeList || forceRefresh) {
			// A refresh restarts at page 0, and the post-increment leaves pageIndex at 1 for the
			// next scroll load. A page load still pending is dropped, so onResume does not ask again.
			pageIndex = 0;
			isLoading = false;
			ProgressDialogHelper.showMessageDialog(getActivity(), null,
					"正在搜索您所需的信息...");
			ThemeListSearch.getInstance().searchThemeList(
					pageIndex++, PAGE_SIZE, "mapclient",
					1, AppPrefs.getInstance()
							.getLastLocCityId(),
					(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude,
					(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
		} else {
			// With a list already held and no forced refresh, the cached data is redisplayed
			// without a request.
			showThemeList(themeList);
		}
	}

	/**
	 * Applies the same visibility to the footer's bar and text. Values other than VISIBLE,
	 * INVISIBLE and GONE are ignored.
	 */
	public void setLoadingVisible(int visiable) {
		switch (visiable) {
		case View.VISIBLE:
			loadingBar.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			break;
		case View.INVISIBLE:
			loadingBar.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.INVISIBLE);
			break;
		case View.GONE:
			loadingBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			break;
		}

	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// listView.getCount() includes the footer, so after initViews only the inherited
		// isLoading() result decides whether the list jumps to its first row.
		if (!isLoading() && listView != null && listView.getCount() > 0) {
			listView.setSelection(0);
		}
		super.onViewStateRestored(savedInstanceState);
	}

}
