/*
 * Draws the rows of a POI search suggestion list. It extends SimpleAdapter, but its getView does
 * not use the from/to binding. Instead it inflates the layout itself, caches four subviews in a
 * SearchItemHolder tag, and styles each row from the item's "type" entry as a search suggestion, a
 * history entry or a centered clear row. Each bind first resets every style a row type may change.
 * It then applies a background chosen by position, so the rows read as one rounded block.
 */
package com.baidu.baidumaps.poi.adapter;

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
import com.baidu.platform.comapi.SdkBootstrap;

import java.util.HashMap;
import java.util.List;

/**
 * <p>description: poi搜索联想adapter</p>
 */
public class PoiSearchAdapter extends SimpleAdapter {

    /**
     * Matched against the item's "type" value after Integer.valueOf, so the map must hold "0", "1"
     * or "2" as text.
     */
    private static final int TYPE_HISTORY = 0;
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_CLEAR = 2;

    private int layoutRes;
    /**
     * The same list passed to the superclass; getView reads items from it directly by position.
     */
    private List<HashMap<String, Object>> dataList;
    private LayoutInflater inflater;

    /**
     *
     * @param context 上下文环境
     * @param data The item data of the list.
     * @param resource Resource identifier of a view layout that defines the views for this list item.
     * @param from A list of column names that will be added to the Map associated with each item.
     * @param to The views that should display column in the "from" parameter.
     */
    public PoiSearchAdapter(Context context, List<HashMap<String, Object>> data,int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        this.dataList = data;
        this.layoutRes = resource;

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewBinder getViewBinder() {
        return super.getViewBinder();
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        super.setViewBinder(viewBinder);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item if items move.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> itemObj = dataList.get(position);
        SearchItemHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the layout params on the root of layoutRes are not
            // applied. Clickable is set to false so the ListView's item click handling receives
            // the touches.
            convertView = inflater.inflate(layoutRes, null);
            convertView.setClickable(false);

            holder = new SearchItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_listitem_multiline_title);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_listitem_multiline_info);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_listitem_multiline_left_image);
            holder.dividerLine = (ImageView) convertView.findViewById(R.id.divider_line);
            holder.dividerLine.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }

        // A null item leaves the row as it was last bound.
        if (itemObj != null) {
            applyItemBackground(position, convertView, holder);

            // A missing "type" makes Integer.valueOf throw NumberFormatException, and a non-String
            // value throws ClassCastException.
            int type = Integer.valueOf((String) itemObj.get("type"));
            String title = (String) itemObj.get("title");
            String des = (String) itemObj.get("address");

            // Every style a branch below may change is reset first, because a recycled row may
            // last have been a centered clear row with a hidden icon and another text color.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setGravity(Gravity.LEFT);
            holder.titleView.setPadding(0,0,0,0);
            holder.titleView.setTextColor(0xff999999);

            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setTextColor(0xff999999);

            holder.leftImage.setVisibility(View.VISIBLE);

            switch (type) {
                case TYPE_SEARCH:
                    holder.titleView.setText(Html.fromHtml(title));
                    // A null or empty address hides the info line; otherwise the address is
                    // rendered as HTML, like the title.
                    if(des==null || (des!=null && des.length()==0)){
                        holder.infoView.setVisibility(View.GONE);
                    }else{
                        holder.infoView.setText(Html.fromHtml(des));
                    }
                    holder.leftImage.setImageResource(R.drawable.icon_poisearch_search);
                    break;
                case TYPE_HISTORY:
                    holder.infoView.setVisibility(View.GONE);
                    holder.titleView.setText(Html.fromHtml(title));
                    holder.titleView.setPadding(0,0,0,0);
                    holder.leftImage.setImageResource(R.drawable.icon_poi_history);
                    break;
                case TYPE_CLEAR:
                    // The clear row's title is plain text, not HTML, and its color comes from the
                    // SDK context's resources.
                    holder.titleView.setText(title);
                    holder.titleView.setPadding(0,0,0,0);
                    holder.titleView.setTextColor(SdkBootstrap.getContext().getResources().getColor(R.color.deletehistory));
                    holder.titleView.setGravity(Gravity.CENTER);
                    holder.infoView.setVisibility(View.GONE);
                    holder.leftImage.setVisibility(View.GONE);
                    break;
                // An unknown type keeps the reset styles but sets no text, so the row shows
                // whatever text its views held before.
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * A lone row gets the single-line selector and no divider. Otherwise the divider is shown and
     * the selector depends on position.
     */
    private void applyItemBackground(int position, View convertView, SearchItemHolder holder) {
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(backgroundForPosition(position));
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With 3 rows, position 0 gets the top selector, 2 the bottom and 1 the middle. A single row
     * never reaches here, because it would otherwise get the top selector.
     */
    private int backgroundForPosition(final int position) {
        return (position == 0)
                ? R.drawable.common_listitem_top_selector
                : (position == getCount() - 1)
                ? R.drawable.common_listitem_bottom_selector
                : R.drawable.common_listitem_middle_selector;
    }

    private static class SearchItemHolder {
        public TextView titleView;
        public TextView infoView;
        public ImageView leftImage;
        public ImageView dividerLine;
    }
}
