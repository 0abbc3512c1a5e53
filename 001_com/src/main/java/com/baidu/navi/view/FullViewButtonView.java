/*
 * Wraps the full-view button: it starts hidden with its close icon, and a click runs
 * BaseMapStateMachine with a fixed label string. show and hide set the button's visibility and an
 * isShown flag, which isVisible returns.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.BaseMapStateMachine;
import com.baidu.navi.util.Logger;

public class FullViewButtonView extends BaseNaviView {
    private final String TAG = "FullViewCtlBtnView";
    private ImageButton button;
    private boolean isShown;

    @Override
    public void initView(Context context, View parentView) {
        Logger.info(TAG, "INIT");
        button = (ImageButton)parentView.findViewById(R.id.btn_one_key_full_view);
        button.setVisibility(View.GONE);
        button.setImageResource(R.drawable.nav_btn_full_view_close);
        // The click only runs the state machine; this view's visibility is not changed here.
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BaseMapStateMachine.getInstance().runBaseMapStateMachine("[一键全览]按钮点击");
            }
        });
    }

    @Override
    public void show() {
        button.setVisibility(View.VISIBLE);
        isShown = true;
    }

    @Override
    public void hide() {
        button.setVisibility(View.GONE);
        isShown = false;
    }

    @Override
    public void update(Bundle info) {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isVisible() {
        return isShown;
    }
    
    /**
     * Needs initView first, since button is only assigned there.
     */
    public void setIconResource(int icon){
        button.setImageResource(icon);
    }
}
