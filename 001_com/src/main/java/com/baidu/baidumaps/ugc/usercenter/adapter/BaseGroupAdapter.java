/*
 * Base adapter that serves items from a typed ArrayList by position, treating a null list as empty
 * with zero items. Subclasses only build views; setItems swaps the list and triggers a redraw.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {
    /**
     * Null until setItems gets a non-null list; every reader checks for null, so count is 0 and
     * getItem returns null before then.
     */
    protected ArrayList<T> items = null;
    
    public BaseGroupAdapter(Context context) {
    }

    @Override
    public boolean hasStableIds() {
        return true;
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
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
    
    @Override
    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }
    
    public void setItems(ArrayList<T> items){
    	// A null argument is ignored and keeps the current list; a non-null list is kept by
    	// reference, so later changes to it by the caller show up here.
    	if(items!=null){
    		this.items=items;
    		notifyDataSetChanged();
    	}
    }
    public ArrayList<T> getItems(){
    	return items;
    }
    
}
