/*
 * Pager adapter that shows one detailed bus route per page, combining that route's step list, the
 * header list and a taxi total price. Page positions wrap by modulo over the number of routes. The
 * count starts at Integer.MAX_VALUE, so the pager scrolls as if without end until setCount sets a
 * real number. Built pages are cached per wrapped index and reused once detached, so destroyItem
 * only removes a page from the pager and leaves it cached.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.baidumaps.route.widget.RouteViewPageBusDetailItem;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteViewPageBusDetailAdapter extends PagerAdapter {

    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 缓存字段
     */
    private HashMap<Integer, RouteViewPageBusDetailItem> itemCache = new HashMap<Integer, RouteViewPageBusDetailItem>();
    /**
     * 备选方案
     */
    private ArrayList<HashMap<String, Object>> titles = null;
    /**
     * 详细路线数据列表
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> details = null;
    /**
     * 每页数据
     */
    private RouteViewPageBusDetailItem currentItem = null;
    /**
     * 计数器
     */
    private int count = Integer.MAX_VALUE;
    /**
     * 出租车总价格
     */
    private int taxiTotalPrice;

    public RouteViewPageBusDetailAdapter(Context context, ArrayList<HashMap<String, Object>> busTitleListItems,
                                         ArrayList<ArrayList<HashMap<String, Object>>> busDetailListItems, int taxiTotalPrice) {
        this.context = context;
        // Both lists are copied, so later changes to the caller's lists do not reach the pages.
        if (titles == null) {
            titles = new ArrayList<HashMap<String, Object>>();
        }
        titles.clear();
        titles.addAll(busTitleListItems);

        if (details == null) {
            details = new ArrayList<ArrayList<HashMap<String, Object>>>();
        }
        details.clear();
        details.addAll(busDetailListItems);

        this.taxiTotalPrice = taxiTotalPrice;

    }

    @Override
    public int getCount() {

        return count;
    }

    /**
     * ViewPager expects a count change to be announced, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setCount(int mCount) {
        count = mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pagePosition) {

        // Example: with 3 routes, pager position 7 maps to route 1.
        int position = pagePosition % details.size();
        // Reuse skips rebuilding and rebinding the header, so a cached page shows the data it had
        // when built.
        if (itemCache.containsKey(position) && itemCache.get(position).getParent() == null) {
            currentItem = itemCache.get(position);
        } else {
            currentItem = new RouteViewPageBusDetailItem(context, details.get(position), taxiTotalPrice);
            if (titles != null) {
                currentItem.bindHeader(titles, position);
            }
            itemCache.put(position, currentItem);
        }

        // A cached view still shown by another live page is not reused; a new one is made. A View
        // can have only one parent, so it is detached before being added again.
        ViewGroup itemViewGroup = (ViewGroup) currentItem.getParent();
        if (itemViewGroup != null) {
            itemViewGroup.removeView(currentItem);
        }

        ((ViewPager) container).addView(currentItem, 0);

        return currentItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page stays in itemCache for later reuse at the same wrapped index.
        container.removeView((View) object);
    }

}
