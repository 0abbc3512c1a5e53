/*
 * Edits an existing location-sharing activity: its group name, its remaining duration and its
 * meeting point. It can also add partners from contacts and leave the activity. A
 * ShareLocationSession built from the aid argument supplies the activity and partner data, and it
 * collects edits through putParam; the title bar's confirm button commits them. Destination and
 * contact picks come back through onResult, keyed by the tagRequest value, while server replies
 * arrive as MessageEvents from the ShareMessageHub, which is observed only between onResume and
 * onPause. Edits made before opening another page are kept in a SavedState in onPause and put back
 * in onResume.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.adapter.FriendsGridAdapter;
import com.baidu.baidumaps.sharelocation.controller.ProtocolDialogHelper;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationSession;
import com.baidu.baidumaps.sharelocation.object.ContactInfo;
import com.baidu.baidumaps.sharelocation.object.DestinationInfo;
import com.baidu.baidumaps.sharelocation.object.Partner;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.widget.ActivitySeekbarLayout;
import com.baidu.baidumaps.sharelocation.widget.InputDialogBuilder;
import com.baidu.baidumaps.sharelocation.widget.dialog.MapCancelListener;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

/**
 * Modify our activity.
 * User can modify the name, the duration and the meeting point.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class ModifyPage extends ShareLoactionBasePage implements AdapterView.OnItemClickListener
		, SeekBar.OnSeekBarChangeListener, TitleBar.TitleBarListener, Observer {

	/**
	 * Request tags are sent as "tagRequest" when another page is started, and onResult reads them
	 * back to decide how to handle the returned bundle.
	 */
	private static final int REQUEST_DESTINATION = 1000;

	private static final int REQUEST_PARTNERS    = 1001;

	private static final int REQUEST_ADD_FRIEND  = 1002;

	/**
	 * Seek bar progress counts minutes minus one; progressToMinutes adds the one back.
	 */
	private ActivitySeekbarLayout seekBarLayout;

	private TitleBar             titleBar;

	/** 编辑的位置 */
	private TextView             poiNameView;
	/** show group name */
	private TextView             groupNameView;

	private FriendsGridAdapter   friendsAdapter;

	private TextView             hourView, hourUnitView;
	private TextView             minuteView;
	private AbsListView          gridView;
	private View                 progressLayout;
	private View                 scrollLayout;
	// 存放活动的参数
	private SavedState           savedState;
	private AlertDialog          exitDialog;
	private Dialog               inputDialog;

	private int                  startTime;

	private ShareLocationSession shareController;

	private ShareMessageHub      dataManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_modify, null, false);

		return view;
	}

	/**
	 * A missing argument bundle or an empty aid leaves the page at once; super.onViewCreated runs
	 * only when the session has been initialised.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		dataManager = ShareMessageHub.getInstance();
		shareController = new ShareLocationSession();
		Bundle bundle = getArguments();
		if (bundle == null) {
			goBack3(null);
		} else {
			String aid = bundle.getString(ShareLocConstants.KEY_AID);
			if (TextUtils.isEmpty(aid)) {
				goBack3(null);
			} else {
				shareController.init(aid);
				initViews(view);
				super.onViewCreated(view, savedInstanceState);
			}
		}
	}

	/**
	 * The progress layout is shown first, and refreshPartners switches to the scroll layout only
	 * once activity data has been applied.
	 */
	private void initViews(View contentView) {

		titleBar = (TitleBar) contentView.findViewById(R.id.titlebar);
		titleBar.setTitle("活动信息修改");
		Button leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
		Button rightButton = (Button) titleBar
				.findViewById(R.id.title_btn_right);
		titleBar.setRightText("确定");
		titleBar.setTitleBarListener(this);

		// group name is simple text view
		groupNameView = (TextView) contentView
				.findViewById(R.id.group_name_value);
		ViewGroup layout = (ViewGroup) contentView.findViewById(R.id.group_date);
		seekBarLayout = (ActivitySeekbarLayout) layout.findViewById(R.id.seek_bar_layout);
		seekBarLayout.setChangeListener(this);
		hourView = (TextView) layout.findViewById(R.id.hour);
		hourUnitView = (TextView) layout.findViewById(R.id.hour_unit);
		minuteView = (TextView) layout.findViewById(R.id.minute);
		poiNameView = (TextView) contentView.findViewById(R.id.group_poi_name);

		progressLayout = contentView.findViewById(R.id.progress_layout);
		scrollLayout = contentView.findViewById(R.id.scroll_layout);
		showProgressLayout();
		friendsAdapter = new FriendsGridAdapter(BaiduMapApplication.getInstance());
		gridView = (AbsListView) contentView.findViewById(R.id.grid);
		gridView.setAdapter(friendsAdapter);
		gridView.setOnItemClickListener(this);
		contentView.findViewById(R.id.group_name).setOnClickListener(
				clickListener);
		contentView.findViewById(R.id.group_poi).setOnClickListener(
				clickListener);

		contentView.findViewById(R.id.exit).setOnClickListener(clickListener);
		refreshPartners();
	}

	/**
	 * restoreState runs after onViewCreated has reloaded the activity, so saved edits override the
	 * freshly fetched values when the page comes back from a picker.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dataManager.addObserver(this);
		restoreState();
	}

	/**
	 * Observation is removed before state is saved, so replies that arrive while another page is
	 * on top are not handled here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dataManager.deleteObserver(this);
		saveState();
	}

	@Override
	public void onResult(Bundle arguments) {
		if (arguments != null) {
			int tagRequest = arguments.getInt("tagRequest");
			switch (tagRequest) {
			case REQUEST_ADD_FRIEND:
				addPartnersFromContacts(arguments);
				break;
			case REQUEST_DESTINATION:
				onDestinationPicked(arguments);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Leaves the page when there is no activity, when its start time is 0, or when its end time,
	 * compared in seconds with the clock, has passed. Only partners whose status is 2 reach the
	 * grid, and the adapter is not touched when the session has no partners.
	 */
	private void refreshPartners() {
		BasicInfo basicInfo = shareController.fetchActivity();

		if (basicInfo != null) {
			// 防止异常 created不正确
			startTime = basicInfo.tsStart;
			if (startTime == 0) {
				goBack3(null);
				return;
			}

			// 如果组已经结束
			long currentTime = System.currentTimeMillis() / 1000;
			long endTime = basicInfo.tsEnd;
			if (currentTime > endTime) {
				goBack3(null);
				return;
			}
			applyActivityInfo(basicInfo);

			ArrayList<Partner> activityPartners = shareController.fetchPartners();

			if (activityPartners != null && activityPartners.size() > 0) {
				// 只保留状态码为 2 的成员

				int size = activityPartners.size();
				ArrayList<Partner> partners = new ArrayList<Partner>();

				for (int i = 0; i < size; i++) {
					Partner partner = activityPartners.get(i);
					if (partner.getStatus() == 2) {// 过滤
						partners.add(partner);
					}
				}
				friendsAdapter.setPartners(partners);
			}

		} else {
			goBack3(null);
			return;
		}
	}

	private void applyActivityInfo(BasicInfo basicInfo) {
		showScrollLayout();
		setGroupName(basicInfo.theme);
		startTime = basicInfo.tsStart;
		updateRemainingTime(basicInfo.tsStart, basicInfo.tsEnd);
		setDestination(basicInfo.destDesc, basicInfo.destLoc);
	}

	private void setGroupName(String theme) {
		groupNameView.setText(theme);
		shareController.putParam("theme", theme);
	}

	/**
	 * Remaining minutes are truncated and then shifted to a progress value. Example: an end 3600 s
	 * from now gives 60 minutes and progress 59, which displays as 01:00. A past end time clamps
	 * to progress 0, which displays as 00:01.
	 */
	private void updateRemainingTime(int start, int end) {
		// endTime - currentTime to minutes
		long currentTime = System.currentTimeMillis() / 1000;
		int minutes = (int) ((end - currentTime) / 60);
		int progress = minutes - 1;
		if (progress < 0) {
			progress = 0;
		}
		updateTimeDisplay(progress);
		seekBarLayout.setProgress(progress);
	}

	/**
	 * An empty name shows the placeholder and leaves "destdesc" unset; "destloc" is set only when
	 * the loc value is non-empty.
	 */
	private void setDestination(String name, String loc) {
		if (TextUtils.isEmpty(name)) {
			poiNameView.setText("设定一个目的地");
		} else {
			poiNameView.setText(name);
			shareController.putParam("destdesc", name);
		}
		if (!TextUtils.isEmpty(loc)) {
			shareController.putParam("destloc", loc);
		}
	}

	protected void showProgressLayout() {
		if (scrollLayout.getVisibility() != View.GONE) {
			scrollLayout.setVisibility(View.GONE);
		}

		if (progressLayout.getVisibility() != View.VISIBLE) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void showScrollLayout() {
		if (scrollLayout.getVisibility() != View.VISIBLE) {
			scrollLayout.setVisibility(View.VISIBLE);
		}

		if (progressLayout.getVisibility() != View.GONE) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Any previous input dialog is dismissed before a new one is built, so only one is open. The
	 * field is limited to 30 characters, prefilled with the current name, and its cursor is placed
	 * at the end.
	 */
	protected void showRenameDialog() {
		FragmentActivity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		InputDialogBuilder builder = new InputDialogBuilder();
		dismissInputDialog();
		inputDialog = builder.setTitle("修改组名称")
				.setHint("输入组名称")
				.setCancelText("取消")
				.setConfirmText("确定")
				.setErrorText("活动名称不能含有特殊字符和空格")
				.setListener(new InputDialogBuilder.InputDialogListener() {
					@Override
					public void onConfirm(Dialog dialog, String name) {
						// The new name goes both to the label and to the session's "theme"
						// parameter; it is sent only when the title bar's confirm button commits.
						setGroupName(name);
						dialog.dismiss();
						StatisticsManager.getInstance().sendStatAction("shmapd_act_mqun");
					}

					@Deprecated
					@Override
					public void onCancel(Dialog dialog) {
						// no use
					}
				}).createDialog(activity);

		// add text length restriction
		EditText editor = builder.getInputField();
		editor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		editor.setText(groupNameView.getText());
		int selectorSize = editor.getText().toString().length();
		editor.setSelection(selectorSize);
		inputDialog.show();
	}

	/**
	 * Returns false, so back presses and goBack3 still leave the page; clearing savedState first
	 * keeps stale edits from being restored.
	 */
	@Override
	protected boolean consumeBack() {
        savedState = null;
		return false;
	}

	protected void openDestinationPicker() {
		FragmentActivity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			Bundle arguments = new Bundle();
			arguments.putInt("tagRequest", REQUEST_DESTINATION);
			arguments.putString("tagAction",
					"com.baidu.BaiduMap.DS_ACTION_MODIFY_DESTINATION");

			TaskManagers.get().startPage(activity,
					DestinationSelectPage.class.getName(), arguments);
		}

		// The statistics action sent depends on whether the label text still matches the
		// placeholder set by setDestination.
		if (poiNameView != null
				&& !poiNameView.getText().equals("设定一个目的地")) {
			StatisticsManager.getInstance().sendStatAction("shmapd_act_mdes");
		} else {
			StatisticsManager.getInstance().sendStatAction("shmapd_act_ades");
		}
	}

	/**
	 * Contacts without an id, a phone or a name are skipped; the rest become pending partners. The
	 * LinkedHashSet keeps the existing order and drops any added partner that Partner's equality
	 * finds already present. The adapter's list is then cleared, refilled from the set and handed
	 * back to the adapter.
	 */
	protected void addPartnersFromContacts(Bundle arguments) {
		ArrayList<ContactInfo> contacts = arguments
				.getParcelableArrayList(ShareLocConstants.KEY_CONTACTS);
		if (contacts == null || contacts.size() == 0) {
			return;
		}
		ArrayList<Partner> recipient = friendsAdapter.getPartners();
		// 避免出现重复的对象
		LinkedHashSet<Partner> set = new LinkedHashSet<Partner>(recipient);
		int size = contacts.size();

		for (int i = 0; i < size; i++) {
			ContactInfo contactInfo = contacts.get(i);
			Partner partner = new Partner();

			String id = contactInfo.getId();
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			partner.setId(id);

			String phone = contactInfo.getPhone();
			if (TextUtils.isEmpty(phone)) {
				continue;
			}
			partner.setPhone(phone);

			String nick = contactInfo.getName();
			if (TextUtils.isEmpty(nick)) {
				continue;
			}
			partner.setNick(nick);

			partner.setPending(true);
			set.add(partner);
		}
		recipient.clear();
		recipient.addAll(set);
		friendsAdapter.setPartners(recipient);
	}

	@Deprecated
	protected void handleResult(int tag, Intent param) {

	}

	protected void onDestinationPicked(Bundle arguments) {
		if (arguments == null) {
			return;
		}

		DestinationInfo info = (DestinationInfo) arguments.getParcelable("destination_info");
		if (info != null) {
			MessageToast.show(BaiduMapApplication.getInstance(), "目的地设置成功");
			// The location is stored as "(x,y)" from the picked point; for example, the point 12,
			// 34 gives "(12,34)".
			setDestination(info.startName,
					String.format("(%d,%d)", info.point.x, info.point.y));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// NOTE: 量化数据 退出的次数
			switch (viewId) {
			case R.id.group_name:
				showRenameDialog();
				break;
			case R.id.group_poi:
				openDestinationPicker();
				break;
			// Any earlier exit dialog is dismissed first. exitGroup runs only on the positive
			// button, and "shmapd_act_mexit" is sent whether or not a dialog could be shown.
			case R.id.exit:
				// double confirm
				FragmentActivity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					dismissExitDialog();
					exitDialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.exit)
							.setMessage("确认退出活动吗？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									StatisticsManager.getInstance().sendStatAction("shmapd_act_mes_n");
								}
							})
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									exitGroup();
									StatisticsManager.getInstance().sendStatAction("shmapd_act_mes_y");
								}
							}).show();
				}
				StatisticsManager.getInstance().sendStatAction("shmapd_act_mexit");
				break;
			}
		}
	};

	@Override
	public void onLeftClick(View v) {
		StatisticsManager.getInstance().sendStatAction("sh_active_c");
		goBack3(null);
	}

	/**
	 * When commitChanges returns true, a progress dialog waits for the reply that
	 * handleModifyResult handles; when it returns false, the page is left directly.
	 */
	@Override
	public void onRightClick(View v) {
		boolean changed = shareController.commitChanges();
		if (changed) {
			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				ProgressDialogHelper.showDialogWithCancel(activity, null, "活动修改中…"
						, new MapCancelListener());
			}
		} else {
			goBack3(null);
		}
		StatisticsManager.getInstance().sendStatAction("sh_active_y");
	}

	@Deprecated
	private void syncParticipants() {

		ArrayList<Partner> mPartners = friendsAdapter.getPartners();

		ArrayList<Partner> newPartners = new ArrayList<Partner>(mPartners);
		newPartners.removeAll(shareController.fetchPartners());

		int count = newPartners.size();
		if (count > 0) {
			Iterator<Partner> iterator = newPartners.iterator();
			while (iterator.hasNext()) {
				Partner partner = iterator.next();
				shareController.putParam("participants", partner);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

		// Only an item whose id is -1 reacts. It passes the current partners, as contacts that
		// have both an id and a phone, to AddFriendPage inside a nested bundle; the added contacts
		// come back through onResult.
		if (id == -1L) {
			Bundle arguments = new Bundle();
			arguments.putBoolean(ShareLocConstants.KEY_FLAG, true);

			int count = 0;
			/** 添加当前存在的好友列表 供添加好友的页面 */
			ArrayList<Partner> partners = friendsAdapter.getPartners();
			if (partners != null) {
				count = partners.size();
				arguments.putInt(ShareLocConstants.KEY_COUNT, count);
				ArrayList<ContactInfo> contactyInfos = new ArrayList<ContactInfo> ();
				int partCount = partners.size();
				for (int i = 0; i < partCount; i++) {
					Partner partner = partners.get(i);
					if (partner == null) {
						continue;
					}
					if (TextUtils.isEmpty(partner.getId())) {
						continue;
					}
					if (TextUtils.isEmpty(partner.getPhone())) {
						continue;
					}
					ContactInfo info = new ContactInfo();
					info.setName(partner.getNick());
					info.setId(partner.getId());
					info.setPhone(partner.getPhone());
					contactyInfos.add(info);
				}                
				if(contactyInfos.size() > 0) {
                    arguments.putParcelableArrayList(ShareLocConstants.KEY_CONTACTS, contactyInfos);
				}
			} else {
				arguments.putInt(ShareLocConstants.KEY_COUNT, 0);
			}

			BasicInfo basicInfo = shareController.fetchActivity();
			if (basicInfo != null) {
				arguments.putString(ShareLocConstants.KEY_URL, basicInfo.url);
				arguments.putString(ShareLocConstants.KEY_AID, basicInfo.aid);
			}

			FragmentActivity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				Bundle _arguments = new Bundle();
				_arguments.putInt("tagRequest", REQUEST_ADD_FRIEND);
				_arguments.putBundle("com.baidu.BaiduMap.ADDFREIND_BUNDLE", arguments);

				TaskManagers.get().startPage(activity, AddFriendPage.class.getName(), _arguments);
			}
			// The "cat" parameter is 2 when there are more than two partners, and 1 otherwise.
			StatisticsManager.getInstance().putIntParam("cat",count > 2 ? 2:1);
			StatisticsManager.getInstance().sendStatAction("shmapd_act_add");
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		updateTimeDisplay(progress);
	}

	/**
	 * Example: progress 89 becomes 90 minutes, so hour 1 and minute 30 are shown as "01" and "30".
	 * Values below 10 are zero-padded.
	 */
	private void updateTimeDisplay(int time) {
		long value = progressToMinutes(time);
		int hour = (int) (value / 60);
		int minute = (int) (value % 60);
		if (hour < 10) {
			hourView.setText("0" + hour);
		} else {
			hourView.setText(hour + "");
		}
		if (minute < 10) {
			minuteView.setText("0" + minute);
		} else {
			minuteView.setText(minute + "");
		}
	}

	private long progressToMinutes(long minute) {
		long newMinute = minute + 1;

		return newMinute;
	}

	@Deprecated
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// no use
	}

	/**
	 * The duration is stored in milliseconds; for example, progress 59 becomes 60 minutes, which
	 * is 3,600,000 ms.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 获取到的时间 默认是分钟

		long progress = seekBar.getProgress();
		long realTime = progressToMinutes(progress) * 60 * 1000;

		shareController.putParam("duration", realTime);
		StatisticsManager.getInstance().sendStatAction("shmapd_act_mtime");
	}

	/** 处理事件 数据同步 */
	@Override
	public void update(Observable observable, Object arg) {
		MessageEvent event = (MessageEvent) arg;
		switch (event.wParam) {
		case 4:
		case 6:
			break;
		default:
			switch (event.lParam) {
			case 621:
				handleModifyResult(event);
				break;
			case 622:
				handleExitResult(event);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * When quitActivity returns true, a progress dialog waits for the reply that handleExitResult
	 * handles; when it returns false, a failure toast is shown instead.
	 */
	private void exitGroup() {

		boolean need = shareController.quitActivity();
		if (need) {
			FragmentActivity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ProgressDialogHelper.showDialogWithCancel(activity, null, "服务响应中…"
					, new MapCancelListener());
		} else {
			MessageToast.show(BaiduMapApplication.getInstance(), "退出失败，请检查网络后重试");
		}
	}

	/**
	 * Each result first dismisses the progress dialog opened by exitGroup; wParam 0 and 1 are
	 * handled the same way.
	 */
	private void handleExitResult(MessageEvent event) {
		ProgressDialogHelper.dismissDialog();
		if (event.wParam == 0) {
			exitSharing();
		} else if (event.wParam == 1) {
			exitSharing();
		} else if (event.wParam == 2) {
			// 网络错误
			MessageToast.show(BaiduMapApplication.getInstance(), "退出失败，请检查网络后重试");
		} else if (event.wParam == 1000) {
			FragmentActivity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ProtocolDialogHelper helper = new ProtocolDialogHelper(
					activity);
			helper.showProtocolDialog();
		}
	}

	/**
	 * When isParticipant returns true, a SharelocationMapPage record is pushed before this page
	 * goes back; otherwise the failure toast is shown.
	 */
	private void exitSharing() {

		boolean left = shareController.isParticipant();
		if (left) {
			HistoryRecord record = new HistoryRecord(MapsActivity.class.getName()
					, SharelocationMapPage.class.getName());
			TaskManagers.get().pushRecord(record);
			/** 本页面关闭 */
			goBack3(null);
		} else {
			MessageToast.show(BaiduMapApplication.getInstance(), "退出失败，请检查网络后重试");
		}
	}

	/** 处理事件 数据同步 */
	private void handleModifyResult(MessageEvent event) {
		ProgressDialogHelper.dismissDialog();
		if (event.wParam == 0) {
			MessageToast.show(BaiduMapApplication.getInstance(), "修改成功");
			goBack3(null);
		} else if (event.wParam == 1 || event.wParam == 2) {
			MessageToast.show(BaiduMapApplication.getInstance(), "修改失败，请检查网络后尝试");
		} else if (event.wParam == 1000) {
			FragmentActivity activity = getActivity();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ProtocolDialogHelper helper = new ProtocolDialogHelper(
					activity);
			helper.showProtocolDialog();
		}else if (event.wParam == 10) {
			// 活动已取消或过期
			MessageToast.show(BaiduMapApplication.getInstance(), "修改失败,活动已取消或过期");
		}
	}

	/**
	 * Dialogs are dismissed before super, which hides the keyboard while the view still exists.
	 */
	@Override
	public void onDestroyView() {
		dismissExitDialog();
		dismissInputDialog();
		super.onDestroyView();
	}
	
	private void dismissExitDialog() {
		ShareLocConstants.dismissDialog(exitDialog);
		exitDialog = null;
	}

	private void dismissInputDialog() {
		ShareLocConstants.dismissDialog(inputDialog);
		inputDialog = null;
	}

	/**
	 * Records the seek bar progress, the shown name and the session's parameter map, reusing one
	 * SavedState object.
	 */
	public void saveState() {
		if (savedState == null) {
			savedState = new SavedState();
		}
		savedState.savedId = seekBarLayout.getProgress();
		savedState.savedName = groupNameView.getText().toString();
		savedState.savedParams = shareController.getParams();
	}

	/**
	 * The saved parameters are merged into the session rather than replacing it.
	 */
	public void restoreState() {
		if (savedState != null) {
			seekBarLayout.setProgress(savedState.savedId);
			groupNameView.setText(savedState.savedName);
			if (savedState.savedParams != null) {
				shareController.mergeParams(savedState.savedParams);
			}
		}
	}

	/** 在当前页面 我们保存的属性 覆盖到总的属性中 最后进行处理 */
	private static class SavedState {

		/**
		 * Holds the seek bar progress, not an id.
		 */
		public int savedId;
		public String savedName;
		private HashMap<String, Object> savedParams;
	}
	
}
