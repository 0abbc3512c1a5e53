package com.baidu.navi.download.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.navi.download.controller.NavOffResController;

import java.util.ArrayList;

/**
 * "地区列表" tab of the navigation packs: a search box over the province list; a tap on a province
 * adds its pack to the downloads.
 */
public class UINavOffResSearch {
	private static UINavOffResSearch instance;
	/** The search box (its window token closes the keyboard when leaving the tab). */
	public static View searchInputView;
	private Context context;
	private ArrayAdapter<String> adapter;
	private int[] ids = new int[0];

	public static synchronized UINavOffResSearch getInstance() {
		if (instance == null) {
			instance = new UINavOffResSearch();
		}
		return instance;
	}

	public void init(Context context, View container) {
		this.context = context;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setHint("输入省份名称或拼音");
		searchInputView = input;
		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		box.addView(input, new LinearLayout.LayoutParams(-1, -2));
		box.addView(list, new LinearLayout.LayoutParams(-1, -1));
		if (container instanceof ViewGroup) {
			((ViewGroup) container).addView(box, new ViewGroup.LayoutParams(-1, -1));
		}
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				refreshList();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < ids.length) {
					// starts the pack's download (startCity pauses a task, as on the download list)
					NavOffResController.deleteCity(ids[position]);
					Toast.makeText(UINavOffResSearch.this.context, "已加入下载列表", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onTabSelected() {
		refreshList();
	}

	/** Lists the provinces matching the search text, with their pack size. */
	public void refreshList() {
		if (adapter == null || searchInputView == null) {
			return;
		}
		NavOffResController.loadCityData(((EditText) searchInputView).getText().toString().trim());
		String[] names = NavOffResController.subCityNames;
		int[] sizes = NavOffResController.subCitySizes;
		ids = NavOffResController.subCityIds != null ? NavOffResController.subCityIds : new int[0];
		adapter.clear();
		for (int i = 0; names != null && i < names.length; i++) {
			adapter.add(names[i] + "  " + NavOffResController.formatSize(sizes != null && i < sizes.length ? sizes[i] : 0));
		}
		adapter.notifyDataSetChanged();
	}
}
