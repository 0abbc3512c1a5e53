/*
 * A SimpleAdapter variant that, after standard binding, hides the default button and collapses
 * ItemText when it holds no text, leaving the image as bound. The view binder, item and id
 * overrides only delegate to SimpleAdapter.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubpopAdapter extends SimpleAdapter {
    public SubpopAdapter(Context mContext, ArrayList<HashMap<String, Object>> mListItem, int listItems, String[] from, int[] to) {
        super(mContext, mListItem, listItems, from, to);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View view  = super.getView(position, convertView, parent);
        // The item layout must contain BtnDefault and ItemText, or these lookups return null.
        ImageButton btnDefault = (ImageButton)view.findViewById(R.id.BtnDefault);
        btnDefault.setVisibility(View.GONE);

        TextView text = (TextView)view.findViewById(R.id.ItemText);

        String Value = text.getText().toString();
        // Setting VISIBLE for non-empty text restores rows recycled from an item whose text was
        // empty.
        if(Value.length()==0){
            text.setVisibility(View.GONE);
        }else{
            text.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
