/*
 * Shows a one-row list holding a taxi fare line and a taxi button, and both the row and the button
 * open the taxi page for the stored result type. The row's text, colors and clickability are set
 * only when the view is first inflated, based on whether the TAXI page category is available at
 * that moment.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.PageCategory;

public class TakeTaxiBtnAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Passed unchanged to RouteResultUtils.launchTaxiPage on each click.
	 */
	private int resultType = 0;
	/**
	 * Inserted into the route_taxi_title format string.
	 */
	private int price = 0;

	public TakeTaxiBtnAdapter(int priceData, int type, Context c) {
		this.price = priceData;
		this.resultType = type;
		this.context = c;
	}

	@Override
	public int getCount() {
		// Always one row; getItem and getItemId return fixed placeholders.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// All setup happens inside this branch, so a recycled convertView is returned as it is,
		// with the price text and availability state from when it was first built.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.navresult_taxi_info_without_padding, parent, false);

			final TextView txView = (TextView)convertView.findViewById(R.id.navresult_taxi);
			String text = context.getString(R.string.route_taxi_title);
			// String.format uses the default locale, and the format string must take one int
			// argument.
			text = String.format(text, price);
			txView.setText(text);

			// 整行
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RouteResultUtils.launchTaxiPage(resultType);
				}
			});

			// "打车"按钮
			TextView taxiButton = (TextView)convertView.findViewById(R.id.navresult_taxi_btn);
			taxiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RouteResultUtils.launchTaxiPage(resultType);
				}
			});

			View lineview = convertView.findViewById(R.id.vertical_line);
			View infoview = convertView.findViewById(R.id.taxi_info_id);

			// The category check runs once per inflation, so a change in availability shows only
			// in views inflated after it.
			if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
				lineview.setVisibility(View.VISIBLE);
				infoview.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
				txView.setTextColor(context.getResources().getColor(R.color.defaultText));
				convertView.setClickable(true);
				taxiButton.setVisibility(View.VISIBLE);
			} else {
				lineview.setVisibility(View.GONE);
				taxiButton.setVisibility(View.GONE);
				infoview.setBackgroundResource(R.drawable.common_listitem_singleline_normal);
				txView.setTextColor(context.getResources().getColor(
						R.color.listitem_secondtext));
				// This is needed after setOnClickListener, which marks the view clickable, so that
				// the row ignores taps when taxi pages are unavailable; the button is hidden
				// instead.
				convertView.setClickable(false);

			}
		}
		
		return convertView;
	}

}
