/*
 * Builds a tools screen: a list of grouped menu entries, each of which opens another page, web
 * view, dialog or app action when tapped. The lifecycle inflates the layout, registers on the
 * default EventBus, then fills an always-expanded ExpandableListView whose child taps are routed
 * by numeric item id in onChildClick. The Activity from onAttach is kept in context and used by
 * most actions, so they assume the page is attached. Map snapshots go through a naming dialog, a
 * delayed FileEvent on the bus and a capture listener that shows a toast with the result.
 */
package com.baidu.baidumaps.tools.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.base.local.LMMainPage;
import com.baidu.baidumaps.common.app.RedPointManager;
import com.baidu.baidumaps.common.event.FileEvent;
import com.baidu.baidumaps.common.event.MenuItem2;
import com.baidu.baidumaps.common.event.SuccessEvent;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.common.widget.BaseCommonExpandableAdapter;
import com.baidu.baidumaps.common.widget.ErrorReportDialog;
import com.baidu.baidumaps.route.page.RouteSearchInputPage;
import com.baidu.baidumaps.setting.page.SettingPage;
import com.baidu.baidumaps.sharelocation.controller.LocationShareNotifier;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.baidumaps.ugc.favourite.FavoritePage;
import com.baidu.baidumaps.ugc.usercenter.page.CalDisPage;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterWebViewPage;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.radar.RadarManager;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.navi.tts.download.LYTTSDownloadActivity;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.map.MapCaptureListener;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.sapi2.BDAccountManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Page bound to the main map task; it is its own child-click listener, so every tap on a menu
 * entry lands in onChildClick.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ToolsPage extends BasePage implements ExpandableListView.OnChildClickListener {
	/**
	 * Set in onAttach to the hosting Activity; isActivityValid casts it back to Activity, so it
	 * must always hold one.
	 */
	private Context context;

    /**
     * Default bus; registered in onCreate and unregistered in onDestroy, and used both to receive
     * SuccessEvent and to post the delayed FileEvent.
     */
    EventBus eventBus;

	private View rootView;

	private RelativeLayout titleBar = null;

	private ExpandableListView listView;

	private BaseCommonExpandableAdapter adapter;

	private TextView titleText;

	/**
	 * Holds at most one exit dialog; confirmExit dismisses any earlier one before creating a new
	 * one.
	 */
	private AlertDialog exitDialog = null;

	private ImageView backButton;

	/**
	 * Delay before the snapshot FileEvent is posted, giving the naming dialog time to close before
	 * the map is captured.
	 */
	static final long SNAPSHOT_DELAY_MS = 400;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.page_tools1, container, false);
		// Making the root clickable consumes touches that would otherwise fall through to views
		// under this page.
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registration is paired with the unregister in onDestroy; events posted while the page
        // exists reach this instance.
        eventBus.register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The list is built only after the view exists, because initListView looks views up in
		// rootView.
		initListView();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * EventBus delivers SuccessEvent here on the main thread, so showing toasts is allowed.
     */
    private void onEventMainThread(SuccessEvent mapCaptureResult){
	if(mapCaptureResult.isSuccess()){
	    MessageToast.show(context, "已保存");
	    // An ACTION_MEDIA_MOUNTED broadcast for the storage base path asks the media scanner to
	    // rescan, so the saved image shows up in galleries.
	    context.sendBroadcast(new Intent(
		    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
			    + StorageUtils.getBasePath())));
	}else{
	    MessageToast.show(context, "保存失败");
	}
    }

	private void initListView() {
		initTitleBar();
		listView = (ExpandableListView) rootView.findViewById(R.id.el_list);
		listView.setOnChildClickListener(this);

		// Returning true consumes group taps, so users cannot collapse or expand groups; the loop
		// at the end keeps every group open.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view,
										int groupPosition, long id) {
				return true;
			}
		});

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.user_center_footer, null);
		listView.addFooterView(v);

		adapter = new BaseCommonExpandableAdapter(context);

		listView.setAdapter(adapter);

		// Items must be loaded before the group count is read below, otherwise the count would be
		// 0 and nothing would expand.
		loadToolItems();

		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Adds up to six groups in display order; each MenuItem2 carries a label, icon, optional
	 * red-point flag and the id that onChildClick switches on. Entries for street view, subway,
	 * taxi, app recommendation and species identification appear only when their feature checks
	 * pass. The third group always keeps ids 10 to 12, so it is never empty, while the fourth is
	 * skipped when empty. With both feature flags off, five groups are shown.
	 */
	private void loadToolItems() {
		int cityCode = AppPrefs.getInstance().getLastLocCityId();

		ArrayList<MenuItem2> list = new ArrayList<MenuItem2>();
		list.add(new MenuItem2(R.string.tools_activity, R.drawable.icon_activity, 1));
		list.add(new MenuItem2(R.string.tools_feedback, R.drawable.icon_feedback, 2));
		adapter.addGroup(list);

		list = new ArrayList<MenuItem2>();
		list.add(new MenuItem2(R.string.tools_navi, R.drawable.icon_navi, 3));
		list.add(new MenuItem2(R.string.tools_new_tts, R.drawable.nav_ic_tts, RedPointManager.getInstance().isNewTtsRed(), 4));
		list.add(new MenuItem2(R.string.tools_offline, R.drawable.icon_offline, 5));
		list.add(new MenuItem2(R.string.tools_share_position, R.drawable.icon_share_position, RedPointManager.getInstance().isShareLocationRed(), 6));
		if (SchemeRouter.getInstance().isStreetEnabled()) {
		    list.add(new MenuItem2(R.string.tools_streetscape, R.drawable.icon_streetscape, RedPointManager.getInstance().isStreetRed(), 7));
		}
		adapter.addGroup(list);

		list = new ArrayList<MenuItem2>();
		// Subway availability is judged by the last located city, while openSubway later uses the
		// roaming city id; if that city has no subway, a city picker appears instead.
		if (SubwayCities.getInstance().hasSubway(String.valueOf(cityCode))) {
			list.add(new MenuItem2(R.string.tools_subway, R.drawable.icon_subway, 8));
		}

		if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
			list.add(new MenuItem2(R.string.tools_taxi, R.drawable.icon_taxi, RedPointManager.getInstance().isTaxiRed(), 9));
		}

		list.add(new MenuItem2(R.string.tools_messure_distance, R.drawable.icon_messure_distance, 10));
		list.add(new MenuItem2(R.string.tools_capture, R.drawable.icon_capture, 11));
		list.add(new MenuItem2(R.string.tools_radar, R.drawable.icon_radar, RedPointManager.getInstance().isRadarRed(), 12));
		adapter.addGroup(list);

		list = new ArrayList<MenuItem2>();
		if (FeatureConfig.isSoftwareRecommendEnabled(context)) {
			list.add(new MenuItem2(R.string.tools_app_recommended, R.drawable.icon_app_recommended, 13));
		}

		if (FeatureConfig.isSpeciesIdentifyEnabled(context)) {
			list.add(new MenuItem2(R.string.tools_species_identy, R.drawable.icon_species_identy, 14));
		}

		if (list.size() > 0) {
			adapter.addGroup(list);
		}

		list = new ArrayList<MenuItem2>();
		list.add(new MenuItem2(R.string.tools_setting, R.drawable.icon_setting, 15));
		adapter.addGroup(list);

		list = new ArrayList<MenuItem2>();
		list.add(new MenuItem2(R.string.tools_exitap, R.drawable.icon_exitap, 16));
		adapter.addGroup(list);

		// One refresh after all groups are added instead of one per group.
		adapter.notifyDataSetChanged();
	}

	private void initTitleBar() {
		titleBar = (RelativeLayout) rootView.findViewById(R.id.tool_title);

		// The right-hand map button of the shared top bar is hidden but keeps its space, since
		// INVISIBLE still takes part in layout.
		titleBar.findViewById(R.id.tv_topbar_right_map).setVisibility(View.INVISIBLE);

		titleText = (TextView) titleBar.findViewById(R.id.tv_topbar_middle_detail);

		titleText.setText("工具");

		backButton = (ImageView) titleBar.findViewById(R.id.iv_topbar_left_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * False when the page is detached or its Activity is finishing; used before showing dialogs or
	 * starting share location.
	 */
	private boolean isActivityValid() {
		return context != null && !((Activity) context).isFinishing();
	}

	private boolean isContextNull(){
		return context == null;
	}

	private void openFeedback() {
		ActionLogger.getInstance().send(getPageName() + "." + "feedback");
		StatisticsManager.getInstance().sendStatAction(
				"myc_feed_clk");
		if(!isContextNull()){
			ErrorReportDialog mReportView = new ErrorReportDialog(context);
			// The dialog gets its report endpoint and the post data gathered by ListScrollHelper
			// before it is shown.
			mReportView.setReportInfo("http://portal.example/maps/mo/android/feedback", ListScrollHelper
					.getPostData());
			mReportView.show(R.string.feedback);
			StatisticsManager.getInstance().sendStatAction("mainview_menu_feedback");
		}
	}

	/**
	 * Opens route input as a navigation destination search: handle_type navi_end, input_start_end
	 * 1 and an empty search key.
	 */
	private void openNaviSearch() {
		ActionLogger.getInstance().send(getPageName() + "." + "naviSearchButton");

		Bundle bundle = new Bundle();
		bundle.putString("handle_type", "navi_end");

		bundle.putInt("input_start_end", 1);

		bundle.putString("search_key", "");

		TaskManagers.get().startPage(getActivity(), RouteSearchInputPage.class.getName(), bundle);
	}

	private void openTtsDownload() {
		Intent intent = new Intent(context, LYTTSDownloadActivity.class);

		TaskManagers.get().startIntent(context, intent);
	}

	private void openFavorite() {
		ActionLogger.getInstance().send(getPageName() + "." + "favoriteButton");

		StatisticsManager.getInstance().sendStatAction("myc_fav_clk");

		if (!isContextNull()) {
			Bundle bundle = new Bundle();
			int cityId = AppPrefs.getInstance().getLastLocCityId();
			bundle.putInt("CityId", cityId);
			if (LocationManager2.getInstance().isLocationAvailable()) {
				bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
				bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
			}
			TaskManagers.get().startPage(context, FavoritePage.class.getName(), bundle);

			StatisticsManager.getInstance().sendStatAction("mainview_menu_favorite");
		}
	}

	/**
	 * Offline maps need usable external storage; without it only a toast is shown. The final stat
	 * action is sent in both cases.
	 */
	private void openOfflineMap() {
		ActionLogger.getInstance().send(getPageName() + "." + "offLineMapButton");

		StatisticsManager.getInstance().sendStatAction("myc_offline_clk");

		if (StorageUtils.isStorageUsable()) {
			TaskManagers.get().startPage(getActivity(), LMMainPage.class.getName());
		} else {
			MessageToast.show(SdkBootstrap.getContext(), "未检测到SD卡,无法使用离线地图");
		}
		StatisticsManager.getInstance().sendStatAction("mainview_menu_local_map");
	}

    private void openSharePosition(){
	ActionLogger.getInstance().send(
		getPageName() + "." + "sharePositionButton");
	StatisticsManager
		.getInstance()
		.sendStatAction(
			"myc_share_clk");
	// Needs a non-null context whose Activity is not finishing; the notifier is told before the
	// page starts.
	if (!isContextNull() && isActivityValid()) {
	    LocationShareNotifier.getInstance().onEnterShareLocation();

	    StatisticsManager.getInstance().sendStatAction("sh_enter");
	    TaskManagers.get().startPage(context, SharelocationMainPage.class.getName());
	}
    }

    /**
     * Builds the query string for web pages, e.g. "?systemtype=android&cuid=abc" when logged out;
     * when logged in, "&sysbduss=" plus AccountUtils.cachedBduss is appended.
     */
    private String buildWebParams(){
	String strParams = "?systemtype=android&cuid=" + DeviceInfo.getInstance().getCuid();

	if (BDAccountManager.getInstance().isLogin()) {
	    strParams += "&sysbduss=" + AccountUtils.cachedBduss;
	}
	return strParams;
    }

    private void openStreetscape(){
	ActionLogger.getInstance().send("map_streetscape_userinfo_in");
	if(!isContextNull() && SdkBootstrap.getContext() != null){
	    // Opening is gated on NetworkUtils.isSimReady; when it returns false, only a network toast
	    // is shown and no page opens.
	    if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
		MessageToast.show(SdkBootstrap.getContext(),
			"网络未连接，检查网络后重试");
	    } else {
		Bundle bundle = new Bundle();
		String strUrl = "https://client.portal.example/streetscape/index.html";
		// The query parameters from buildWebParams are added to the fixed page URL before it goes
		// into the bundle.
		strUrl = strUrl + buildWebParams();

		bundle.putString("webview_url", strUrl);
		bundle.putString("webview_title", "全景推荐");

		bundle.putString("webview_content_type",
				"com.baidu.BaiduMap.STREETSCAPE_RECOMMAND_BUNDLE");

		bundle.putString("webview_client_type",
				"street_scape_type");

		TaskManagers
			.get()
			.startPage(getActivity(),
				UserCenterWebViewPage.class.getName(),
				bundle);
	    }
	}
    }

	private void openSubway() {
		ActionLogger.getInstance().send(getPageName() + "." + "Subway");
		StatisticsManager.getInstance().sendStatAction("toolbox_subway_click");
		// Source code 3 marks the toolbox as the entry point; the city is the map's current
		// roaming city, not the located one.
		openSubwayForCity(3, MapStatusSourceImpl.getInstance().getRoamCityId());
	}

	/**
	 * If the city has a subway, starts SubwayTask with a bundle of city id, current location, a
	 * zero POI and the source code. If not, shows a city picker whose choice re-enters this method
	 * with the picked city's code, so a valid pick opens the map on the second pass. Location
	 * values are cast to int, dropping fractions: a longitude of 12958.7 becomes 12958.
	 */
	void openSubwayForCity(int subwayfrom, int cityId) {
		SubwayCities util = SubwayCities.getInstance();
		if (util.hasSubway(String.valueOf(cityId))) {

			Bundle bundle = new Bundle();
			bundle.putInt("CityId", cityId);

			bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation(
					(LocationListener2.CoordType) null).longitude);
			bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation(
					(LocationListener2.CoordType) null).latitude);

			bundle.putInt("poiX", 0);
			bundle.putInt("poiY", 0);

			bundle.putInt("SubwayFrom", subwayfrom);

			Intent intent = new Intent();

			intent.setClass(context, SubwayTask.class);
			intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);

			// The page timer is started just before the intent, so the measured time includes
			// launching the subway task.
			PageTimerImpl.getInstance().onPageStart("SubwayPG", System.currentTimeMillis());
			TaskManagers.get().startIntent(context, intent);
		} else {
			util.showCityPicker(context,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							openSubwayForCity(subwayfrom, SubwayCities
									.getInstance().getCityCode(which));
						}
					});
		}
	}

	private void openMeasureDistance() {
		ActionLogger.getInstance().send(getPageName() + "." + "Caldis");
		StatisticsManager.getInstance().sendStatAction("tool_messure_distance");
		TaskManagers.get().startPage(context, CalDisPage.class.getName());
	}

	private void takeSnapshot() {
		ActionLogger.getInstance().send(getPageName() + "." + "Snapshot");
		StatisticsManager.getInstance().sendStatAction("tool_screen_snapshot");
		showSnapshotDialog((String) null);
	}

	/**
	 * Shows a dialog with one single-line name field, pre-filled with strNameDefault or, when
	 * null, a fixed prefix plus a timestamp whose S part is milliseconds. OK checks the name and
	 * storage and either keeps the dialog open or closes it and schedules the capture. Cancel and
	 * Back only close it.
	 */
	private void showSnapshotDialog(String strNameDefault) {
		LinearLayout linenearLayout = new LinearLayout(context);

		linenearLayout.setOrientation(LinearLayout.VERTICAL);

		final EditText mEditTextSnapshot = new EditText(context);

		mEditTextSnapshot.setSingleLine();

		if (strNameDefault != null) {
			mEditTextSnapshot.setText(strNameDefault);
		} else {
			mEditTextSnapshot.setText(new SimpleDateFormat("截图yyyy-MM-dd_HH-mm-ss_S")
					.format(new Date()));
		}

		linenearLayout.addView(mEditTextSnapshot);

		android.content.DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {


				mEditTextSnapshot.setInputType(0);

				StatisticsManager.getInstance().sendStatAction("tool_screen_snapshot_ok");

				// 0 means the save can go ahead; the other codes are 4 for an empty name, 1 for an
				// existing file, 2 for no storage and 3 for low space.
				int nFailReason = 0;

				String filename = mEditTextSnapshot.getText().toString()
						.trim();
				File file = null;
				if (filename.equals("")) {
					MessageToast.show(context, "名称不能为空，请重新输入");
					nFailReason = 4;
				} else {
					String path = "/" + StorageUtils.getBasePathFile()
							+ "/BaiduMap/";

					file = new File(path + filename + ".png");
					if (file.exists()) {
						MessageToast.show(context, "该名称已存在，请重新输入");
						nFailReason = 1;
					}
					// The storage check runs even when the name already exists, and a later code
					// overwrites an earlier one: an existing name with low space shows both toasts
					// and ends with code 3.
					if (!StorageUtils.isStorageUsable()) {
						MessageToast.show(context, "未检测到SD卡");
						nFailReason = 2;
					} else if (StorageUtils.getAvailableSpace() < 5 * 1024 * 1024) {
						MessageToast.show(context, "您的SD卡空间不足，不能保存图片");
						nFailReason = 3;
					}
				}
				// Toggling the dialog's private mShowing flag keeps it open on failure
				if (nFailReason != 0) {
					try {
						// mShowing is declared on Dialog, the superclass of AlertDialog, so the
						// field is looked up one class up.
						Field field = arg0.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(arg0, false);
						arg0.dismiss();
					} catch (Exception e1) {
					}
				} else {
					try {
						Field field = arg0.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// With mShowing set back to true, dismiss really closes the dialog before
						// the capture is scheduled, so the dialog is not in the snapshot.
						field.set(arg0, true);
						arg0.dismiss();
					} catch (Exception e1) {
					}
					// file is non-null here because the empty-name branch always sets a failure
					// code.
					saveMapCapture(file, SNAPSHOT_DELAY_MS);
				}
			}
		};

		android.content.DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				StatisticsManager
						.getInstance()
						.sendStatAction("tool_screen_snapshot_cancel");
				try {
					Field field = arg0.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					// Setting mShowing to true makes sure the dismiss takes effect, even if an
					// earlier failed OK left the flag false.
					field.set(arg0, true);
					arg0.dismiss();
				} catch (Exception e1) {
				}
			}
		};

		// The path shown to the user is the device storage path with every "/mnt" removed plus the
		// app folder, e.g. "/mnt/sdcard" becomes "/sdcard".
		String path = DeviceInfo.getInstance().getStoragePath().replaceAll("/mnt", "")
				+ "/BaiduMap/";

		new AlertDialog.Builder(context)
				.setTitle(R.string.tool_snapshot)
				.setMessage(context.getString(R.string.snapshot_dlg_tip, path))
				.setView(linenearLayout)
				.setPositiveButton(R.string.dlg_ok, okButtonListener)
				.setNegativeButton(R.string.dlg_cancel, cancelButtonListener)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(final DialogInterface dialog,
							final int keyCode, final KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// Back forces the flag to true and dismisses, since a failed OK
								// may have left it false. Returning false still lets the key event
								// go on to normal handling.
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e1) {
							}
						}
						return false;
					}
				}).show();
	}

	/**
	 * Sets a capture listener on the current map view's controller, which shows the saved or
	 * failed toast and, on success, triggers a media rescan. Then posts a FileEvent for the target
	 * file after the delay. Nothing is posted when file is null.
	 */
	private void saveMapCapture(File file, long delay) {
		MapGLSurfaceView mMapView = MapViewManager.getInstance().getMapView();

		MapCaptureListener captureMapListener = new MapCaptureListener() {
			@Override
			public void onCapture(boolean isCapOk) {
				if (isCapOk) {
					MessageToast.show(context, "已保存");
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ StorageUtils.getBasePath())));
				} else {
					MessageToast.show(context, "保存失败");
				}
			}
		};

		// The listener is set before the event is posted, so it is in place when the delayed event
		// arrives.
		mMapView.getMapController().setCaptureMapListener(captureMapListener);

		if (file != null) {
            eventBus.postDelayed(new FileEvent(file), delay);
		}
	}

	private void openTaxi() {
		ActionLogger.getInstance().send(getPageName() + "." + "Taxi");
		final int iCityId = AppPrefs.getInstance().getLastLocCityId();
		// The city id goes in as a stat parameter before the click action is sent, so that action
		// can carry it.
		StatisticsManager.getInstance().putIntParam("cityid", iCityId);
		StatisticsManager.getInstance().sendStatAction("taxi_tool_click");
		ComponentManager.getInstance().launchCategoryWithLog(PageCategory.TAXI);
	}

	/**
	 * Flips the radar's open flag: a closed radar is opened and started, an open one is only
	 * marked closed. The radar activity opens either way.
	 */
	private void toggleRadar() {
		ActionLogger.getInstance().send(getPageName() + "." + "Radar");
		RadarManager mRadarHelper = new RadarManager(context);
		if (mRadarHelper.isRadarOpen() == false) {
			mRadarHelper.setRadarOpen(true);
			mRadarHelper.startRadar();
		} else {
			mRadarHelper.setRadarOpen(false);
		}
		RadarManager.openRadarActivity(context);
	}

	private void openSpeciesIdentify() {
		ActionLogger.getInstance().send(getPageName() + "." + "Species_identify");
		String webPageType = "WebPG";
		Bundle bundle = new Bundle();
		bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
		bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
		bundle.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
		// The bundle goes under the MY_LOCATION_HAPPINESS_BUNDLE extra and the page timer is named
		// after webPageType, unlike openWebPage, which uses SEARCH_BUNDLE.
		bundle.putString("ExtParams", "myloc");

		Intent intent = new Intent();
		intent.setAction("baidumaps.intent.action.WEBSHELL");
		bundle.putString("WebPagType", webPageType);
		PageTimerImpl.getInstance().onPageStart(webPageType, System.currentTimeMillis());
		intent.putExtra("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE", bundle);
		TaskManagers.get().startIntent(context, intent);
	}

	private void openAppRecommend(){
		ActionLogger.getInstance().send(getPageName() + "." + "SoftwareRecommend");
		StatisticsManager.getInstance().sendStatAction("tool_app_recommended");
		openWebPage("http://portal.example/zt/recommend/high.html", "AppRecomPG");
	}

	/**
	 * Opens the web shell on url with the current location and last located city. When webPageType
	 * is non-null, it is added to the bundle and its page timer starts; when null, neither
	 * happens.
	 */
	private void openWebPage(String url, String webPageType) {
		Bundle bundle = new Bundle();
		bundle.putString("placedeepurl", url);
		bundle.putInt("LocX", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
		bundle.putInt("LocY", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
		bundle.putInt("CityId", AppPrefs.getInstance().getLastLocCityId());
		Intent intent = new Intent();
		intent.setAction("baidumaps.intent.action.WEBSHELL");
		if (webPageType != null) {
			bundle.putString("WebPagType", webPageType);
			PageTimerImpl.getInstance().onPageStart(webPageType, System.currentTimeMillis());
		}
		intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
		TaskManagers.get().startIntent(context, intent);
	}

	private void openGuessYouLike() {
		StatisticsManager.getInstance().sendStatAction("myc_opt_clk");
		// A null context is treated like a missing network: the same toast is shown and no page
		// opens.
		if (isContextNull() || !NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
			MessageToast.show(SdkBootstrap.getContext(), "网络未连接，检查网络后重试");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("webview_url", "http://portal.example/zt/nav/mobile/");
			bundle.putString("webview_title", "猜你喜欢");
			bundle.putString("webview_content_type", "com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE");
			Intent intent = new Intent();
			intent.setAction("baidumaps.intent.action.WEBSHELL");
			intent.putExtra("com.baidu.BaiduMap.USER_CENTER_MSG_CENTER_BUNDLE", bundle);
			TaskManagers.get().startIntent(getActivity(), intent);
		}
	}

	private void openSettings() {
		ActionLogger.getInstance().send(getPageName() + "." + "settingButton");
		if (!isContextNull()) {
			Bundle bundle = new Bundle();
			TaskManagers.get().startPage(getActivity(), SettingPage.class.getName(), bundle);
		}
	}

	private void confirmExit() {
		ActionLogger.getInstance().send(getPageName() + "." + "AppExit");
		StatisticsManager.getInstance().sendStatAction("myc_out_clk");
		android.content.DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				StatisticsManager.getInstance().sendStatAction("shd_act_s");
				BaiduMapApplication.getInstance().exitApp();
			}
		};

		android.content.DialogInterface.OnClickListener cancelButtonListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				StatisticsManager.getInstance().sendStatAction("shd_act_c");
			}
		};

		int exitMsg = R.string.exit_tip;
		// Any earlier exit dialog is closed first, so at most one is referenced and shown.
		dismissExitDialog();

		exitDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.exit).setMessage(exitMsg)
				.setPositiveButton(R.string.dlg_ok, okButtonListener)
				.setNegativeButton(R.string.dlg_cancel, cancelButtonListener)
				.create();
		// Showing is skipped when the Activity is finishing or detached, yet the pop stat below is
		// still sent.
		if (isActivityValid()) {
			exitDialog.show();
		}
		StatisticsManager.getInstance().sendStatAction("shd_act_pop");
	}

	public void dismissExitDialog() {
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}

	@Override
	public String getPageName(){
	    return "ToolBoxPG";
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
								int childPosition, long id) {
		// Dispatch goes by the item's own id, not its position, because optional entries move
		// positions between groups and devices.
		MenuItem2 item = adapter.getChildItem(groupPosition, childPosition);
		switch (item.getId()) {
			case 6:
				// The red point is cleared both on the item and in RedPointManager, so it stays
				// off when the list is rebuilt.
				item.setShowRedPoint(false);
				RedPointManager.getInstance().setShareLocationRed(false);
				openSharePosition();
				break;
			case 7:
				item.setShowRedPoint(false);
				RedPointManager.getInstance().setStreetRed(false);
				openStreetscape();
				break;
            case 8:
				openSubway();
				break;
			case 1:
				// Id 1 opens the guess-you-like web page.
				openGuessYouLike();
				break;

			case 2:
				openFeedback();
				break;

			case 3:
				openNaviSearch();
				break;

			case 4:
				// Only this case refreshes the adapter after clearing the red point; the other
				// red-point cases just update the item and the manager.
				if(item.isShowRedPoint()){
					item.setShowRedPoint(false);
					adapter.notifyDataSetChanged();
					RedPointManager.getInstance().setNewTtsRed(false);
				}
				openTtsDownload();
				break;

			case 5:
				openOfflineMap();
				break;

			case 9:
				item.setShowRedPoint(false);
				RedPointManager.getInstance().setTaxiRed(false);
				openTaxi();
				break;

			case 10:
				openMeasureDistance();
				break;

			case 11:
				takeSnapshot();
				break;

			case 12:
				item.setShowRedPoint(false);
				RedPointManager.getInstance().setRadarRed(false);
				toggleRadar();
				break;

			case 14:
				openSpeciesIdentify();
				break;

            case 13:
                openAppRecommend();
                break;


			case 15:
				openSettings();
				break;

			case 16:
				confirmExit();
				break;
		}
		// Returning true marks every child click as handled, including ids not matched above.
		return true;
	}
}
