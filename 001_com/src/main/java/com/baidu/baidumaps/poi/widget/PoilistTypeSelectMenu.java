/*
 * A two-level category picker with a group list on the left (weight 6) and a child list on the
 * right (weight 4). setData stores the groups, their child lists and the listener in static
 * fields, and must be called before construction. The constructor copies the groups into
 * groupNames and into childMap, which is keyed by group name, and builds views only if that
 * succeeds. Any exception during setup is printed and swallowed, which leaves the menu empty.
 * Tapping a group refills the child list. Tapping a child reports the current group and the
 * child's position to the static listener.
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

public class PoilistTypeSelectMenu extends LinearLayout {

	private static ArrayList<String> groups;
	private static ArrayList<ArrayList<String>> children;

	private Context context;
	private ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * Because this is keyed by group name, two groups with the same name both map to the children
	 * of the later one.
	 */
	private HashMap<String, ArrayList<String>> childMap = new HashMap<String, ArrayList<String>>();

	private SimpleAdapter groupAdapter;
	private SimpleAdapter childAdapter;
	
	private ArrayList<HashMap<String, Object>> groupData = 
													new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> childData = 
													new ArrayList<HashMap<String, Object>>();

	private static TypeChooserListener chooserListener;

	public ListView groupListView;
	public ListView childListView;
	
	/**
	 * Starts at 0, so the first group is drawn as selected. A value of -1 for selectedChild means
	 * no child row is highlighted.
	 */
	private int selectedGroup = 0;
	private int selectedChild = -1;
	private View selectedGroupView = null;
	private View selectedChildView = null;
	public interface TypeChooserListener {
		void onChildSelected(int groupPosition, int childPosition);
		void onGroupSelected(int groupPosition);
	}

	public PoilistTypeSelectMenu(Context context) {
		super(context);
		this.context = context;
		try {
			boolean isFill = fillGroupData();
			if (isFill) {
				initViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public PoilistTypeSelectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		try {
			boolean isFill = fillGroupData();
			if (isFill) {
				initViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void initViews() {
		groupListView = new ListView(context);
		childListView = new ListView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT, 6f);
			groupListView.setLayoutParams(params);			
			groupListView.setDivider(context.getResources().getDrawable(R.color.poilist_lv_divider_color));
			groupListView.setDividerHeight(dpToPx(context, 0.5f));
			groupListView.setVerticalScrollBarEnabled(false);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 4f);
			childListView.setLayoutParams(params1);
			
			childListView.setDividerHeight(0);
			childListView.setVerticalScrollBarEnabled(false);

			addView(groupListView);
			addView(childListView);
			
			// Row 0 always shows the all-categories label, whatever its own name is. The other
			// rows show their group names.
			for (int i = 0; i < groupNames.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (i == 0) {
					map.put("CONTENT", "全部类别");
				} else {
					map.put("CONTENT", groupNames.get(i));
				}
				groupData.add(map);
			}
			groupAdapter = new GroupAdapter(context,
					groupData,
					R.layout.poilist_type_left_tv,
					new String[] { "CONTENT" },
					new int[] { R.id.view });

			groupListView.setAdapter(groupAdapter);

			// The child list starts out showing group 0's children. A group with no children gets
			// a single all row instead, so the right list is never empty.
			if (groupNames.size() != 0) {
				ArrayList<String> arrayList = childMap.get(groupNames.get(0));
				if (arrayList.size() == 0) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("CONTENT", "全部");
					childData.add(map);	
				} else {
					for (int i = 0; i < arrayList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("CONTENT", arrayList.get(i));
						childData.add(map);
					}
				}
			}

			childAdapter = new ChildAdapter(context,
					childData,
					R.layout.poilist_type_right_tv,
					new String[] { "CONTENT" },
					new int[] { R.id.view });
			childListView.setAdapter(childAdapter);

			groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					
					// The old group row loses its background and its side bar, and the tapped row
					// gains both.
					if ((selectedGroupView != view) && (selectedGroupView != null)) {
						selectedGroupView.findViewById(R.id.view).setBackgroundColor(Color.parseColor("#ffffff"));
						selectedGroupView.findViewById(R.id.view_bar).setVisibility(View.GONE);
					}		
					
					view.findViewById(R.id.view).setBackgroundColor(Color.parseColor("#efefef"));
					view.findViewById(R.id.view_bar).setVisibility(View.VISIBLE);
					
					selectedGroupView = view;
					selectedGroup = pos;
					
					ArrayList<String> arrayList = childMap.get(groupNames.get(pos));
					// The list is refilled in place because childAdapter holds this same list
					// object. notifyDataSetChanged then redraws it. selectedChild is reset to -1,
					// so no child from the previous group stays highlighted.
					childData.clear();
					if (arrayList.size() == 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("CONTENT", "全部");
						childData.add(map);
					} else {
						for (int i = 0; i < arrayList.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("CONTENT", arrayList.get(i));
							childData.add(map);
						}
					}
					childAdapter.notifyDataSetChanged();
					selectedChild = -1;
				}
			});

			childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					
					if ((selectedChildView != view) && (selectedChildView != null)){
						selectedChildView.setBackgroundColor(Color.parseColor("#efefef"));
					}
					
					view.setBackgroundColor(Color.parseColor("#cccccc"));
					selectedChildView = view;
					selectedChild = pos;
					
					// When a group has no children, tapping its single all row reports child
					// position 0.
					chooserListener.onChildSelected(selectedGroup, pos);					
				}
			});
	}

	/**
	 * Returns false only when groups is null. If children has fewer entries than groups,
	 * children.get throws, and the constructor's catch then skips building views. Each call
	 * appends to groupNames again.
	 */
	public boolean fillGroupData() {
		if ((groups != null) && (childMap != null)) {
			for (int i = 0; i < groups.size(); i++) {
				groupNames.add(groups.get(i));
				childMap.put(groupNames.get(i), children.get(i));
			}
		} else {
			return false;
		}
		return true;
	}

	class GroupAdapter extends SimpleAdapter {
		public GroupAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * The highlight is re-applied on every bind, using selectedGroup, because rows are
		 * recycled. selectedGroupView follows the view that currently shows the selected group.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (position == selectedGroup) {
				view.findViewById(R.id.view).setBackgroundColor(Color.parseColor("#efefef"));
				view.findViewById(R.id.view_bar).setVisibility(View.VISIBLE);
				selectedGroupView = view;
			} else {
				view.findViewById(R.id.view).setBackgroundColor(Color.parseColor("#ffffff"));
				view.findViewById(R.id.view_bar).setVisibility(View.GONE);
			}
			return view;
		}
	}

	class ChildAdapter extends SimpleAdapter {		
		public ChildAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		/**
		 * Only the row at selectedChild gets the darker colour. With -1, every row gets the plain
		 * child background.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (position == selectedChild) {
				view.setBackgroundColor(Color.parseColor("#cccccc"));
				selectedChildView = view;
			} else {
				view.setBackgroundColor(Color.parseColor("#efefef"));
			}
			return view;
		}
	}

	/**
	 * Rounds to the nearest pixel. For example, 0.5dp at density 2 gives 1.0 + 0.5 = 1.5, which
	 * truncates to 1 px.
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static void setData(ArrayList<String> groupList,
			ArrayList<ArrayList<String>> childList,
			TypeChooserListener chooserInterface) {
		groups = groupList;
		children = childList;
		chooserListener = chooserInterface;
	}

}
