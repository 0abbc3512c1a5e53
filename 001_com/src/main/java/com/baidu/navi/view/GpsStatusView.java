/*
 * Shows a waiting-for-GPS hint with a spinner and writes whether it is showing into
 * NaviBundles.gpsBundle under "GpsStatus". update reads that same key from the incoming bundle and
 * calls show or hide.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.NaviBundles;
import com.baidu.navi.util.Logger;

public class GpsStatusView extends BaseNaviView {

	RelativeLayout layout;
	ProgressBar progressBar;
	TextView hintText;
	private boolean isShown;

	@Override
	public void initView(Context context, View parentView) {
		layout = (RelativeLayout) parentView.findViewById(R.id.navi_status_hint);
		progressBar = (ProgressBar) parentView.findViewById(R.id.navi_status_progressbar);
		hintText = (TextView) parentView.findViewById(R.id.navi_status_hint_text);
		hintText.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void show() {
		layout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		hintText.setText(R.string.navi_status_gps_waiting);
		hintText.setVisibility(View.VISIBLE);
		isShown = true;
		NaviBundles.gpsBundle.putBoolean("GpsStatus", true);
	}

	@Override
	public void hide() {
		Logger.debug("gps", "status bar hide");
		// Only the container is set GONE; the spinner and text keep their state, and show sets all
		// three visible again.
		layout.setVisibility(View.GONE);
		isShown = false;
		NaviBundles.gpsBundle.putBoolean("GpsStatus", false);
	}
	
	@Override
	public boolean isVisible()
	{
		return isShown;
	}

	@Override
	public void release() {
	}

	@Override
	public void update(Bundle info) {
		// A missing key counts as false, so such a bundle hides the hint.
		boolean bShow =  info.getBoolean("GpsStatus",false);
		if(bShow)
			show();
		else
			hide();
	}

}
