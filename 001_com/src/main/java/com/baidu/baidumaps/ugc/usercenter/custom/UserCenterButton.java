/*
 * Compound button inflated from a layout, with a label that carries the icon above the text and a
 * hot-point badge image. The badge starts hidden, and either show method reveals it.
 */
package com.baidu.baidumaps.ugc.usercenter.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class UserCenterButton extends RelativeLayout {

    private TextView functionNameView = null;
    private ImageView hotPointView = null;

    /**
     * Only the attribute-set constructor below inflates the layout and looks up the child views;
     * this one leaves both fields null.
     */
    public UserCenterButton(Context context) {
        super(context);
    }

    public UserCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_center_button, this);
        functionNameView = (TextView) findViewById(R.id.user_center_function_name);
        hotPointView = (ImageView) findViewById(R.id.user_center_hot_point);
        // The badge starts gone; both show methods set it visible, and nothing in this class hides
        // it again.
        hotPointView.setVisibility(View.GONE);

    }

    public void setIconResource(int resourceId) {
        // Places the icon as the label's top compound drawable at its intrinsic size, so it sits
        // above the text; 0 means no drawable on the other sides.
        functionNameView.setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
    }

    public void setFunctionName(CharSequence name) {
        functionNameView.setText(name);
    }

    public void showHotPoint() {
        hotPointView.setVisibility(View.VISIBLE);
    }

    public void showNewHotPoint() {
        hotPointView.setVisibility(View.VISIBLE);
    }
}
