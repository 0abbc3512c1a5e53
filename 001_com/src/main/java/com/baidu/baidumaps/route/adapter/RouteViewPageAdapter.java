/*
 * Pager adapter that creates one header page per route alternative. The constructor copies the
 * given list into its own list and fixes the page count at that size, so later changes to the
 * caller's list leave the count unchanged. Each instantiateItem builds a fresh RouteViewPageItem,
 * adds it to the pager and binds the header for its position. Pages are never reused, and release
 * drops the held references.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.baidumaps.route.widget.RouteViewPageItem;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteViewPageAdapter extends PagerAdapter {

    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 公交路线数目
     */
    private int count = 0;
    /**
     * 备选方案数据
     */
    private ArrayList<HashMap<String, Object>> items = null;
    /**
     * 记录当前的item
     */
    private RouteViewPageItem currentItem = null;
    /**
     * 页面标识
     */
    private String pageName = null;

    public RouteViewPageAdapter(Context mContext, ArrayList<HashMap<String, Object>> busTitleListItems, String pageName) {
        this.context = mContext;
        this.pageName = pageName;
        // items is still null at this point, so a new list is always made. The copy keeps the
        // adapter's data apart from the caller's list.
        if (items == null) {
            items = new ArrayList<HashMap<String, Object>>();
        }
        items.clear();
        items.addAll(busTitleListItems);
        updateCount();
    }

    /**
     * Called only from the constructor, so the count does not follow later data changes.
     */
    private void updateCount() {
        if (items != null) {
            this.count = items.size();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, so an identity check is enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Holds the page created last. With ViewPager's offscreen preloading this may be a
        // neighbour rather than the visible page.
        currentItem = new RouteViewPageItem(context, pageName);
        ((ViewPager) container).addView(currentItem);

        if (items != null) {
            currentItem.bindHeader(items, position);
        }

        return currentItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view. No cache is kept, so a page scrolled back into range is built
        // again.
        if (object != null && object instanceof View) {
            container.removeView((View) object);
        }
    }

    public void release() {
        context = null;
        items = null;
        currentItem = null;
    }

}
