/*
 * A page that lists saved favourite places so the user can pick one as a navigation start or end
 * point or as a nearby-search centre, and hands it back to the caller. onCreate reads the
 * FAV_SELECT_BUNDLE arguments, builds the list and loads favourites from FavPoiManager. favPois
 * and favList are filled together, so a row's position is also its place's index. Tapping a row
 * puts that place's fields into a result bundle and goes back, and the title's left button goes
 * back without setting a result.
 */
package com.baidu.baidumaps.ugc.favourite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 收藏夹列表
 * 附近检索选择目的地
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class FavSelectTask extends BaseTask implements View.OnClickListener {
	/**
	 * Values of nodeType; they decide which favourites are listed and what a tapped row returns.
	 */
	public static class NodeType {
		public static final int NAV_START = 0;
		public static final int NAV_END = 1;
		public static final int NEARBY = 2;
		public static final int OTHER = 3;
	}
	
	private int nodeType; // 添加的节点类型
	private String startName; // 起点名称
	private String endName; // 终点名称

	private ListView listView = null;
	private ArrayList<HashMap<String, Object>> favList = null;
	private SimpleAdapter favAdapter = null;
	/**
	 * Stays -1 until a row is tapped.
	 */
	private int selectedIndex = -1;
	private ArrayList<String> favKeys = null;
	private ArrayList<FavoritePoi> favPois = null;
	private View emptyView = null;

	private View titleView = null;
	private FavPoiManager favManager = null;

	private View rootView; // xml定义的root节点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent, or no bundle in it, the page goes back before any view is built.
        if (intent == null) {
            goBack();
        } else {
            if (!intent.hasExtra("com.baidu.BaiduMap.FAV_SELECT_BUNDLE")) {
                goBack();
                return;
            }
            Bundle bundle = intent.getBundleExtra("com.baidu.BaiduMap.FAV_SELECT_BUNDLE");
            if (bundle == null) {
                goBack();
                return;
            }
            readArguments(bundle);
            initViews();
            loadFavorites();
        }
    }
    /**
	 * 读取传递参数
	 */
	private void readArguments(Bundle bundle) {
		// A missing nodeType reads as 0, which is NAV_START.
		nodeType = bundle.getInt("nodeType");
		startName = bundle.getString("nodeStartName");
		endName = bundle.getString("nodeEndName");

		// The placeholder keeps the equals calls in loadFavorites from failing on null. It matches
		// only a favourite whose uid is that exact text.
		if (startName == null)
			startName = "noselect";
		if (endName == null)
			endName = "noselect";
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// 获取xml定义的root内容
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent and then set as the whole content view.
		rootView = inflater.inflate(R.layout.favoriteselect, null);
		setContentView(rootView);

		titleView = findViewById(R.id.LinearLayout01);

		// The title bar is optional; without it the page can still be left through goBack.
		if (titleView != null) {
			((TextView) titleView.findViewById(R.id.title)).setText("收藏夹");
			titleView.findViewById(R.id.title_btn_right).setVisibility(
					View.INVISIBLE);
			Button leftBtn = (Button) titleView
					.findViewById(R.id.title_btn_left);
			leftBtn.setOnClickListener(this);
		}
		emptyView = rootView.findViewById(R.id.emptyList);
		listView = (ListView) rootView
				.findViewById(R.id.ListView_favoriteselect);

		favList = new ArrayList<HashMap<String, Object>>();
		// The adapter maps each row's ItemTitle and ItemText keys to the two text views of
		// list_items_sug.
		favAdapter = new SimpleAdapter(this, favList,
				R.layout.list_items_sug, new String[] { "ItemTitle",
						"ItemText" }, new int[] { R.id.ItemTitle,
						R.id.ItemText });

		listView.setAdapter(favAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 获取可用收藏夹POI
	 */
	private void loadFavorites() {
		if (favManager == null)
			favManager = FavPoiManager.getInstance();
		favKeys = favManager.getSortedPoiKeys();
		// With no keys, only the empty view is shown and the list is left as it is.
		if (favKeys == null || favKeys.size() < 1) {
			this.emptyView.setVisibility(View.VISIBLE);

		} else {
			this.emptyView.setVisibility(View.GONE);
			favPois = new ArrayList<FavoritePoi>();
			favList.clear();
			// Keys arrive in the manager's sorted order, and a key with no place is skipped.
			for (int i = 0; i < this.favKeys.size(); i++) {
				FavoritePoi syncPoi = favManager.getPoi(favKeys.get(i));
				if (syncPoi != null) {
					if (nodeType == NodeType.NAV_START || nodeType == NodeType.NAV_END
							|| nodeType == NodeType.NEARBY) {
						// The place already picked as start or end is left out. For example, with
						// startName "A", a favourite whose uid is "A" is not listed.
						if (startName.equals(syncPoi.uid)
								|| endName.equals(syncPoi.uid)) {
							continue;
						} else {
							// favPois and favList must grow together, or a tapped row would return
							// the wrong place.
							favPois.add(syncPoi);

							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("ItemTitle", syncPoi.uid);
							int index = 0;
							// Only the text before the first "<br/>" is shown, so "X<br/>Y"
							// appears as "X"; the OTHER branch shows the full name.
							index = syncPoi.name.indexOf("<br/>");
							if (index >= 0)
								item.put("ItemText", syncPoi.name.substring(0,
										index));
							else
								item.put("ItemText", syncPoi.name);

							favList.add(item);
						}

					} else {
						favPois.add(syncPoi);

						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("ItemTitle", syncPoi.uid);
						item.put("ItemText", syncPoi.name);
						favList.add(item);
					}
				}

			}
		}
		// Called on both paths so the list redraws after loading.
		favAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 列表项单击处理
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// SimpleAdapter returns the position as the item id, so id indexes favPois directly.
			selectedIndex = (int) id;
			// OTHER has no case, so a tap in that mode does nothing.
			switch (nodeType){
			case NodeType.NAV_START:
			case NodeType.NAV_END:
				Intent startIntent = new Intent();
				Bundle startbundle = new Bundle();
				// Fields are read by toSyncPoi's slot layout: uid holds the place name, address
				// the poi uid, category the city id and cityId the poi style.
				startbundle.putString("NearByName", favPois
							.get(selectedIndex).uid);
				startbundle.putInt("CenterPtX", favPois.get(
							selectedIndex).point.x);
				startbundle.putInt("CenterPtY", favPois.get(
							selectedIndex).point.y);
				startbundle.putString("uid", favPois
							.get(selectedIndex).address);
				
				startbundle.putInt("CityId", favPois.get(
						selectedIndex).category);
				
				startbundle.putInt("poiStyle", favPois.get(
						selectedIndex).cityId);
				startIntent.putExtra("com.baidu.BaiduMap.NAV_SEARCH_BUNDLE", startbundle);
				setResult(RESULT_OK, startIntent);
				goBack();
				 break;
				
				
			case NodeType.NEARBY:
				Intent searchIntent = new Intent();
				Bundle searchbundle = new Bundle();
				searchbundle.putString("NearByName", favPois
							.get(selectedIndex).uid);
				searchbundle.putInt("CenterPtX", favPois.get(
							selectedIndex).point.x);
				searchbundle.putInt("CenterPtY", favPois.get(
							selectedIndex).point.y);
				searchbundle.putInt("CityId", favPois.get(
						selectedIndex).category);
				// The nearby result sends the name field as the address and leaves out the uid and
				// style.
				searchbundle.putString("poi_addr",
						favPois.get(selectedIndex).name);
				searchIntent.putExtra("com.baidu.BaiduMap.NEARBY_BUNDLE", searchbundle);
				setResult(RESULT_OK, searchIntent);
				goBack();
				 break;
			}
		}
	};
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}
	
	@Override
	public void onClick(View v) {
		// Only the title's left button is handled here.
		switch (v.getId()) {
		case R.id.title_btn_left:
			goBack();
			break;
		}
	}
}
