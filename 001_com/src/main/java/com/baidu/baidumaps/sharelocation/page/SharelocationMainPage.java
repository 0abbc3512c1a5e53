/*
 * Shows the share-location home page: a loading state, then either a guide or a list of sharing
 * activities read from the ShareLocationController singleton. onResume subscribes to
 * ShareMessageHub and refreshes the list, and update() refreshes it again when hub messages 4 or 5
 * arrive. Taps and the create button open other pages through TaskManagers. The create button can
 * also open a ShareLocChoosePiece overlay, whose callbacks lead to the destination or add-friend
 * pages. Finished activities can be removed through a context menu that runs DeleteEventTask. A
 * one-time dialog offers a home-screen shortcut that relaunches this page with the fromOutside
 * flag set.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.adapter.SharelocationEventAdapter;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.sharelocation.controller.ProtocolDialogHelper;
import com.baidu.baidumaps.sharelocation.controller.LocationShareNotifier;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.response.ActivityItem;
import com.baidu.baidumaps.sharelocation.object.response.EventList;
import com.baidu.baidumaps.sharelocation.widget.ShareLocChoosePiece;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

/**
 * 位置共享首页
 *
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class SharelocationMainPage extends ShareLoactionBasePage implements DialogInterface.OnClickListener,
		View.OnClickListener, ShareLocChoosePiece.ChoosePieceListener, Observer {
	public static String fromShareLocaKey = "fromShareloca";
	private static final String TAG = "SharelocationMainPage";

	// 活动列表页面
	private ListView listView = null;
	private SharelocationEventAdapter eventAdapter = null;

	private ViewGroup progressLayout;
	private ViewGroup guideLayout;
	private ViewGroup eventLayout;

	private ImageView backButton;
	private ImageView rightMapButton;

	private Context context = null;

	// 创建活动菜单
	private RelativeLayout shareLocationView;
	private ShareLocChoosePiece choosePiece;

	private ImageView bottomIcon;
	private TextView bottomText;

	private ShareLocationController shareLocController = null;

	private LoadEventListTask loadTask;
	private DeleteEventTask deleteTask;

	private Dialog shortcutDialog;

	/**
	 * Set from the FROM_OUTSIDE argument, which the shortcut intent built in
	 * onClick(DialogInterface, int) sets to true. When true, the shortcut offer is never shown.
	 */
	private boolean fromOutside = false;

	/**
	 * The orientation seen last, compared in onConfigurationChanged to tell a real rotation from
	 * other configuration changes.
	 */
	private int lastOrientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(false);
		context = this.getActivity();
		shareLocController = ShareLocationController.getInstance();

		lastOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.sharelocation_main, null, false);
		// A clickable root consumes taps on empty areas, so they are handled here and do not reach
		// views behind the page.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DO nothing
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views are bound before the arguments are read and before the superclass hook runs, so
		// the layouts and adapter exist when later code touches them.
		initViews(view);

		Bundle data = getArguments();
		if (data != null) {
			readArguments(data);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * initial views
	 */
	private void initViews(View view) {
		progressLayout = (ViewGroup) view.findViewById(R.id.progress_layout);
		guideLayout = (ViewGroup) view.findViewById(R.id.guide_layout);
		eventLayout = (ViewGroup) view.findViewById(R.id.event_layout);

		shareLocationView = (RelativeLayout) eventLayout
				.findViewById(R.id.shareLocation);
		shareLocationView.setOnClickListener(this);

		bottomIcon = (ImageView) view.findViewById(R.id.iv_share_bottom);
		bottomText = (TextView) view.findViewById(R.id.tv_share_bottom);

		eventAdapter = new SharelocationEventAdapter(context);

		listView = (ListView) eventLayout.findViewById(R.id.list);
		listView.setAdapter(eventAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
				openEventDetail(arg3);
			}
		});
		listView.setOnCreateContextMenuListener(this);
		registerForContextMenu(listView);

		// The page starts in the loading state and stays there until refreshEventList, called from
		// onResume, switches to the guide or the list.
		showLoading();
		view.findViewById(R.id.goto_destination_set).setOnClickListener(this);
		view.findViewById(R.id.goto_contacts_select).setOnClickListener(this);

		initTopBar(view);
	}

	/**
	 * Only the fromOutside flag is read. A missing key yields false, so a normal in-app launch can
	 * still get the shortcut offer.
	 */
	private void readArguments(Bundle data) {
		fromOutside = data.getBoolean(FROM_OUTSIDE);
	}

	/**
	 * Reads the list the controller already holds, on the calling thread, and lets updateEventList
	 * choose between the guide and the list.
	 */
	private void refreshEventList() {
		EventList list = ShareLocationController.getInstance().getEventList();
		updateEventList(list);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		ActivityItem acitivityInfo = (ActivityItem) eventAdapter
				.getItem(info.position);

		// Every context menu item deletes the long-pressed row, whichever item was chosen, because
		// the handler ignores item.getItemId().
		deleteEvent(acitivityInfo);

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ActivityItem aInfoType = (ActivityItem) eventAdapter
					.getItem(info.position);

			// 只有已结束的活动长按时才显示菜单
			if (aInfoType.status != 2) {
				return;
			}

			FragmentActivity activity = getActivity();
			if (activity != null) {
				MenuInflater inflater = activity.getMenuInflater();
				menu.setHeaderTitle(aInfoType.theme + "");
				inflater.inflate(R.menu.menu_sharelocation_eventlist_context,
						menu);
			}
		}
		// Reached for finished rows and for views other than the list.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * The row id from onItemClick is used directly as an adapter position. Ids outside 0..count-1
	 * are ignored; with 3 rows, id 3 returns at once.
	 */
	private void openEventDetail(long id) {
		if (id < 0 || eventAdapter == null || id >= eventAdapter.getCount()) {
			return;
		}

		ActivityItem activity = (ActivityItem) eventAdapter.getItem((int) id);
		// The bundle stays empty. The chosen activity reaches the map page through
		// shareLocController.setActivity, not through arguments.
		Bundle bundle = new Bundle();

		shareLocController.setActivity(activity.aid, activity.status);

		String statistics = "cat";
		switch (activity.status) {
			case 0:
				// Status 0 gets one of two statistics labels, chosen by whether the ancestor's
				// third field is the current user according to isSelf. Statuses other than 0, 1
				// and 2 add no label, but the action is still sent.
				if (shareLocController.isSelf(activity.ancestor.third)) {
					StatisticsManager.getInstance().putParam(statistics,
							"待对方加入");
				} else {
					StatisticsManager.getInstance().putParam(statistics,
							"待自己加入");
				}
				break;
			case 1:
				StatisticsManager.getInstance().putParam(statistics,
						"进行");
				break;
			case 2:
				StatisticsManager.getInstance().putParam(statistics,
						"已结束");
				break;
		}

		StatisticsManager.getInstance().sendStatAction("nmv_sh_act");
		FragmentActivity fragment = getActivity();
		// The page is started only while the activity is alive, so a tap during finish does
		// nothing.
		if (fragment != null && !fragment.isFinishing()) {
			TaskManagers.get().startPage(fragment,
					SharelocationMapPage.class.getName(), bundle);
		}
	}

	private void initTopBar(View view) {
		rightMapButton = (ImageView) view.findViewById(R.id.iv_topbar_right_map);
		rightMapButton.setImageResource(R.drawable.btn_share_manage_normal);
		rightMapButton.setOnClickListener(this);
		backButton = (ImageView) view.findViewById(R.id.iv_topbar_left_back);
		backButton.setOnClickListener(this);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_topbar_middle_detail);
		tvTitle.setText(R.string.fls_list_title);
	}

	/**
	 * show progress layout only
	 */
	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.GONE);
		eventLayout.setVisibility(View.GONE);
	}

	/**
	 * show guide layout only
	 */
	private void showGuide() {
		progressLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.VISIBLE);
		eventLayout.setVisibility(View.GONE);
	}

	/**
	 * show event list layout only
	 */
	private void showEventList() {
		progressLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.GONE);
		eventLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * enter choose mode
	 */
	private void enterChooseMode() {
		// Both the root view and fl_container must exist. Otherwise the bottom button keeps its
		// create state and no overlay appears.
		View view = getView();
		if (view != null) {
			View containerView = view.findViewById(R.id.fl_container);
			if (containerView != null) {
				containerView.setOnClickListener(this);
				bottomIcon.setVisibility(View.GONE);
				// The button now reads as cancel. onDismiss restores the icon and the create text
				// when the piece closes.
				bottomText.setText("取消");

				showChoosePiece();
			}
		}
	}

	private void openSettings() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			TaskManagers.get().startPage(activity,
					SharelocationSettingPage.class.getName());
		}
	}

	@Override
	protected boolean consumeBack() {
		// 隐藏选择页面
		if (choosePiece != null && choosePiece.isShowing()) {
			hideChoosePiece();
			return true;
		}

		boolean consumed = false;

		// A history of one record or none means this page is the only one left. A record for this
		// page under MapsActivity is pushed, and the map frame page is started, so back leads to
		// the map instead of leaving. Otherwise false leaves back handling to the caller.
		Stack<HistoryRecord> stack = TaskManagers.get().getHistory();
		if (stack == null || stack.size() <= 1) {
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				String taskName = MapsActivity.class.getName();
				String destPage = SharelocationMainPage.class.getName();
				HistoryRecord record = new HistoryRecord(taskName, destPage);
				TaskManagers.get().pushRecord(record);
				TaskManagers.get().startPage(activity, MapFramePage.class.getName());
				consumed = true;
			}
		}

		return consumed;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// The observer is added before the refresh and removed in onPause, so update() only runs
		// while the page is resumed.
		ShareMessageHub.getInstance().addObserver(this);
		refreshEventList();

		// Notifier updates are ignored while this page is in front, and onPause turns them back
		// on. The two calls must stay paired.
		LocationShareNotifier.getInstance().setIgnoreUpdates(true);

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		ShareMessageHub.getInstance().deleteObserver(this);

		LocationShareNotifier.getInstance().setIgnoreUpdates(false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed and both tasks are cancelled before the views go away, so no
		// onPostExecute runs against torn-down views.
		dismissShortcutDialog();
		cancelDeleteTask();
		cancelLoadTask();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// The choose piece is dropped on detach, so a later attach starts without an overlay.
		hideChoosePiece();
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// With the list visible, only a showing choose piece is rebuilt for the new configuration.
		// fl_container is made clickable again so a tap outside still hides it.
		if (eventLayout.getVisibility() == View.VISIBLE) {
			// there are activities in the list
			if (choosePiece != null && choosePiece.isShowing()) {
				hideChoosePiece();
				showChoosePiece();

				View containerView = getView();
				if (containerView != null) {
					containerView.findViewById(R.id.fl_container).setClickable(true);
				}
			}
		} else {
			// Without the list, a real rotation re-inflates the whole layout. The old root is
			// detached, the fragment's mView field is replaced by reflection, and the new root is
			// added to the same parent.
			if (newConfig.orientation != lastOrientation) {
				ViewGroup parent = null;
				View formerView = getView();
				if (formerView != null) {
					parent = (ViewGroup) formerView.getParent();
					if (parent != null) {
						parent.removeView(formerView);
					}
				}

				Context context = BaiduMapApplication.getInstance();
				LayoutInflater inflater = LayoutInflater.from(context);
				View freshView = inflater.inflate(R.layout.sharelocation_main, null);
				// swap the fragment's root view by reflection
				Field viewField;
				try {
					// The field is looked up two levels above the runtime class. For this class
					// that is the superclass of ShareLoactionBasePage, so moving this class in the
					// hierarchy changes which class is searched.
					viewField = getClass().getSuperclass().getSuperclass()
							.getDeclaredField("mView");
					viewField.setAccessible(true);
					viewField.set(this, freshView);
					if (parent != null) {
						parent.addView(freshView);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (parent != null && formerView != null) {
						// If reflection fails, the old root is put back, so the page still shows
						// its former views.
						parent.addView(formerView);
					}
				}

				// getView() now returns either the fresh root or the old one. initViews rebinds
				// every field to it, and the refresh leaves the loading state.
				View view = getView();
				if (view != null) {
					initViews(view);
					refreshEventList();
				}
			}
		}

		// Updated on every change, including ones that skipped the rebuild, so the next comparison
		// uses the current orientation.
		lastOrientation = newConfig.orientation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
			goBack3((Bundle) null);
			break;
		case R.id.iv_topbar_right_map:// 设置
			StatisticsManager.getInstance().sendStatAction("nmv_mng");
			openSettings();
			break;
		case R.id.shareLocation:// 创建活动
			StatisticsManager.getInstance().sendStatAction("nmv_shadd");

			// The create button toggles: a second tap while the piece is showing closes it.
			if (choosePiece != null && choosePiece.isShowing()) {
				hideChoosePiece();
			} else {
				enterChooseMode();
			}
			break;
		case R.id.goto_contacts_select:
			openAddFriend();
			break;
		case R.id.goto_destination_set:
			openDestinationSelect();
			break;
		// fl_container gets this listener only in enterChooseMode. A tap on it closes the overlay.
		case R.id.fl_container:
			hideChoosePiece();
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Messages that arrive after the page is hidden, removed or detached, or while its
		// activity is gone, are dropped.
		if (isPageGone()) {
			return;
		}
		MessageEvent message = null;
		if (data instanceof MessageEvent) {
			message = (MessageEvent) data;
		}
		if (message != null) {
			switch (message.wParam) {
			case 4:
			case 5:
				refreshEventList();
				break;
			// Message 1000 closes any shared progress dialog and opens the protocol dialog, but
			// only if the activity is not finishing.
			case 1000:
				ProgressDialogHelper.dismissDialog();
				FragmentActivity fragment = getActivity();
				if (fragment != null && !fragment.isFinishing()) {
					new ProtocolDialogHelper(fragment).showProtocolDialog();
				}
				break;
			default:
				break;
			}
		}
	}

	private boolean isPageGone() {
		return isDetached() || isHidden() || isRemoving()
				|| getActivity() == null || getActivity().isFinishing();
	}

	private static final String FROM_OUTSIDE = "fromOutside";

	/**
	 * ChoosePieceListener callback; it opens the destination page and closes the piece.
	 */
	@Override
	public void onDestinationSet() {
		openDestinationSelect();
	}

	/**
	 * ChoosePieceListener callback; despite its name, it opens the add-friend page.
	 */
	@Override
	public void hideKeyboard() {
		openAddFriend();
	}

	private void openAddFriend() {
		// The statistics action depends on whether the list already has rows, so first-time and
		// repeat creations are counted apart.
		if (eventAdapter != null && eventAdapter.getCount() > 0) {
			StatisticsManager.getInstance().sendStatAction("nmv_shadd_pos");
		} else {
			StatisticsManager.getInstance().sendStatAction("nmv_sh");
		}

		FragmentActivity activity = getActivity();
		if (activity != null) {
			TaskManagers.get().startPage(activity,
					AddFriendPage.class.getName());

			// The piece is closed only after the page starts. With no activity, the overlay stays
			// open.
			hideChoosePiece();
		}
	}

	private void openDestinationSelect() {
		if (eventAdapter != null && eventAdapter.getCount() > 0) {
			StatisticsManager.getInstance().sendStatAction("nmv_shadd_des");
		} else {
			StatisticsManager.getInstance().sendStatAction("nmv_sh_des");
		}

		FragmentActivity activity = getActivity();
		if (activity != null) {
			Bundle bundle = new Bundle();
			// The tagAction extra tells DestinationSelectPage that it was opened to create a new
			// activity.
			bundle.putString("tagAction", "com.baidu.BaiduMap.DS_ACTION_NEW_ACTIVITY");
			TaskManagers.get().startPage(activity,
					DestinationSelectPage.class.getName(), bundle);

			hideChoosePiece();
		}
	}

	private boolean showChoosePiece() {
		boolean result = false;

		View contentView = getView();
		if (contentView != null) {
			View container = contentView.findViewById(R.id.fl_container);
			if (container != null && container instanceof ViewGroup) {
				ViewGroup chooseContainer = (ViewGroup) container;
				// A new piece is built on every show and replaces any earlier reference. Callers
				// hide the old one first, as onConfigurationChanged does.
				choosePiece = new ShareLocChoosePiece(this);
				Context context = BaiduMapApplication.getInstance();
				LayoutInflater inflater = LayoutInflater.from(context);
				choosePiece.show(inflater, chooseContainer);

				result = true;
			}
		}

		return result;
	}

	private boolean hideChoosePiece() {
		boolean result = false;

		if (choosePiece != null) {
			// Dismissing and then nulling makes repeated calls harmless: the second call returns
			// false and does nothing.
			choosePiece.dismiss();
			choosePiece = null;

			result = true;
		}

		return result;
	}

	private void updateEventList(EventList list) {
		// A null list, null events or zero events all show the guide. Otherwise the adapter gets
		// the events and the list is shown.
		if (list == null || list.getEvents() == null
				|| list.getEvents().size() <= 0) {
			showGuide();
		} else {
			eventAdapter.setEvents(list.getEvents());
			eventAdapter.notifyDataSetChanged();
			showEventList();

			// Checked on every non-empty update, for example each onResume. The preference flag in
			// showShortcutDialog makes the offer appear at most once.
			showShortcutDialog();
		}
	}

	private void deleteEvent(ActivityItem acitivityInfo) {
		// Any running delete is cancelled first, so only one delete and its progress dialog are
		// active at a time.
		cancelDeleteTask();
		deleteTask = new DeleteEventTask(acitivityInfo);
		deleteTask.execute();
	}

	private void cancelDeleteTask() {
		if (deleteTask != null) {
			// Only a task that is still pending or running is cancelled. The field is cleared in
			// every case, so a finished task is not kept.
			if (!deleteTask.isCancelled()
					&& deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
				deleteTask.cancel(true);
			}
		}
		deleteTask = null;
	}

	/**
	 * start get event list
	 */
	private void startLoadEventList() {
		// Follows the same rule as deletes: a running load is cancelled before a new one starts.
		cancelLoadTask();

		loadTask = new LoadEventListTask();
		loadTask.execute();
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			if (!loadTask.isCancelled()
					&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadTask.cancel(true);
			}
		}
		loadTask = null;
	}

	private void showShortcutDialog() {
		boolean shouldShortcut = true;
		AppPrefs config = AppPrefs.getInstance();
		// The offer needs an ongoing activity, available preferences, a flag not yet set, and a
		// launch that did not come from the shortcut.
		if (!shareLocController.hasOngoing() || config == null
				|| config.isShareLocShortcutShown() || fromOutside) {
			shouldShortcut = false;
		}

		if (shouldShortcut) {
			// The flag is saved before the dialog opens, so dismissing or cancelling it still
			// counts as shown.
			config.setShareLocShortcutShown(true);

			// Any earlier dialog is closed first, so at most one dialog is referenced by
			// shortcutDialog.
			dismissShortcutDialog();

			shortcutDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.sharelocation_shortcut_dlg_title)
					.setMessage(R.string.sharelocation_shortcut_dlg_content)
					.setCancelable(true)
					.setPositiveButton(R.string.sharelocation_shortcut_dlg_sure, this)
					.setNeutralButton(R.string.sharelocation_shortcut_dlg_cancel, this)
					.show();

			StatisticsManager.getInstance().sendStatAction("shortcut_view");
		}
	}

	/**
	 * The field is cleared so that later calls, such as the one in onDestroyView, find nothing to
	 * dismiss.
	 */
	private void dismissShortcutDialog() {
		ShareLocConstants.dismissDialog(shortcutDialog);
		shortcutDialog = null;
	}

	@Override
	public void onDismiss() {
		bottomIcon.setVisibility(View.VISIBLE);
		bottomText.setText(R.string.share_location_create_activity);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// add shortcut
			Bundle bundle = new Bundle();
			// Setting this flag makes shortcut launches reach readArguments with fromOutside true,
			// which stops the offer from appearing again.
			bundle.putBoolean(FROM_OUTSIDE, true);
			Intent intent = LaunchModeHelper.createIntent(
					"shortcut_sharelocation",
					LaunchModeHelper.LaunchMode.NORMAL_MODE, bundle);

			Context context = BaiduMapApplication.getInstance();
			ShareUtils.addShortcut(context,
					getString(R.string.fls_list_title),
					R.drawable.ic_launcher_shareloc,
					intent, R.string.sharelocation_shortcut_success);

			StatisticsManager.getInstance().sendStatAction("shortcut_y");
			break;
		// The neutral button only records the refusal. Cancelling the dialog reaches neither case,
		// so nothing is recorded.
		case DialogInterface.BUTTON_NEUTRAL:
			StatisticsManager.getInstance().sendStatAction("shortcut_n");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs shareLocController.checkActivity for one activity off the main thread behind a
	 * non-cancelable progress dialog, then refreshes the list or shows a failure toast.
	 */
	private class DeleteEventTask extends AsyncTask<Void, Void, Boolean> {

		private ActivityItem activityInfo;
		private ProgressDialog progressDialog;

		public DeleteEventTask(ActivityItem acitivityInfo) {
			this.activityInfo = acitivityInfo;
		}

		@Override
		protected void onPreExecute() {
			// A dialog left from an earlier run of this task is closed before a new one is shown.
			dismissProgress();

			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				progressDialog = ProgressDialog.show(activity, "",
						activity.getString(R.string.shared_wait_server), true, false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;

			String eventId = activityInfo.aid;
			String eventName = activityInfo.theme;

			// Only the activity id is passed. A true result counts as success.
			result = shareLocController.checkActivity(eventId);

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleDeleteResult(result);
		}

		protected void handleDeleteResult(Boolean result) {
			dismissProgress();

			// A null result counts as failure, as false does.
			if (result != null && result) {
				EventList list = ShareLocationController.getInstance()
						.getEventList();
				// With no list left, the views are bound again before the refresh, and the empty
				// refresh then shows the guide.
				if (list == null) {
					View view = getView();
					if (view != null) {
						initViews(view);
					}
				}

				refreshEventList();
			} else {
				MessageToast.show(context,
					"活动" + activityInfo.theme + "删除失败");
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
		}

		private void dismissProgress() {
			// The reference is cleared only if the dialog was still showing. An already dismissed
			// dialog keeps its reference until the next show.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}

	/**
	 * Reads the controller's event list in the background behind a cancelable shared progress
	 * dialog. Cancelling the dialog empties the page to the guide.
	 */
	private class LoadEventListTask extends AsyncTask<Void, Void, EventList>
			implements DialogInterface.OnCancelListener {

		@Override
		protected void onPreExecute() {
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				// This task is passed as the cancel listener, so backing out of the dialog runs
				// onCancel below.
				ProgressDialogHelper.showDialogWithCancel(activity, "",
						activity.getString(R.string.shared_wait_server),
						this);
			}
		}

		@Override
		protected EventList doInBackground(Void... params) {
			EventList list = null;

			list = ShareLocationController.getInstance().getEventList();

			return list;
		}

		@Override
		protected void onPostExecute(EventList result) {
			handleLoadResult(result);
		}

		protected void handleLoadResult(EventList result) {
			// The shared dialog is closed before the page state changes. It is the same
			// ProgressDialogHelper dialog that update() closes for message 1000.
			ProgressDialogHelper.dismissDialog();

			updateEventList(result);
		}

		@Override
		protected void onCancelled() {
			ProgressDialogHelper.dismissDialog();

			// A cancelled load is treated like an empty result, so the guide is shown instead of a
			// stale list.
			updateEventList(null);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog runs the same cleanup as a cancelled task, but it does not
			// stop doInBackground. A later onPostExecute can still fill the list.
			onCancelled();
		}
	}
}
