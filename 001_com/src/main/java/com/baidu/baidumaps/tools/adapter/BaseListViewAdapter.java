/*
 * Supplies ListView rows for a list of ListItem objects and picks one of five inflated layouts
 * from each item's type field: 0 single, 1 top, 2 middle, 3 bottom and 4 separator tag.
 * getViewTypeCount and getItemViewType tell ListView which recycled views it may hand back.
 * getView keeps a ViewHolder as each view's tag, so the lookups by id run once per inflated row.
 * Rows of types 0 to 3 are filled by bindItem, while separator rows carry no data and are turned
 * off for clicks by isEnabled.
 */
package com.baidu.baidumaps.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.List;

public class BaseListViewAdapter extends ArrayAdapter<ListItem> {

    /**
     * isEnabled, getItemViewType, getView and getCount read this list, so the row count follows
     * the list given to setItems.
     */
    List<ListItem> items;
    Context context;

    /**
     * Caches the child views of one inflated row. setTag attaches it and getTag reads it back when
     * ListView recycles the row.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView text;
        public ImageView redPoint;
    }

    /**
     * The list goes to ArrayAdapter with resource id 0. That id is never used for inflation,
     * because getView inflates its own layouts.
     */
    public BaseListViewAdapter(Context context, List<ListItem> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    /**
     * Only the reference used by the overrides is swapped; ArrayAdapter's own list, read by
     * methods such as getItem, stays the one given to the constructor. The ListView shows the new
     * rows after notifyDataSetChanged.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Type 4 marks a separator tag, so taps on that row are ignored; every other type defers to
     * ArrayAdapter, which reports rows as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (items.get(position).type == 4) {
            return false; //  点击事件被listview取消
        }
        return super.isEnabled(position);
    }

    /**
     * ListView expects each value from getItemViewType to lie between 0 and this count minus 1, so
     * adding a layout type means raising this number.
     */
    @Override
    public int getViewTypeCount() {
        //总共5种样式：单样式、顶格样式、中格样式、底格样式、标签样式
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem tools = items.get(position);
        return tools.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only ImageListItem entries are rendered. For any other ListItem, and for types that
        // reach the default case, the incoming convertView is returned untouched.
        if (items.get(position) instanceof ImageListItem) {
            ImageListItem tools = (ImageListItem) items.get(position);

            ViewHolder holder = null;

            switch (tools.type) {

                case 0:
                    // ListView only passes back a view of the same view type, so a non-null
                    // convertView here was inflated by this same case and its tag holds a filled
                    // ViewHolder.
                    if (convertView == null) {
                        // 单样式
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).
                                inflate(R.layout.common_listitem_singleline, null);
                        holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_left_image);
                        holder.text = (TextView) convertView.findViewById(R.id.tv_listitem_singleline_text);
                        holder.redPoint = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_redpoint);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindItem(holder, tools.imageResId, tools.text, tools.showRedPoint);
                    break;

                // Same steps as case 0 with the top-row layout; all four single-line layouts use
                // the same child ids, so one holder shape serves them all.
                case 1:
                    if (convertView == null) {
                        // 顶格样式
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).
                                inflate(R.layout.common_listitem_singleline_top, null);
                        holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_left_image);
                        holder.text = (TextView) convertView.findViewById(R.id.tv_listitem_singleline_text);
                        holder.redPoint = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_redpoint);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindItem(holder, tools.imageResId, tools.text, tools.showRedPoint);
                    break;

                case 2:
                    if (convertView == null) {
                        // 中格样式
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).
                                inflate(R.layout.common_listitem_singleline_middle, null);
                        holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_left_image);
                        holder.text = (TextView) convertView.findViewById(R.id.tv_listitem_singleline_text);
                        holder.redPoint = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_redpoint);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindItem(holder, tools.imageResId, tools.text, tools.showRedPoint);
                    break;

                case 3:
                    if (convertView == null) {
                        // 底格样式
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).
                                inflate(R.layout.common_listitem_singleline_bottom, null);
                        holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_left_image);
                        holder.text = (TextView) convertView.findViewById(R.id.tv_listitem_singleline_text);
                        holder.redPoint = (ImageView) convertView.findViewById(R.id.iv_listitem_singleline_redpoint);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindItem(holder, tools.imageResId, tools.text, tools.showRedPoint);
                    break;
                case 4:
                    // 分隔标签
                    if (convertView == null) {
                        // The holder on a tag row has null fields, so bindItem must not run for
                        // type 4; the row shows only what its layout contains.
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).
                                inflate(R.layout.listview_tag_layout, null);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * The else branch is needed because a recycled row may still show the dot from an earlier
     * item; for example, showRedPoint false sets the dot to GONE, which also removes the space it
     * took.
     */
    private void bindItem(ViewHolder holder, int iconResId, String text, boolean showRedPoint) {
        holder.icon.setImageResource(iconResId);
        holder.text.setText(text);
        if (showRedPoint) {
            holder.redPoint.setVisibility(View.VISIBLE);
        } else {
            holder.redPoint.setVisibility(View.GONE);
        }
    }

}
