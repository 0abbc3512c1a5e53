/*
 * Controller behind a bus or subway station detail page. It keeps one PoiSearchInfo whose fields
 * drive its searches, favourites and page launches, and it reaches views only through Message
 * objects sent to notifyView: what 1 means station data is ready, 2 means the reminder period has
 * elapsed, and 3 carries a favourite result string in obj. Detail results arrive through update
 * from SearchResultHolder and are read back from SearchResultFacade slot (6, 1). refreshPoi then
 * notifies the view and starts or stops a 60-second RtdReminder, depending on isDirty and the
 * cancelled flag. setActivity must be called before any method that shows a dialog or starts a
 * page with the activity.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.mapframework.location.LocationListener2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.common.util.RtdReminder;
import com.baidu.baidumaps.poi.adapter.PassBusLineAdapter;
import com.baidu.baidumaps.poi.page.PoiDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiLineDetailPage;
import com.baidu.baidumaps.poi.state.PoiSearchInfo;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.mvc.BaseView;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.search.RouteSearchParam;
import com.baidu.mapframework.common.util.SearchExtras;
import com.baidu.mapframework.common.util.ShareHelper;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.CityUidSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.ShareLocationTask;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.query.UidTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.NameTag;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.Observable;

public class BusStationController extends BaseController implements RtdReminder.ReminderCallback {
	public static final String TAG = "BusStationController";

	static final boolean DEBUG = true; 

	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;

	public ShareHelper helper = null;

	
	/**
	 * Shared state read and written by restoreState, refreshPoi, the favourite task and the page
	 * openers. The mutating methods are synchronized on this controller, and FavoriteTask locks
	 * the same monitor.
	 */
	public PoiSearchInfo stateHolder = new PoiSearchInfo();
	
	/**
	 * Host for dialogs and started pages. It stays null until setActivity is called, so
	 * requestBusSearch, openDeepDetail, openLineDetail and openPoiDetail depend on that call.
	 */
	private FragmentActivity activity = null;

	/**
	 * One instance serves as both click and dismiss listener, so the dismiss handler can tell
	 * whether a button was pressed.
	 */
	public ConfirmDialogListener clickListener = new ConfirmDialogListener();
	/**
	 * Set only by the negative dialog button and never cleared in this class. Once it is true,
	 * updateTimer and onRemind tear the reminder down instead of running it.
	 */
	private boolean cancelled = false;
	
	/**
	 * The live reminder, or null when stopped. stopTimer releases and nulls it, so the next
	 * startTimer creates a fresh one.
	 */
	private RtdReminder countdown = null;


	@Override
	public void registerView(BaseView view) {
		super.registerView(view);
	}

	@Override
	public void unregisterView(BaseView view) {
		super.unregisterView(view);
	}

	@Override
	public void notifyView(Object observer) {
		super.notifyView(observer);
	}


	public PoiSearchInfo getStateHolder() {
		return stateHolder;
	}

	public void setActivity(FragmentActivity context) {
		activity = context;
	}

	// state save and restore...
	public synchronized void restoreState(Bundle bundle) {
		// Restores only when the bundle carries a "uid". The poi itself is not in the bundle; it
		// is re-read from result slot (6, 1). The keys map onto differently named fields:
		// "havafav" goes to searchResultType and "FavKey" goes to url.
		if ( (bundle != null) && (bundle.getString("uid") != null) ){
			stateHolder.poi = (BusResult)SearchResultFacade.getInstance().getResult(6, 1);
			stateHolder.cityId = bundle.getInt("CityId");
			stateHolder.hasMore = bundle.getBoolean("FromPoiList", false);
			stateHolder.isFromMap = bundle.getBoolean("FromMap", false);
			stateHolder.isSelected = bundle.getBoolean("IsFromOrPoi", false);
			stateHolder.searchResultType = bundle.getInt("havafav", 0);
			stateHolder.url = bundle.getString("FavKey");
			stateHolder.searchKey = bundle.getString("SearchKey");
			// A searchResultType of 0 means the station is not known as a favourite. When no key
			// came with the bundle, one is found by building the fav record and matching it. The
			// type then becomes 1 if the manager holds that key.
			if (stateHolder.searchResultType == 0) {
				FavPoiManager fav = FavPoiManager.getInstance();
				if (stateHolder.url == null) {
					prepareFavInfo(stateHolder);
					String key = fav.findSamePoiKey(stateHolder.fav);
					FavoritePoi syncPoi = fav.getPoi(key);
					if ( (key != null) && (syncPoi != null) ) {
						// A match whose rank is 2 counts as no match, so url stays null and the
						// station is not marked as a favourite.
						if (syncPoi.getRank() == 2) {
							key = null;
						}
					}
					stateHolder.url = key;
				}
				if (fav.hasPoi(stateHolder.url)) {
					stateHolder.searchResultType = 1;
				}
			}
			refreshPoi();
		}
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		
		// The data is cast to Integer before the observable is checked, so every notification
		// reaching this controller must carry an Integer.
		int type = ((Integer)data).intValue();
		if (observable instanceof SearchResultHolder) {
			{
				// The progress dialog from requestBusSearch or shareLocationInfo is closed for any
				// result from the holder, not only type 6.
				ProgressDialogHelper.dismissDialog();
				switch (type) {
				case 6:
				{
					// A null detail result leaves the previous poi and view untouched, and no
					// refresh happens.
					BusResult poiDetailInfo = (BusResult)SearchResultFacade.getInstance().getResult(6, 1);
					if (poiDetailInfo != null) {
						stateHolder.poi = poiDetailInfo;
						refreshPoi();
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	private static void applyShareUrl(PoiSearchInfo mStateHolder) {
		// Reads the share-URL result from slot (7, 1) and stores its url in the city field, which
		// buildShareBundle then uses as the link. A missing result leaves city as it was.
		NameTag shareUrlResult = (NameTag) SearchResultFacade.getInstance().getResult(7, 1);
		if (shareUrlResult != null) {
			mStateHolder.city = shareUrlResult.url;
		}
	}
	
	//==============================
	// share request operations
	//==============================
	public Bundle buildShareBundle(PoiSearchInfo mStateHolder, Context mContext) {
		// Stays null when no share URL is known after applyShareUrl, so callers must handle a null
		// bundle.
		Bundle bundle = null;

		applyShareUrl(mStateHolder);
		
		if (mStateHolder.city != null) {
			StringBuffer sb = new StringBuffer(128);
			bundle = new Bundle();
			String subject = "百度地图";
			String filepath = "";

			sb.append("这里是：");

			// The display name comes from the poi when present, otherwise the my-location text
			// when isLoaded, otherwise title. Type 1 appends a bus-station suffix and type 3 a
			// subway-station suffix, in both the message and poi_name. For example, poi "X" of
			// type 3 with address "Y" and link "U" gives "这里是：X-地铁站，Y，详情：U -[百度地图]".
			if (mStateHolder.poi != null) {
				sb.append(mStateHolder.poi.name);
				switch (mStateHolder.poi.type) {
				case 1: {
					sb.append("-公交车站");
					bundle.putString("poi_name", new StringBuilder(
							String.valueOf(mStateHolder.poi.name)).append(
							"-公交车站").toString());
					break;
				}
				case 3: {
					sb.append("-地铁站");
					bundle.putString("poi_name", new StringBuilder(
							String.valueOf(mStateHolder.poi.name)).append(
							"-地铁站").toString());
					break;
				}
				default:
					bundle.putString("poi_name", mStateHolder.poi.name);
					break;
				}
				bundle.putString("uid", mStateHolder.poi.uid);
			}
			else if (mStateHolder.isLoaded) {
				sb.append("我的位置");
				bundle.putString("poi_name", "我的位置");
			}
			else if (!TextUtils.isEmpty(mStateHolder.title)) {
				sb.append(mStateHolder.title);
				bundle.putString("poi_name", mStateHolder.title);
			}
			else {
				bundle.putString("poi_name", "");
			}

			String address = buildAddress(mStateHolder);
			if (!TextUtils.isEmpty(address)) {
				// The comma goes in only when a name already follows the prefix. With no name, the
				// address follows the prefix directly.
				if (!sb.toString().equals("这里是："))
					sb.append("，");
				sb.append(address);
			}

			sb.append("，详情：");
			sb.append(mStateHolder.city);
			sb.append(" -[百度地图]");

			bundle.putString("poi_addr", address);
			bundle.putString("subject", subject);
			bundle.putString("content", sb.toString());
			bundle.putString("filepath", filepath);
			bundle.putString("share_url", mStateHolder.city);
			// The "tel" key is filled from poi.address, and the coordinates are added only when a
			// poi exists.
			if (mStateHolder.poi != null) {
				bundle.putString("tel", mStateHolder.poi.address);
				bundle.putInt("poiX", mStateHolder.poi.point.x);
				bundle.putInt("poiY", mStateHolder.poi.point.y);
			}
		}
		return bundle;
	}

	// stations take the address from the search parameter, other pois use their own description
	private static String buildAddress(PoiSearchInfo mStateHolder) {
		StringBuffer sb = new StringBuffer();
		// When poi is null, the search parameter's name is used as well. Either way the result is
		// an empty string, never null, when there is no text, which the caller's isEmpty check
		// relies on.
		if (mStateHolder.poi != null
				&& mStateHolder.poi.type != 1 && mStateHolder.poi.type != 3) {
			if (mStateHolder.poi.desc != null
					&& mStateHolder.poi.desc.length() > 0) {
				sb.append(mStateHolder.poi.desc);
			}
		} else {
			if (mStateHolder.searchParam != null
					&& mStateHolder.searchParam.name != null
					&& mStateHolder.searchParam.name.length() > 0)
				sb.append(mStateHolder.searchParam.name);
		}

		return sb.toString();
	}
	
	//=====================================================
	// business logic
	//=====================================================
	public synchronized void refreshPoi() {
		// With a favourite key, the stored record's extra JSON goes through FavPoiJsonCodec. If
		// the key no longer resolves, searchResultType drops to 0 so the page stops showing it as
		// a favourite. Without a key, the poi is re-read from slot (6, 1).
		if ( (stateHolder.url != null) && (stateHolder.url.length() > 0) ) {
			FavoritePoi syncPoiInfo = FavPoiManager.getInstance().getPoi(stateHolder.url);
			if (syncPoiInfo != null) {
				String jsonData = syncPoiInfo.extra;
				FavPoiJsonCodec.fromJson(jsonData);
			} else {
				stateHolder.searchResultType = 0;
			}
		} else {
			stateHolder.poi = (BusResult)SearchResultFacade.getInstance().getResult(6, 1);
		}
		
		// Message what 1 is sent only with a non-null poi.
		if (stateHolder.poi != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			notifyView(msg);
		}
		
		// Re-evaluated on every refresh, so each new detail result restarts or resets the
		// countdown.
		updateTimer();
	}


	
	private void updateTimer() {
		// Runs the countdown only while the station is marked isDirty and the user has not
		// declined; otherwise any live reminder is released.
		if ( (!cancelled) && (stateHolder.isDirty) ){
			startTimer();
		} else {
			stopTimer();
		}
	}
	
	public void stopTimer() {
		// Does nothing after the first call until a new reminder is created.
		if (countdown != null) {
			countdown.release();
			countdown = null;
		}
	}
	
	private void startTimer() {
		// There are three cases. With no reminder, one is created on the application context with
		// a 60000 ms period and this callback. A cancelled one, as left by onRemind, is scheduled
		// again. A running one is reset so its period starts over.
		if (countdown == null) {
			countdown = new RtdReminder(BaiduMapApplication.getInstance().getApplicationContext(), this, 60000L);
			countdown.start();
		} else if (countdown.isCancelled()){
			countdown.schedule();
		} else {
			countdown.reset();
		}
	}	
	
	@Override
	public void onRemind(Context context) {
		// After the user has declined, a firing reminder is only torn down.
		if (cancelled) {
			stopTimer();
		} else {
			if (countdown != null) {
				// Cancelled rather than released, so the dismiss handler can schedule the same
				// reminder again.
				countdown.cancel();
			}	
			Message msg = Message.obtain();
			msg.what = 2;
			notifyView(msg);
		}
	}
	
	/**
	 * Pairs with the reminder. The positive button re-runs the detail search and the negative one
	 * sets cancelled. Dismissing without any click schedules the cancelled reminder again, while
	 * dismissing after a click stops it.
	 */
	public class ConfirmDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		/**
		 * Set by any button press and not cleared in this class.
		 */
		private boolean clicked;
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Dismissed without a button: the reminder cancelled in onRemind is scheduled again,
			// so another period starts.
			if (!clicked) {
				if (countdown != null) {
					countdown.schedule();
				}
			} else {
				stopTimer();
			}
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			clicked = true;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The new detail result comes back through update, whose refreshPoi call
				// re-evaluates the timer.
				requestBusSearch();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Keeps later refreshes from restarting the timer.
				cancelled = true;
			}
		}
	}
	
	protected void requestBusSearch() {
		// Needs a loaded poi for its uid. The type 6 result returns through update, which also
		// closes this progress dialog.
		String uid = stateHolder.poi.uid;
		
		ProgressDialogHelper.showMessageDialog(activity, null, "正在搜索您所需的信息...");
		SearchRequestManager.getInstance().runPoiDetail(new UidQueryTask(uid, null));
	}
	
	
	/**
	 * The item for list position index is the adapter's item there. poi.count is sent as the city id and
	 * the line's type as its uid. Only subway stations (type 3) are logged.
	 */
	public void onLineItemClick(PassBusLineAdapter mListItemAdapter, int index) {
		BusResult.BusLineItem line = (BusResult.BusLineItem) mListItemAdapter
				.getItem(index);

		// A null item sends no request and logs nothing.
		if (line != null) {
			SearchRequestManager.getInstance().runBusLineDetail(
					new CityUidSearchTask(String.valueOf(stateHolder.poi.count), line.type, null));
			if (stateHolder.poi.type == 3) {
				StatisticsManager.getInstance().putParam("uid", line.type);
				StatisticsManager.getInstance().sendStatAction(
						"poidetail_subway_along_search");
			}
		}
	}
	
	
	/**
	 * Opens the deep table of the station's detail (type 5: the subway lines with colour,
	 * abbreviation, terminal and first/last train, then the exits), when the detail has one.
	 */
	public boolean openDeepDetail() {
		BusResult.BusDetail detail = stateHolder.poi == null ? null : stateHolder.poi.getDetail();
		if (detail == null || detail.count != 5 || detail.lines == null || detail.lines.isEmpty()) {
			// False tells the caller nothing was opened, for example when the detail count is 4 or
			// the line list is empty.
			return false;
		}
		int n = detail.lines.size();
		int[] colors = new int[n];
		String[] abbrs = new String[n], terminals = new String[n], firsts = new String[n], lasts = new String[n];
		// The five arrays are index-aligned, so entry i of each one describes detail.lines.get(i).
		for (int i = 0; i < n; i++) {
			BusResult.BusLineInfo line = detail.lines.get(i);
			colors[i] = line.order;
			abbrs[i] = line.desc;
			terminals[i] = line.startName;
			firsts[i] = line.name;
			lasts[i] = line.uid;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(SearchExtras.EXTRA_POI_DEEP_TYPE, detail.count);
		bundle.putIntArray(SearchExtras.EXTRA_POI_DEEP_COLOR, colors);
		bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_ABBR, abbrs);
		bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_TERMINAL, terminals);
		bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_FIRST, firsts);
		bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_LAST, lasts);
		// Exits are optional. With null segments the exit keys are simply absent; otherwise each
		// exit's name comes from uid and its round from type, again index-aligned.
		if (detail.segments != null) {
			String[] exitNames = new String[detail.segments.size()], exitRounds = new String[detail.segments.size()];
			for (int i = 0; i < exitNames.length; i++) {
				exitNames[i] = detail.segments.get(i).uid;
				exitRounds[i] = detail.segments.get(i).type;
			}
			bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_EXIT_NAME, exitNames);
			bundle.putStringArray(SearchExtras.EXTRA_POI_DEEP_EXIT_ROUND, exitRounds);
		}
		TaskManagers.get().startPage(activity, PoiDeepDetailPage.class.getName(), bundle);
		return true;
	}

	public void openLineDetail() {
		Bundle bundle = new Bundle();
		// Always opens at index 0. totalCount is sent under "LocY" and poi.count as CityId, so a
		// non-null poi is required.
		bundle.putInt("poiindex", 0);
		bundle.putInt("LocY",stateHolder.totalCount);
		bundle.putInt("poitype", stateHolder.poi.type);
		bundle.putInt("CityId", stateHolder.poi.count);
		bundle.putString("SearchKey", stateHolder.searchKey);
		bundle.putBoolean("FromPoiList", true);
		TaskManagers.get().startPage(activity, PoiLineDetailPage.class.getName(), bundle);
	}

	//===========================================================
	// parameter building methods
	//===========================================================
	public static Bundle buildNearbyBundle(PoiSearchInfo mStateHolder, Context context) {
		
		Bundle bundle = new Bundle();
		// The centre and name come from the poi first, else from searchParam, and the method
		// returns null when neither exists. A radius of 1 makes sortType the name in both
		// branches. isLoaded selects the localized my-location string only in the searchParam
		// branch.
		bundle.putString("wherefrom", "poipoint");
		
		if (mStateHolder.poi != null) {
			bundle.putInt("CenterPtX", mStateHolder.poi.point.x);
			bundle.putInt("CenterPtY", mStateHolder.poi.point.y);
			if (mStateHolder.radius == 1){
				bundle.putString("NearByName", mStateHolder.sortType);
			} else {
				bundle.putString("NearByName", mStateHolder.poi.name);
			}
			bundle.putInt("CityId", mStateHolder.poi.count);
		}else if (mStateHolder.searchParam != null) {
			Point pt = mStateHolder.searchParam.getPoint();
			bundle.putInt("CenterPtX", pt.x); 
			bundle.putInt("CenterPtY", pt.y); 
			if (mStateHolder.radius == 1) {
				bundle.putString("NearByName", mStateHolder.sortType);
			} else if (mStateHolder.isLoaded){
				bundle.putString("NearByName", context.getString(R.string.nav_text_mylocation));
			} else {
				bundle.putString("NearByName", mStateHolder.searchParam.name);
			}
			bundle.putInt("CityId", mStateHolder.searchParam.routeInfo.cityCode);
		} else {
			return null;
		}
		
		// The current location is added only when available, with longitude and latitude truncated
		// to int.
		if (LocationManager2.getInstance().isLocationAvailable()) {
			bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
			bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
		}
		return bundle;
	}

	public static Bundle buildRouteBundle(PoiSearchInfo mStateHolder, int flag, Context context) {
		Bundle bundle = new Bundle();
		RouteSearchParam param = new RouteSearchParam();

		// Strategy 3 is fixed. routeFlags carries the current zoom level cast to int, or 12 when
		// there is no config.
		param.strategy = 3;
		MapViewConfig config = MapViewConfig.getInstance();
		if (config != null){
			param.routeFlags = (int) config.getZoomLevel();
		} else {
			param.routeFlags = 12;
		}

		// With flag 0 this place is the start and the current location becomes the end; flag 1
		// reverses them. Any other flag leaves both nodes empty and still returns a bundle.
		if (flag == 0) {
			param.startNode.routeType = 1;
			if (mStateHolder.poi != null) {
				if (mStateHolder.radius == 1){
					param.startNode.startName = mStateHolder.sortType;
				} else {
					param.startNode.startName = mStateHolder.poi.name;
				}
				param.startNode.point.x = mStateHolder.poi.point.x;
				param.startNode.point.y = mStateHolder.poi.point.y;
				// mode carries the city id, taken from poi.count or routeInfo.cityCode.
				param.mode = mStateHolder.poi.count;
			}else if (mStateHolder.searchParam != null) {
				if (mStateHolder.radius == 1) {
					param.startNode.startName = mStateHolder.sortType;
				} else if (mStateHolder.isLoaded){
					param.startNode.startName = context.getString(R.string.nav_text_mylocation);
				} else {
					param.startNode.startName = mStateHolder.searchParam.name;
				}
				Point pt = mStateHolder.searchParam.getPoint();
				param.startNode.point.x = pt.x; 
				param.startNode.point.y = pt.y; 
				param.mode = mStateHolder.searchParam.routeInfo.cityCode;
			} else {
				return null;
			}
			// The current location is used only when it is available and the place is not itself
			// the user's location (isLoaded false), so the route never runs from my location to my
			// location.
			if (!mStateHolder.isLoaded && LocationManager2.getInstance().isLocationAvailable()) {
				param.endNode.routeType = 1;
				param.endNode.startName = context.getString(R.string.nav_text_mylocation);
				param.endNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
				param.endNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
			}
		} else if (flag == 1) {
			if (LocationManager2.getInstance().isLocationAvailable() && !mStateHolder.isLoaded) {
				param.startNode.routeType = 1;
				param.startNode.startName = context.getString(R.string.nav_text_mylocation);
				param.startNode.point.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
				param.startNode.point.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
			}

			param.endNode.routeType = 1;
			if (mStateHolder.poi != null) {
				if (mStateHolder.radius == 1){
					param.endNode.startName = mStateHolder.sortType;
				} else {
					param.endNode.startName = mStateHolder.poi.name;
				}
				param.endNode.point.x = mStateHolder.poi.point.x;
				param.endNode.point.y = mStateHolder.poi.point.y;
				param.mode = mStateHolder.poi.count;
			}else if (mStateHolder.searchParam != null) {
				if (mStateHolder.radius == 1){
					param.endNode.startName = mStateHolder.sortType;
				} else if (mStateHolder.isLoaded){
					param.endNode.startName = context.getString(R.string.nav_text_mylocation);
				} else {
					param.endNode.startName = mStateHolder.searchParam.name;
				}
				Point pt = mStateHolder.searchParam.getPoint();
				param.endNode.point.x = pt.x; 
				param.endNode.point.y = pt.y;
				param.mode = mStateHolder.searchParam.routeInfo.cityCode;
			}else {
				return null;
			}
		} 

		bundle.putParcelable("param", param);
		return bundle;
	}
	
	
	public static void shareLocationInfo(PoiSearchInfo mStateHolder, FragmentActivity mContext) {
		// First tries a share URL by uid. If that request is not started, it falls back to a
		// location share built from point, name and desc. A progress dialog appears only when one
		// of the requests was started.
		if (mStateHolder.poi != null) {
			if (SearchRequestManager.getInstance().runPoiDetailShareUrl(
					new UidTask(mStateHolder.poi.uid))) {
				ProgressDialogHelper.showMessageDialog(mContext,
						null, "正在准备分享，请稍候...");
			} else {
				if (SearchRequestManager.getInstance().runPoiRgcShareUrl(
						new ShareLocationTask(mStateHolder.poi.point,
								mStateHolder.poi.name, mStateHolder.poi.desc))) {
					ProgressDialogHelper.showMessageDialog(mContext,
							null, "正在准备分享，请稍候...");
				}
			}
		}
	}
	

	//=====================================================
	// favorite operation
	//======================================================
	public void executeFavorite(String func) {
		// Runs the favourite toggle off the UI thread. The result string reaches the view as what
		// 3 with the message in obj.
		new FavoriteTask().execute(new String[] { func });
	}
	private class FavoriteTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return computeFavorite(params);
		}
		@Override
		protected void onPostExecute(String result) {
			sendResultMessage(result);
		}
		protected String computeFavorite(String... arg0) {
			// Locks the controller so the toggle does not interleave with restoreState or
			// refreshPoi, which synchronize on the same object.
			synchronized (BusStationController.this) {
				return computeFavoriteMessage(stateHolder, activity);
			}
		}
		protected void sendResultMessage(String retmsg) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = retmsg;
			BusStationController.this.notifyView(msg);
		}
	}
	
	
	public static String computeFavoriteMessage(PoiSearchInfo mStateHolder, Context context) {
		String retmsg = "";
		// A searchResultType of 0 means not a favourite, so it adds; any other value removes. The
		// name is capped at 20 characters, so a 25-character name keeps its first 20. With no poi
		// and no searchParam nothing is added, and the empty string is returned.
		if (mStateHolder.searchResultType == 0) {
			String favpoiname = null;
			if (mStateHolder.poi != null) {
				favpoiname = mStateHolder.poi.name;
			} else if (mStateHolder.searchParam != null){
				if (!mStateHolder.isLoaded) {
					favpoiname = mStateHolder.searchParam.name;
				} else {
					favpoiname = context.getString(R.string.nav_text_mylocation);
				}
			}
			if (favpoiname != null) {
				if (favpoiname.length() > 20)
					favpoiname = favpoiname.substring(0, 20);
				retmsg = addFavorite(mStateHolder, favpoiname);
			}
		} else {
			retmsg = removeFavorite(mStateHolder);
		}
		return retmsg;
	}
	
	public static String addFavorite(PoiSearchInfo mStateHolder, String name) {
		FavPoiManager fav = FavPoiManager.getInstance();
		// The fav record is built once and reused by later add and remove calls.
		if (mStateHolder.fav == null) { 
			prepareFavInfo(mStateHolder);
		}
		int ret = fav.addPoi(name, mStateHolder.fav);
		String retmsg = null;
		// Maps the manager's codes to a message and an extra value: -2 (full) gives -2, -1
		// (duplicate or empty name) gives -3, and 0 (failure) gives -4. Code 1 marks the station
		// as a favourite and stores its key in url for later removal. Any other code returns null
		// and leaves the state unchanged.
		switch (ret) {
			case -2:
				retmsg = "本地收藏夹已满";
				mStateHolder.extra = -2;
				break;
			case -1:
				retmsg = "同名或名称为空";
				mStateHolder.extra = -3;
				break;
			case 0:
				retmsg = "添加失败";
				mStateHolder.extra = -4;
				break;
			case 1: {
				retmsg = "已添加到收藏夹";
				mStateHolder.searchResultType = 1;
				mStateHolder.extra = 1;
				String key = fav.findSamePoiKey(mStateHolder.fav);
				mStateHolder.url = key;
				break;
			}
		}
		return retmsg;
	}

	public static String removeFavorite(PoiSearchInfo mStateHolder) {
		FavPoiManager fav = FavPoiManager.getInstance();
		// When no key is known, it is found by matching the record, which is built first if
		// needed.
		if (mStateHolder.url == null) {
			if (mStateHolder.fav == null) {
				prepareFavInfo(mStateHolder);
			}
			mStateHolder.url = fav.findSamePoiKey(mStateHolder.fav);
		}
		Boolean tmp = fav.deletePoi(mStateHolder.url);
		String retmsg;
		// Success clears the key, resets the type to 0 and sets extra to 0. Failure sets extra to
		// -1 and keeps the key.
		if (tmp) {
			retmsg = "从收藏夹移除";
			mStateHolder.searchResultType = 0;
			mStateHolder.url = null;
			mStateHolder.extra = 0;
		} else {
			retmsg = "从收藏夹移除失败";
			mStateHolder.extra = -1;
		}
		return retmsg;
	}

	// opens the subway map, or lets the user pick a city when this one has no subway
	public void openSubway(final int subwayfrom, int cityId, int x, int y, final Context context) {
		SubwayCities util = SubwayCities.getInstance();
		// The city id is checked as a string.
		if (util.hasSubway(String.valueOf(cityId))) {
			Bundle bundle = new Bundle();

			bundle.putInt("CityId", cityId);
			// The bundle carries the city, current location, poi coordinates and origin. It is
			// wrapped under the search-bundle extra of an intent for SubwayTask, and the page
			// timer starts before launch.
			bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
			bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
			bundle.putInt("poiX", x);
			bundle.putInt("poiY", y);

			bundle.putInt("SubwayFrom", subwayfrom);
			Intent intent = new Intent();
			intent.setClass(context,SubwayTask.class);
			intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
			PageTimerImpl.getInstance().onPageStart("SubwayPG", System.currentTimeMillis());

			TaskManagers.get().startIntent(context, intent);
		} else {
			// The picked index is mapped to a city code and the method recurses with poi
			// coordinates 0, 0. A picked city without a subway brings the picker up again.
			util.showCityPicker(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openSubway(subwayfrom,
							SubwayCities.getInstance().getCityCode(which), 0,
							0,context);
				}
			});
		}
	}
	
	public void openPoiDetail() {
		// Requires a loaded poi; its type is sent as nodeType, and FromMap is always true.
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromMap", true);
		bundle.putInt("nodeType", stateHolder.poi.type);
		bundle.putString("poi_name", stateHolder.poi.name);
		bundle.putString("uid", stateHolder.poi.uid);
		bundle.putString("SearchKey", stateHolder.searchKey);
		bundle.putInt("poiX", stateHolder.poi.point.x);
		bundle.putInt("poiY", stateHolder.poi.point.y); 
		TaskManagers.get().startPage(activity, PoiDetailMapPage.class.getName(), bundle);
	}
	
	public void openStreetScape() {
		// open street page
		Bundle bundle = new Bundle();
		bundle.putString("com.baidu.BaiduMap.StreetScape.UID", stateHolder.poi.uid);
		bundle.putString("com.baidu.BaiduMap.StreetScape.TYPE", "street");
		bundle.putString("com.baidu.BaiduMap.StreetScape.FROM_SOURCE", "com.baidu.BaiduMap.StreetScape.POI");
		bundle.putString("com.baidu.BaiduMap.StreetScape.POI_NAME", stateHolder.poi.name);
		bundle.putInt("com.baidu.BaiduMap.StreetScape.POIX", stateHolder.poi.point.x);
		bundle.putInt("com.baidu.BaiduMap.StreetScape.POIY", stateHolder.poi.point.y);

		// The indoor-availability flag is true exactly when poi.url is non-empty.
		if (!TextUtils.isEmpty(stateHolder.poi.url)) {
			bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", true);
		} else {
			bundle.putBoolean("com.baidu.BaiduMap.StreetScape.POI_INDOOR_AVAI", false);
		}
		SchemeRouter.getInstance().navigateTo(SchemeRouter.PageType.STREETSCAPE_PAGE, bundle);
	}


	public static String resolveFavName(PoiSearchInfo mStateHolder, Context mContext) {
		// Applies the same name rule and 20-character cap as computeFavoriteMessage, without
		// touching favourites. Returns null when there is no poi and no searchParam.
		String favpoiname = null;
		if (mStateHolder.poi != null) {
			favpoiname = mStateHolder.poi.name;
		} else if (mStateHolder.searchParam != null) {
			if (!mStateHolder.isLoaded) {
				favpoiname = mStateHolder.searchParam.name;
			} else {
				favpoiname = mContext.getString(R.string.nav_text_mylocation);
			}
		}
		if (favpoiname != null) {
			if (favpoiname.length() > 20)
				favpoiname = favpoiname.substring(0, 20);
		}
		return favpoiname;
	}
	
	public static void prepareFavInfo(PoiSearchInfo mStateHolder) {
		FavPoiInfo favInfo = new FavPoiInfo();
		favInfo.title = mStateHolder.title;
		favInfo.district = mStateHolder.district;
		// zoomLevel selects the record shape. Values 6, 11 and 21 build a poi record (style 1) and
		// need a non-null poi. Value 44 builds a point record (style 3, type 0) from searchParam
		// and needs it. Any other value fills poi fields only when a poi exists, otherwise leaving
		// just title and district.
		switch (mStateHolder.zoomLevel) {
		case 6:
		case 11:
		case 21:
			favInfo.resultType = mStateHolder.zoomLevel;
			favInfo.content = mStateHolder.poi.desc;
			favInfo.poiStyle = 1; 
			favInfo.poiType = mStateHolder.poi.type;
			favInfo.poiUid = mStateHolder.poi.uid;
			favInfo.geoPoint = mStateHolder.poi.point;
			favInfo.poiName = mStateHolder.poi.name;
			favInfo.tel = mStateHolder.poi.address;
			favInfo.cityId = mStateHolder.poi.count;
			break;
		case 44:
			favInfo.resultType = mStateHolder.zoomLevel;
			favInfo.content = mStateHolder.searchParam.name;
			favInfo.poiStyle = 3; 
			favInfo.poiType = 0;
			favInfo.geoPoint = mStateHolder.searchParam.getPoint();
			favInfo.poiName = mStateHolder.searchParam.name;
			favInfo.cityId = mStateHolder.searchParam.routeInfo.cityCode;
			break;
		default:
			if (mStateHolder.poi != null) {
				favInfo.resultType = mStateHolder.zoomLevel;
				favInfo.content = mStateHolder.poi.desc;
				favInfo.poiStyle = 1; 
				favInfo.poiType = mStateHolder.poi.type;
				favInfo.poiUid = mStateHolder.poi.uid;
				favInfo.geoPoint = mStateHolder.poi.point;
				favInfo.poiName = mStateHolder.poi.name;
				favInfo.tel = mStateHolder.poi.address;
				favInfo.cityId = mStateHolder.poi.count;
			}
			break;
		}
		// The encoded record is stored in fav, which findSamePoiKey and addPoi compare against.
		mStateHolder.fav = FavPoiJsonCodec.toSyncPoi(favInfo);
	}
}
