/*
 * Lays out one primary button and a list of secondary buttons, with vertical lines between them,
 * in rows taken from a view holder. setData must run before drawTable, because drawing reads the
 * title, colour, data list and holder. The first row gets the primary button and a line. Secondary
 * buttons then fill rows while a running weight is kept against WeightSum. When the weight goes
 * past WeightSum, the buttons move to the holder's last row, which is preceded by a horizontal
 * line. Buttons, lines and rows all come from the holder and are reused rather than created.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.baidu.baidumaps.nearby.adapter.SceneTableAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * Layout:
 * -------------------------------------+
 * |button | vline |button | vline |button
 * -------------------------------------+
 * |button | vline |button | vline |button
 * -------------------------------------+
 */
public class TableC extends TableLayout {

    public String btnTitle;

    private ArrayList<Map<String, String>> dataList;
    public TableRow row;
    /**
     * Supplies the reusable rows, the buttons (index 0 primary, index i+1 for data item i), the
     * vertical lines with the same indexing, and the horizontal line.
     */
    SceneTableAdapter.SceneTableViewHolder holder;
    public int primarycolorId;

    public Context mContext;

    /**
     * Weight budget per row; once the summed button weights pass it, the buttons break to the
     * holder's last row.
     */
    public int WeightSum = 4;
    /**
     * Running weight of the current row; it is reset by fillPrimaryButton and again whenever a row
     * break happens.
     */
    public int weight = 0;

    public View.OnClickListener mNearbySearchListener = null;
    private int initialRowCount = 1;

    public TableC(Context context) {
        super(context);
        this.mContext = context;
    }

    public TableC(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void drawTable() {
        fillPrimaryButton();
        drawVline();
        fillSecondaryButtons();
    }

    public void setOnNearbySearchListener(View.OnClickListener listener) {
        this.mNearbySearchListener = listener;
    }

    public void setData(String btnTitle, int primarycolorId,
                        ArrayList<Map<String, String>> arr,
                        SceneTableAdapter.SceneTableViewHolder vh) {

        this.btnTitle = btnTitle;
        this.dataList = arr;
        this.primarycolorId = primarycolorId;
        this.holder = vh;
    }

    private void fillPrimaryButton() {
        // The table and row 0 are emptied so views from an earlier draw do not remain; row 0 is
        // then re-added as the first row.
        row = holder.rows.get(0);
        this.removeAllViews();
        row.removeAllViews();

        this.addView(row);

        ButtonBC primary_button = holder.buttons.get(0);
        // With a null title the weight stays 0 and the button keeps its previous text and
        // listener.
        weight = 0;
        if (btnTitle != null) {
            primary_button.applyTitleWithColor(btnTitle, primarycolorId);
            primary_button.setOnClickListener(mNearbySearchListener);
            weight = primary_button.applyFixedWeight(btnTitle);
        }
        row.addView(primary_button);
    }

    protected void drawVline() {

        ImageView v_line = holder.verticalLines.get(0);
        row.addView(v_line);
    }

    /**
     * 添加其他按钮处理
     */
    private void fillSecondaryButtons() {

        // Needs the holder to have at least dataList.size()+1 buttons and vertical lines; each map
        // supplies "title" and "style".
        for (int i = 0; i < dataList.size(); i++) {
            ButtonBC second_button = holder.buttons.get(i + 1);
            ImageView v_line = holder.verticalLines.get(i + 1);

            String textString = dataList.get(i).get("title");
            String styleString = dataList.get(i).get("style");
            second_button.applyHighlightTitle(textString, styleString);
            second_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            second_button.setOnClickListener(mNearbySearchListener);

            weight = second_button.applyAdaptiveWeight(textString) + weight;
            // Example: primary 1 plus buttons of 2 and 1 gives 4, so they stay. A next button of 1
            // gives 5 > 4, so it moves to the last row and the weight restarts at 1. Once on the
            // last row, any further overflow stays there.
            if (weight > WeightSum && row != holder.rows.get(holder.rows.size() - 1)) {
                row = holder.rows.get(holder.rows.size() - 1);
                row.removeAllViews();

                weight = second_button.applyAdaptiveWeight(textString);
                drawHline();
            }
            row.addView(second_button);
            // A line follows a button unless the weight exactly fills the row; an overshoot on the
            // last row still gets one.
            if (weight != WeightSum) {
                row.addView(v_line);
            }
        }
    }

    protected void drawHline() {

        // Adds the separator first and then the current row, so the line sits between the previous
        // row and the new one.
        ImageView h_line = holder.horizontalLine;

        this.addView(h_line);
        this.addView(row);

    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    protected int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

    }

}
