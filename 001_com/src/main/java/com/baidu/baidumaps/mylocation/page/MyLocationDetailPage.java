/*
 * Shows a detail page for a map point: its address, plus nearby places grouped into four category
 * tabs. onViewCreated takes the point from the arguments or from the current location fix. It then
 * wires a search controller and an address resolver that post results as messages to PageHandler.
 * PageHandler shows the address or the place list, or opens a list or detail page after pushing a
 * history record. The chosen tab lives in the adapter's category and in lastTabName, and the last
 * result is cached in poiResult. Both outlive onDestroyView, so a restored page can redisplay them
 * without searching again.
 */
package com.baidu.baidumaps.mylocation.page;

import com.baidu.mapframework.location.LocationListener2;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.mylocation.adapter.RecommandNearbyAdapter;
import com.baidu.baidumaps.mylocation.data.NearbyCategories;
import com.baidu.baidumaps.mylocation.data.PoiResult;
import com.baidu.baidumaps.mylocation.data.SearchWrapper;
import com.baidu.baidumaps.mylocation.model.MyLocationMarker;
import com.baidu.baidumaps.mylocation.notify.MyLocationAddressResolver;
import com.baidu.baidumaps.mylocation.notify.MyLocationSearchController;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.Task;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.lang.ref.WeakReference;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
@SuppressLint("ResourceAsColor")
public class MyLocationDetailPage extends BasePage implements View.OnClickListener {

    /**
	 * 显示详情页面
	 */
    View rootView;
    
	/**
	 * Set into the top bar's middle text by initViews.
	 */
	private String title = "详 情";                              // 顶部标题栏的标题
	ListView poiListView = null;                                 // POI列表
	RecommandNearbyAdapter adapter = null;                       // 附近推荐列表的适配器
	LinearLayout headView = null;                                // ListView头部的视图
	/**
	 * Only one of these is checked at a time, by selectTab, according to the category key.
	 */
	private RadioButton btnCater, btnMusic, btnHotel, btnTraffic;// 四个点击标签按钮
	RelativeLayout footView = null;                              // ListView底部的视图
	/**
	 * Clicking it searches the whole current category rather than one keyword.
	 */
	View showAllResult = null;                                   // 查看全部结果
	TextView showAllText;

	LayoutInflater inflater;
	
    // 分类下的关键词按钮
	Button moreButton1 = null;
	/**
	 * updateTabTexts rewrites only the first three keyword buttons; the fourth and fifth keep the
	 * text the layout gives them, and any click searches whatever text the button shows.
	 */
	Button moreButton2 = null;
	Button moreButton3 = null;
	Button moreButton4 = null;
	Button moreButton5 = null;
	/**
	 * Written on every search, list item click and onDestroyView, and read only when a cached
	 * result is redisplayed on restore.
	 */
	private String lastTabName = null; // last selected tab

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView sets rootView to null, so a recreated view is inflated fresh instead of
        // reusing a detached one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mylocation_lookaround, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		handler = new PageHandler(this); // 接受消息

		Bundle bundle = getArguments();
		// Zero means "no coordinate" here; Bundle.getInt also returns 0 when the key is missing.
		int locX = 0;
		int locY = 0;
		if (bundle != null) {
			locX = bundle.getInt("LocX");
			locY = bundle.getInt("LocY");
		}
		
