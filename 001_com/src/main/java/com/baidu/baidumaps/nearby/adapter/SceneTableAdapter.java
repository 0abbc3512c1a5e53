/*
 * Binds the same scene entries as SceneListAdapter, collected the same way from the scene and
 * gallery lists, but draws each one through a TableC view. For each newly inflated row it builds
 * two table rows, eight ButtonBC buttons with eight vertical separator images, and one horizontal
 * line. These go into a SceneTableViewHolder kept as the view's tag. getView then passes the
 * primary title, its parsed color id, the secondary list and that holder to the table, sets the
 * click listener and calls drawTable.
 */
package com.baidu.baidumaps.nearby.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;
import com.baidu.baidumaps.nearby.view.ButtonBC;
import com.baidu.baidumaps.nearby.view.TableC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneTableAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private View.OnClickListener clickListener = null;
    private String cityIdText = "";

    
    /**
     * Holds pieces created once per inflated view and reused whenever that view is recycled; the
     * table receives the whole holder through setData.
     */
    public static class SceneTableViewHolder {
        public TableC table;
        public ArrayList<ImageView> verticalLines;
        public ArrayList<ImageView> dividers;
        public ArrayList<TableRow> rows;
        public ArrayList<ButtonBC> buttons;
        public ImageView horizontalLine;
    }



    public SceneTableAdapter(Context context, ArrayList<HashMap<String, Object>> scene, ArrayList<HashMap<String, Object>> gallary, int cityId) {
        this.context = context;
        cityIdText = String.valueOf(cityId);

        if (scene != null) {
            for (HashMap<String, Object> item : scene) {
                items.add(item);
            }

            // Only the last gallery entry is kept, placed first during the travel period and last
            // otherwise. A null scene list leaves the adapter empty.
            HashMap<String, Object> extra = null;
            if (gallary != null) {
                for (HashMap<String, Object> item : gallary) {
                    extra = item;
                }
                if (extra != null) {
                    if (NearbyPrefs.isTravelPeriod())
                        items.add(0, extra);
                    else
                        items.add(extra);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range position returns null, and getView then returns null.
        return (items != null && items.size() > i) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
        if (item == null)
            return null;
        SceneTableViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            view = inflater.inflate(R.layout.scene_list_c_item, parent, false);

            holder = new SceneTableViewHolder();
            holder.table = (TableC) view.findViewById(R.id.scene_listitem_ab_tablelayout);

            //添加两行
            holder.rows = new ArrayList<TableRow>();
            holder.rows.add((TableRow)View.inflate(context, R.layout.table_row_poi, null));
            holder.rows.add((TableRow)View.inflate(context, R.layout.table_row_poi, null));


            holder.buttons = new ArrayList<ButtonBC>();
            holder.verticalLines = new ArrayList<ImageView>();

            //创建普通的Button和竖线
            for(int i=0; i<8; i++) {
                holder.buttons.add(new ButtonBC(context));

                ImageView image = new ImageView(context);
                image.setBackgroundResource(R.drawable.table_vertical);
                holder.verticalLines.add(image);
            }

            //横线
            holder.horizontalLine = new ImageView(context);
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 10dp at density 2.0 gives 20.5, truncated to 20.
            params.leftMargin = dpToPx(10);
            params.rightMargin = dpToPx(10);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.horizontalLine.setLayoutParams(params);
            holder.horizontalLine.setBackgroundResource(R.drawable.table_line);

            view.setTag(holder);
        } else {
            holder = (SceneTableViewHolder) view.getTag();
        }

        // primary button
        String primarybtnTitle = (String) ((HashMap) item.get("primary")).get("title");
        String colorIdStr = (String) ((HashMap) item.get("primary")).get("color");

        // The primary map must carry a decimal color resource id; parseInt throws
        // NumberFormatException when it is missing.
        int primarycolorId = Integer.parseInt(colorIdStr);
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, String>> arr = (ArrayList<Map<String, String>>) item.get("secondary");
        // A missing secondary list becomes an empty one, so the table always receives a non-null
        // list.
        if (arr == null)
            arr = new ArrayList<Map<String, String>>();

        // setData comes before drawTable. The listener is set on every bind, so rows bound before
        // setClickListener pick it up when they are bound again.
        holder.table.setData(primarybtnTitle, primarycolorId, arr, holder);
        holder.table.setOnNearbySearchListener(clickListener);
        holder.table.drawTable();

        return view;
    }

    public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

    private int dpToPx(float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;

            return (int) (dpValue * scale + 0.5f);
        }


}
