/*
 * Expandable adapter that shows MenuItem2 rows in spaced groups. Groups are lists kept in order.
 * The constructor adds an empty group first, so its header is a zero-height spacer, while every
 * later header is a 10 dp gap. Child rows are BaseCommonListItemView instances reused through a
 * holder tag and styled by their position, so a group's first, middle, last or only row gets the
 * matching background.
 */
package com.baidu.baidumaps.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.baidu.baidumaps.common.event.MenuItem2;
import com.baidu.baidumaps.common.util.DisplayUtil;

import java.util.ArrayList;

public class BaseCommonExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Each inner list holds one group's children in display order; index 0 is the empty group from
     * the constructor, so lists passed to addGroup start at index 1.
     */
    private ArrayList<ArrayList<MenuItem2>> groups = new ArrayList<ArrayList<MenuItem2>>();// 子项元素，每一个组
    private Context context;

    public BaseCommonExpandableAdapter(Context context) {
        this.context = context;
        groups.add(new ArrayList<MenuItem2>());
    }

    /**
     * The caller's list itself is stored, not copied, so later edits to it show after the next
     * refresh; adding the same list twice shows it twice.
     */
    public void addGroup(ArrayList<MenuItem2> list) {
        groups.add(list);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItems(groupPosition);
    }

    public ArrayList<MenuItem2> getGroupItems(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public MenuItem2 getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A group header is a bare View whose only job is vertical spacing.
        if (convertView == null) {
            convertView = new View(context);
        }
        int padding = 0;
        // Group 0 gets zero height, so the first visible group sits flush at the top.
        if (groupPosition != 0) {
            padding = DisplayUtil.dipToPx(10, context);
        }
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, padding);
        convertView.setLayoutParams(lp);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // New rows get a holder in their tag; recycled rows read it back instead of looking up
        // views again.
        if (convertView == null) {
            convertView = new BaseCommonListItemView(context);
            childViewHolder = new ChildViewHolder();
            childViewHolder.itemView = (BaseCommonListItemView) convertView;
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        MenuItem2 item = groups.get(groupPosition).get(childPosition);

        // 设置子项排版
        if (groups.get(groupPosition).size() == 1) {
            childViewHolder.itemView.setItemStyle(BaseCommonListItemView.TYPE_SINGLE);
        } else if (childPosition == groups.get(groupPosition).size() - 1) {
            childViewHolder.itemView.setItemStyle(BaseCommonListItemView.TYPE_BOTTOM);
        } else if (childPosition == 0) {
            childViewHolder.itemView.setItemStyle(BaseCommonListItemView.TYPE_TOP);
        } else{
            childViewHolder.itemView.setItemStyle(BaseCommonListItemView.TYPE_MIDDLE);
        }
        // 子项左边图片
        childViewHolder.itemView.setLeftImage(item.getDrawableId());
        // 子项文字
        childViewHolder.itemView.setText(item.getStringId());
        // 设置红点显示
        childViewHolder.itemView.setRedPointVisible(item.isShowRedPoint());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        public BaseCommonListItemView itemView;
    }
}
