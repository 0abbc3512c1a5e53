/*
 * Lists map overlay items as one text row each. The row shows the name that
 * ShareLocationController returns for the item's uid, with an online icon when onlineState is 1
 * and an offline icon otherwise.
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
import com.baidu.platform.comapi.map.MapOverlayItem2;

import java.util.List;

public class ListBubbleAdapter extends BaseAdapter {


    private List<MapOverlayItem2> items;
    private Context context;


    public ListBubbleAdapter(Context pContext, List<MapOverlayItem2> mapOverlayItems) {
        items = mapOverlayItems;
        this.context = pContext;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BubbleHolder holder;
        if (convertView == null) {
            holder = new BubbleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shareloc_listbubble_item, null);
            // The root of the inflated layout is itself the TextView, so this cast depends on that
            // layout.
            holder.nameText = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (BubbleHolder) convertView.getTag();
        }

        MapOverlayItem2 item = (MapOverlayItem2) this.getItem(position);
        // The name is looked up again on every bind rather than cached.
        holder.nameText.setText(ShareLocationController.getInstance().getUserName(item.uid));
        // Any onlineState other than 1 is shown as offline.
        if(item.onlineState==1){
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.shareloc_online, 0,0, 0);
        }else{
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.shareloc_offline, 0,0, 0);
        }

        

        // nameText is the row view itself, so returning it is the same as returning convertView.
        return holder.nameText;


    }
    
    static class BubbleHolder{
        TextView nameText;
        
    }

}
