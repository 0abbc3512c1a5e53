/*
 * Bottom bar that shows an address line and a detail line above four action buttons, and forwards
 * button clicks to a BottomBarListener. onFinishInflate only looks up the child views; click
 * handlers are attached in setBottomBarListener, so the buttons do nothing before a listener is
 * set. The text setters and setButtonsEnabled skip views that were not found, but the visibility
 * setters and setBottomBarListener use their views directly and need them present.
 */
package com.baidu.components.street.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class StreetScapeBottomBar extends RelativeLayout implements
		View.OnClickListener {
	public StreetScapeBottomBar(Context context) {
		super(context);
	}

	public StreetScapeBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextView addressView = null;
	private TextView detailAddressView = null;
	private View goHereButton = null;
	private View seeMapButton = null;
	private View indoorMapButton = null;
	private View reportProblemButton = null;

	private BottomBarListener listener = null;

	/**
	 * Enables or disables, together, whichever of the four buttons were found.
	 */
	public void setButtonsEnabled(boolean flag) {
		if (goHereButton != null) {
			goHereButton.setEnabled(flag);
		}
		if (seeMapButton != null) {
			seeMapButton.setEnabled(flag);
		}

		if (indoorMapButton != null) {
			indoorMapButton.setEnabled(flag);
		}
		if (reportProblemButton != null) {
			reportProblemButton.setEnabled(flag);
		}
	}

	@Override
	protected void onFinishInflate() {
		addressView = (TextView) findViewById(R.id.streetscape_address);
		detailAddressView = (TextView) findViewById(R.id.streetscape_detail_address);
		goHereButton = findViewById(R.id.btn_go_hereA);
		seeMapButton = findViewById(R.id.btn_see_map);
		indoorMapButton = findViewById(R.id.btn_see_indoormap);
		reportProblemButton = findViewById(R.id.btn_report_problem);

	}

	@Override
	public void onClick(View v) {
		// A null listener makes every button click a no-op, even though the handlers stay
		// attached.
		if (listener == null) {
			return;
		}

		// Each view matches at most one button, so exactly one callback fires for a button click.
		if (v == goHereButton) {
			listener.onGoHereClick(v);
		}
		if (v == seeMapButton) {
			listener.onSeeMapClick(v);
		}

		if (v == indoorMapButton) {
			listener.onSeeIndoorMapClick(v);
		}

		if (v == reportProblemButton) {
			listener.onReportProblemClick(v);
		}
	}

	/**
	 * Must run after inflation, because it attaches this bar as the click handler of all four
	 * buttons.
	 */
	public void setBottomBarListener(BottomBarListener listener) {
		this.listener = listener;
		goHereButton.setOnClickListener(this);
		seeMapButton.setOnClickListener(this);
		indoorMapButton.setOnClickListener(this);
		reportProblemButton.setOnClickListener(this);
	}

	public void setAddress(String address) {
		if (addressView != null) {
			addressView.setText(address);
		}
	}

	public void setDetailAddress(String address) {
		if (detailAddressView != null) {
			detailAddressView.setText(address);
		}
	}

	/**
	 * GONE also removes the button's space from the layout.
	 */
	public void setIndoorMapVisible(boolean isVisible) {
		if (isVisible) {
			indoorMapButton.setVisibility(View.VISIBLE);
		} else {
			indoorMapButton.setVisibility(View.GONE);
		}
	}

	/** Shows or hides the POI line (the detail address). */
	public void setPoiVisible(boolean visible) {
		detailAddressView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setAddressVisible(boolean visible) {
		if (visible) {
			addressView.setVisibility(View.VISIBLE);
		} else {
			addressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each callback receives the button view that was clicked.
	 */
	public interface BottomBarListener {

		public void onGoHereClick(View view);

		public void onSeeMapClick(View view);

		public void onSeeIndoorMapClick(View view);

		public void onReportProblemClick(View view);

	}

}
