/*
 * Runs the share-location settings screen: a three-row list for changing the nickname, adding a
 * home-screen shortcut and opening the feature web page. Each row lives at the same index in three
 * parallel lists: display text in displayItems, per-row state in items, and row kind in itemIds.
 * refreshItems rebuilds all three from the controller's account info. It runs when the view is
 * created, on every resume, and after a successful nickname change. The click listener dispatches
 * on itemIds, and OptionAdapter reads items to show or hide each row's value and subtitle.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.launcher.LaunchModeHelper;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.UserInfo;
import com.baidu.baidumaps.sharelocation.widget.NickEditDialog;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UI控制类
 *
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class SharelocationSettingPage extends ShareLoactionBasePage implements
		TitleBar.TitleBarListener{

    /**
     * Passed as the "placedeepurl" string in the bundle that openShareWebPage puts into the
     * web-shell intent.
     */
    private static final String SHARE_URL = "http://share.example/imap/dl/update/fshare.html";
	/*************************************************************************
	 * 数据类型定义
	 *************************************************************************/
	private class OptionItem {
		boolean checked;
		boolean present;
		String value;

		public OptionItem() {
			this.checked = false;
			this.present = true;
			this.value = null;
		}
	}

	/*************************************************************************
	 * 系统（设置）界面元素
	 *************************************************************************/
	private static final int ITEM_NICKNAME  = 0;
    private static final int ITEM_SHORTCUT  = 1;
	private static final int ITEM_FEATURE   = 2;
	// 自定义控件
	private TitleBar titleBar;
	private ListView listView;
	private OptionAdapter adapter;	// 适配器
	private String nickname;        // 昵称
    private NickEditDialog nicknameDialog;
	// 初始化数据
	private ArrayList<HashMap<String, Object>> displayItems = new ArrayList<HashMap<String, Object>>();   // 列表项ListItem的属性
	private ArrayList<OptionItem> items = new ArrayList<OptionItem>();    // Item状态列

    private ArrayList<Integer> itemIds = new ArrayList<Integer>();        // 所有列表项

	/*************************************************************************
	 * 响应UI事件
	 *************************************************************************/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// SimpleAdapter reports each row's position as its id, so row indexes items and
			// itemIds directly.
			int row = (int) rowId;
			OptionItem content = (OptionItem) items.get(row);
			// Every row built by refreshItems has present false, so this checkbox click is skipped
			// for them.
			if (content.present) {
				((CheckBox) view.findViewById(R.id.option_list_ItemCheck))
						.performClick();
			}

			// Each case runs after any checkbox toggle. The nickname and shortcut cases also send
			// a statistics action.
			switch (itemIds.get(row)) {
			case ITEM_NICKNAME:     // 昵称管理
                StatisticsManager.getInstance().sendStatAction("mng_nick");
                showNicknameDialog();
                break;
            case ITEM_SHORTCUT:     // 添加快捷按钮
                addShortcut();
                StatisticsManager.getInstance().sendStatAction("shortcut_add");
				break;
			case ITEM_FEATURE:      // 功能介绍
                openShareWebPage();
				break;
			}
		}
	};

	/*************************************************************************
	 * 系统回调函数
	 *************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.option, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	/**
	 * Builds the adapter over the still-empty displayItems first, so that refreshItems can fill
	 * the lists and notify the adapter.
	 */
	private void initView(View contentView) {
        titleBar = (TitleBar) contentView.findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setTitleBarListener(this);
            titleBar.setRightVisible(false);
            // The title bar's left button goes back through onLeftClick, and its right button is
            // hidden.
            titleBar.setTitle("设置");
        }

		listView = (ListView) contentView.findViewById(R.id.listView_option);
		adapter = new OptionAdapter(getActivity(), displayItems,
				R.layout.sl_option_list_items, new String[] { "ItemTitle",
						"ItemText" }, new int[] { R.id.option_list_ItemTitle,
						R.id.option_list_ItemText });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

        // Starts empty, so the nickname row shows no value and the dialog shows a hint unless the
        // account info supplies a nick.
        nickname = "";
		refreshItems();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the account nickname each time the page returns to the front. On first show
		// this runs after initView has already built the list once.
		refreshItems();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onDestroyView() {
        // Closes any open nickname dialog before the view goes, so it cannot outlive the page.
        dismissNicknameDialog();
        super.onDestroyView();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*************************************************************************
	 * 自定义方法
	 *************************************************************************/
	// 更新obj items列状态
	private void refreshItems() {
		// Clearing all three lists together keeps their indexes aligned. Without it, each refresh
		// would append a duplicate set of rows.
		displayItems.clear();
		items.clear();
		itemIds.clear();

        UserInfo info = ShareLocationController.getInstance().getAccountInfo();
        // If the account has no nick, the nickname from the previous refresh is kept.
        if (info != null && info.getNick() != null) {
            nickname = info.getNick();
        }

        // Nickname row: the current nickname is its right-hand value, and its null subtitle hides
        // the detail text view.
        addItem(false, false, nickname, getResources().getString(R.string.modify_nickname), null);
        itemIds.add(ITEM_NICKNAME);         // 昵称管理
        addItem(false, false, null, getString(R.string.sharelocation_setting_shortcut_title), getString(R.string.sharelocation_setting_shortcut_stitle));
        itemIds.add(ITEM_SHORTCUT);         // 添加捷径
        addItem(false, false, null, getResources().getString(R.string.feature_intro), null);
        itemIds.add(ITEM_FEATURE);          // 功能说明

		adapter.notifyDataSetChanged();     // 刷新列表
	}

	// 添加item
	public void addItem(boolean present, boolean checked,
			String value, String itemTitle, String itemText) {
		OptionItem content = new OptionItem();
		content.present = present;
		content.checked = checked;
		content.value = value;
		items.add(content);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", itemTitle);
		map.put("ItemText", itemText);
		displayItems.add(map);
	}
	
	// 添加快捷方式
    private void addShortcut() {
        // The shortcut launches the "shortcut_sharelocation" target in normal mode, with
        // fromOutside true in its bundle. ShareUtils.addShortcut gets the application context, the
        // title string, the icon and the string resource for the success message.
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOutside", true);
        Intent intentShare = LaunchModeHelper.createIntent("shortcut_sharelocation", LaunchModeHelper.LaunchMode.NORMAL_MODE, bundle);
        ShareUtils.addShortcut(BaiduMapApplication.getInstance(), getString(R.string.fls_list_title), R.drawable.ic_launcher_shareloc,
                intentShare, R.string.sharelocation_shortcut_success);
    }

    // 修改昵称弹窗
    private void showNicknameDialog(){
        final FragmentActivity activity = getActivity();
        // Does nothing while the page is detached or its activity is finishing, because the dialog
        // needs a live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Drops any earlier dialog, so at most one is referenced at a time.
        dismissNicknameDialog();
        // 弹出指定昵称窗口
        nicknameDialog = new NickEditDialog(activity);
        nicknameDialog.setTitle2(getResources().getString(R.string.modify_nickname));

        // An empty nickname gets a hint text. Otherwise the current nickname is passed to the
        // dialog through setNegativeText.
        if( "".equals(nickname) ){      // 如果昵称为空
            nicknameDialog.setHintText(getResources().getString(R.string.new_nickname));
        } else {
            nicknameDialog.setNegativeText(nickname);
        }
        nicknameDialog.setErrorText("昵称中不能含有特殊字符及空格");
        nicknameDialog.setListener(new NickEditDialog.ModifyResultListener() {
            @Override
            public void onResult(boolean setSuccess, String msg) {
                // On success the list is rebuilt, which re-reads the nick from the controller's
                // account info. The toast with the result message is shown whether or not the
                // change succeeded.
                if( setSuccess ){
                    refreshItems();
                }
                MessageToast.show(BaiduMapApplication.getInstance(), msg);
            }
        });
        nicknameDialog.createDialog(activity).show();
        StatisticsManager.getInstance().sendStatAction("nick_show");
    }

    /**
     * Clears the reference even when the dialog is not showing.
     */
    private void dismissNicknameDialog(){
        if (nicknameDialog != null && nicknameDialog.isDialogShowing()){
            nicknameDialog.dismissDialog();
        }
        nicknameDialog = null;
    }

    private void openShareWebPage(){
        final FragmentActivity activity = getActivity();
        // Skipped when the page is detached or its activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("placedeepurl", SHARE_URL);
            Intent intent = new Intent();
            intent.setAction("baidumaps.intent.action.WEBSHELL");
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
            // Starts the page timer for "WebShellPG" right before the web-shell intent is
            // launched.
            PageTimerImpl.getInstance().onPageStart("WebShellPG", System.currentTimeMillis());
            TaskManagers.get().startIntent(activity, intent);
        }
    }

	/*************************************************************************
	 * 适配器
	 *************************************************************************/
	class OptionAdapter extends SimpleAdapter {
		public OptionAdapter(Context context, ArrayList<HashMap<String, Object>> listItem,
                             int listItemLayoutRResource, String[] titles, int[] listItemComboxRResources) {
			super(context, listItem, listItemLayoutRResource, titles, listItemComboxRResources);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, because a null convertView is passed to
			// SimpleAdapter. It then sets the visibility of the subtitle and value views for this
			// position.
			OptionItem content = (OptionItem) items.get(position);
			View view = super.getView(position, null, null);
			final TextView message = (TextView) view.findViewById(R.id.option_list_ItemText);
			final TextView text = (TextView) view.findViewById(R.id.option_list_value);
			// The subtitle is hidden when the row was added with a null itemText. For example, the
			// shortcut row shows its subtitle and the other two rows hide it.
			if( displayItems.get(position).get("ItemText") == null ){   // 如果详细为null，隐藏详细TextView
				message.setVisibility(View.GONE);
			} else {
				message.setVisibility(View.VISIBLE);
			}
			if (content.value != null) {
				text.setText(content.value);
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Left title-bar button leaves the page.
	 */
	@Override
	public void onLeftClick(View v) {
        goBack();
	}

	@Override
	public void onRightClick(View v) {
	}

}
