/*
 * Runs the main map screen as a BaseTask. onCreate pushes a root history record for MapFramePage,
 * adds the BaseMapFragment once, and registers a map-view callback whose onMapReady starts update
 * checks, message listening and a shortcut sync. A fresh start then may start the Bluetooth
 * service and routes the entry intent, while a restored start switches straight back to
 * MapFramePage. The account callbacks share the static AccountUtils.cachedBduss: the first-install
 * login listener stores a token unconditionally, and every onResume fetches one and passes it to
 * SyncDataManager only when it changed. onStop releases the update dialog manager, and onDestroy
 * releases the update panel manager and every listener this class registered.
 */
package com.baidu.baidumaps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.base.local.DownloadTaskManager;
import com.baidu.baidumaps.car.ford.FordCommander;
import com.baidu.baidumaps.common.mapview.BaseMapFragment;
import com.baidu.baidumaps.common.mapview.MapViewCallback;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.baidumaps.common.template.TemplateUpdateManager;
import com.baidu.baidumaps.common.template.VersionDownloadDialog;
import com.baidu.baidumaps.launcher.MapEntryController;
import com.baidu.baidumaps.setting.update.UpdateDialogManager;
import com.baidu.baidumaps.setting.update.UpdateManager;
import com.baidu.baidumaps.sync.ShortcutSyncManager;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterMessageManager;
import com.baidu.components.platform.api.map.BluetoothService;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.FpPage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.customize.preinstall.PreInstallManager;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.navi.download.info.OfflineResourceUpdater;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.session.SessionListener;
import com.baidu.platform.comapi.syncdata.SyncDataManager;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.IFirstInstallLoginShareListener;
import com.baidu.sapi2.ITokenCallback;

import java.util.Set;
import java.util.Stack;

/**
 * 地图程序主Activity，UI入口程序
 */
public class MapsActivity extends BaseTask {

	private static final String TAG = MapsActivity.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Static because the static LoginShareListener reads it; it is set in initTokenCallbacks and
	 * cleared in releaseResources.
	 */
	private static TokenSaver tokenSaver = null;
	/**
	 * Replaced with a new instance on every onResume by fetchAuthToken.
	 */
	private TokenUpdater tokenUpdater = null;
	private LoginShareListener loginListener = null;
	private MapViewCallback mapViewListener = null;

	/**
	 * Created lazily once the map is ready, then released and nulled in each onStop, so it exists
	 * only while initSettingPanels has run since the last stop.
	 */
	private UpdateManager settingDialog;
	/**
	 * Lives from the first onMapReady until onDestroy; onResume re-registers its observer whenever
	 * it is non-null.
	 */
	private UpdateDialogManager settingPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawableResource(R.color.main_map_default_bg_color);

		create(savedInstanceState);

		initTokenCallbacks();

		// Must precede addMapFragment, which looks up R.id.map_container inside this layout.
		setContentView(R.layout.base_stack);

		// The root record pushed here is what handleBack peeks, and it counts as the single entry
		// that navigateToLaunchPage treats as "only the home page".
		recordHistory();
		addMapFragment();

		initMapListener();

		PreInstallManager.getInstance().init(this);
		ComponentManager.getInstance().init(getApplicationContext());
		// Cleared again in releaseResources so the component manager does not keep this destroyed
		// activity.
		ComponentManager.getInstance().setCurrentTask((BaseTask) this);

		// A saved state means the system recreated the activity, so the launch intent is not
		// replayed and the Bluetooth check does not run a second time.
		if (savedInstanceState != null) {
			TaskManagers.get().switchTo(TaskManagers.get().getCurrentTaskTag(), MapFramePage.class.getName());
		} else {
			checkSyncDevice();
			handleEntryIntent();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with sendCommandNine in onStop and sendCommandEight in releaseResources.
		FordCommander.getInstance().sendCommandSeven();
	}

