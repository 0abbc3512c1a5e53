/*
 * Shows route suggestions as styled single-text rows, plus a clear-history row for the shared
 * RouteSuggestion.EMPTY marker. getItemViewType tells the two apart by identity with EMPTY.
 * getViewTypeCount reports two types, so the list never hands a clear-history view back as
 * convertView for a suggestion row. For a suggestion, getView builds a spannable line: when
 * hasStart is set, the start name in gray and an arrow image, then the end name and an optional
 * gray description. The suggestion's icon is drawn on the left.
 */
package com.baidu.baidumaps.route.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.List;

public class RouteParamAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RouteSuggestion> suggestions;
    private int layoutRes;
    /**
     * This is set once in the constructor and decides, for every row, whether the start name and
     * arrow are drawn.
     */
    private boolean hasStart = false;

    /**
     * Instantiates a new route param adapter.
     *
     * @param context the context
     * @param routeSugListItemLayout the route sug list item layout
     * @param suggestion the suggestion
     * @param isHasStart the is has start
     */
    public RouteParamAdapter(Context context, int routeSugListItemLayout, List<RouteSuggestion> suggestion, boolean isHasStart) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item layout is fixed and must contain tv_route_suggenstion_item.
        layoutRes = R.layout.route_param_list_item;
        this.suggestions = suggestion;
        this.hasStart = isHasStart;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The check is by reference, so only the EMPTY instance itself maps to view type 1.
        return getSuggestion(position) != RouteSuggestion.EMPTY ? 0 : 1;
    }

    /**
     * Gets the suggestion.
     *
     * @param position the position
     * @return the suggestion
     */
    public RouteSuggestion getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View result = null;
        RouteParamViewHolder holder;

        final RouteSuggestion param = suggestions.get(position);

        // The clear row is inflated anew on each call, and convertView is not used for it.
        if (getItemViewType(position) == 1) {
            TextView clearButton = (TextView) LayoutInflater.from(context).inflate(R.layout.route_clear_history_item, parent,
                    false);
            result = clearButton;
        } else {
            if (convertView == null) {
                convertView = this.inflater.inflate(layoutRes, parent, false);
                holder = new RouteParamViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_route_suggenstion_item);
                convertView.setTag(holder);
            } else {
                holder = (RouteParamViewHolder) convertView.getTag();
            }

            // Example with hasStart, start "A", end "B" and desc "x": the text becomes "A [->]
            // Bx". Here "A " is gray, "[->]" is drawn as the arrow image and "x" is gray. The
            // description follows the end name with no separator.
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (hasStart) {
                sb.append(param.start).append(" ");
                int start;
                start = sb.length();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                sb.setSpan(colorSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                sb.append("[->]");
                int End = sb.length();
                // Alignment 1 is ImageSpan.ALIGN_BASELINE. The span draws the arrow drawable in
                // place of the four placeholder characters.
                ImageSpan imgSpan = new ImageSpan(context, R.drawable.route_arrow_right, 1);
                sb.setSpan(imgSpan, start, End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            sb.append(" ").append(param.end);
            int start = sb.length();
            if (param.desc != null && param.desc.length() > 0) {
                sb.append(param.desc);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
                sb.setSpan(colorSpan, start, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.text.setText(sb);

            // iconRes is loaded without a check, so every suggestion shown here must carry a valid
            // drawable id.
            Drawable routeIcon = context.getResources().getDrawable(param.iconRes);
            // setCompoundDrawables draws at the drawable's bounds, so the bounds must be set first
            // or the icon has no size.
            routeIcon.setBounds(0, 0, routeIcon.getIntrinsicWidth(), routeIcon.getIntrinsicHeight());
            holder.text.setCompoundDrawables(routeIcon, null, null, null);


            result = convertView;
        }

        return result;
    }

    @Override
    public Object getItem(int i) {
        return getSuggestion(i);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class RouteParamViewHolder {
        public TextView text;
    }

    /**
     * Plain row data whose public fields getView reads directly.
     */
    public static class RouteSuggestion {
        public String start;// 起点
        public String end;// 终点
        public int iconRes;// icon
        public int type;
        public String searchKey; // 搜索关键字
        public String desc;

        /**
         * Marker for the clear-history row. It is built with the private constructor, so all its
         * fields stay unset. getItemViewType routes it to the clear row, so its fields are never
         * read for text.
         */
        public static final RouteSuggestion EMPTY = new RouteSuggestion();

        private RouteSuggestion() {
        }

        public RouteSuggestion(String start, String end, int iconRes, int type, String searchKey) {
            this.end = start;
            this.start = end;
            this.iconRes = iconRes;
            this.type = type;
            this.searchKey = searchKey;
            // desc defaults to empty, so getView adds no description for this constructor.
            this.desc = "";
        }

        public RouteSuggestion(String start, String end, int iconRes, int type, String searchKey, String desc) {
            this.end = start;
            this.start = end;
            this.iconRes = iconRes;
            this.type = type;
            this.searchKey = searchKey;
            this.desc = desc;
        }


    }
}
