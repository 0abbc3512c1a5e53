/*
 * Shows a bus line's name, its terminal and a station name in one panel built from the
 * page_bus_map layout. The constructor finds the three text views once, and each setter then
 * writes its string straight into the matching view.
 */
package com.baidu.baidumaps.poi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class BusLineStationPanel extends RelativeLayout {
	
	private TextView setBusName;
	private TextView setTerminal;
	private TextView setStationName;
	
	public BusLineStationPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout to the panel, so the returned view is the
		// panel itself and the lookups search its children.
		final View view = inflater.inflate(R.layout.page_bus_map, this);
		setBusName = (TextView) view.findViewById(R.id.tv_busline_name);
		setTerminal = (TextView) view.findViewById(R.id.tv_busline_terminal);
		setStationName = (TextView) view.findViewById(R.id.StationName);
	}
	
	public void setBusName(String busName)
	{
		setBusName.setText(busName);
	}
	
	public void setTerminal(String terminal)
	{
		setTerminal.setText(terminal);
	}
	
	public void setStationName(String stationName)
	{
		setStationName.setText(stationName);
	}
	
}
