/*
 * Shows one badge per RequestStateItem and picks its text and background from the state code: 1
 * means waiting for the other side, 2 an invite from name, 3 accepted by name, and 4 declined by
 * name. setRequests swaps in a new list.
 */
package com.baidu.baidumaps.sharelocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.object.RequestStateItem;

import java.util.List;

public class RequestStateAdapter extends BaseAdapter {

    private Context context;
    private List<RequestStateItem> requests;


    public RequestStateAdapter(Context mContext , List<RequestStateItem> list) {
        context = mContext;
        requests = list;
    }


    @Override
    public int getCount() {
        // The list must not be null; the constructor or setRequests supplies it.
        return requests.size();
    }

    public void setRequests(List<RequestStateItem> requests) {
        // No refresh is triggered here, so the caller must call notifyDataSetChanged afterwards.
        this.requests = requests;
    }

    @Override
    public Object getItem(int position) {

        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StateHolder holder;
        if (convertView == null) {
            holder = new StateHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sharelocation_map_request_item, null);
            holder.stateText = (TextView) convertView.findViewById(R.id.tvShareRequestState);
            convertView.setTag(holder);
        } else {
            holder = (StateHolder) convertView.getTag();
        }
        RequestStateItem item  = requests.get(position);
        // Any other code leaves the text and background that a recycled view already had.
        switch (item.state) {
            case 1:
                // Only state 1 ignores the name.
                holder.stateText.setText("等待对方接受");
                holder.stateText.setBackgroundResource(R.drawable.textview_round_bg_gray);
                break;
            case 2:
                holder.stateText.setText(item.name+"发起邀请");
                holder.stateText.setBackgroundResource(R.drawable.textview_round_bg_kelly);
                break;
            case 3:
                holder.stateText.setText(item.name+"接受邀请");
                holder.stateText.setBackgroundResource(R.drawable.textview_round_bg_light_blue);
                break;
            case 4:
                holder.stateText.setText(item.name+"拒绝邀请");
                holder.stateText.setBackgroundResource(R.drawable.textview_round_bg_gray);
                break;
            default:
                break;
        }

        return convertView;
    }


    static class StateHolder{
        TextView stateText;
    }
}