		// If either coordinate is missing, fall back to the current location fix, truncated to
		// int.
		if(locX == 0 || locY == 0){
            if (LocationManager2.getInstance().isLocationAvailable()) {
                LocationManager2.LocationInfo locData = LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
                locX = (int)locData.longitude;
                locY = (int)locData.latitude;
            }
		}
		// With no arguments and no location fix both values stay 0, and the page simply goes back.
		if(locX != 0 && locY != 0){
			searchController = new MyLocationSearchController(getActivity(),
					handler, locX , locY);
			// Must run before the adapter is set and before selectTab, because both use the views
			// it looks up.
			initViews();

			/* 标题栏 */
			MyLocationButtons mlocationBar = (MyLocationButtons)rootView.findViewById(R.id.mylocation_buttons);
			mlocationBar.show(getActivity(), locX, locY);
			addressView = (TextView) rootView.findViewById(R.id.tv_address);

			handler = new PageHandler(this); // 接受消息
			
			// The resolver reports through the handler; message 0 carries an "address" entry that
			// showAddress reads.
			poiLoader = new MyLocationAddressResolver(handler);
			poiLoader.resolveAddress(locX, locY);
			// The adapter has to exist before selectTab, which calls adapter.setCategory.
			adapter = new RecommandNearbyAdapter(getActivity(), null);
			adapter.setLocation(locX, locY);
			adapter.setCategory("cater"); // 设置Tab默认为美食
			selectTab(adapter.getCategory());
			
			poiListView.setAdapter(adapter);

			// Registering lets the controller's results reach the handler; onDestroyView
			// unregisters both observers.
			searchController.register();
			searchController.registerLocationObserver();
			
			// On a fresh show, or a restore without a cached poiResult, search nearby. Otherwise
			// reuse the cached poiResult so no new search runs.
			if (!isRestoring() || poiResult == null) {
				searchController.searchNearby(); // 开始搜索附近
			} else {
	            // whether show cache by user's last selection
				if (poiResult != null) {
					// 如果上一次选中了Tab切换Tab，那么就不用切默认的美食
					if (lastTabName != null) {
						// Restores the tab the user last chose, so the cached list is not shown
						// under the default food tab.
						adapter.setCategory(lastTabName);
					}

					showPoiResult(poiResult);
					selectTab(lastTabName);
				}
			}
		}else
		{
			goBack();
		}
    }
    
	private void initViews() {
		inflater = getActivity().getLayoutInflater();
		
		/* POI列表控件 */
		poiListView = (ListView) rootView.findViewById(R.id.lvPoiList);

		// The header holds the tab row and is added as non-selectable, so it is not a clickable
		// item; it shifts every data row's position by one.
		headView = (LinearLayout) inflater.inflate(
				R.layout.include_mylocation_lookaround_listhead, null);
		poiListView.addHeaderView(headView, null, false);
		btnCater = (RadioButton) headView.findViewById(R.id.btn_cater);
		btnMusic = (RadioButton) headView.findViewById(R.id.btn_music);
		btnHotel = (RadioButton) headView.findViewById(R.id.btn_hotel);
		btnTraffic = (RadioButton) headView.findViewById(R.id.btn_traffic);
		btnCater.setOnClickListener(this);
		btnMusic.setOnClickListener(this);
		btnHotel.setOnClickListener(this);
		btnTraffic.setOnClickListener(this);

		footView = (RelativeLayout) inflater.inflate(
				R.layout.include_mylocation_lookaround_listfooter, null);
		// The footer holds the keyword buttons and the show-all row, and is likewise
		// non-selectable.
		poiListView.addFooterView(footView, null, false);
		showAllResult = rootView.findViewById(R.id.myloc_show_all_result);
		showAllText = (TextView) rootView.findViewById(R.id.myloc_show_all_text);

		moreButton1 = (Button) rootView.findViewById(R.id.btnMyDetailMore1);
		moreButton2 = (Button) rootView.findViewById(R.id.btnMyDetailMore2);
		moreButton3 = (Button) rootView.findViewById(R.id.btnMyDetailMore3);
		moreButton4 = (Button) rootView.findViewById(R.id.btnMyDetailMore4);
		moreButton5 = (Button) rootView.findViewById(R.id.btnMyDetailMore5);

		showAllResult.setOnClickListener(showAllClickListener);
		moreButton1.setOnClickListener(this);
		moreButton2.setOnClickListener(this);
		moreButton3.setOnClickListener(this);
		moreButton4.setOnClickListener(this);
		moreButton5.setOnClickListener(this);
		poiListView.setOnItemClickListener(poiItemClickListener);

		/* 标题自定义 */
		rootView.findViewById(R.id.iv_topbar_left_back).setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.tv_topbar_middle_detail)).setText(title);
		// Hidden but still taking up its space, so the title stays centred.
		rootView.findViewById(R.id.tv_topbar_right_map).setVisibility(View.INVISIBLE);
	}
    
	
	View.OnClickListener showAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticsManager.getInstance().sendStatAction("ml_tab_all");
			// Maps the adapter's category key to its display keyword; the play tab's keyword is
			// widened to the broader leisure category before searching.
			String keyword = NearbyCategories.categoryNames.get(adapter.getCategory());
			// save last tab before refreshing
			lastTabName = adapter.getCategory();
			if ("玩乐".equals(keyword)) { //切换为分类“休闲娱乐”
			    keyword = "休闲娱乐";
			}
			searchController.searchKeywordIfLocated(keyword);
		};
	};

	AdapterView.OnItemClickListener poiItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			// In a ListView with header and footer views, those rows report a negative id, so only
			// data rows pass. The one header is why the position is reduced by one: the first
			// place, at position 1, is adapter item 0.
			if (arg3 >= 0) {
				StatisticsManager.getInstance().sendStatAction(
						"ml_detail_poi");
				lastTabName = adapter.getCategory();
				searchController.onSuggestResult((PoiResult) adapter.getItem(arg2 - 1));
			}
		}
	};


	/**
	 * Also caches the result so a restore can redisplay it without a new search.
	 */
	private void showPoiResult(SearchWrapper poiResult) {
		adapter.setNearbyResult(poiResult);
		updateTabTexts(adapter.getCategory());
		adapter.notifyDataSetChanged();

		this.poiResult = poiResult;
	}

	/**
	 * 处理各种ID的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_topbar_left_back: // 返回按钮
			// Before leaving, stores a marker built from the argument title and point as shared
			// info for MyLocationBar, the same as onBackPressed does. GeoPoint takes LocY first,
			// then LocX.
			Task task = getTopTask(); // 返回到上一级页面
			if (task != null) {
				Bundle bundle = this.getArguments();
				if (bundle != null) {
				GeoPoint geoPt = new GeoPoint(bundle.getInt("LocY"),
						bundle.getInt("LocX"));
				MyLocationBar.setSharedInfo(new MyLocationMarker(bundle
						.getString("title"), geoPt));
				}

				task.goBack(); // 返回上一个页面
			}
			break;

		// 分类关键词按钮
		case R.id.btnMyDetailMore1:
		case R.id.btnMyDetailMore2:
		case R.id.btnMyDetailMore3:
		case R.id.btnMyDetailMore4:
		case R.id.btnMyDetailMore5:
			StatisticsManager.getInstance().sendStatAction("ml_ulike");
			Button button = (Button) v;
			// The search term is the button's current text, so the texts chosen in updateTabTexts
			// decide what is searched.
			String keyword = button.getText().toString(); // 获取按钮上的文字
			lastTabName = adapter.getCategory();
			searchController.searchKeywordIfLocated(keyword);
			break;

		case R.id.btn_cater:
			StatisticsManager.getInstance().sendStatAction("ml_tab_mei");
			// The four keys "cater", "life", "hotel" and "busstop" must match those tested in
			// selectTab and updateTabTexts.
			selectTab("cater"); // 选中美食分类
			break;
		case R.id.btn_music:
			StatisticsManager.getInstance().sendStatAction("ml_tab_wan");
			selectTab("life");  // 选中玩乐分类
			break;
		case R.id.btn_hotel:
			StatisticsManager.getInstance().sendStatAction("ml_tab_jiu");
			selectTab("hotel"); // 选中酒店分类
			break;
		case R.id.btn_traffic:
			StatisticsManager.getInstance().sendStatAction("ml_tab_jiao");
			selectTab("busstop");         // 选中交通分类
			break;
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void selectTab(String category) {
		// An unknown key checks no button but is still handed to the adapter.
		if ("cater".equals(category)) {
			btnCater.setChecked(true);
			
		} else if ("life".equals(category)) {
			btnMusic.setChecked(true);
		} else if ("hotel".equals(category)) {
			btnHotel.setChecked(true);
		} else if ("busstop".equals(category)) {
			btnTraffic.setChecked(true);
		}

		adapter.setCategory(category);
		updateTabTexts(category);
		adapter.notifyDataSetChanged();
	}

	/**
	 * For an unknown key the show-all text and keyword buttons keep their previous texts.
	 */
	private void updateTabTexts(String category) {
		if("cater".equals(category)){
			showAllText.setText("查看全部美食");
			moreButton1.setText("中餐");
			moreButton2.setText("小吃快餐");
			moreButton3.setText("川菜");
		}
		else if("life".equals(category)){
			showAllText.setText("查看全部玩乐");
			moreButton1.setText("电影院");
			moreButton2.setText("KTV");
			moreButton3.setText("咖啡厅");			
		}
		else if("hotel".equals(category)){
			showAllText.setText("查看全部酒店");
			moreButton1.setText("快捷酒店");
			moreButton2.setText("星级酒店");
			moreButton3.setText("度假村");			
		}
		else if("busstop".equals(category)){
			showAllText.setText("查看全部交通");
			moreButton1.setText("公交站");
			moreButton2.setText("地铁站");
			moreButton3.setText("加油站");			
		}		
	}
    /**
     * 接受主线程中发过来的消息
     */
    private static class PageHandler extends Handler {

        /**
         * A weak reference lets the page be collected while messages are pending; such late
         * messages are then dropped.
         */
        private WeakReference<MyLocationDetailPage> pageRef;

        PageHandler(MyLocationDetailPage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            MyLocationDetailPage page = pageRef.get();
            if (page == null) {
                return;
            }
            switch (msg.what) {
                case 0:// 显示附近POI地址
                    Bundle data = msg.getData();
                    page.showAddress(data);
                    break;
                case 11:// 显示附近POI结果
                    SearchWrapper result = (SearchWrapper) msg.obj;
                    // The progress dialog is closed even when the result is null, so a failed
                    // search does not leave it showing.
                    ProgressDialogHelper.dismissDialog();
                    if (result != null) {
                        page.showPoiResult(result);
                    }
                    break;
                case 13:
                    // 跳转POI列表页面
                    page.keepPage(MyLocationDetailPage.class.getName());
                    TaskManagers.get().startPage(page.getActivity(), PoiListPage.class.getName(), msg.getData());
                    break;
                case 14:
                    // 跳转POI详单页面
                    page.keepPage(MyLocationDetailPage.class.getName());
                    TaskManagers.get().startPage(page.getActivity(), PoiDetailMapPage.class.getName(), msg.getData());
                    break;
                default:
                    break;
            }
        }
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the location buttons' controller, if both are present.
        MyLocationButtons myLocationButtons = (MyLocationButtons) rootView.findViewById(R.id.mylocation_buttons);
        if ((myLocationButtons != null) && (myLocationButtons.getController() != null)) {
            myLocationButtons.getController().onActivityResult(requestCode, resultCode, data);
        }
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onBackPressed() {
		// Shares the same marker as the back button, then defers to the default back handling.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
		GeoPoint geoPt = new GeoPoint(bundle.getInt("LocY"), bundle.getInt("LocX"));
		MyLocationBar.setSharedInfo(new MyLocationMarker(bundle.getString("title"),geoPt));
		}
		return super.onBackPressed();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The controller is null when the page went back for lack of coordinates.
		if (searchController != null) {
			searchController.unregister();
			searchController.unregisterLocationObserver();
			
		}
		rootView = null;
		if (adapter != null) {
			// Saving the tab here lets a later restore show the cached result under the same tab.
			lastTabName = adapter.getCategory();
		} else {
			lastTabName = null;
		}
		rootView = null;
		// The resolver is cleared and dropped so it no longer holds the handler.
		handler = null;
		if (poiLoader != null) {
			poiLoader.clear();
		}
		poiLoader = null;
	}

	public void keepPage(String className) {
		// The record pairs the hosting activity's class name with the page class name given.
		HistoryRecord record = new HistoryRecord(MapsActivity.class.getName(),
				className);
		TaskManagers.get().pushRecord(record);
	}

    /**
     * 显示POI地址
     */
    private void showAddress(Bundle data) {
        if (data != null) {
            String addr = data.getString("address");
            // Blank or missing addresses are ignored, leaving the previously shown text in place.
            if (addr != null && addr.trim().length() > 0) {
                addressView.setText(addr);
            }
        }
    }

	/**
	 * Not cleared in onDestroyView, so it decides whether a restore searches again or redisplays
	 * this result.
	 */
	public SearchWrapper poiResult = null;

	private Handler handler = null;
	private TextView addressView = null;

	private MyLocationAddressResolver poiLoader;
	private MyLocationSearchController searchController;

}
