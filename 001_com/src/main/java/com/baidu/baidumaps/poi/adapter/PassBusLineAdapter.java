/*
 * Feeds a list of bus or subway lines that pass a station. Position 0 is a header row that cannot
 * be clicked, and its title depends on the station type. Each later position shows one line from
 * the list given to setBusLines, shifted down by one. Row views are reused through a ViewHolder,
 * so each branch of getView resets the visibility of the parts it uses. For lines with a schedule,
 * the seconds until the next departure become an HTML snippet that is shown as styled text.
 */
package com.baidu.baidumaps.poi.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.parser.BusResult.BusLineItem;
import com.baidu.platform.comapi.parser.BusResult.BusSchedule;

import java.util.ArrayList;

public class PassBusLineAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private ArrayList<BusLineItem> busLines;
    private int stationType;

    public PassBusLineAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps a reference to the list, along with the station type that the header row reads in
     * getView.
     */
    public void setBusLines(ArrayList<BusLineItem> busLines, int stationType) {
        this.busLines = busLines;
        this.stationType = stationType;
    }

    /**
     * The header at position 0 is disabled, so it cannot be clicked or selected; every line row is
     * enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so three lines give a count of 4. A null or empty list
        // gives 0, so the header is not shown either.
        return busLines != null && busLines.size() > 0 ? busLines.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Removes the header offset, so position 1 maps to the first line; the header position and
        // a null list give null.
        return busLines != null && position > 0 ? busLines.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Matches getCount, which reports no rows in this case, so the list should not ask for a
        // view here.
        if (busLines == null || busLines.size() <= 0) {
            return null;
        }

        ViewHolder holder;
        // A new row view: inflate the layout and store its child views in a holder set as the tag,
        // so reused views can skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_pass_busline,
                    null);
            holder = new ViewHolder();
            holder.buslineNameView = (TextView) convertView
                    .findViewById(R.id.buslineName);
            holder.fromToLayout = (LinearLayout) convertView
                    .findViewById(R.id.buslineFromTo);
            holder.fromStationView = (TextView) convertView
                    .findViewById(R.id.fromstation);
            holder.toStationView = (TextView) convertView
                    .findViewById(R.id.tostation);
            holder.realInfoView = (TextView) convertView
                    .findViewById(R.id.buslineRealInfo);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.arrowImage = (ImageView) convertView
                    .findViewById(R.id.rightArrowImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (position) {
            case 0:
                // header row: 1 = bus lines, 3 = subway lines
                if (stationType == 1) {
                    holder.buslineNameView.setText("沿途公交");
                } else if (stationType == 3) {
                    holder.buslineNameView.setText("沿途地铁");
                }
                // Hide the parts a line row shows, because this view may have been reused from a
                // line row.
                holder.fromToLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.realInfoView.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.GONE);
                break;
            default:
                // Show these parts again, in case this view last served as the header.
                holder.fromToLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                BusLineItem busLineItem = null;
                // Subtract one for the header row, so position 1 reads index 0.
                busLineItem = busLines.get(position - 1);
                if (busLineItem != null) {
                    holder.buslineNameView.setText(busLineItem.name);

                    String buslineFrom = null;
                    String buslineFromToInit = busLineItem.uid;
                    int index = 0;
                    if (buslineFromToInit.contains("-")) {
                        index = buslineFromToInit.indexOf("-");
                    } else if (buslineFromToInit.contains("(")) {
                        index = buslineFromToInit.indexOf("(");
                    }

                    // The station text shows the item's uid string exactly as it is.
                    buslineFrom = busLineItem.uid;

                    holder.fromStationView
                            .setText(buslineFrom);
                    // Without a schedule the real-time view is hidden, so a reused row does not
                    // keep another line's departure time.
                    if (busLineItem.hasSchedule()) {
                        holder.realInfoView.setVisibility(View.VISIBLE);
                        Spanned realInfo = formatRealTimeInfo(busLineItem.schedule);
                        holder.realInfoView.setText(realInfo);
                    } else {
                        holder.realInfoView.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Returns null when the schedule or its timing is missing; the caller passes that straight to
     * setText, which leaves the view blank.
     */
    private Spanned formatRealTimeInfo(final BusSchedule schedule) {
        Spanned realInfoText = null;
        if (schedule != null) {
            if (schedule.timing != null) {
                String nextBusText = formatNextBusText(schedule.timing.startTime);
                realInfoText = Html.fromHtml(nextBusText);
            }
        }
        return realInfoText;
    }

    /**
     * Rounds down to whole units, with a red number and a grey unit. Zero or less gives an empty
     * string. 1 to 59 seconds shows 1 minute, 125 seconds shows 2 minutes and 3599 shows 59
     * minutes. From 3600 on it switches to hours, so 5400 seconds shows 1 hour.
     */
    private String formatNextBusText(int second) {
        String nextBusText = "";
        if (second <= 0) {
            return nextBusText;
        } else if (second < 3600) {
            if (second < 60) {
                return "下一班<font color=\"#ff0000\"> 1 </font><font color=\"#333333\">分钟</font>";
            }
            int minute = second / 60;
            StringBuilder sb = new StringBuilder();
            sb.append("下一班<font color=\"#ff0000\"> ");
            sb.append(minute);
            sb.append(" </font><font color=\"#333333\">分钟</font>");
            nextBusText = sb.toString();
        } else {
            int hour = second / 3600;
            StringBuilder sb = new StringBuilder();
            sb.append("下一班<font color=\"#ff0000\"> ");
            sb.append(hour);
            sb.append(" </font><font color=\"#333333\">小时</font>");
            nextBusText = sb.toString();
        }
        return nextBusText;
    }

    /**
     * Builds a two-tone title: the name in dark grey, then a space and the uid in lighter grey. It
     * returns null if the item, its name or its uid is null.
     */
    private Spanned formatBusLineTitle(final BusLineItem item) {
        Spanned title = null;
        if (item != null) {
            if (item.name != null && item.uid != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("<font color=\"#333333\">");
                sb.append(item.name);
                sb.append("</font>");
                sb.append("<font color=\"#666666\"> ");
                sb.append(item.uid);
                sb.append("</font>");
                title = Html.fromHtml(sb.toString());
            }
        }
        return title;
    }

    /**
     * Child views of one row, cached in that row view's tag so they are looked up only once.
     */
    public static class ViewHolder {
        public TextView buslineNameView;
        public LinearLayout fromToLayout;
        public TextView fromStationView;
        public TextView toStationView;
        public TextView realInfoView;
        public ImageView icon;
        public ImageView arrowImage;
    }
}
