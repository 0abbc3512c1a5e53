/*
 * Feeds a list of feature recommendation cards. Items are appended through addItems. Each row is
 * inflated once and keeps a view holder in its tag; on every bind it gets the title, a POI count
 * capped at 10, a cleaned picture URL and the description.
 */
package com.baidu.baidumaps.tour.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.tour.FeatureRecommendItem;

import java.util.ArrayList;

public class FeatureRecommandListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater ;
	/**
	 * This list only grows: addItems appends to it and nothing here removes entries.
	 */
	private ArrayList<FeatureRecommendItem> items = new ArrayList<FeatureRecommendItem>();


	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public FeatureRecommandListAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public FeatureRecommendItem getItemAt(int position) {
		return items.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends each given item after the current ones, in order; duplicates are kept.
	 */
	public void addItems(ArrayList<FeatureRecommendItem> items) {
		for (FeatureRecommendItem item : items) {
			this.items.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatureRecommendViewHolder holder;
		// A new row is inflated only when no view is recycled. Its holder is stored as the tag, so
		// reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_theme_map_listitem,
					null);
			holder = new FeatureRecommendViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.theme_map_title);
			holder.picView = (AsyncImageView) convertView
					.findViewById(R.id.theme_item_pic_1);
			holder.picView.setRequestSize(602, 250);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.theme_map_description);
			holder.poiNumView = (TextView) convertView
					.findViewById(R.id.theme_map_poi_num);
			holder.bottomLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_tour_bottom);
			convertView.setTag(holder);
		} else {
			holder = (FeatureRecommendViewHolder) convertView.getTag();
		}
		FeatureRecommendItem featureRecommendItem = getItemAt(position);
		holder.titleView.setText(featureRecommendItem.title);
		// Shows at most 10: poiCount 25 gives "全部10家", and 7 gives "全部7家".
		int poiCount = 10; //最多显示10个
		if(featureRecommendItem.poiCount <= 10){
			poiCount = featureRecommendItem.poiCount;
		}
		holder.poiNumView.setText("全部" + poiCount + "家");
		if (featureRecommendItem.picUrl != null) {
			holder.picView.setBackgroundResource(R.drawable.webshell_other);	
			holder.picView.setImageUrl(featureRecommendItem.picUrl.replace("\\", "")
					.replace("[\"", "").replace("\"]", ""));
		} else {
			// Both branches set a background and a URL, so each bind overwrites what a reused row
			// showed before.
			holder.picView.setBackgroundResource(R.drawable.theme_map_item_default);
			holder.picView.setImageUrl("");
		}
		holder.descriptionView.setText(featureRecommendItem.description);
		// The bottom bar is hidden on every row.
		holder.bottomLayout.setVisibility(View.GONE);
		return convertView;
	}

	private static class FeatureRecommendViewHolder {
		public TextView titleView;
		public AsyncImageView picView;
		public TextView descriptionView;
		public TextView poiNumView;
		public LinearLayout bottomLayout;
	}

}
