/*
 * Shows the action row for a location detail: favorite, share, route and nearby search. show
 * builds a MyLocationPanel from the coordinates and gives it a ButtonsHandler, through which
 * favorite state comes back to set the favorite icon and label. The panel is static, so all
 * instances share one, and a release or detach on any of them clears it for all.
 */
package com.baidu.baidumaps.mylocation.page;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.mylocation.notify.MyLocationPanel;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.lang.ref.WeakReference;

public class MyLocationButtons extends LinearLayout implements
		View.OnClickListener {

	private Handler handler;
	/**
	 * Static, so show on one instance replaces the panel every instance uses, and release on any
	 * instance clears it.
	 */
	private static MyLocationPanel panel;
	private View favoriteButton;
	private FragmentActivity activity;
	
	/**
	 * Holds the row weakly so a queued message cannot keep a detached row alive; messages are also
	 * ignored once favoriteButton is nulled on detach.
	 */
	private static class ButtonsHandler extends Handler {
		
		private WeakReference<MyLocationButtons> buttonsRef;
		ButtonsHandler(MyLocationButtons activity) {
			buttonsRef = new WeakReference<MyLocationButtons>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyLocationButtons myBar = buttonsRef.get();
			if (myBar != null && myBar.favoriteButton != null) {
				switch (msg.what) {
				// Message 0 carries the favorite state in arg1: zero shows the add icon and label,
				// and any other value shows the done ones.
				case 0:
					// arg1 == 0: not a favorite yet
					if (msg.arg1 == 0) {
						((ImageView)myBar.favoriteButton.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.icon_mylocal_fav);
						((TextView)myBar.favoriteButton.findViewById(R.id.tv_favorite)).setText(R.string.ml_string_favorite);
					} else {
						((ImageView)myBar.favoriteButton.findViewById(R.id.iv_favorite)).setImageResource(R.drawable.icon_mylocal_favd);
						((TextView)myBar.favoriteButton.findViewById(R.id.tv_favorite)).setText(R.string.ml_string_favorite_ok);
					}
					break;
				}
			}
		}
	}
	
	public MyLocationPanel getController() {
		return panel;
	}
	
	public MyLocationButtons(Context context) {
		super(context);
	}
	
	public MyLocationButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Tears down any previous panel first, then registers a new one and restores it from a bundle
	 * holding LocX and LocY.
	 */
	public void show(FragmentActivity context, int LocX, int LocY) {
		release();
		handler = new ButtonsHandler(this);
		Bundle arg = new Bundle();
		arg.putInt("LocX", LocX);
		arg.putInt("LocY", LocY);
		if (panel != null) {
			panel.clear();
			panel = null;
		}
		panel = new MyLocationPanel(context, handler);
		panel.register();
		panel.restoreFromBundle(arg);
		activity = context;
	}
	
	@Override
	protected void onFinishInflate() {
		favoriteButton = findViewById(R.id.btn_favorite);
		findViewById(R.id.btn_go).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
		favoriteButton = null;
		activity = null;
	}
	
	public void release() {
		if (panel != null) {
			panel.clear();
		}
		panel = null;
	}

	/**
	 * Every branch uses panel, so clicks are ignored until show has run after the last release.
	 */
	@Override
	public void onClick(View v) {
		if (panel == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_share:
			StatisticsManager.getInstance().sendStatAction("ml_detail_share");
			// The progress dialog appears only when the panel reports that it can share, and it
			// uses the panel's cancelListener when cancelled.
			if (panel.isShareable()) {
				ProgressDialogHelper.showDialogWithCancel(
						activity, null, "正在准备分享，请稍候...", panel.cancelListener);
			}
			break;
		case R.id.btn_favorite:
			StatisticsManager.getInstance().sendStatAction("ml_detail_fav");
			panel.toggleFavorite();
			break;
		case R.id.btn_go:
			StatisticsManager.getInstance().sendStatAction("ml_detail_route");
			panel.openRouteSearch();
			break;
		case R.id.btn_search:
			StatisticsManager.getInstance().sendStatAction("ml_near_search");
			panel.openNearbyPage();
			break;
		}
	}

}
