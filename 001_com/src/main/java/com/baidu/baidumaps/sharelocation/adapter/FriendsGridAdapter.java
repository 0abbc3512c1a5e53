/*
 * Backs a grid of partners with one cell per Partner, showing its nick and either a pending or a
 * normal icon. A trailing add cell appears whenever the list does not hold exactly 30 entries. The
 * add cell is the position equal to the partner count; it returns null as its item and ADD_ITEM_ID
 * as its id.
 */
package com.baidu.baidumaps.sharelocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.object.Partner;

import java.util.ArrayList;

/**
 * 好友List的适配器
 * 
 */
public class FriendsGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the id of the add cell; it can never equal a position, which starts at 0.
     */
    public static final long ADD_ITEM_ID = -1L;
    /**
     * setPartners replaces this list as a whole rather than editing it.
     */
    private volatile ArrayList<Partner> partners = new ArrayList<Partner>();
    private boolean deleteMode;

    public FriendsGridAdapter(Context mContext) {
        context = mContext;
    }

    @Deprecated
    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * @param deleteMode
     *            需要设置的模式
     */
    @Deprecated
    public void setDeleteMode(boolean deleteMode) {
        // The grid refreshes only when the mode actually changes.
        if (this.deleteMode != deleteMode) {
            this.deleteMode = deleteMode;
            this.notifyDataSetChanged();
        }
    }

    public ArrayList<Partner> getPartners() {
        // The clone is shallow, so the caller gets a new list that still shares the same Partner
        // objects.
        return (ArrayList<Partner>) partners.clone();
    }

    /**
     * The list is stored by reference, and a refresh is requested.
     */
    public void setPartners(ArrayList<Partner> partners) {
        this.partners = partners;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = partners.size();
        // With exactly 30 partners there is no add cell. For example, 29 partners give 30 cells,
        // and 30 partners also give 30 cells.
        if (size != 30) {
            size += 1;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        int pSize = partners.size();
        // For example, with 3 partners, position 3 is the add cell.
        if (position == pSize && pSize != 30) {
            return null;
        }
        return partners.get(position);
    }

    @Override
    public long getItemId(int position) {
        int pSize = partners.size();
        if (position == pSize && pSize != 30) {
            return ADD_ITEM_ID;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.friends_grid_item, parent, false);
        }
        int pSize = partners.size();
        TextView textView = (TextView) view.findViewById(R.id.text);
        if (position == pSize && pSize != 30) {
            // The add cell shows the add icon with blank text, and view reuse overwrites both text
            // and icon.
            textView.setText(" ");
            textView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.add_friend_icon, 0, 0);
        } else {
            Partner p = partners.get(position);
            textView.setText(p.getNick());
            textView.setCompoundDrawablesWithIntrinsicBounds(0,
                    p.isPending() ? R.drawable.pending_fri_icon : R.drawable.sharelocation_event_single, 0, 0);
        }
        return view;
    }
}
