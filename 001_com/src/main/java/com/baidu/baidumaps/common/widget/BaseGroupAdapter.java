/*
 * Base adapter over an ArrayList that leaves getView to subclasses; a null list counts as empty
 * everywhere. Positions serve as ids and are reported as stable.
 */
package com.baidu.baidumaps.common.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
	protected ArrayList<T> items = null;
	
	/**
	 * The context is ignored here.
	 */
	public BaseGroupAdapter(Context context) {
		
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return items == null ? true : items.isEmpty();
	}
	
    /**
     * 设置数据，null 时忽略
     */
    public void setItems(ArrayList<T> items) {
        // A null list is ignored, so the list can never be reset to null; pass an empty list to
        // clear it.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
    
    public ArrayList<T> getItems() {
        return items;
    }
}
