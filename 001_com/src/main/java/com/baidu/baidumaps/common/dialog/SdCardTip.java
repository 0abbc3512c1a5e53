/*
 * A tip for the tip queue that lets the user pick one of several storage cards. The constructor
 * turns the StorageCards paths, labels and free-space texts into one row map per card for a
 * single-choice list; present builds the dialog through display and shows it with confirm
 * disabled. Confirming saves the chosen path under selected_sdcard in map_pref, which keeps
 * needsShow from passing again, reports statistics and wakes the queue.
 */
package com.baidu.baidumaps.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.util.StorageCards;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdCardTip extends UserTip {
    String[] paths;
    String[] labels;
    String[] freeSpaces;
    SharedPreferences prefs;
	AlertDialog.Builder builder;

	ArrayList<HashMap<String, Object>> items;
	int selectedIndex;
	AlertDialog dialog;

	ListView listView;

	int sdCardMode;
	String currentPath;

	public SdCardTip(Context context) {
		super(context);
		sdCardMode = context.getResources().getInteger(R.integer.sdCardMode);
		paths = StorageCards.paths;
		prefs = context.getSharedPreferences("map_pref", 0);
		currentPath = StorageUtils.getBasePath();
		labels = StorageCards.labels;
		freeSpaces = StorageCards.freeSpaces;
		items = new ArrayList<HashMap<String, Object>>();
		if (paths == null) {
			if (StorageCards.paths != null) {
				paths = StorageCards.paths;
				if (paths == null) {
				}
			}
		} else {
			// labels and freeSpaces are read at the same index as paths, so they must be at least
			// as long.
			for (int i = 0; i < paths.length; ++i) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("path", paths[i] + "  剩余空间:" + freeSpaces[i]);
				if (paths[i].equals(currentPath)) {
					map.put("label", labels[i]);
					// Only the row for the path in use gets a cur entry; SimpleAdapter shows the
					// missing cur of other rows as empty text.
					map.put("cur", "(当前使用)");
				} else {
					map.put("label", labels[i]);
				}
				map.put("check", false);
				items.add(map);
			}
		}
	}

	private void buildDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.sdcard_selection, null);
		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final String[] from = { "label", "cur", "path", "check" };
		final int[] to = { R.id.TextView01, R.id.TextView02, R.id.TextView03,
				R.id.radioButton1 };
		SimpleAdapter adapter = new SimpleAdapter(context, items,
				R.layout.sdcard_selection_item, from, to);
		listView.setAdapter(adapter);

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 将选中的项保存到config
				selectedIndex = listView.getCheckedItemPosition();
				// getCheckedItemPosition returns -1 when no row is checked, and then nothing is
				// saved or woken.
				if (selectedIndex != -1) {
					// 正常选中一项才生效
					saveSelectedPath(paths[selectedIndex]);
					StatisticsManager.getInstance().putParam("selection",
							labels[selectedIndex]);
					StatisticsManager.getInstance().sendStatAction(
							"offlinemap_sdchoice_result");
					// Wakes the tip thread blocked in queue.wait so it can move on to the next
					// tip.
					wakeQueue();
				}
			}
		};

		builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle("选择存储卡(重启软件后生效)");
		builder.setPositiveButton("确认", okButtonListener);
		builder.setCancelable(false);
		builder.create();

		StatisticsManager.getInstance().sendStatAction(
				"offlinemap_sdchoice_tip");

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() // 监听项的单击动作

				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The confirm button, disabled in present, becomes usable once any row is
						// clicked.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(true);
						// Rewriting every row's check flag and notifying the adapter redraws the
						// radio buttons so only the clicked one is set.
						for (int i = 0; i < items.size(); i++) {
							if (i == position) {
								items.get(i).put("check", true);
							} else {
								items.get(i).put("check", false);
							}
						}
						SimpleAdapter adapter = ((SimpleAdapter) listView
								.getAdapter());
						adapter.notifyDataSetChanged();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				wakeQueueAll();
			}
		});
		// Created only after the cancel listener is set, so this instance carries it; present
		// relies on this field.
		dialog = builder.create();

	}

	@Override
	boolean canSkip() {
		return false;
	}

	@Override
	boolean needsShow() {
		// 未保存过SD卡选择结果，且当前有2张以上SD卡
		if (sdCardMode == 1 && paths != null && paths.length >= 2
				&& !prefs.contains("selected_sdcard")) {
			// Record the statistic at most once per day
			AppPrefs configInfo = AppPrefs.getInstance();
			// Julian day with zero offset, so the day changes at UTC midnight; two checks on the
			// same UTC day send the statistic once.
			int checkDate = Time.getJulianDay(System.currentTimeMillis(), 0);
			if (checkDate != configInfo.getSdcardCheckTime()) {

				StatisticsManager.getInstance().sendStatAction(
						"offlinemap_doublesd_chick");
				configInfo.setSdcardCheckTime(checkDate);
			}
			return enabled;
		}
		return false;
	}

	@Override
	void display() {
		buildDialog();
	}

	@Override
	protected void present() {
		// super.present runs display, which builds dialog; show must come before getButton, since
		// the buttons exist only once the dialog is shown.
		super.present();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	/**
	 * Save selected path into preferences
	 *
	 * @param path
	 */
	private void saveSelectedPath(String path) {
		// 将用户的选择永久保存
		SharedPreferences.Editor editor = prefs.edit();
		// A null or empty path removes the key, leaving needsShow free to pass again; commit
		// writes synchronously.
		if (path != null && path.length() != 0) {
			editor.putString("selected_sdcard", path);
		} else {
			editor.remove("selected_sdcard");
		}
		editor.commit();
	    
	}
}
