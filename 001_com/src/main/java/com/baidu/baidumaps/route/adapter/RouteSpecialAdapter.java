/*
 * Extends SimpleAdapter's row binding with position-dependent backgrounds, an HTML instruction
 * title and an optional colored tip badge. super.getView first inflates or reuses the row and
 * fills it from the from/to mapping. This class then rewrites the title and sets the background,
 * divider and badge from its own items reference. That reference starts as the list given to
 * SimpleAdapter, but setItems can point it elsewhere while the row count still comes from
 * SimpleAdapter's data.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.widget.RoundCornerTextView;
import com.baidu.mapframework.common.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteSpecialAdapter extends SimpleAdapter {

    ArrayList<HashMap<String, Object>> items;

    public RouteSpecialAdapter(Context mContext, ArrayList<HashMap<String, Object>> listItem, int listItems, String[] from, int[] to) {
        super(mContext, listItem, listItems, from, to);
        items = listItem;
    }


    /**
     * Only replaces the list used for titles and badges. SimpleAdapter's own data and row count
     * stay as they were.
     */
    public void setItems(ArrayList<HashMap<String, Object>> listItem) {
        items = listItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        TextView routeDetails = (TextView) view.findViewById(R.id.ItemTitle);
        ImageView imgview = (ImageView) view.findViewById(R.id.ItemDivider);
        RoundCornerTextView rtv = (RoundCornerTextView) view.findViewById(R.id.time_capsule);
        View basicView = view.findViewById(R.id.route_list_item_layout);
        // Example with 3 rows: position 0 gets the top selector with a divider, 1 the middle with
        // a divider, and 2 the bottom without one. A single row uses the single selector and hides
        // the divider.
        if (getCount() == 1) {
            basicView.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
            imgview.setVisibility(View.GONE);
        } else if (position == 0) {
            basicView.setBackgroundResource(R.drawable.common_listitem_top_selector);
            imgview.setVisibility(View.VISIBLE);
        } else if (position < getCount() - 1) {
            basicView.setBackgroundResource(R.drawable.common_listitem_middle_selector);
            imgview.setVisibility(View.VISIBLE);
        } else {
            basicView.setBackgroundResource(R.drawable.common_listitem_bottom_selector);
            imgview.setVisibility(View.GONE);
        }

        // Guards against items being shorter than SimpleAdapter's row count. Rows past its end
        // keep only what super bound.
        if (position < items.size()) {
            HashMap<String, Object> hashMap = items.get(position);
            routeDetails.setText(Html.fromHtml((String) hashMap.get("ItemInstrution")));

            // The badge shows only when step_tip is a nonzero Integer and both the text and
            // background color keys exist. Every other path hides it, so a recycled row never
            // keeps an old badge.
            if (hashMap.containsKey("step_tip")) {
                int tip = (Integer) hashMap.get("step_tip");
                if (tip == 0) {
                    rtv.setVisibility(View.GONE);

                } else if (hashMap.containsKey("step_tip_text") && hashMap.containsKey("step_tip_background")) {
                    rtv.setVisibility(View.VISIBLE);
                    rtv.setText(Html.fromHtml((String) hashMap.get("step_tip_text")));
                    rtv.setCornerBackgroundColor(ColorUtil.parseColor((String) hashMap.get("step_tip_background")));
                } else {
                    rtv.setVisibility(View.GONE);
                }
            } else {
                rtv.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
