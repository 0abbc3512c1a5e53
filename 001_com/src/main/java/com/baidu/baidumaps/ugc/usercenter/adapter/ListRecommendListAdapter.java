/*
 * Shows ThemeMapListItem entries as rows inflated from one layout, each with a title, one picture,
 * a description, the creator, a favourite count and a POI count. Child views are cached in a
 * ThemeHolder on the row's tag. setItems copies the given list into the adapter's own list and
 * does not call notifyDataSetChanged, so callers refresh afterwards.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapListItem;

import java.util.ArrayList;

public class ListRecommendListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list, so later changes to the caller's list do not reach it.
     */
    private ArrayList<ThemeMapListItem> items = new ArrayList<ThemeMapListItem>();

    public ListRecommendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return (Object) getListItem(position);
    }

    public ThemeMapListItem getListItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static class ThemeHolder {

        public TextView title;
        public AsyncImageView picture;
        public TextView description;
        public TextView creator;
        public TextView favCount;
        public TextView poiCount;
    }

    /**
     * listItems must not be null, because it is iterated directly. An empty list leaves the
     * adapter empty.
     */
    public void setItems(ArrayList<ThemeMapListItem> listItems) {
        items.clear();
        for (ThemeMapListItem item : listItems) {
            items.add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_theme_map_listitem,
                    null);
            holder = new ThemeHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.theme_map_title);

            holder.picture = (AsyncImageView) convertView
                    .findViewById(R.id.theme_item_pic_1);
            holder.picture.setRequestSize(602, 250);
            holder.description = (TextView) convertView
                    .findViewById(R.id.theme_map_description);
            holder.creator = (TextView) convertView
                    .findViewById(R.id.theme_map_creator);
            holder.favCount = (TextView) convertView
                    .findViewById(R.id.theme_map_fav_num);
            holder.poiCount = (TextView) convertView
                    .findViewById(R.id.theme_map_poi_num);
            convertView.setTag(holder);
        } else {
            holder = (ThemeHolder) convertView.getTag();
        }

        ThemeMapListItem themeMapListItem = getListItem(position);

        holder.title.setText(themeMapListItem.title);

        // For example, poiCount 12 gives "全部12家".
        holder.poiCount.setText("全部" + themeMapListItem.poiCount + "家");

        // A picture URL is only set when the first image string exists and is non-empty. Any other
        // image entries are ignored.
        if (themeMapListItem.images != null &&
                themeMapListItem.images.length > 0 &&
                themeMapListItem.images[0] != null && themeMapListItem.images[0].length() > 0) {
            holder.picture.setBackgroundResource(R.drawable.webshell_other);
            holder.picture.setImageUrl(themeMapListItem.images[0].replace("\\", "").replace("[\"", "").replace("\"]", ""));
        } else {
            // Without an image, the default background shows and the URL is set to an empty
            // string.
            holder.picture.setBackgroundResource(R.drawable.theme_map_item_default);
            holder.picture.setImageUrl("");

        }

        holder.description.setText(themeMapListItem.description);
        // The creator line is hidden for null or empty text. Otherwise it shows the name followed
        // by "创建" and trailing spaces.
        if (TextUtils.isEmpty(themeMapListItem.creator)) {
            holder.creator.setVisibility(View.GONE);
        } else {
            holder.creator.setText(themeMapListItem.creator + "创建    ");
            holder.creator.setVisibility(View.VISIBLE);          
        }
        // Favourites show only from 3 up: 2 is hidden and 5 gives "5收藏".
        if (themeMapListItem.favoriteCount >= 3) {
            holder.favCount.setVisibility(View.VISIBLE);
            holder.favCount.setText(themeMapListItem.favoriteCount + "收藏");            
        } else {
            holder.favCount.setVisibility(View.GONE);
        }


        return convertView;
    }



}