	/**
	 * Returns quietly on a device with no Bluetooth adapter or with Bluetooth off; otherwise
	 * starts BluetoothService with command 1 for the first bonded device whose name contains
	 * "SYNC", matched case-sensitively, and the break means at most one start per call.
	 */
	private void checkSyncDevice() {
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			return;
		}
		if (!mBtAdapter.isEnabled()) {
			return;
		}
		if (!mBtAdapter.getBondedDevices().isEmpty()) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String deviceName = device.getName();
					if (deviceName != null && deviceName.contains("SYNC")) {
						Intent intent = new Intent(ComponentConstants.appContext, BluetoothService.class);
						intent.putExtra("command", 1);
						ComponentConstants.appContext.startService(intent);
						break;
					}
				}
			}
		}
	}

	private void initMapListener() {
		mapViewListener = new MapViewListener();
		// The manager is initialised before the listener is added; the same listener is removed in
		// releaseResources.
		MapViewManager.getInstance().init();
		MapViewManager.getInstance().addListener(mapViewListener);
	}

	private class MapViewListener extends MapViewCallback {

		@Override
		public void onMapReady() {
			// onResume sets the download manager back to foreground.
			DownloadTaskManager.getInstance().setInForeground(false);
			UserCenterMessageManager.getInstance().startListening();
			initSettingPanels();
			registerLoginListener();
		}
	}

	/**
	 * 注册监听登陆,执行一次同步
	 */
	protected void registerLoginListener() {
		// Setting the listener before calling sync ensures the result of this first sync reaches
		// LoginStateListener.
		SessionListener loginStateListener = new LoginStateListener();

		// 进入应用程序时,执行一次同步
		ShortcutSyncManager.getInstance().setSyncListener(loginStateListener);
		ShortcutSyncManager.getInstance().sync();
	}

	private void recordHistory() {
		TaskManager taskManager = TaskManagers.get();
		HistoryRecord rootRecord = new HistoryRecord(MapsActivity.class.getName(), MapFramePage.class.getName());
		// The tag is this instance's object id, so each activity instance gets its own task tag.
		rootRecord.taskTag = HistoryRecord.objectIdString(this);
		taskManager.pushRecord(rootRecord);
	}

	/**
	 * 初始化更新页
	 */
	private void initSettingPanels() {
		// Both managers follow the same rule: if a VersionDownloadDialog confirm dialog exists and
		// is flagged as showing, it is shown again and the flag cleared; otherwise the normal
		// install or download step runs.
		TemplateUpdateManager.getInstance().start();
		new com.baidu.baidumaps.common.DatFileUpdater().start();

		if (null == settingDialog) {
			settingDialog = new UpdateManager(this, true);
		}
		settingDialog.init();
		settingDialog.startObserving();
		if (VersionDownloadDialog.confirmDialog != null && VersionDownloadDialog.dialogShowing == true) {
			settingDialog.showDownloadDialog(false, false);
			VersionDownloadDialog.confirmDialog.show();
			VersionDownloadDialog.dialogShowing = false;
		} else {
			settingDialog.installUpdate();
		}

		if (null == settingPanel) {
			settingPanel = new UpdateDialogManager(this, true);
		}
		settingPanel.init();
		settingPanel.registerObserver();
		// When the first block has just reshown the dialog, it cleared dialogShowing, so this
		// check is false and settingPanel takes the startDownload branch.
		if (VersionDownloadDialog.confirmDialog != null && VersionDownloadDialog.dialogShowing == true) {
			settingPanel.showDownloadDialog(false, false);
			VersionDownloadDialog.confirmDialog.show();
			VersionDownloadDialog.dialogShowing = false;
		} else {
			settingPanel.startDownload();
		}
	}

	private void handleEntryIntent() {

		// A launcher start carries ACTION_MAIN; any other action, or none, is treated as an entry
		// from another app.
		boolean isFromHome = (getIntent().getAction() != null && getIntent().getAction().equals(
				Intent.ACTION_MAIN));
		if (isFromHome) {
			// 从首页进入，定位到上一保存的页面
			navigateToLaunchPage();
		} else {
			// 从第三方应用接入，需要根据不同的情况进入地图首页的不同状态
			MapEntryController entryController = new MapEntryController(this);
			entryController.handleIntent(getIntent());
		}
	}

	private void addMapFragment() {
		PageTimerImpl.getInstance().onPageStart("BaseMapPG", System.currentTimeMillis());

		// A fragment that the FragmentManager restored after recreation is found here, so the map
		// is never added twice; commitAllowingStateLoss lets the add go through even after state
		// was saved.
		Fragment map = getSupportFragmentManager().findFragmentById(R.id.map_container);
		if (map == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.map_container, Fragment.instantiate(getApplicationContext(), BaseMapFragment.class.getName()));
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Picks the page to show on a launcher entry from the task history.
	 */
	private void navigateToLaunchPage() {

		Intent intent = getIntent();
		Stack<HistoryRecord> historyRecords = TaskManagers.get().getHistory();
		Set<String> categories = intent.getCategories();
		String intentAction = intent.getAction();
		if ((categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) || (intentAction != null && intentAction.equals(Intent.ACTION_MAIN))) {
			// Example: with only the root record from recordHistory the size is 1 and MapFramePage
			// is shown; with three records the page of the record at index 2, the top, is shown.
			if (historyRecords.size() <= 1) {
				/** 回到首页 */
				navigateTo(MapFramePage.class.getName(), null, null);
			} else {
				/** 回到栈顶 */
				String page = historyRecords.get(historyRecords.size() - 1).pageName;
				navigateTo(page, null, null);
			}
		} else {
			// Only reached when neither the launcher category nor ACTION_MAIN is present;
			// handleEntryIntent calls this method only for ACTION_MAIN.
			navigateTo(MapFramePage.class.getName(), null, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// settingPanel stays null until the map is ready, so the first resume skips this;
		// onDestroy unregisters it.
		if (null != settingPanel) {
			settingPanel.registerObserver();
		}
		OfflineResourceUpdater.getInstance(this).checkUpdate(this);
		DownloadTaskManager.getInstance().setInForeground(true);

		onResumeExtra();

		// Runs on every resume so a token changed elsewhere reaches SyncDataManager.
		fetchAuthToken();
	}

	private void onResumeExtra() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		FordCommander.getInstance().sendCommandNine();
		// The dialog manager is released on every stop; initSettingPanels must run again to
		// rebuild it.
		if (null != settingDialog) {
			settingDialog.stopObserving();
			settingDialog.release();
			settingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != settingPanel) {
			settingPanel.unregisterObserver();
			settingPanel.destroy();
			settingPanel = null;
		}
		
		releaseResources();
	}
	
	private void releaseResources() {
		FordCommander.getInstance().sendCommandEight();
		// MapViewListener is an inner class holding this activity, so removing it from the
		// MapViewManager singleton drops that reference.
		tokenSaver = null;
		tokenUpdater = null;
		loginListener = null;
		BDAccountManager.getInstance().setFirstInstallLoginShareListener(null);
		MapViewManager.getInstance().removeListener(mapViewListener);
		mapViewListener = null;
		ComponentManager.getInstance().setCurrentTask((BaseTask) null);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Three cases: a back extra goes straight to the base class; an intent without
		// target_page_name is handled as a new entry; an intent naming a target page goes to the
		// base class.
		if (intent.getBooleanExtra("com.baidu.map.act.back", false)) {
			super.onNewIntent(intent);
			return;
		}

		if (intent.getStringExtra("target_page_name") == null) {
			// newIntent runs before handleEntryIntent, which reads getIntent().
			newIntent(intent);
			handleEntryIntent();
		} else {
			super.onNewIntent(intent);
		}
	}

	@Override
	public boolean handleBack(Bundle resultBundle) {
		// If the top history record names a page other than the one on top of the page stack, that
		// page is navigated to before the base class handles back.
		HistoryRecord peek = getTaskManager().peekRecord();
		if (peek != null) {
			Stack<FpPage> pageStack = getPageStack();
			if (pageStack.isEmpty()) {
				navigateTo(peek.pageName, peek.pageTag, resultBundle);
				return super.handleBack(resultBundle);
			}

			BasePage peekPage = (BasePage) pageStack.peek();
			// The tags are compared only when both are set; for example a record with tag null and
			// a top page with tag "a" counts as the same page, so no navigation happens.
			if (!peekPage.getClass()
					.getName()
					.equals(peek.pageName)
					|| ((peekPage.getPageTag() != null && peek.pageTag != null) 
							&& !peekPage.getPageTag().equals(peek.pageTag))) {
				navigateTo(peek.pageName, peek.pageTag, resultBundle);
				return super.handleBack(resultBundle);
			}
		}
		return super.handleBack(resultBundle);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The extra defaults to true, so an ACTION_MAIN intent without FROM_LAUNCHER_KEY still
		// records the launch time.
		boolean bMainAction = getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)
				&& getIntent().getBooleanExtra(BaiduMapApplication.FROM_LAUNCHER_KEY, true);

		if (bMainAction) {
			BaiduMapApplication.getInstance().recordLaunchTime();
		}

	}

	private void fetchAuthToken() {
		tokenUpdater = new TokenUpdater();
		// Any exception from the account manager is ignored, so a failed call only skips the token
		// refresh and onResume carries on.
		try {
			boolean isLogin = BDAccountManager.getInstance().isLogin();
			if (isLogin) {
				BDAccountManager.getInstance().getAuthTokenAsync(tokenUpdater, null);
			}
		} catch (Exception ex) {
		}
	}

	private void initTokenCallbacks() {
		tokenSaver = new TokenSaver();
		loginListener = new LoginShareListener();
		BDAccountManager.getInstance().setFirstInstallLoginShareListener(loginListener);
	}

	private static class LoginStateListener implements SessionListener {
		@Override
		public void onResult2(int what, int eventCode) {

			// Only a result with both codes zero, while a user is logged in, starts a LogoutTask.
			if (what == 0 && eventCode == 0) {
				boolean isLogin = BDAccountManager.getInstance().isLogin();
				if (isLogin) {
					final LogoutTask task = new LogoutTask();
					task.execute();
				}
			}
		}

	}

	static class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			BDAccountManager.getInstance().logout();
			// 重置收藏点同步状态
			FavPoiManager.getInstance().resetSync();
			// 重置搜藏路线同步状态
			FavoriteRouteManager.getInstance().resetSync();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLogoutDone(result);
		}

		/**
		 * Runs on the main thread after the background work; the broadcast is skipped when no
		 * application context is available.
		 */
		protected void onLogoutDone(Void result) {
			// 发送注销完成广播
			Intent it = new Intent("com.baidu.BaiduMap.logout_ok");
			Context app = BaiduMapApplication.getInstance().getApplicationContext();
			if (app != null) {
				app.sendBroadcast(it);
			}
		}
	}

	private static class LoginShareListener implements IFirstInstallLoginShareListener {
		@Override
		public void onSuccess() {
			// Sends the fetched token to tokenSaver, which caches it with no comparison.
			BDAccountManager.getInstance().getAuthTokenAsync(tokenSaver);
		}
	}

	private static class TokenSaver implements ITokenCallback {
		@Override
		public void onResult(String bduss) {
			AccountUtils.cachedBduss = bduss;
		}
	}

	private static class TokenUpdater implements ITokenCallback {

		@Override
		public void onResult(String bduss) {
			// Null, empty and unchanged tokens are skipped; for example with token A cached, a
			// result of A does nothing, while B is passed to SyncDataManager and then becomes the
			// cached value.
			if (!TextUtils.isEmpty(bduss) && !bduss.equals(AccountUtils.cachedBduss)) {
				SyncDataManager.getInstance().setUserInfo(bduss);
				AccountUtils.cachedBduss = bduss;
			}
		}

	}

}
