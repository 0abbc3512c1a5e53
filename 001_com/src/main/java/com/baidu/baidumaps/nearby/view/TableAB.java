/*
 * Builds a table of hot-word buttons from a HotWordsResult. Primary words come first, in rows
 * opened by a fixed 热词 header button; normal words follow in new rows and may end with a 更多
 * button. Buttons are packed by adding their TableRow weights into the inherited weight field and
 * comparing the sum with WeightSum. Going past WeightSum starts a new row with a horizontal line
 * above it, and vertical lines separate buttons within a row. Data and listeners must be set
 * before drawTable, because each button takes them when it is created.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.hotwords.HotWord;
import com.baidu.baidumaps.common.hotwords.HotWordsResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TableAB extends  TableC {

    private static final String HOT_TITLE = "热词";

    public TableAB(Context context) {
        super(context);
    }

    public TableAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnNearbySearchListener(View.OnClickListener listener){
        // Word buttons carry their HotWord under the tag_hotword key for this listener to read.
        mNearbySearchListener = listener;
    }

    private static final String MORE_TITLE = "更多";

    public View.OnClickListener mMoreOnClickListoner = null;

    private Set<HotWord> hotWords;
    private Set<HotWord> recommendWords;

    private boolean isMore;

    public void setBData(String btnTitle, int primarycolorId, ArrayList<Map<String, String>> arr) {
        this.btnTitle = btnTitle;
        this.primarycolorId = primarycolorId;
    }

    /**
     * A null result keeps the earlier word sets, while isMore is replaced on every call.
     */
    public void setHotData(HotWordsResult result, boolean isMore) {
        if (result != null) {
            hotWords = result.getPrimaryWords();
            recommendWords = result.getNormalWords();
        }
        this.isMore = isMore;
    }


    @Override
    public void drawTable() {
        // Primary words are laid out first so the header row ends up at the top of the table.
        if (hotWords != null && hotWords.size() > 0) {
            fillSecondaryButtons();
        }
        if (recommendWords != null && recommendWords.size() > 0) {
            fillPrimaryButton();
        }
    }



    private void fillPrimaryButton() {
        drawBSecondTitle();
    }


    private void fillSecondaryButtons() {
        drawAPrimaryTitle();
        drawVline();
        drawASecondTitle();
    }


    @Override
    protected void drawVline() {
        ImageView v_line = new ImageView(mContext);
        v_line.setBackgroundResource(R.drawable.table_vertical);
        row.addView(v_line);
    }

    /* 画第一个title */
    protected void drawAPrimaryTitle() {
        // removeAllViews drops whatever the inflated layout holds. This first row is added with no
        // divider above it, and the header's weight of 1 starts the count.
        row = (TableRow) View.inflate(mContext, R.layout.table_row_poi, null);
        row.removeAllViews();
        addView(row);
        ButtonA primary_button = new ButtonA(mContext);
        primary_button.setRedTitle(HOT_TITLE);
        weight = primary_button.applyFixedWeight(HOT_TITLE);
        row.addView(primary_button);
    }


    /* 画二级title */
    protected void drawASecondTitle() {
        Iterator<HotWord> it = hotWords.iterator();
        while (it.hasNext()) {
            ButtonA second_button = new ButtonA(mContext);
            HotWord hotWord = it.next();
            String textString = hotWord.getText();
            int textColor = hotWord.getColor();

            second_button.applyBackgroundTitle(textString, textColor);
            second_button.setTag(R.id.tag_hotword, hotWord);
            second_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,14);
            second_button.setOnClickListener(mNearbySearchListener);
            // Adds 1, or 2 for titles over 12 bytes.
            weight += second_button.applyAdaptiveWeight(textString);

            //热点标记
            if (hotWord != null && hotWord.isHot()) {
                second_button.setRedPoint(new ButtonA.RedPointPosition());
            }


            // Example with a WeightSum of 4: the header gives 1 and a wide word brings it to 3. A
            // narrow word makes 4, exactly full, so no vertical line follows it. The next wide
            // word would make 6, so a new row starts with weight 2; the second applyAdaptiveWeight
            // call only resets the count, since its params are the same.
            if (weight > WeightSum) {
                // 画新的row
                row = (TableRow) View.inflate(mContext, R.layout.table_row_poi, null);
                weight = second_button.applyAdaptiveWeight(textString);
                // drawHline also attaches the new row to the table, so row must be replaced before
                // it is called.
                drawHline();
            }
            row.addView(second_button);
            if (weight != WeightSum) {
                drawVline();
            }
        }
    }

    protected void drawBSecondTitle() {
        // A fresh row, attached under a horizontal line, with the count reset so normal words
        // never share a row with hot words.
        row = (TableRow) View.inflate(mContext, R.layout.table_row_poi, null);
        row.removeAllViews();
        drawHline();
        weight = 0;

        Iterator<HotWord> it = recommendWords.iterator();
        int index = 0;
        while (it.hasNext()) {
            ButtonBC second_button = new ButtonBC(mContext);
            HotWord hotWord = it.next();
            String textString = hotWord.getText();
            int textColor = hotWord.getColor();

            if (isMore) {
                // With isMore, the last element in the set's iteration order becomes the 更多 link
                // and its own word is not shown; its weight is still computed from that word's
                // text.
                if (index == recommendWords.size() - 1) {
                    second_button.setMoreTitle(MORE_TITLE);
                    second_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    second_button.setMoreClickListener(mMoreOnClickListoner);
                } else {
                    second_button.applyTextAndColor(textString, textColor);
                    second_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    second_button.setTag(R.id.tag_hotword, hotWord);
                    second_button.setOnClickListener(mNearbySearchListener);
                }
            } else {
                second_button.applyTextAndColor(textString, textColor);

                second_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                second_button.setTag(R.id.tag_hotword, hotWord);
                second_button.setOnClickListener(mNearbySearchListener);
            }

            weight += second_button.applyAdaptiveWeight(textString);
            if (weight > WeightSum) {
                // 画新的row
                row = (TableRow) View.inflate(mContext, R.layout.table_row_poi, null);
                weight = second_button.applyAdaptiveWeight(textString);
                drawHline();
            }
            row.addView(second_button);

            // A row that is not exactly full keeps a trailing vertical line after its last button.
            if (weight != WeightSum) {
                drawVline();
            }
            index++;
        }

    }

    @Override
    protected void drawHline(){
        ImageView h_line = new ImageView(mContext);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp side margins inset the divider from both table edges.
        params.leftMargin = dip2px(10);
        params.rightMargin = dip2px(10);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        h_line.setLayoutParams(params);
        h_line.setBackgroundResource(R.drawable.table_line);
        // The line is added before the row, so it sits above it.
        addView(h_line);
        addView(row);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

	public void setMoreListener(OnClickListener mMoreOnClickListoner) {
		this.mMoreOnClickListoner = mMoreOnClickListoner;
	}
}
