/*
 * Renders a bus route's step list, one icon and one HTML-formatted instruction per row. The data
 * comes from maps keyed "ItemImage" and "ItemInstrution". The list reference may be null or
 * swapped with setItems, and counting and binding treat null as empty. The list is held by
 * reference, not copied, so clear empties the caller's own list.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteResultBusDetailListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, Object>> items = null;

    public RouteResultBusDetailListAdapter(Context mContext, ArrayList<HashMap<String, Object>> busDetailListItem) {
        this.inflater = LayoutInflater.from(mContext);
        this.items = busDetailListItem;
    }

    public int getCount() {
        // A null list counts as zero rows, so the view can be shown before data arrives.
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        BusDetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BusDetailViewHolder();
            // Inflated with a null parent, so the item root's layout params are not applied from
            // the XML.
            convertView = this.inflater.inflate(R.layout.navresult_list_items, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
            viewHolder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BusDetailViewHolder) convertView.getTag();
        }

        // These defaults reset a recycled row. A missing image key gives resource 0, which clears
        // the icon. A missing instruction gives null, which clears the text.
        int resId = 0;
        Spanned title = null;
        if (items != null) {
            HashMap<String, Object> hmBusDetailListItem = items.get(position);
            if (hmBusDetailListItem != null) {
                if (hmBusDetailListItem.containsKey("ItemImage")) {
                    // The value must be an Integer resource id, or the cast throws.
                    resId = (Integer) hmBusDetailListItem.get("ItemImage");
                }
                if (hmBusDetailListItem.containsKey("ItemInstrution")) {
                    title = Html.fromHtml((String) hmBusDetailListItem.get("ItemInstrution"));
                }
            }
        }

        viewHolder.icon.setImageResource(resId);
        viewHolder.title.setText(title);

        return convertView;
    }

    class BusDetailViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Only swaps the reference. The caller must notify the list for the change to show.
     */
    public void setItems(ArrayList<HashMap<String, Object>> busDetailListItem) {
        this.items = busDetailListItem;
    }

    /**
     * Drops the inflater and empties the held list in place, which is the same object the caller
     * passed in.
     */
    public void clear() {
        inflater = null;
        if (items != null) {
            items.clear();
        }
    }
}
