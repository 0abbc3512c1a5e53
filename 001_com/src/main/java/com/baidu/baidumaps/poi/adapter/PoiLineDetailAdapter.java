/*
 * Builds on SimpleAdapter's row binding for a numbered list of lines. After the base class fills a
 * row from its map data, getView restyles the caption and value views. It then replaces the
 * caption with the matching entry from the captions array. It shows the matching realInfos entry
 * as HTML, or hides the value view when that entry is null. Both arrays come from setData and are
 * indexed by list position, so each needs at least as many entries as the adapter's data list.
 */
package com.baidu.baidumaps.poi.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiLineDetailAdapter extends SimpleAdapter {

    /**
     * Matches a whole caption made of digits, then whitespace, then one run of non-whitespace, as
     * in "12 stop"; group 1 holds the digits.
     */
    private static final Pattern LINE_PATTERN = Pattern
            .compile("(\\d+)\\s+\\S+");

    private int type;
    private String[] captions = null;
    private String[] realInfos = null;
    private String[] values = null;
    private String name = null;
    /**
     * These hold the views of the row bound most recently, and every getView call replaces them.
     */
    TextView captionView = null;
    TextView valueView = null;
    TextView serialView = null;

    private Context context;

    public PoiLineDetailAdapter(Context context,
                                List<? extends Map<String, ?>> data, int resource, String[] from,
                                int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    public boolean setData(String[] sarrCaption, String[] sarrValue,
                           String[] sarrRealInfo) {
        this.captions = sarrCaption;
        this.values = sarrValue;
        this.realInfos = sarrRealInfo;
        return true;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        DeviceInfo.getInstance().getDensity();

        captionView = (TextView) view.findViewById(R.id.TextView01);
        valueView = (TextView) view.findViewById(R.id.TextView02);
        serialView = (TextView) view.findViewById(R.id.SerialTextView);

        styleCaption(captionView, serialView);
        styleValue(valueView);
        // Rows without real-time info hide the value view. Rows with it must make it visible
        // again, because row views are reused.
        if (realInfos[position] != null) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(Html.fromHtml(realInfos[position]));
        } else {
            valueView.setVisibility(View.GONE);
        }

        captionView.setText(highlightNumber(captions[position]),
                TextView.BufferType.SPANNABLE);
        // The number starts at 1, but styleCaption has already hidden this view.
        serialView.setText((position + 1) + ". ");

        return view;
    }

    private void styleCaption(final TextView captionView,
                              final TextView serialView) {
        captionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        serialView.setVisibility(View.GONE);
    }

    private void styleValue(final TextView valueView) {
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    }

    /**
     * Uses matches rather than find, so the grey span is added only when the whole text fits the
     * pattern. "12 stop" greys "12" over offsets 0 to 2, while "12 north stop" stays plain. A null
     * text throws in matcher.
     */
    private CharSequence highlightNumber(final String text) {
        final Matcher m = LINE_PATTERN.matcher(text);

        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (m.matches()) {
            final int start = m.start(1);
            final int end = m.end(1);
            final int colorNumber = 0xff808080;
            final ForegroundColorSpan fcs = new ForegroundColorSpan(colorNumber);
            ssb.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }
}
