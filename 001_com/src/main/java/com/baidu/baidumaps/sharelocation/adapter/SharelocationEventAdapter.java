/*
 * Binds each ActivityItem to a row showing its theme and a status label. The label's text is
 * statusText, and ShareLocationController chooses its background drawable from state. setEvents
 * only swaps the list reference, so the caller must call notifyDataSetChanged afterwards for the
 * list to redraw.
 */
package com.baidu.baidumaps.sharelocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.response.ActivityItem;

import java.util.ArrayList;

/**
 * Rows of my share activities: theme and a status pill coloured by state.
 */
public class SharelocationEventAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ActivityItem> events = new ArrayList<ActivityItem>();

    public SharelocationEventAdapter(Context context) {
        this.context = context;
    }

    public void setEvents(ArrayList<ActivityItem> events) {
        // The list is used as given and must not be null, since getCount reads its size.
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field is rebound below, so no old text or background
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sharelocation_event_item, parent, false);
        }
        ActivityItem item = events.get(position);
        ((TextView) convertView.findViewById(R.id.event_theme)).setText(item.theme);
        TextView status = (TextView) convertView.findViewById(R.id.event_status);
        status.setText(item.statusText);
        status.setBackgroundResource(ShareLocationController.getInstance().getStateDrawable(item.state));
        return convertView;
    }
}
