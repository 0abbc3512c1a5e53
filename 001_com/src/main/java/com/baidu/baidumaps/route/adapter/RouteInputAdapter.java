/*
 * Binds route-input rows to the common multi-line item layout set in the constructor. Each row's
 * map holds a numeric string under "flag" that picks one of four looks: a history entry, a search
 * suggestion with detail text, a centered delete-history action, or a search entry without detail.
 * getView first resets every per-row visibility and alignment, so a recycled row never keeps the
 * look of its earlier type. Then applyBackground and getBackgroundRes pick a top, middle, bottom
 * or single-row selector from the row's position and the current count.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteInputAdapter extends SimpleAdapter {

    /**
     * This is the same list handed to SimpleAdapter, and getView reads rows from it directly by
     * position. The two stay in step only while callers change this one list object.
     */
    private ArrayList<HashMap<String, Object>> items;
    private int itemLayout;
    private LayoutInflater inflater;
    private Context context;

    public RouteInputAdapter(Context mContext, ArrayList<HashMap<String, Object>> mList, int listItems, String[] from, int[] to) {
        super(mContext, mList, listItems, from, to);
        items = mList;
        // The layout is fixed here, so any inflated row must contain the four view ids looked up
        // in getView.
        itemLayout = R.layout.common_listitem_multiline;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = mContext;
    }

    @Override
    public ViewBinder getViewBinder() {
        return super.getViewBinder();
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        super.setViewBinder(viewBinder);
    }

    public Object getItem(int position) {
        return super.getItem(position);
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * Builds or reuses a row with the holder pattern. The holder is made once per inflated view
     * and stored as its tag, so later calls skip findViewById.
     */
    public View getView(int position, View convertView, ViewGroup parent) {


        RouteInputViewHolder holder;
        HashMap<String, Object> data = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
            // The row is left non-clickable so touches reach the ListView's own item click
            // handling.
            convertView.setClickable(false);
            holder = new RouteInputAdapter.RouteInputViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_listitem_multiline_title);
            holder.info = (TextView) convertView.findViewById(R.id.tv_listitem_multiline_info);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_listitem_multiline_left_image);
            holder.divider = (ImageView) convertView.findViewById(R.id.divider_line);
            holder.divider.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (RouteInputAdapter.RouteInputViewHolder) convertView.getTag();
        }


        // The flag is stored as a String, so it is parsed here, and a missing or non-numeric value
        // throws. Values other than 0, 1, 2 and 4 fall to default, which keeps the reset state
        // below and sets no new text or icon.
        int type = Integer.valueOf((String) data.get("flag"));
        String title = (String) data.get("ItemTitle");
        String des = (String) data.get("ItemText");
        // These resets undo what cases 0, 2 and 4 hide or center, since convertView may come from
        // a row of another type.
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setGravity(Gravity.LEFT);
        holder.title.setPadding(0, 0, 0, 0);
        holder.info.setVisibility(View.VISIBLE);
        holder.leftImage.setVisibility(View.VISIBLE);
        // The background depends on position and getCount, so it is reapplied on every bind, not
        // only when the row is inflated.
        applyBackground(position, convertView, holder);

        switch (type) {
            // Case 0 is a one-line entry with the history icon. The title may carry HTML markup.
            case 0:
                holder.info.setVisibility(View.GONE);
                holder.title.setTextColor(context.getResources().getColor(R.color.common_text_color_hint));
                holder.title.setText(Html.fromHtml(title));
                holder.leftImage.setImageResource(R.drawable.icon_poi_history);
                break;
            // Case 1 shows both title and detail as HTML in the hint color, with the search icon.
            case 1:
                holder.title.setTextColor(context.getResources().getColor(R.color.common_text_color_hint));
                holder.info.setTextColor(context.getResources().getColor(R.color.common_text_color_hint));
                holder.title.setText(Html.fromHtml(title));
                holder.info.setText(Html.fromHtml(des));
                holder.leftImage.setImageResource(R.drawable.icon_poisearch_search);
                break;
            // Case 2 sets the title as plain text, not HTML, centered in its own color, with the
            // icon and detail line hidden.
            case 2:
                //删除历史记录
                holder.title.setText(title);
                holder.title.setTextColor(context.getResources().getColor(R.color.deletehistory));
                holder.title.setGravity(Gravity.CENTER);
                holder.info.setVisibility(View.GONE);
                holder.leftImage.setVisibility(View.GONE);
                break;
            // Case 4 is like case 1 but single-line, so the detail text is hidden.
            case 4:

                holder.title.setTextColor(context.getResources().getColor(R.color.common_text_color_hint));
                holder.title.setText(Html.fromHtml(title));
                holder.leftImage.setImageResource(R.drawable.icon_poisearch_search);
                holder.info.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return convertView;
    }


    /**
     * Example: with 3 rows, position 0 gets the top selector, 1 the middle and 2 the bottom, each
     * with a divider. With 1 row, the single selector is used and the divider is hidden.
     */
    private void applyBackground(int position, View convertView, RouteInputAdapter.RouteInputViewHolder holder) {
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
            holder.divider.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(getBackgroundRes(position));
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is reached only when there are at least two rows, so position 0 and the last position
     * never coincide.
     */
    private int getBackgroundRes(int position) {
        return position == 0 ? R.drawable.common_listitem_top_selector
                : position == getCount() - 1 ? R.drawable.common_listitem_bottom_selector
                : R.drawable.common_listitem_middle_selector;
    }


    /**
     * Caches the four child views of one inflated row. It is kept in the row's tag.
     */
    private static class RouteInputViewHolder {
        public TextView title;
        public TextView info;
        public ImageView leftImage;

        public ImageView divider;
    }

}
