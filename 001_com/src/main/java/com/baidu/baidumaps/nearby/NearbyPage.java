/*
 * Shows a nearby-search page in one of two modes, chosen by the "wherefrom" argument. With
 * "poipoint" it shows a hotword table and a scene table around a given point; otherwise it shows a
 * swipeable grid of hot items with page dots above a scene list, centred on the current location.
 * Every grid cell, scene button or hotword either opens a dedicated page or runs a keyword area
 * search over a square around a centre. The NearbySearchListener model is given a PageHandler in
 * onCreate and reports a finished search with message 101. The handler then calls
 * handleSearchResult, which opens a suggestion dialog, a result list or a POI detail page. The
 * list and its adapter are built only in a runnable posted from onViewStateRestored, so any click
 * path that saves list state needs that runnable to have run first.
 */
package com.baidu.baidumaps.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.event.DiscountHintHolder;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.hotwords.HotWord;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.common.searchkey.PoiSearchConfig;
import com.baidu.baidumaps.common.util.MapDataUtil;
import com.baidu.baidumaps.nearby.adapter.HotWordConfig;
import com.baidu.baidumaps.nearby.adapter.NearbyGridAdapter;
import com.baidu.baidumaps.nearby.adapter.SceneListAdapter;
import com.baidu.baidumaps.nearby.adapter.SceneTableAdapter;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;
import com.baidu.baidumaps.nearby.search.NearbySearchListener;
import com.baidu.baidumaps.nearby.view.ButtonA;
import com.baidu.baidumaps.nearby.view.NearbyTableLoader;
import com.baidu.baidumaps.poi.launch.PoiPageLauncher;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.baidumaps.ugc.usercenter.page.ListRecommendPage;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.query.CityKeywordSearchTask;
import com.baidu.mapframework.query.KeywordAreaSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class NearbyPage extends BasePage { 
	/**
	 * Declared but not read anywhere in this class.
	 */
	private static final int ZERO_VALUE = 0;
	public static final int NO_TYPE = 0;
	private static final String NO_LOCATION_MESSAGE = "暂时无法获取您的位置";
	static final boolean DEFAULT_ENABLED = true;
	/**
	 * Public tuning constants for other classes; none of them is read inside this class.
	 */
	public static final int ZOOM_LEVEL_DEFAULT = 19;
	public static final int GRID_ROWS_DEFAULT = 6;
	public static final String FROM_NEARBY_KEY = "is_from_nearby";

	private NearbySearchListener mModel;
	private Context mContext;

	private View mRootView;
	private ListView mSceneListView;
	private GridView mGridView;
	private View mGridPage;
	private String mPageTag;
	private Bundle mArguments;
	private Button mLeftButton;
	private Button mRightButton;

	/**
	 * Search centre as integer map coordinates. It is cast from the location's longitude and
	 * latitude, or taken from the CenterPtX/CenterPtY arguments in "poipoint" mode. A value of 0
	 * or below counts as unset in updateCenterFromLocation.
	 */
	private int mCenterX;
	private int mCenterY;
	private String mWhereFrom;
	private LinearLayout mPageGuide;
	private ViewPager mViewPager;
	private ImageView mGuideImage;
	private ImageView[] mGuideDots;
	private int mPageCount;
	private int mCityId = 0;
	/**
	 * Hot items per pager page. It drives the page count in loadHotPages, while mGridSize is
	 * handed to NearbyGridAdapter as the grid's size.
	 */
	private int mItemsPerPage = 8;
	private int mGridSize = 4;
	/**
	 * Gap in dp on each side of a page-indicator dot, converted by dpToPx.
	 */
	private int mDotMargin = 3;
	private AlertDialog mDialog = null;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest page; the model is
	 * pointed at the same instance.
	 */
	private static PageHandler mHandler;

	private ArrayList<HashMap<String, String>> mSceneData;

	/**
	 * Last pager page selected. It is reapplied to the pager when the page is navigated back to.
	 */
	private int mCurrentPage;

	private NearbyPage mSelf;

	/**
	 * One-shot flags that pick the "da_src" tag in searchNearby. The grid sets mFromHotMenu and
	 * the scene buttons set mFromSearchMenu; each flag is cleared once used.
	 */
	private boolean mFromHotMenu = false;
	private boolean mFromSearchMenu = false;
	private boolean mIsNearbyTitle = true;
	private int mGroupBuyCount = 0;
	private int mDiscountCount = 0;

	public String mSearchFrom = "search";
	public String searchKeyword;

	private boolean mIsBusy = false;
	/**
	 * Scroll state of the scene list, captured before leaving the page and restored in
	 * onViewStateRestored.
	 */
	private Parcelable mListState;
	private View mHeaderView;

	private TextView mPoiNameView;
	private String mNearbyName;

	private View mPoiTitleBar;
	private View mPoiInnerView;
	private DiscountHintModel mDiscountHintModel;
	
	View.OnClickListener mSceneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag text may contain line breaks for display; they are removed and the ends
			// trimmed before use as a keyword, so "Hot\nel " becomes "Hotel".
			String data = v.getTag().toString().replace("\n", "").trim();
			// Fills the centre from the current location first, because searchNearby builds its
			// bound from mCenterX/mCenterY.
			updateCenterFromLocation();
			mFromSearchMenu = true;
			handleCategoryClick(data);

		};
	};
	View.OnClickListener mBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goBack();
		}
	};
	View.OnClickListener mSearchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saves list scroll before leaving; mSceneListView must already have been built by the
			// runnable posted in onViewStateRestored.
			saveListState();
			Bundle bundle = new Bundle();
			bundle.putInt("CenterPtX", mCenterX);
			bundle.putInt("CenterPtY", mCenterY);
			// Carries the current centre and a from-nearby flag to the search page.
			bundle.putBoolean(FROM_NEARBY_KEY, true);
			TaskManagers.get().startPage(mContext, PoiSearchPage.class.getName(),
					bundle);
		}
	};

	/**
	 * Pushes a record naming MapsActivity and this page before the list or detail page is opened.
	 */
	public void addHistoryRecord() {
		HistoryRecord mMapsHistoryRecord = new HistoryRecord(MapsActivity.class.getName(),
				NearbyPage.class.getName());
		TaskManagers.get().pushRecord(mMapsHistoryRecord);
	}
	private View.OnClickListener mHotwordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				// The HotWord object sits under its own tag key, apart from the view's default tag
				// that holds the keyword text below. Clearing its hot flag and the button's red
				// point marks the hotword as seen before the search starts.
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
				String data = v.getTag().toString();
				saveListState();
				searchHotword(data);
			}
		}
	};
	
	/**
	 * Runs an area search for a tapped hotword. The untrimmed text is kept in searchKeyword for
	 * the result pages and the "da_src" tag. The trimmed text is searched and must be 1 to 99
	 * characters long; empty input gets the same over-length toast.
	 */
	protected void searchHotword(String keyWord) {
		searchKeyword = keyWord;
		keyWord = keyWord.trim();
		if (keyWord.length() == 0 || keyWord.length() > 99) {
			ProgressDialogHelper.dismissDialog();
			MessageToast.show(BaiduMapApplication.getInstance()
					.getApplicationContext(), "搜索关键字超过最大长度99");
		}else if (!showLocationErrorIfNeeded()) {
			ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
					"正在搜索您所需的信息...", mModel.cancelListener);
			MapBound mLocBound;

			mLocBound = new MapBound();
			int centerX;
			int centerY; 
			int radius;
			// Reads the holder afresh into a local that shadows the field, and unlike searchNearby
			// it leaves the hint counters untouched.
			DiscountHintModel mDiscountHintModel = DiscountHintHolder.getDiscountHintModel();
			// use the discount hint area for group-buy / discount keywords when it has data
			if ("团购".equals(keyWord)
					&& mDiscountHintModel != null
					&& mDiscountHintModel.groupon > 0
					&& mDiscountHintModel.showPrice) {
				centerX = mDiscountHintModel.position.x;
				centerY = mDiscountHintModel.position.y;
				radius = mDiscountHintModel.r;
			} else if ("优惠".equals(keyWord)
					&& mDiscountHintModel != null
					&& mDiscountHintModel.num > 0
					&& mDiscountHintModel.showNum) {
				centerX = mDiscountHintModel.position.x;
				centerY = mDiscountHintModel.position.y;
				radius = mDiscountHintModel.r;
			} else {
				centerX = mCenterX;
				centerY = mCenterY;
				// Default square half-width in map units around mCenterX/mCenterY.
				radius = 5000;
			}
			// The bound is a square of side 2 × radius. For centre (1000000, 500000) and radius
			// 5000 it runs from (995000, 495000) to (1005000, 505000).
			mLocBound.leftBottomPt = new Point(centerX - radius, centerY
					- radius);
			mLocBound.rightTopPt = new Point(centerX + radius, centerY + radius);

			Point loc;
			// Stays (0, 0) when no location is available, and the search still runs with it.
			loc = new Point(0, 0);
			if (LocationManager2.getInstance().isLocationAvailable()) {
				loc.x = (int) LocationManager2.getInstance()
						.getLocation((LocationListener2.CoordType) null).longitude;
				loc.y = (int) LocationManager2.getInstance()
						.getLocation((LocationListener2.CoordType) null).latitude;
			}

			Map<String, Object> extParams = new HashMap<String, Object>();
			extParams.put("da_src", "poiSerchPG.hotw"+searchKeyword);
			SearchRequestManager.getInstance().runAreaSearch(
					new KeywordAreaSearchTask(keyWord, mLocBound, loc, extParams));
		}
	}

	/**
	 * Fills the centre from the current location only when either coordinate is 0 or below. In
	 * "poipoint" mode an unset centre is left alone, because the centre there comes from the page
	 * arguments.
	 */
	protected void updateCenterFromLocation() {
		if (mCenterX <= 0 || mCenterY <= 0) {
			if(mWhereFrom!=null){
				if(!mWhereFrom.equals("poipoint")){
					mCenterX = (int) LocationManager2.getInstance()
							.getLocation((LocationListener2.CoordType) null).longitude;
					mCenterY = (int) LocationManager2.getInstance()
							.getLocation((LocationListener2.CoordType) null).latitude;
				}
			}else{
				mCenterX = (int) LocationManager2.getInstance()
						.getLocation((LocationListener2.CoordType) null).longitude;
				mCenterY = (int) LocationManager2.getInstance()
						.getLocation((LocationListener2.CoordType) null).latitude;
			}
		}
	}

    @Override
    public boolean isMapPage() {
        return false;
    }

    @Override
    public int[] getPagePadding() {
        // Four zero paddings.
        return new int[4];
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		mContext = getActivity();
		// The last located city id selects which hot items, scene items and hotwords are loaded.
		mCityId = AppPrefs.getInstance().getLastLocCityId();
		mArguments = getPageArguments();
		if (mArguments != null) {
			mWhereFrom = mArguments.getString("wherefrom");
		}
		// The model is kept across onCreate calls on the same instance, and is re-pointed at the
		// new handler each time.
		if (mModel == null) {
			mModel = new NearbySearchListener();
		}

		mHandler = new PageHandler(this);
		mModel.setHandler(mHandler);
		// Registered here and again in onCreateView; onDestroyView unregisters it.
		mModel.register();

		initNearbyHotData();
	}

	/**
	 * Copies the configured hotwords into NearbyGridAdapter's static map keyed by name. A later
	 * entry with the same name replaces the earlier one, and a null result adds nothing.
	 */
	private void initNearbyHotData() {
		HotWordConfig[] mNearbyHotHolder = HotWordConfig.loadHotWords(mContext);
		if (mNearbyHotHolder != null) {
			for (HotWordConfig hot : mNearbyHotHolder) {
				NearbyGridAdapter.HOT_DATA_MAP.put(hot.name, hot);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.nearby_listview, container, false);
		mModel.register();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title bar is set up here; the list itself waits for the runnable posted in
		// onViewStateRestored.
		initTitleByWhereFrom();
		initExtras();
	}

	private void initTitleByWhereFrom() {
		if (mWhereFrom != null) {
			if (mWhereFrom.equals("poipoint")) {
				initPoiSearchTitle();
			} else {
				initNearbyTitle();
			}
		} else {
			initNearbyTitle();
		}

	}
	/**
	 * Search-style title for "poipoint" mode. Back and the search box reuse the shared listeners,
	 * and mIsNearbyTitle = false makes searchNearby tag requests as "NbSearchMenu.".
	 */
	private void initPoiSearchTitle() {
		mPageTag = "nearbysearch";
		mRootView.findViewById(R.id.nearbysearch_titleBar).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.nearby_titleBar).setVisibility(View.GONE);
		mRootView.findViewById(R.id.iv_searchbox_search_back).setOnClickListener(mBackClickListener);
		mRootView.findViewById(R.id.text_searchbox_search).setOnClickListener(mSearchClickListener);
		mIsNearbyTitle = false;
	}

	/**
	 * Nearby title with left back and right search buttons; mIsNearbyTitle = true selects the
	 * "nohotNbMenu." tag in searchNearby.
	 */
	private void initNearbyTitle() {
		mPageTag = "nearby";
		mRootView.findViewById(R.id.nearby_titleBar).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.nearbysearch_titleBar).setVisibility(View.GONE);
		mLeftButton = (Button) mRootView.findViewById(R.id.title_btn_left);
		mRightButton = (Button) mRootView.findViewById(R.id.title_btn_right);
		mLeftButton.setOnClickListener(mBackClickListener);
		mRightButton.setOnClickListener(mSearchClickListener);
		mIsNearbyTitle = true;
	}



	/**
	 * Builds the list header for the current mode and attaches it. mHeaderView must be set by
	 * initPoiHeader or initPagerHeader before addHeaderView.
	 */
	private void initSceneList(Bundle savedInstanceState) {
		if (mWhereFrom != null) {
			if (mWhereFrom.equals("poipoint")) {
				initPoiHeader();
			} else {
				initPagerHeader();
			}
		} else {
			initPagerHeader();
		}

		mSceneListView = (ListView) mRootView.findViewById(R.id.lv_nearbyscenes_container);
		mSceneListView.addHeaderView(mHeaderView);
	}

	private View mPagerHeaderView;
	/**
	 * Pager header for nearby mode. It always resets the centre to the current location before
	 * building the pages.
	 */
	private void initPagerHeader() {
		mPagerHeaderView = View.inflate(mContext, R.layout.nearby_viewpager, null);
		mHeaderView = mPagerHeaderView;
		mViewPager = (ViewPager) mHeaderView.findViewById(R.id.nearby_viewpager);		
		mPageGuide = (LinearLayout) mHeaderView.findViewById(R.id.pageGuide);
		mCenterX = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;	
		mCenterY = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;	
		initPagerIfReady();	
	}


	/**
	 * Header for "poipoint" mode. Name and centre come from the arguments; a missing name shows as
	 * empty text. Missing coordinate keys give 0, which updateCenterFromLocation does not replace
	 * in this mode.
	 */
	private void initPoiHeader() {
		mPoiInnerView = View.inflate(mContext, R.layout.fragment_poi_scene_list_inner_padding, null);
		mPoiTitleBar = mPoiInnerView.findViewById(R.id.poi_title);
		mPoiNameView = ((TextView) mPoiInnerView.findViewById(R.id.poi_name));
		mPoiTitleBar.setVisibility(View.VISIBLE);
		if (mArguments != null) {
			mNearbyName = mArguments.getString("NearByName");
			mCenterX = mArguments.getInt("CenterPtX");
			mCenterY = mArguments.getInt("CenterPtY");
		}
		if(mNearbyName==null){
			mNearbyName ="";
		}
		mPoiNameView.setText(mNearbyName);
		mHeaderView = mPoiInnerView;
		initHotwordsView();
	}

	/**
	 * Both views are nulled in onDestroyView, so this guard keeps the pager from being built
	 * without them.
	 */
	private void initPagerIfReady() {
		if (mViewPager != null && mPageGuide != null) {
			loadHotPages();
			buildPageIndicator();
		}
	}

	private void initHotwordsView() {
		if (mPoiInnerView != null) {
			NearbyTableLoader.getInstance().showHotWords(mPoiInnerView.findViewById(R.id.hotwords_table), mCityId,
					mHotwordClickListener, null, false);
		}
	}

	/**
	 * Sets an adapter that reports zero rows and disables every item, unless the page is being
	 * navigated back to.
	 */
	private void setEmptySceneAdapter() {
		if (!isNavigateBack()) {
			mSceneListView.setAdapter(new ListAdapter() {
				@Override
				public void unregisterDataSetObserver(DataSetObserver arg0) {
				}

				@Override
				public void registerDataSetObserver(DataSetObserver arg0) {
				}

				@Override
				public boolean isEmpty() {
					return false;
				}

				@Override
				public boolean hasStableIds() {
					return false;
				}

				@Override
				public int getViewTypeCount() {
					return 1;
				}

				@Override
				public View getView(int arg0, View arg1, ViewGroup arg2) {
					return null;
				}

				@Override
				public int getItemViewType(int arg0) {
					return 0;
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public Object getItem(int arg0) {
					return null;
				}

				@Override
				public int getCount() {
					return 0;
				}

				@Override
				public boolean isEnabled(int arg0) {
					return false;
				}

				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}
			});
		}
	}


	/**
	 * Picks the scene source: PoiSearchConfig items in a table for "poipoint", otherwise
	 * AroundSearchConfig items in a list.
	 */
	private void loadSceneByWhereFrom() {
		if (mWhereFrom != null) {
			if (mWhereFrom.equals("poipoint")) {
				loadPoiSceneTable();
			} else {
				loadSceneList();	
			}	
		} else {
			loadSceneList();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag records which title mode was active. Only "nearbysearch" also saves the name and
		// centre, because nearby mode takes its centre from the location again.
		outState.putString("tag", mPageTag);
		if ("nearby".equals(mPageTag)) {
		} else if ("nearbysearch".equals(mPageTag)) {
			outState.putString("nearby_name", mNearbyName);
			outState.putInt("CenterPtX", mCenterX);
			outState.putInt("CenterPtY", mCenterY);
		}
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Posted rather than run at once, so the list is built after the current step finishes;
		// every later use of mSceneListView depends on this having run.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initSceneList(savedInstanceState);
				loadSceneByWhereFrom();	
				// Scroll and pager position come back only when navigating back with a saved list
				// state; a fresh open starts at the top and on page 0.
				if (mListState != null && isNavigateBack()) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(mCurrentPage);
					}
					mSceneListView.onRestoreInstanceState(mListState);
				}
			}
		});
	}

	private void saveListState() {
		mListState = mSceneListView.onSaveInstanceState();
	}


	/**
	 * Loads the hint counters shown as grid badges and the city's hot items, then sizes the pager.
	 * A null item list leaves the pager without an adapter and mPageCount unchanged.
	 */
	private void loadHotPages() {
		mDiscountHintModel = DiscountHintHolder.getDiscountHintModel();
		if (mDiscountHintModel != null) {
			mGroupBuyCount = mDiscountHintModel.groupon;
			mDiscountCount = mDiscountHintModel.num;
		}
		mSceneData = AroundSearchConfig.getInstance().getHotItems(String.valueOf(mCityId));
		if (mSceneData != null) {
			int count = mSceneData.size();
			// Rounds up to whole pages: 19 items at 8 per page gives 19 % 8 = 3, so 2 + 1 = 3
			// pages; 16 items gives exactly 2.
			mPageCount = count % mItemsPerPage == 0 ? (count / mItemsPerPage) : (count / mItemsPerPage + 1);
			ScenePagerAdapter adpter = new ScenePagerAdapter(mPageCount);
			mViewPager.setAdapter(adpter);
			mViewPager.setOnPageChangeListener(new PageChangeListener());
		}
	}

	/**
	 * Builds one dot per page, the first with the focused drawable and the rest with the plain
	 * one. The array must match mPageCount, because onPageSelected indexes it by page position.
	 */
	private void buildPageIndicator() {
		mGuideDots = new ImageView[mPageCount]; 
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(dpToPx((float)mDotMargin), 0, dpToPx((float)mDotMargin), 0);
		// Clears old dots so a rebuild does not append a second set.
		mPageGuide.removeAllViews();
		for (int i = 0; i < mPageCount; i++) {
			mGuideImage = new ImageView(mContext);
			if (i == 0) {
				mGuideImage.setBackgroundResource(R.drawable.jiaodian); 
			} else {
				mGuideImage.setBackgroundResource(R.drawable.jiaodian_white);
			}
			mGuideDots[i] = mGuideImage;
			mGuideImage.setLayoutParams(param);
			mPageGuide.addView(mGuideImage);
		}
	}

	/**
	 * Pager adapter whose pages are inflated grid views; each holds up to mItemsPerPage hot items
	 * chosen by NearbyGridAdapter from the page position.
	 */
	class ScenePagerAdapter extends PagerAdapter{

		private int mCount;

		public ScenePagerAdapter(int count) {
			this.mCount = count;
		} 
		@Override
		public int getCount() {
			return mCount;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			ViewPager pViewPager = ((ViewPager) arg0);  
			View view = (View)arg2;  
			pViewPager.removeView(view);
		}

		/**
		 * Writes the new page into the shared mGridPage field before calling loadNearbyGrid, which
		 * reads that field; the two steps must stay in this order.
		 */
		@Override
		public Object instantiateItem(View arg0, int position) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			mGridPage = inflater.inflate(R.layout.nearbygridview, null);
			loadNearbyGrid(position);
			((ViewPager) arg0).addView(mGridPage);
			return mGridPage;
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int posion) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			for (int i = 0; i < mGuideDots.length; i++) {
				if (position == i) {
					mGuideDots[position].setBackgroundResource(R.drawable.jiaodian);
				}
				if (position != i) {
					mGuideDots[i].setBackgroundResource(R.drawable.jiaodian_white);
				}
			}
		}
	}

    /**
     * Scene list for nearby mode; each row's buttons route through mSceneClickListener to
     * handleCategoryClick.
     */
    public void loadSceneList() { 
		ArrayList<HashMap<String, Object>> mListScene = AroundSearchConfig.getInstance().getSceneItems(String.valueOf(mCityId));
		SceneListAdapter listAdapter = new SceneListAdapter(mContext, mListScene, null, mCityId);
		listAdapter.setClickListener(mSceneClickListener);
		mSceneListView.setAdapter(listAdapter);
	}

    
	private void loadPoiSceneTable() {
		ArrayList<HashMap<String, Object>> mListSceneForPoi = PoiSearchConfig.getInstance().getSceneItems(String.valueOf(mCityId));
		SceneTableAdapter listAdapter = new SceneTableAdapter(mContext, mListSceneForPoi, null, mCityId);
		listAdapter.setClickListener(mSceneClickListener);

		mSceneListView.setAdapter(listAdapter);
		// Table mode also sets a fixed grey background on the container.
		mRootView.findViewById(R.id.nearby_bac).setBackgroundColor(0xFFEDEDED);
	}

	/**
	 * Central dispatcher for a tapped category name. It logs the tap, then either opens a
	 * dedicated page or falls through to searchNearby. Every dedicated-page branch clears both
	 * menu flags, so a later search is not tagged as coming from a menu. It returns at once
	 * without a context.
	 */
	public void handleCategoryClick(String data) {
		if (mContext == null) {
			return;
		}
		saveListState();
		searchKeyword = data;
        ActionLogger.getInstance().send("NearbyPG." + data);
		StatisticsManager.getInstance().putParam("query", data);
		// Tags the statistic as "hot" or "normal" depending on whether the name is an active
		// configured hotword.
		StatisticsManager.getInstance().putParam("cat", HotWordConfig.isHotWordActive(mContext, data)?"hot":"normal");
		StatisticsManager.getInstance().sendStatAction("nmv_near_more_group");
		MapStatusSource provider = MapStatusSourceImpl.getInstance();
		if ("外卖".equals(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			StatisticsManager.getInstance().sendStatAction("nmv_iconn_clk");
			PoiPageLauncher.launchWebShell("file:///android_asset/takeout/template/index.html",null,mContext);
		} else if ("地铁图".equals(data) || "地铁线路".equals(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			StatisticsManager.getInstance().sendStatAction("nmv_iconn_clk");
			// "地铁图" launches the subway view with mode 4; "地铁线路" uses mode 5.
			PoiPageLauncher.launchSubway("地铁图".equals(data)
					? 4 : 5, AppPrefs.getInstance().getLastLocCityId(), mContext);
		} else if ("特色推荐".equals(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			if (NetworkUtils.isSimReady(mContext.getApplicationContext())) {
				// Clears the first-arrival flag the first time the roaming city is among the
				// configured travel cities; the recommendation page opens in either case.
				boolean arriveTravelCity = AroundSearchConfig.getInstance().getTravelCities().containsKey(String.valueOf(provider.getRoamCityId()));
				if (arriveTravelCity && NearbyPrefs.getInstance().isFirstArriveTravelCity()) {
					NearbyPrefs.getInstance().setFirstArriveTravelCity(false);
				} 
				PoiPageLauncher.launchFeatureRecommend(mContext);
			} else {
				MessageToast.show(mContext, "网络未连接，检查网络后重试");
			}
		} else if (Arrays.asList("著名景点", "特色美食", "购物", "宾馆", "机场车站").contains(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			if (NetworkUtils.isSimReady(BaiduMapApplication.getInstance())) {
				int id = AppPrefs.getInstance().getLastLocCityId();
				PoiPageLauncher.launchRecommendDetail(data, id, mContext);
			} else {
				MessageToast.show(mContext, "网络未连接，检查网络后重试");
			}
		} else if ("榜单推荐".equals(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			TaskManagers.get().startPage(mContext, ListRecommendPage.class.getName());
		} else if ("打车".equals(data)) {
			mFromHotMenu = false;
			mFromSearchMenu = false;
			StatisticsManager.getInstance().sendStatAction("nearby_dida_taxi_click");
			if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
				ComponentManager.getInstance().launchCategoryWithLog(PageCategory.TAXI);
			} else {
				MessageToast.show(mContext, "服务不可用, 请稍后再试");
			}
		} else {
			searchNearby(data, true);
		}		

	}


	/**
	 * Rounds to the nearest pixel: 3 dp at density 2.0 gives 6.5 and truncates to 6; at density
	 * 1.5 it gives 4.5 + 0.5 = 5.
	 */
	private int dpToPx(float dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Offers corrected queries when a search returned no POIs. The pinyin corrections are used
	 * unless the result has suggested queries whose count is at least the correction count. For
	 * example, correction 3 with 2 suggestions uses pinyin, while correction 1 with 2 suggestions
	 * uses the suggestions. When the chosen source has a count of 0 the item array stays null.
	 */
	public void showSuggestionDialog(PlaceResult poiResult) {
		boolean isGotoPinyin = true;
		if (poiResult.getSuggestQuery() != null && poiResult.getSuggestQuery().count > 0) {
			if (poiResult.getPyCorrect().correction > poiResult.getSuggestQuery().count) {
				isGotoPinyin = true;
			} else {
				isGotoPinyin = false;
			}
		} else {
			isGotoPinyin = true;
		}
		String[] msarrPinYin = null;
		if (isGotoPinyin) {
			poiResult.new PyCorrection();
			PlaceResult.PyCorrection py = poiResult.getPyCorrect();
			if (py.correction > 0) {
				msarrPinYin = py.words;
			}
		} else {
			poiResult.new SuggestQuery();
			PlaceResult.SuggestQuery su = poiResult.getSuggestQuery();
			if (su.count > 0) {
				msarrPinYin = su.queries;
			}
		}
		
		// Final copies so the click listener can read the items and the result's city code after
		// this method returns.
		final String[] msarrPinYinOrig = msarrPinYin;
		final int cityCode = poiResult.getCurrentCity().cityCode;
		
		// Built afresh on each call, so the items and city code match the current result.
		dismissDialog();
		mDialog = null;
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(getActivity())
					.setTitle("您是不是要找 :")
					.setItems(msarrPinYin, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A tapped item is trimmed in place and searched in the result's city
							// with the current location when known; an item that is empty or over
							// 99 characters gets the length toast instead.
							if (msarrPinYinOrig == null) {
								return;
							}
							if (msarrPinYinOrig.length > which) {
								msarrPinYinOrig[which] = msarrPinYinOrig[which].trim();
								if(msarrPinYinOrig[which].length()==0 || msarrPinYinOrig[which].length()>99){
										ProgressDialogHelper.dismissDialog();
										MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(), "搜索关键字超过最大长度99");
										return;
								}
								Point loc;
								loc = null;
								if (LocationManager2.getInstance().isLocationAvailable()) {
									loc = new Point(
											(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude,
											(int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
								}

								SearchRequestManager.getInstance().runOneSearch(
										new CityKeywordSearchTask(msarrPinYinOrig[which], String.valueOf(cityCode),
												0, null, 0, loc, null));
							}
						}
					}).create();
		}
		mDialog.show();
	}

	/**
	 * Runs when PageHandler gets message 101. A pinyin correction with no POI info opens the
	 * suggestion dialog. Otherwise MapDataUtil decides between the result list and the detail page
	 * for the first POI.
	 */
	private void handleSearchResult() {
		PlaceResult result = mModel.result;
		if (result != null) {
			if (result.getPyCorrect() != null && result.getPyCorrect().correction > 0 && result.getPoiInfo() == null) {
				showSuggestionDialog(result);
			} else {
				if (MapDataUtil.shouldShowList(result)) {
					openNearbyPoiList();
				} else {
					openPoiDetail(result);
				}
			}
		}
	}
	/**
	 * Opens the list page with the cached JSON result. The bound sent with it is a 5000-unit
	 * square around the map status centre, not around mCenterX/mCenterY, which go separately as
	 * CenterPtX/CenterPtY. For map centre (1000000, 500000) the corners are (995000, 495000) and
	 * (1005000, 505000).
	 */
	public void openNearbyPoiList() {
		if(mModel==null ||mModel.result==null){
			return ;
		}
		Bundle bundle = new Bundle();
		String type = null;
		if(mModel!=null && mModel.result!=null && mModel.result.getPlaceParam()!=null){
			type = mModel.result.getPlaceParam().query;
		}
		bundle.putString("placename", type);
		bundle.putBoolean("isNearbySearch", true);
		bundle.putInt("PageIndex", 0);
		// PageIndex 0 and ResultKey 1 are fixed for every nearby list launch.
		bundle.putInt("ResultKey", 1);
		bundle.putString("SearchFrom", mSearchFrom);
		if (searchKeyword != null) {
			bundle.putString("SearchKey", searchKeyword);
		}

		MapStatusSource provider = MapStatusSourceImpl.getInstance();
		MapStatus mapSt;
		int radius;

		radius = 5000;
		mapSt = provider.getMapStatus();
		if (mapSt != null) {
			bundle.putInt("LeftBottomPtX", (int) mapSt.centerPtX - radius);
			bundle.putInt("LeftBottomPtY", (int) mapSt.centerPtY - radius);
			bundle.putInt("RightTopPtX", (int) mapSt.centerPtX + radius);
			bundle.putInt("RightTopPtY", (int) mapSt.centerPtY + radius);
			bundle.putInt("MapLevel", (int) mapSt.level);
		}

		bundle.putString("NearByName", "附近搜索");
		bundle.putInt("CenterPtX", mCenterX);
		bundle.putInt("CenterPtY", mCenterY);
		bundle.putInt("SearchRadius", radius);
		bundle.putInt("LocX", (int) LocationManager2.getInstance()
				.getLocation((LocationListener2.CoordType) null).longitude);
		bundle.putInt("LocY", (int) LocationManager2.getInstance()
				.getLocation((LocationListener2.CoordType) null).latitude);
		bundle.putSerializable("JsonData", mModel.getCachedString());
		PageTimerImpl.getInstance()
				.onPageStart("PoiListPG", System.currentTimeMillis());
		addHistoryRecord();
		TaskManagers.get().startPage(mContext, PoiListPage.class.getName(), bundle);
	}

	/**
	 * Opens the detail page for the first POI and expects the POI list to be non-empty. ispoilist
	 * is true when more than one POI came back, so the detail page can offer the rest.
	 */
	public void openPoiDetail(PlaceResult result) {
		PlaceResult.PlaceItem poi = (PlaceResult.PlaceItem) result.getPoiInfo().get(0);
		int size = result.getPoiInfo().size();
		Bundle bundle = new Bundle();
		bundle.putInt("poiindex", 0);
		if (size > 1) {
			bundle.putBoolean("ispoilist", true);
		} else {
			bundle.putBoolean("ispoilist", false);
		}
		if (poi.extras != null) {
			bundle.putString("placename", (String) poi.extras.get("src_name"));
		}
		bundle.putString("SearchKey", searchKeyword);
		bundle.putInt("CenterPtX", mCenterX);
		bundle.putInt("CenterPtY", mCenterY);
		// A radius of 0 here, unlike the 5000 sent by openNearbyPoiList.
		bundle.putInt("SearchRadius", 0);
		int mlocX = 0;
		int mlocY = 0;
		if (LocationManager2.getInstance().isLocationAvailable()) {
			mlocX = (int) LocationManager2.getInstance()
					.getLocation((LocationListener2.CoordType) null).longitude;
			mlocY = (int) LocationManager2.getInstance()
					.getLocation((LocationListener2.CoordType) null).latitude;
		}
		bundle.putInt("LocX", mlocX);
		bundle.putInt("LocY", mlocY);
		bundle.putInt("SearchType", result.pageSize);
		bundle.putString("strategy", result.language);
		bundle.putString("qid", result.status);
		bundle.putInt("CityId", result.getCurrentCity().cityCode);
		bundle.putString("poi_name", poi.name);
		bundle.putInt("poiX", poi.point.x);
		bundle.putInt("poiY", poi.point.y);
		bundle.putBoolean("isNearbySearch", true);
		bundle.putBoolean("fromsearch", true);
		// AccFlag is 1 when the result reports a further page, else 0.
		if (result.hasNext) {
			bundle.putInt("AccFlag", 1);
		} else {
			bundle.putInt("AccFlag", 0);
		}

		if (poi.extras != null) {
			// Rating, price, image and comment count are copied only for POIs of type 0 with
			// extras.
			if (poi.type == 0) {
				bundle.putString("placerate", (String) poi.extras.get("overall_rating"));
				bundle.putString("price", (String) poi.extras.get("price"));
				bundle.putString("ImageUrl", (String) poi.extras.get("image"));
				// A missing or non-numeric comment_num throws; the exception is printed and
				// CommentNum is simply left out.
				try {
					bundle.putInt("CommentNum", Integer.valueOf((String) poi.extras.get("comment_num")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		bundle.putSerializable("JsonData", mModel.getCachedString());
		addHistoryRecord();
		TaskManagers.get().startPage(mContext, PoiDetailMapPage.class.getName(), bundle);
	}

	/**
	 * Keyword area search for category taps. It checks length like searchHotword but, once used,
	 * clears the matching discount-hint counters and show flags. It also tags the request with
	 * "da_src" from the menu flags. If both flags are set, the search-menu tag overwrites the
	 * hot-menu tag.
	 */
	private void searchNearby(String keyWord, boolean isMore) {
	    keyWord = keyWord.trim();
        if(keyWord.length()==0 || keyWord.length()>99){
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(BaiduMapApplication.getInstance().getApplicationContext(), "搜索关键字超过最大长度99");
            return ;
        }
		if (!showLocationErrorIfNeeded()) {
			ProgressDialogHelper.showDialogWithCancel(getActivity(), null,
					"正在搜索您所需的信息...", mModel.cancelListener);

			MapBound mLocBound;

			mLocBound = new MapBound();
			int centerX;
			int centerY; 
			int radius;
			// a discount hint area is used once, then its counters are cleared
			if ("团购".equals(keyWord) && mDiscountHintModel != null && mDiscountHintModel.groupon > 0 && mDiscountHintModel.showPrice) {
				centerX = mDiscountHintModel.position.x;
				centerY = mDiscountHintModel.position.y;
				radius = mDiscountHintModel.r;
				mDiscountHintModel.groupon = 0;
				// Zeroing the local badge counts means the next grid adapter built in
				// loadNearbyGrid shows no badge for this keyword.
				mGroupBuyCount = 0;
				mDiscountHintModel.showPrice = false;
			} else if ("优惠".equals(keyWord) && mDiscountHintModel != null && mDiscountHintModel.num > 0	&& mDiscountHintModel.showNum) {
				centerX = mDiscountHintModel.position.x;
				centerY = mDiscountHintModel.position.y;
				radius = mDiscountHintModel.r;
				mDiscountHintModel.num = 0;
				mDiscountCount = 0;
				mDiscountHintModel.showNum = false;
			} else {
				centerX = mCenterX;
				centerY = mCenterY;
				radius = 5000;
			}
			mLocBound.leftBottomPt = new Point(centerX - radius, centerY	- radius);
			mLocBound.rightTopPt = new Point(centerX + radius, centerY + radius);
			Map<String, Object> extParams = new HashMap<String, Object>();
			extParams.put("bt", "nmainview_near_group_click");
			if (mFromHotMenu) {
				mFromHotMenu = false;
				extParams.put("da_src", "hotNbMenu."+keyWord);
			}
			if (mFromSearchMenu) {
				mFromSearchMenu = false;
				if (!mIsNearbyTitle) {
					extParams.put("da_src", "NbSearchMenu."+keyWord);
				} else {
					extParams.put("da_src", "nohotNbMenu."+keyWord);
				}
			}
			Point loc = new Point(0, 0);
			if (LocationManager2.getInstance().isLocationAvailable()) {
				loc.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
				loc.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
			}
			SearchRequestManager.getInstance().runAreaSearch(new KeywordAreaSearchTask(keyWord, mLocBound, loc, extParams));
		}
	}

	/**
	 * Returns true, after a long toast, only when no location is available and the page is not in
	 * "poipoint" mode; callers skip the search in that case.
	 */
	private boolean showLocationErrorIfNeeded() {
		boolean showError = false;
		if (!LocationManager2.getInstance()
				.isLocationAvailable()) {
			if(mWhereFrom!=null){
				if(!mWhereFrom.equals("poipoint")){
					Toast.makeText(mContext, NO_LOCATION_MESSAGE,
							Toast.LENGTH_LONG).show();
					showError = true;
				}
			}else{
				Toast.makeText(mContext, NO_LOCATION_MESSAGE,
						Toast.LENGTH_LONG).show();
				showError = true;

			}

		}
		return showError;
	}

	/**
	 * Fills the grid in the page just inflated into mGridPage. The adapter gets the whole hot-item
	 * list plus the page position and the current badge counts.
	 */
	public void loadNearbyGrid(int position) {		
		mGridView = (GridView) mGridPage.findViewById(R.id.grid_content);
		NearbyGridAdapter gridAdapter = new NearbyGridAdapter(mContext, mSceneData, mGridSize, position);
		gridAdapter.updateBadges(mGroupBuyCount, mDiscountCount);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new ItemClickListener());
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {


		@Override
		public void onItemClick(AdapterView<?> parent, final View item, int arg2, long arg3) {
			// The cell's holder text is the category name that is dispatched.
			NearbyGridAdapter.GridViewHolder hoder = (NearbyGridAdapter.GridViewHolder) item.getTag();
			final String data = hoder.text.getText().toString();
			ListAdapter adapter = (ListAdapter) parent.getAdapter();
			parent.getAdapter();
			// Lets the grid adapter record the click on the cell before the search starts.
			if (NearbyGridAdapter.class.isInstance(adapter))
			{
				((NearbyGridAdapter)adapter).onItemClicked(data, item);
			}
			updateCenterFromLocation();
			// Marks the next search as coming from the hot grid; handleCategoryClick clears this
			// again for non-search categories.
			mFromHotMenu = true;
			handleCategoryClick(data);
		}

	} 

	/**
	 * Delivers model messages on the handler's looper. It holds the page only weakly, so a page
	 * that has been collected is skipped rather than kept alive.
	 */
	static class PageHandler extends Handler {
		WeakReference<NearbyPage> page;

		PageHandler(NearbyPage myview) {
			page = new WeakReference<NearbyPage>(myview);
		}

		@Override
		public void handleMessage(Message msg) {
			NearbyPage thisPage = page.get();
			if (thisPage == null) {
				return;
			}
			switch (msg.what) {
			// search result is ready in the model
			case 101:
				thisPage.handleSearchResult();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dismisses and drops the dialog only while it is showing; a dialog that was never shown stays
	 * referenced.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mModel != null) {
			mModel.unregister();
		}
		HotWordsFetcher.getInstance().clearCache();
		mPoiInnerView = null;
		mPageGuide = null;
		mViewPager = null;
		mSelf = null;
	}
	
    @Override
    public String getPageLogTag() {
        return "NearbyPG";
    }

	private void initExtras() {
	}

}
