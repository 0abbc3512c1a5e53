/*
 * Feeds a grid of category cells, each a GridItem built either from title/icon maps or from
 * NearbyTypeProvider objects, and tracks which cells are hot. Hot state comes from HotChecker,
 * which combines the static HOT_DATA_MAP filled by the hotData constructors with the click records
 * kept in NearbyPrefs. getView binds each item into a recycled view through a GridViewHolder.
 * onItemClicked records a hot click and clears the local flag, and updateBadges switches count
 * badges on or off through updateHotItem.
 */
package com.baidu.baidumaps.nearby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.NearbyTypeProvider;
import com.baidu.baidumaps.nearby.config.HotChecker;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;
import com.baidu.baidumaps.nearby.config.NearbyTypeNames;
import com.baidu.baidumaps.nearby.view.NearbyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearbyGridAdapter extends BaseAdapter {

    private int columnNum;
    private final GridItem[] items;
    /**
     * Shared by all instances and read by HotChecker. The hotData constructors add entries keyed
     * by name, and a later entry with the same name replaces the earlier one. Nothing here removes
     * entries.
     */
    public static final Map<String, HotWordConfig> HOT_DATA_MAP = new HashMap<String, HotWordConfig>();

    /**
     * Used only by the paging constructor: page idx covers entries PAGE_SIZE*idx up to
     * PAGE_SIZE*idx+7.
     */
    private int PAGE_SIZE = 8;
    private int ROW_SIZE = 5;
    private int pageIndex;
    

    private final LayoutInflater inflater;
    private Context context;
    private boolean hidden = false;

    @Override
    public int getCount() {
        return items.length;
    }

    public GridItem getGridItem(int position) {
        return items[position];
    }

    @Override
    public Object getItem(int position) {
        return getGridItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NearbyGridAdapter(Context context, ArrayList<HashMap<String, String>> TYPES_GALLARY, int columnNum, int idx) {
        this.context = context;
        this.columnNum = columnNum;
        this.pageIndex = idx;
        this.inflater = LayoutInflater.from(context);
        // Takes a full page or whatever remains. With 19 entries, page 1 gives 19-8=11, which is
        // capped to 8; page 2 gives 19-16=3. A page index past the end makes count negative, and
        // the array allocation then throws.
        int count = ((TYPES_GALLARY.size() - PAGE_SIZE * idx) >= PAGE_SIZE) ? PAGE_SIZE : TYPES_GALLARY.size()
                - PAGE_SIZE * idx;

        items = new GridItem[count];
        for (int i = 0; i < count; i++) {
            final String name = TYPES_GALLARY.get(PAGE_SIZE * idx + i).get("title");
            // Each map must carry "title" and a decimal "icon" resource id, or Integer.valueOf
            // throws NumberFormatException. Hot state is read from HotChecker once, at
            // construction.
            items[i] = new GridItem(name, Integer.valueOf(TYPES_GALLARY.get(PAGE_SIZE * idx + i).get("icon")),
                    HotChecker.isHotNow(name));
        }
    }

    public NearbyGridAdapter(Context context, ArrayList<HashMap<String, String>> TYPES_GALLARY, int columnNum,
            HotWordConfig[] hotData) {
        this.columnNum = columnNum;

        if (hotData != null) {
            for (HotWordConfig hotword : hotData) {
                HOT_DATA_MAP.put(hotword.name, hotword);
            }
        }
        this.inflater = LayoutInflater.from(context);
        items = new GridItem[TYPES_GALLARY.size()];
        for (int i = 0; i < TYPES_GALLARY.size(); i++) {
            final String name = TYPES_GALLARY.get(i).get("title");
            // Cells built this way start not hot; updateHotItem or updateBadges switch them on
            // later.
            items[i] = new GridItem(name, Integer.valueOf(TYPES_GALLARY.get(i).get("icon")), false);
        }
    }

    /**
     * For menus which have provider items.
     */
    public NearbyGridAdapter(Context context, NearbyTypeProvider[] providers, int columnNum, HotWordConfig[] hotData) {
        this.columnNum = columnNum;

        if (hotData != null) {
            for (HotWordConfig hotword : hotData) {
                HOT_DATA_MAP.put(hotword.name, hotword);
            }
        }
        this.inflater = LayoutInflater.from(context);
        items = new GridItem[providers.length];
        for (int i = 0; i < providers.length; i++) {
            items[i] = new GridItem(providers[i].getName(context), providers[i].getIconRes(), false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        GridItem item = getGridItem(position);

        GridViewHolder holder = null;
        if (view == null) {
            view = convertView;
        }
        // A freshly inflated view gets a new holder stored as its tag. A recycled convertView
        // already carries one, so the findViewById lookups run once per view.
        if (view == null) {
            view = inflater.inflate(R.layout.nearbygridview_item, null);
            holder = new GridViewHolder();
            holder.text = (TextView) view.findViewById(R.id.grid_text);
            holder.image = (ImageView) view.findViewById(R.id.grid_img);
            holder.layout = (NearbyRelativeLayout) view.findViewById(R.id.relative);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        holder.layout.setData(holder, item);
        holder.text.setText(item.name);
        holder.image.setBackgroundResource(item.iconRes);
        return view;
    }
    
   

    public static class GridViewHolder {
        public TextView text;
        public ImageView image;

        public NearbyRelativeLayout layout;
    }

    /**
     * Marks the first item whose name equals hotword.name as hot or not and copies hotword.label
     * into extra. Returns that item's index so the caller can refresh the cell, or -1 for a null
     * hotword or no match. Item names must be non-null here.
     */
    public int updateHotItem(HotWordConfig hotword, boolean isHot) {
        if (hotword != null) {
            for (int i = 0; i < items.length; i++) {
                GridItem holder = items[i];
                if (holder.name.equals(hotword.name)) {
                    holder.setHot(isHot);
                    holder.extra = hotword.label;
                    return i;
                }
            }
        }
        return -1;
    }

    protected int dpToPx(double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 7dp at density 1.5 is 10.5, plus 0.5 gives 11 after
        // truncation.
        return (int) (dp * scale + 0.5);
    }

    /**
     * Asks HotChecker for each name instead of reading the stored hot flag, so the result follows
     * the current time window and recorded clicks. The loop stops at the first hot item.
     */
    public boolean hasHotItem() {
        boolean hasHot = false; // 是否需要显示new
        for (int i = 0; null != items && i < items.length; i++) {
            if (null != items[i] && HotChecker.isHotNow(items[i].name)) {
                hasHot = true;
                break;
            }
        }
        return hasHot;
    }

    public void onItemClicked(String name, View convertView) {
        // convertView must be a cell built by getView, carrying a GridViewHolder tag. The title
        // checked here is the one shown in that view, while name drives the hot lookup.
        GridViewHolder holder = (GridViewHolder) convertView.getTag();
        String click_name = holder.text.getText().toString();
        // Clicks on this literal title are ignored entirely; NearbyPrefs.recordHotClick ignores
        // the same title.
        if ("酒店".equals(click_name))
            return;

        if (HotChecker.isHotNow(name)) {
            // The record is persisted, so from now on HotChecker reports this name as not hot,
            // including after a restart.
            NearbyPrefs.getInstance().recordHotClick(name);
            GridItem realItem = findItemByName(name);
            if (realItem != null) // 取消本地数据的上NEW的标志
                realItem.setHot(false);
        }
    }

    private GridItem findItemByName(String name) {
        // A null or empty name returns null without scanning; otherwise the first item with an
        // equal name wins.
        if (!TextUtils.isEmpty(name)) {
            int count = getCount();
            for (int i = 0; i < count; ++i) {
                GridItem item = getGridItem(i);
                if (item.name.equals(name)) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    
    /**
     * 根据查询更新徽标（团购、优惠）
     */
    public void updateBadges(int mGrouponNum, int mDiscountNum) {
        // 如果名称为‘团购’的项显示、修改（或更新）其数量
        // 如果新得到的团购数大于0：把本地数据中的项更新，把view的项显示出来
        // 如果新得到的团购数不大于0，把本地数据中的项更新，把view的项消失
        for (int i = 0; i < items.length; i++) {
            // For each cell named as the groupon constant: a positive count becomes the label and
            // turns hot on (3 gives extra "3"). A count of zero or less turns hot off, with
            // whatever label parse produced. updateHotItem scans from the start, so it changes the
            // first item with that name.
            if (items[i].name.equals(NearbyTypeNames.GROUPON_NAME)) {
                HotWordConfig hotword = HotWordConfig.parse(NearbyTypeNames.GROUPON_NAME, null);

                if (mGrouponNum > 0) {
                    hotword.label = String.valueOf(mGrouponNum);
                    updateHotItem(hotword, true);
                } else {
                    updateHotItem(HotWordConfig.parse(NearbyTypeNames.GROUPON_NAME, null), false);
                }
            }

            // Same handling for the discount constant, driven by mDiscountNum.
            if (items[i].name.equals(NearbyTypeNames.DISCOUNT_NAME)) {
                HotWordConfig hotword = HotWordConfig.parse(NearbyTypeNames.DISCOUNT_NAME, null);

                if (mDiscountNum > 0) {
                    hotword.label = String.valueOf(mDiscountNum);
                    updateHotItem(hotword, true);
                } else {
                    updateHotItem(HotWordConfig.parse(NearbyTypeNames.DISCOUNT_NAME, null), false);
                }
            }
        }
    }
}
