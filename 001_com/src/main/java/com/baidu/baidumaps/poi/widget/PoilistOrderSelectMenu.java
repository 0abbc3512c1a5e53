/*
 * A sort-order menu laid out as a blank area on the left (weight 4) and an option list on the
 * right (weight 6). The option labels and the listener are static, set through setData, and must
 * be in place before construction; otherwise the menu stays empty. Tapping a row highlights it and
 * reports its position with the flag false. Tapping the blank area reports position 0 with the
 * flag true. selectedPosition and selectedView are shared between the click handler and
 * OrderAdapter, so the highlight survives when the list recycles its rows.
 */
package com.baidu.baidumaps.poi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoilistOrderSelectMenu extends LinearLayout {

	private static List<String> items = null;
	private Context context;
	private OrderAdapter adapter;
	private ArrayList<HashMap<String, Object>> data = 
		new ArrayList<HashMap<String, Object>>();
	private static OrderSelectListener listener;
	
	private View selectedView = null;
	private int selectedPosition = 0;
	
	public ListView listView;
	
	public interface OrderSelectListener{
		void onOrderSelected(int position, boolean isSuffView);
	}
	
	public PoilistOrderSelectMenu(Context context) {
		super(context);
		this.context = context;
		if (items != null) {
			initList();
		}
	}
	
	public PoilistOrderSelectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (items != null) {
			initList();
		}
	}
	
	public static void setData(
			List<String> itemList, OrderSelectListener orderSelMenuOnClickInterface) {
		items = itemList;
		listener = orderSelMenuOnClickInterface;
	}
	
	void initList() {	
		listView = new ListView(context);
		// The flag true is what separates a tap on this empty area from a tap on the real row 0,
		// since both report position 0.
		View mSuffView = new View(context); 		
		mSuffView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOrderSelected(0, true);
			}
		});

		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 6f);
		listView.setLayoutParams(params);			
		listView.setDivider(context.getResources().getDrawable(R.color.poilist_lv_divider_color));
		// A 0.5dp divider rounds to 1 px at density 1 and to 2 px at density 3 (1.5 + 0.5).
		listView.setDividerHeight(dpToPx(context, 0.5f));
		listView.setVerticalScrollBarEnabled(false);

		LinearLayout.LayoutParams params1 = 
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 4f);
		mSuffView.setLayoutParams(params1);

		addView(mSuffView);
		addView(listView);
		// Each label is stored under the key CONTENT, which OrderAdapter binds to the view with id
		// view in the row layout.
		for (int i = 0; i < items.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("CONTENT", items.get(i));
			data.add(map);
		}
		
		adapter = new OrderAdapter(
				context, data, R.layout.poilist_type_left_tv,
				new String[] { "CONTENT" }, new int[] { R.id.view });
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				listener.onOrderSelected(pos, false);

				// The old row is cleared only when it differs from the tapped one, so re-tapping
				// the selected row simply keeps it highlighted.
				if ((selectedView != view) && (selectedView != null)) {
					selectedView.setBackgroundColor(Color.parseColor("#ffffff"));
				}		

				view.setBackgroundColor(Color.parseColor("#dfe4e5"));
				selectedView = view;
				selectedPosition = pos;
			}
		});	
	}
	
	class OrderAdapter extends SimpleAdapter {
		public OrderAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
    	
		/**
		 * List rows are recycled, so each row's colour is set again from selectedPosition. Without
		 * this, a reused row could keep a stale highlight. selectedView is set to the view that
		 * now shows the selected position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (position == selectedPosition) {
				view.setBackgroundColor(Color.parseColor("#dfe4e5"));
				selectedView = view;
			} else {
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			return view;
		}
	}
	
	public  static int dpToPx(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
}
