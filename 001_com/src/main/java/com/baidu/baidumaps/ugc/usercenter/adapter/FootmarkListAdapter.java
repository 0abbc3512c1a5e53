/*
 * Expandable list adapter in which each group row shows one comment entry (title, address, visit
 * date, price and rating) and its children show that entry's shares (recommendation, note, text
 * and picture). Both row types keep their child views in a holder stored in the view tag, so
 * recycled rows skip the findViewById calls. Group times come in as strings of seconds and are
 * split into day, year and weekday labels by three formatters built on first use. The groups list
 * is shared by reference with the caller and replaced through setGroups.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterCommentsList;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterCommentsListShare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FootmarkListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private ArrayList<UserCenterCommentsList> groups;
    /**
     * Created on first use by the matching format method and reused after that; null until then.
     */
    private SimpleDateFormat yearFormat;
    private SimpleDateFormat weekFormat;
    private SimpleDateFormat dayFormat;
    
    public FootmarkListAdapter(Context context,ArrayList<UserCenterCommentsList> groups) {
        super();
        inflater = LayoutInflater.from(context);
        this.groups=groups;
    }
    
    /**
     * Does not notify observers, so the list redraws only after notifyDataSetChanged is called
     * separately.
     */
    public void setGroups(ArrayList<UserCenterCommentsList> groups){
        this.groups=groups;
    }
    
    @Override
    public int getGroupCount() {
        // Assumes groups is non-null, as passed to the constructor or setGroups.
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range group reports no children instead of throwing; an in-range group must
        // have a non-null shares list.
        if (groupPosition>=groups.size()) {
        	return 0;
        }
        return groups.get(groupPosition).getShares().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for any out-of-range group or child index or a null shares list;
        // getChildView then leaves the row unbound.
        if (groups != null 
                && groups.size() - 1 >= groupPosition 
                && groups.get(groupPosition).getShares() != null 
                && groups.get(groupPosition).getShares().size() - 1 >= childPosition) {
            return groups.get(groupPosition).getShares().get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
        View convertView, ViewGroup parent) {
        FootmarkViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; a recycled row must have
        // come from this method so that its tag holds a FootmarkViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_footmark_listitem, null);
            holder = new FootmarkViewHolder();
            holder.commentText = (TextView)convertView.findViewById(R.id.item_comment);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_name);
            holder.addressText = (TextView)convertView.findViewById(R.id.item_address);
            holder.dayText = (TextView)convertView.findViewById(R.id.footmark_createDay);
            holder.yearText = (TextView)convertView.findViewById(R.id.footmark_createYear);
            holder.weekText = (TextView)convertView.findViewById(R.id.footmark_createDayOfWeek);
            holder.payText = (TextView)convertView.findViewById(R.id.item_average_pay);
            holder.rateImage = (ImageView)convertView.findViewById(R.id.item_rate);
            holder.payInfoLayout = (LinearLayout)convertView.findViewById(R.id.item_pay_info);
            holder.addressTriangleIcon = 
                (ImageView)convertView.findViewById(R.id.item_address_triangle_icon);
            convertView.setTag(holder);
        } else {
            holder = (FootmarkViewHolder) convertView.getTag();
        }
        
        UserCenterCommentsList ucclType =  (UserCenterCommentsList) getGroup(groupPosition);
        holder.addressText.setText(ucclType.title.subText);
        holder.nameText.setText(ucclType.title.mainText);

        String commentContent = ucclType.user.comment;
        // The comment line shows only when the text is non-null and something remains after
        // trimming; null, empty or whitespace-only text sets it to GONE so it takes no space.
        if (commentContent != null && (commentContent == null || commentContent.trim().length() != 0) 
                &&(commentContent==null || !"".equals(commentContent.trim()))) {
            holder.commentText.setText(ucclType.user.comment);
            holder.commentText.setVisibility(View.VISIBLE);
        } else {
            holder.commentText.setVisibility(View.GONE);
        }
        
        // The time string is parsed three times, once per label; a null or non-numeric string
        // makes parseLong throw NumberFormatException, which is not caught here.
        holder.dayText.setText(formatDay(Long.parseLong(ucclType.user.time)));
        holder.yearText.setText(formatYear(Long.parseLong(ucclType.user.time)));
        holder.weekText.setText(formatWeek(Long.parseLong(ucclType.user.time)));
        // Zero or negative prices hide the whole pay block; e.g. price 35 shows "￥35".
        if (ucclType.user.price > 0) {
            holder.payText.setText("￥" + ucclType.user.price);
            holder.payInfoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.payInfoLayout.setVisibility(View.GONE);
        }
        
        // 默认为5（满意）
        int recomType = 5;
        // A null or empty value keeps the default; unparsable text such as "abc" is swallowed by
        // the catch and also keeps 5, while "3" yields 3.
        if (ucclType.user.recomType != null && !"".equals(ucclType.user.recomType)) {
            try {
                recomType = Integer.parseInt(ucclType.user.recomType);
            } catch (NumberFormatException ne) {
            }
        }
        
        // Must run after the comment and pay visibilities are set above; the triangle is hidden
        // only when both are GONE and shown if either is visible.
        if (holder.payInfoLayout.getVisibility() == holder.commentText.getVisibility() 
                && holder.payInfoLayout.getVisibility() == View.GONE) {
            holder.addressTriangleIcon.setVisibility(View.GONE);
        } else {
            holder.addressTriangleIcon.setVisibility(View.VISIBLE);
        }
        
        holder.rateImage.setImageResource(getRecomDrawable(recomType));
    
        return convertView;
    }
    
    /**
     * Only 1 and 3 get their own drawables; 5 and every other value, such as 2 or 4, fall back to
     * the satisfied icon.
     */
    private int getRecomDrawable(int recomType) {
        int retInt;
        switch (recomType) {
            case 1:
                retInt = R.drawable.icon_unsatisfy;
                break;
            case 3:
                retInt = R.drawable.icon_general;
                break;
            case 5:
                retInt = R.drawable.icon_satisfy;
                break;
            default:
                retInt = R.drawable.icon_satisfy;
                break;
        }
        return retInt;
    }
    
    /**
     * Like the other two format methods, takes a time in seconds and multiplies by 1000 for Date's
     * milliseconds, e.g. 1400000000 becomes 1400000000000; "E" gives the short weekday name in the
     * default locale.
     */
    private String formatWeek(long longdate) {
        if (weekFormat == null) {
            weekFormat = new SimpleDateFormat("E");
        }
        Date date = new Date(longdate * 1000);
        return weekFormat.format(date);
    }
    
    private String formatYear(long longdate) {
        if (yearFormat == null) {
            yearFormat = new SimpleDateFormat("yyyy");
        }
        Date date = new Date(longdate * 1000);
        return yearFormat.format(date);
    }
    
    private String formatDay(long longdate) {
        if (dayFormat == null) {
            // Month and day are zero-padded with a dot between them, e.g. March 5 becomes "03.05".
            dayFormat = new SimpleDateFormat("MM.dd");
        }
        Date date = new Date(longdate * 1000);
        return dayFormat.format(date);
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {

        PoiShareViewHolder holder;
        // The request size is set only once, when the picture view is created, and recycled rows
        // keep it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_poi_share_listitem, null);
            holder = new PoiShareViewHolder();
            holder.recomText = (TextView) convertView.findViewById(R.id.item_recomstr);
            holder.recomText2 = (TextView) convertView.findViewById(R.id.item_recomstr2);
            holder.contentText = (TextView) convertView.findViewById(R.id.item_content);
            holder.pictureView = (AsyncImageView) convertView.findViewById(R.id.item_picture);
            holder.pictureView.setRequestSize(200,170);
            convertView.setTag(holder);
        } else {
            holder = (PoiShareViewHolder) convertView.getTag();
        }
        UserCenterCommentsListShare uclsType =
            (UserCenterCommentsListShare) getChild(groupPosition, childPosition);

        // A null share leaves the views as they were, including any text or image from the row's
        // earlier use.
        if (uclsType != null) {
            holder.recomText.setText(new StringBuilder(String.valueOf(uclsType.recommendation)).toString());
            // The note is wrapped in full-width parentheses; a null note prints as "（null）".
            holder.recomText2.setText("（" + uclsType.recommendationNote + "）");

            holder.contentText.setText(uclsType.content);
            holder.pictureView.setImageUrl(uclsType.imageUrl);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be clicked or selected.
        return false;
    }
    

    /**
     * Caches the group row's child views; one instance lives in each inflated group row's tag.
     */
    private static class FootmarkViewHolder {
        public TextView nameText;
        public TextView addressText;
        public TextView dayText;
        public TextView commentText;
        public TextView yearText;
        public TextView weekText;
        public ImageView rateImage;
        public TextView payText;
        public LinearLayout payInfoLayout;
        public ImageView addressTriangleIcon;
    }
    
    private static class PoiShareViewHolder {
        public TextView recomText;
        public TextView recomText2;
        public TextView contentText;
        public AsyncImageView pictureView;
    }
}
