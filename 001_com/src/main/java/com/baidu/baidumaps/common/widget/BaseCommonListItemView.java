/*
 * Single list row inflated from a layout into this LinearLayout, with setters for the icon, text
 * resource, red-point badge and position style. setItemStyle picks a background selector and
 * divider visibility for the row's place in its group; the TYPE_ constants are the values
 * BaseCommonExpandableAdapter passes.
 */
package com.baidu.baidumaps.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class BaseCommonListItemView extends LinearLayout {
    public static final int TYPE_TOP = 0;
    public static final int TYPE_MIDDLE = 1;
    public static final int TYPE_BOTTOM = 2;
    public static final int TYPE_SINGLE = 3;
    private RelativeLayout container;

    private ImageView leftImage;
    private ImageView divider;
    private TextView textView;
    private ImageView redPoint;
    private Context context;

    public BaseCommonListItemView(Context context) {
        super(context);
        initView(context);
    }

    public BaseCommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseCommonListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor ends here; the child views exist only after this inflation, so the setters
     * depend on it.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_center_item, this);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        leftImage = (ImageView) findViewById(R.id.iv_listitem_singleline_left_image);
        textView = (TextView) findViewById(R.id.tv_listitem_singleline_text);
        divider = (ImageView) findViewById(R.id.iv_item_divider);
        redPoint = (ImageView) findViewById(R.id.iv_listitem_singleline_redpoint);
    }

    public void setLeftImage(int id) {
        // 左边的图片
        leftImage.setImageResource(id);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(int id) {
        // 文字
        textView.setText(id);
    }

    /**
     * Hidden uses GONE rather than INVISIBLE, so a hidden badge takes no space.
     */
    public void setRedPointVisible(boolean isShowRedPoint) {
        // 红点
        if (isShowRedPoint) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Top and middle rows show the divider; bottom and single rows, which have no row after them
     * in the group, hide it. Any other value leaves the row unchanged.
     */
    public void setItemStyle(int type) {
        switch (type) {
            case TYPE_TOP:
                // 第一行的
                container.setBackgroundResource(R.drawable.common_listitem_top_selector);
                divider.setVisibility(View.VISIBLE);
                break;
            case TYPE_MIDDLE:
                // 列表中间的
                container.setBackgroundResource(R.drawable.common_listitem_middle_selector);
                divider.setVisibility(View.VISIBLE);
                break;
            case TYPE_BOTTOM:
                // 列表最后一行的
                container.setBackgroundResource(R.drawable.common_listitem_bottom_selector);
                divider.setVisibility(View.GONE);
                break;
            case TYPE_SINGLE:
                // 只有一行的
                container.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
                divider.setVisibility(View.GONE);
                break;
        }
    }
}
