/*
 * Lists scene entries. Each entry is a map with a "primary" map (title, icon and color as strings)
 * and a "secondary" list of maps (title, style). getView shows the primary title wrapped two
 * characters per line, with its icon, color and matching arrow. It fills six fixed secondary
 * buttons and puts any further secondary entries into table rows of three. Each bound button gets
 * the listener from setClickListener and carries its title as its tag, so the listener can tell
 * which entry was chosen.
 */
package com.baidu.baidumaps.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.nearby.config.NearbyPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private View.OnClickListener clickListener = null;
    private String cityIdText = "";

    /**
     * Caches the views of one inflated row; secondaryButtons holds the six fixed buttons in order
     * 0 to 5.
     */
    public static class SceneViewHolder {
        View primaryButton;
        TextView primaryText;
        ImageView arrowImage;
        ImageView photoImage;
        public ImageView dividerImage;

        ArrayList<Button> secondaryButtons;
        TableLayout secondaryTable;
    }

    public SceneListAdapter(Context context, ArrayList<HashMap<String, Object>> scene,
            ArrayList<HashMap<String, Object>> gallary, int cityId) {
        this.context = context;
        cityIdText = String.valueOf(cityId);

        // With a null scene list nothing is added, even when gallery entries exist, and the
        // adapter stays empty.
        if (scene != null) {
            for (HashMap<String, Object> item : scene) {
                items.add(item);
            }

            HashMap<String, Object> extra = null;
            if (gallary != null) {
                // Only the last gallery entry is kept. During the travel period it goes to the
                // front, otherwise to the end.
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
        // An out-of-range position gives null, and getView then returns null.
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
        SceneViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            view = inflater.inflate(R.layout.scene_list_item, parent, false);

            holder = new SceneViewHolder();
            holder.primaryButton = view.findViewById(R.id.scene_primary_button);
            holder.primaryText = (TextView) view.findViewById(R.id.tv_scene_primary_text);
            holder.arrowImage = (ImageView) view.findViewById(R.id.iv_scene_arrow);
            holder.photoImage = (ImageView) view.findViewById(R.id.iv_scene_photo);
            holder.secondaryButtons = new ArrayList<Button>();

            // Order matters: index i in this list shows secondary entry i.
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button0));
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button1));
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button2));
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button3));
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button4));
            holder.secondaryButtons.add((Button) view.findViewById(R.id.scene_secondary_button5));
            holder.secondaryTable = (TableLayout) view.findViewById(R.id.scene_listitem_tablelayout);
            view.setTag(holder);
        } else {
            holder = (SceneViewHolder) view.getTag();
        }

        // primary button
        String btnTitle = (String) ((HashMap) item.get("primary")).get("title");
        // The "primary" map must be present. When its title is null, text, icon, color and
        // listener all stay as the recycled view had them.
        if (btnTitle != null) {

            // Inserts a newline after every two characters. "ABCDEF" becomes "AB\nCDEF" (offset
            // 5), then "AB\nCD\nEF" (offset 8, length 8, so the loop stops). The step of 3 skips
            // two characters plus the inserted newline. Titles of two characters or fewer are left
            // alone.
            if (btnTitle.length() > 2) {
                StringBuilder titleEditBuffer = new StringBuilder(btnTitle);
                int offset = 2;
                do {
                    titleEditBuffer.insert(offset, "\n");
                    offset += 3;
                } while (titleEditBuffer.length() > offset);
                btnTitle = titleEditBuffer.toString();
            }

            holder.primaryText.setText(btnTitle);
            holder.primaryButton.setTag(btnTitle);

            String iconId = (String) ((HashMap) item.get("primary")).get("icon");
            if (iconId != null) {
                // icon holds a decimal drawable resource id.
                holder.photoImage.setImageResource(Integer.parseInt(iconId));
            }

            String colorIdStr = (String) ((HashMap) item.get("primary")).get("color");
            if (colorIdStr != null) {
                // color holds a decimal color resource id; it sets the text color and selects the
                // arrow.
                int colorId = Integer.parseInt(colorIdStr);
                holder.primaryText.setTextColor(context.getResources().getColor(colorId));

                int arrowId = arrowForColor(colorId);
                // arrowForColor returns 0 for colors it does not map, and then the arrow image is
                // not changed.
                if (arrowId > 0)
                    holder.arrowImage.setImageResource(arrowId);
            }
            holder.primaryButton.setOnClickListener(clickListener);
        }

        // secondary buttons
        @SuppressWarnings("unchecked")
        ArrayList<Map<String, String>> arr = (ArrayList<Map<String, String>>) item.get("secondary");
        // A missing secondary list is treated as empty, so all six buttons are blanked and the
        // table is hidden.
        if (arr == null)
            arr = new ArrayList<Map<String, String>>();
        if (arr != null) {
            // Walks all six fixed buttons every time, so a recycled row drops the entries from its
            // previous binding.
            for (int i = 0; i < 6; ++i) {
                Button btn = holder.secondaryButtons.get(i);

                if (i < arr.size()) {
                    Map<String, String> current = arr.get(i);

                    String text = (String) current.get("title");

                    applySecondaryStyle(btn, current);

                    btn.setText(text);
                    btn.setTag(text);
                    btn.setOnClickListener(clickListener);
                    btn.setBackgroundResource(R.drawable.scene_btn_bg);
                    btn.setVisibility(View.VISIBLE);
                } else {
                    // 不存在的item
                    btn.setText(null);
                    // Unused slots lose text, tag, listener and background but stay VISIBLE, so
                    // they still take up their place in the layout.
                    btn.setTag(null);
                    btn.setOnClickListener(null);
                    btn.setBackgroundDrawable(null);
                    btn.setVisibility(View.VISIBLE);
                }
            }

            // Entries past the sixth go into the table, three per row. With 10 entries, leftNum is
            // 4: the first row shows entries 6, 7 and 8, then j becomes 3. The second row shows
            // entry 9 alone, after which j jumps to leftNum and the loop ends.
            if (arr.size() > 6) {
                // 表格用TABLE控件做的
                holder.secondaryTable.setVisibility(View.VISIBLE);
                // Rows from a previous binding are removed before the new ones are added.
                holder.secondaryTable.removeAllViews();
                int i = 0;
                int leftNum = arr.size() - 6;
                if (leftNum > 0) {
                    int j = 0;
                    while (j < leftNum) {
                        if (j % 3 == 0) {
                            // A fresh row is inflated for each group of three; buttons it does not
                            // fill keep what the layout defines.
                            TableRow row = (TableRow) TableRow.inflate(context, R.layout.table_row, null);
                            for (i = 0; i < 3; i++) {
                                if (i < leftNum - j) {
                                    Map<String, String> current = arr.get(i + j + 6);
                                    String text = (String) current.get("title");
                                    Button btn = null;
                                    switch (i) {
                                    case 0:
                                        btn = (Button) row.findViewById(R.id.table_row_btn1);
                                        break;
                                    case 1:
                                        btn = (Button) row.findViewById(R.id.table_row_btn2);
                                        break;
                                    case 2:
                                        btn = (Button) row.findViewById(R.id.table_row_btn3);
                                        break;
                                    }
                                    if (btn != null) {
                                        btn.setTextColor(context.getResources().getColor(
                                                R.color.main_map_scene_button_color));
                                        btn.setText(text);
                                        btn.setTag(text);
                                        btn.setOnClickListener(clickListener);
                                        btn.setVisibility(View.VISIBLE);
                                        // Runs after the fixed color above, so the highlight or
                                        // default style color wins.
                                        applySecondaryStyle(btn, current);
                                    }
                                }
                            }
                            holder.secondaryTable.addView(row);
                            // The inner loop always exits with i equal to 3. j therefore advances
                            // by a full row or, on a last partial row, jumps to leftNum, which
                            // keeps j a multiple of 3 until the loop ends.
                            j = (i < leftNum - j) ? (j + i) : leftNum;
                        }
                    }
                }
            } else {
                // Six or fewer secondary entries need no table, so it is collapsed.
                holder.secondaryTable.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * "highlight" uses the red color resource; any other or missing style gives opaque dark gray
     * 0xff333333.
     */
    private void applySecondaryStyle(Button btn, Map<String, String> map) {
        String style = (String) map.get("style");
        if ("highlight".equals(style)) {
            btn.setTextColor(context.getResources().getColor(R.color.poi_scene_secondary_red));
        } else {
            btn.setTextColor(0xff333333);
        }
    }

    /**
     * Matches color resource ids, so only these four primary colors get an arrow; 0 means none.
     */
    private int arrowForColor(int colorId) {
        switch (colorId) {
        case R.color.poi_scene_primary_blue:
            return R.drawable.scene_arrow_blue;
        case R.color.poi_scene_primary_green:
            return R.drawable.scene_arrow_green;
        case R.color.poi_scene_primary_pink:
            return R.drawable.scene_arrow_pink;
        case R.color.poi_scene_primary_orange:
            return R.drawable.scene_arrow_orange;
        default:
            return 0;
        }
    }

    /**
     * getView hands the current listener to each button it binds, so rows bound before this call
     * keep the old listener, or none, until they are bound again.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
