/*
 * Builds the header bar of a route result page, choosing the layout by the suffix of the page
 * name. bindHeader fills title, time, arrival time, distance and walking text from one entry of a
 * title list. Clicks on the title, info or show-map views post one reused RouteBundleHolder on the
 * default EventBus, with an index chosen from the page name; the back button returns to the
 * previous page.
 */
package com.baidu.baidumaps.route.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.util.time.TimeFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteViewPageItem extends FrameLayout implements View.OnClickListener {

	private TextView titleView = null;

	private View infoView = null;

	private TextView timeView;
	
	private TextView distanceView;

	private TextView walkView;

	private TextView arriveTimeView;

	private String pageName = null;

	private Context context = null;

	private EventBus eventBus = null;

	private RouteBundleHolder routeMessage = null;

	public RouteViewPageItem(Context context, String pageName){
		super(context);
		// Both arguments must be non-null; otherwise nothing is inflated and every view field
		// stays null.
		if (context != null && pageName != null) {
			eventBus = EventBus.getDefault();
			routeMessage = new RouteBundleHolder();
			this.context = context;
			this.pageName = pageName;
			initView(context);
		}
	}

	/**
	 * 初始化路线公交详情页面Title
	 */
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		// Names ending in "RouteResultBusDetailPage" get the top layout with a back button; every
		// other name gets the bottom layout with its bar background. Both layouts must contain
		// tv_route_title, tv_route_info and btn_showmap, because listeners are set on them
		// unconditionally.
		if(pageName.endsWith("RouteResultBusDetailPage")){
			//公交路线Fragment页面
			view = inflater.inflate(R.layout.pageitem_route_top_view, null);				
			view.findViewById(R.id.btn_buslinedetail_back).setOnClickListener(this);
		}else{
			view = inflater.inflate(R.layout.pageitem_route_bottom_view, null);
			view.setBackgroundResource(R.drawable.route_bottom_bar_bg);
		}
		titleView = (TextView) view.findViewById(R.id.tv_route_title);
		titleView.setOnClickListener(this);
		infoView = view.findViewById(R.id.tv_route_info);
		infoView.setOnClickListener(this);

		arriveTimeView = (TextView) view.findViewById(R.id.tv_route_arrivaltime);
		
		timeView = (TextView) view.findViewById(R.id.tv_route_time);

		distanceView = (TextView) view.findViewById(R.id.tv_route_distance);
		
		walkView = (TextView) view.findViewById(R.id.tv_route_walk);
		Button mBtnShowMap = (Button)view.findViewById(R.id.btn_showmap);
		mBtnShowMap.setOnClickListener(this);		
		addView(view);
	}	
	

	/**
	 * 通过列表项的值决定Title控件的值
	 */
	public void bindHeader(final ArrayList<HashMap<String, Object>> busTitleListItems, final int index) {

		// Does nothing unless the list is non-null and larger than index.
		if(busTitleListItems != null && busTitleListItems.size() > index){
			HashMap<String, Object> hmHead = busTitleListItems.get(index);
			String title = "";
			if (hmHead.containsKey("ItemTitle")) {
				title = hmHead.get("ItemTitle").toString();
			}
			// A missing "ItemTitle" clears the title to an empty string, while other missing keys
			// leave their old text.
			titleView.setText(title);
			if (timeView != null && hmHead.containsKey("ItemTime")) {
				timeView.setText(hmHead.get("ItemTime").toString());
			}
			// 到达时间
			if (arriveTimeView != null) {
				// An empty or missing "arrive_time" hides the arrival view; otherwise it shows the
				// time formatted with hh:mm followed by 到达.
				if (!TextUtils.isEmpty((String)hmHead.get("arrive_time"))) {
					arriveTimeView.setVisibility(View.VISIBLE);
					if (hmHead.containsKey("arrive_time")){
						TimeFormatter dateTime = new TimeFormatter((String)hmHead.get("arrive_time"));
						arriveTimeView.setText(new StringBuilder(String.valueOf(dateTime.format("hh:mm"))).append("到达").toString());
					}
				}else{
					arriveTimeView.setVisibility(View.GONE);
				}
			}

			if (distanceView != null && hmHead.containsKey("ItemDistance")) {
				distanceView.setText(hmHead.get("ItemDistance").toString());
			}

			if (walkView != null && hmHead.containsKey("ItemWalkTotal")) {
				walkView.setText(hmHead.get("ItemWalkTotal").toString());
			}
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buslinedetail_back:
			((BaseTask)context).goBack();
			break;
		case R.id.tv_route_title:
		case R.id.btn_showmap:
		case R.id.tv_route_info:
			if(pageName != null){
				// "RouteResultBusDetailMapPage" does not end with "RouteResultBusDetailPage", so
				// the two suffixes select 1019 and 1018 separately. Any other name still posts,
				// with whatever index the shared holder already has.
				if(pageName.endsWith("RouteResultBusDetailPage")){
					routeMessage.index = 1019;
				} else if(pageName.endsWith("RouteResultBusDetailMapPage")){
					routeMessage.index = 1018;
				}
				eventBus.post(routeMessage);
			}
			break;
		default:
			break;
		}
	}	
}
