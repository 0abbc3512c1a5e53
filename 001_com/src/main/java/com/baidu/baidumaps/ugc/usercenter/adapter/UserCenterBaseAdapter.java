/*
 * Base for grouped lists of icon-and-title rows. Subclasses give the number of groups and the item
 * count of each group. updateItemStates turns that into a TYPE value per position in
 * positionTypes, and getView maps each value to a background, a top margin and the header's
 * visibility and text. The first row of a group shows its header, taken from headers at the index
 * findGroupIndex computes. The constructor calls updateItemStates, so a subclass's getRowCount and
 * getItemCountInRow run before the subclass constructor body and must not depend on subclass
 * fields.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class UserCenterBaseAdapter extends BaseAdapter {

    /**
     * Boxed Integers compared with the int state by unboxing. Their values 1 to 4 match the switch
     * cases in getView.
     */
    final Integer TYPE_TOP = 1;
    final Integer TYPE_BOTTOM = 2;
    final Integer TYPE_MIDDLE = 3;
    final Integer TYPE_SINGLE = 4;

    int[] drawableIds;
    String[] titles;
    Map<Integer, Integer> positionTypes;
    Context context;
    List<String> headers;

    public static final String TEXT1_KEY = "text1";

    public UserCenterBaseAdapter(String[] functionName, int[] functionDrawableID, Context context, List<String> listHead) {
        this.drawableIds = functionDrawableID;
        this.titles = functionName;
        this.context = context;
        positionTypes = new HashMap<Integer, Integer>();

        this.headers = listHead;
        updateItemStates();
    }

    @Override
    public int getCount() {
        // Row count is the number of titles; drawableIds must be at least as long, because getView
        // indexes it by position.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        int state = -1;
        if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_center, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.userCenterListContent);
			holder.header = (TextView) convertView
					.findViewById(R.id.userCenterListRowNumber);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();

		}

        // Every position below getCount must have an entry: unboxing a missing one throws a
        // NullPointerException.
        state = positionTypes.get(position);

        holder.title.setText(titles[position]);
        Drawable drawableLeft = context.getResources().getDrawable(drawableIds[position]);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        Drawable drawableRight = context.getResources().getDrawable(R.drawable.list_item_arrow_right);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        holder.title.setCompoundDrawables(drawableLeft, null, drawableRight, null);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// By default a row is shifted up by 2 pixels; top and single rows reset the margin to 0.
		layout.setMargins(0, -2, 0, 0);
		
		switch (state) {
		case 1:
			holder.title
					.setBackgroundResource(R.drawable.user_center_list_background_up);
			// Top and single rows keep the header INVISIBLE, so it still takes space. Bottom and
			// middle rows make it GONE.
			holder.header.setVisibility(View.INVISIBLE);
			layout.setMargins(0, 0, 0, 0);
			holder.title.setLayoutParams(layout);
			break;
		case 2:
			holder.title
					.setBackgroundResource(R.drawable.user_center_list_background_down);
			holder.title.setLayoutParams(layout);
			holder.header.setVisibility(View.GONE);
			break;
		case 3:
			holder.title
					.setBackgroundResource(R.drawable.user_center_list_background_center);
			holder.header.setVisibility(View.GONE);
			holder.title.setLayoutParams(layout);
			break;
		case 4:
			holder.title
					.setBackgroundResource(R.drawable.user_center_list_background);
			holder.header.setVisibility(View.INVISIBLE);
			layout.setMargins(0, 0, 0, 0);
			holder.title.setLayoutParams(layout);
			break;
		default:
			break;
		}

        // Header text is set only for top and single rows, and only when headers is present. Every
        // other row gets an empty header.
        if (headers == null || (state != TYPE_TOP && state != TYPE_SINGLE)) {
			holder.header.setText("");
			
		} else {
			int group = this.findGroupIndex(position);
			String txt = headers.get(group);
			holder.header.setText(txt);
		}
        
        return convertView;
    }

    /**
     * Fills positionTypes group by group. With group sizes 2, 2, 3, 1, 2 and ten titles, the
     * result is TOP, BOTTOM, TOP, BOTTOM, TOP, MIDDLE, BOTTOM, SINGLE, TOP, BOTTOM.
     */
    public void updateItemStates() {

        int row = getRowCount();

        if(row != 0) {
            int i = 0;    //当前坐标值
            for(int j=0; j<row; ++j) {
                int item = getItemCountInRow(j);    //每一组所总数
                for(int k=0; k<item; ++k) {
                    // Stops once titles run out, so a group cut short can end on a TOP or MIDDLE
                    // row.
                    if(i == titles.length)
                        break;

                    if(k == 0 && item == 1)
                        positionTypes.put(i++, TYPE_SINGLE);    //单一元素为tag_single
                    else if(k == 0)
                        positionTypes.put(i++, TYPE_TOP);    //最上端tag_top
                    else if(k == item-1)
                        positionTypes.put(i++, TYPE_BOTTOM);    //最下端tag_bottom
                    else
                        positionTypes.put(i++, TYPE_MIDDLE);    //中端tag_middle
                }
            }

            // With at least one group and no titles, lastPos is -1 and the lookup below unboxes
            // null, so at least one title is required.
            int lastPos = i-1;    //最后一个已分组元素的坐标值

            {
                int lastStyle = positionTypes.get(lastPos);
                boolean lastStyleIsFinish = true;
                // A cut-short last row becomes SINGLE. For example, three titles with groups of 2
                // and 2 give TOP, BOTTOM, TOP, and the final TOP becomes SINGLE.
                if(lastStyle == TYPE_TOP || lastStyle == TYPE_MIDDLE) {    //最后一个元素为上端或中端时，后续元素不再以上端开头
                    lastStyleIsFinish = false;
                    positionTypes.put(lastPos, TYPE_SINGLE);    //设定为单一模式
                }

                // Titles beyond the groups form one extra run. Thirteen titles over ten grouped
                // positions give 10 TOP, 11 MIDDLE, 12 BOTTOM. If the previous group was cut
                // short, the run starts with MIDDLE instead.
                if(i < titles.length) {    //剩余元素追加为上端、中端、下端
                    int loginLength = titles.length-i;
                    for(int j=0; j<loginLength; ++j) {
                        if(loginLength == 1) {
                            positionTypes.put(i++, TYPE_SINGLE);
                            // A single leftover title is marked SINGLE, and the method ends here.
                            return;
                        }

                        if(j == 0 && lastStyleIsFinish)
                            positionTypes.put(i++, TYPE_TOP);
                        else if(j == loginLength-1)
                            positionTypes.put(i++, TYPE_BOTTOM);
                        else
                            positionTypes.put(i++, TYPE_MIDDLE);
                    }
                }
            }

        }

    }

    /**
     * Adds up group sizes until the sum passes pos. With sizes 2, 2, 3, position 4 passes at 7 and
     * gives group 2. A position past every group returns getRowCount, so headers then needs that
     * index too.
     */
    private int findGroupIndex(int pos) {
		int row = getRowCount();
		int step = 0;
		for (int groupId = 0; groupId < row; groupId++) {
			int cnt = getItemCountInRow(groupId);
			step += cnt;
			if (step > pos) {
				return groupId;
			}
		}
		return row;
	}
    
    @Override
    public void notifyDataSetChanged() {
        // States are recomputed before the base refresh, so rebinding rows read the new types.
        // positionTypes is not cleared, so stale entries can remain for positions beyond the new
        // count.
        updateItemStates();
        super.notifyDataSetChanged();
    }

    static class ItemHolder {
        TextView title, header;
    }

    public abstract int getRowCount();

    public abstract int getItemCountInRow(int i);



}
