/*
 * Hosts an inflated HUD layout and exposes setters for the turn icon, road name, distance and
 * direction text. It switches between a GPS-status panel and the main panel. When mirrored, all
 * child drawing is flipped vertically. Both constructors inflate the layout, so the setters work
 * right after construction.
 */
package com.baidu.navi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

/**
 * View for HUD data
 */
public class HUDView extends LinearLayout {

    private View uiView;
    private View gpsStatusView;

    /**
     * Read only in dispatchDraw. Setting it does not invalidate, so the caller must trigger a
     * redraw.
     */
    private boolean mirrored;

    private ImageView turnIconView;
    private TextView roadNameView;
    private TextView headMilesView;
    private TextView directionView;

    public HUDView(Context context) {
        super(context);
        initViews();
    }

    public HUDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated without a root and then added with MATCH_PARENT params. The lookups below
        // search the inflated subtree through this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nav_hud_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        directionView = (TextView) findViewById(R.id.nav_hud_direction);
        roadNameView = (TextView) findViewById(R.id.nav_hud_road_name);
        headMilesView = (TextView) findViewById(R.id.nav_hud_head_miles);
        turnIconView = (ImageView) findViewById(R.id.nav_hud_turn_icon);
        gpsStatusView = findViewById(R.id.nav_hud_gps_status);
        uiView = findViewById(R.id.nav_hud_ui);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean isMirror) {
        this.mirrored = isMirror;
    }

    public void setRoadName(String newName) {
        roadNameView.setText(newName);
    }

    public void setTurnIcon(int resId) {
        turnIconView.setImageResource(resId);
    }
    
    public void setDirection(String direction) {
        directionView.setText(direction);
    }
    
    public void setHeadMiles(String headMiles) {
        headMilesView.setText(headMiles);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The translate followed by a y-scale of -1 maps a point y to height - y; for example,
        // with height 400, y 100 is drawn at 300. This flips children upside down, not left to
        // right, and only drawing changes, not layout.
        if (mirrored) {
            canvas.translate(0, getMeasuredHeight());
            canvas.scale(1f, -1f);
        }
        super.dispatchDraw(canvas);
    }
    
    /**
     * Exactly one of the two panels is visible after either show method.
     */
    public void showGpsStatus() {
        gpsStatusView.setVisibility(View.VISIBLE);
        uiView.setVisibility(View.GONE);
    }
    
    public void showUi() {
        uiView.setVisibility(View.VISIBLE);
        gpsStatusView.setVisibility(View.GONE);
    }
}
