/*
 * Draws the 27 index letters evenly down its height and maps each touch's y to one of them. While
 * the finger is down, it shows that letter in the optional overlay and selects the first SECTION
 * row with a matching groupName in the list given by setListView. Release or cancel hides the
 * overlay.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.baidumaps.sharelocation.object.ContactItem;

/**
 * Alphabet index beside the contact list: touching a letter shows it in the overlay and scrolls
 * the list to that letter's section ("#" is the section of names without a letter).
 */
public class SlidingBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView overlayView;

    public SlidingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setOverlayView(TextView overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice, and its baseline sits at the slice bottom less half the
        // spare space; with height 540 and text size 14 the first baseline is 20 − 3 = 17.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - (cell - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Height 540 and y 100 give 100 × 27 / 540 = 5, the letter F; the max guards against a
        // zero height, and the clamp maps touches above or below the bar to A or #.
        int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (overlayView != null) {
            overlayView.setText(LETTERS[index]);
            overlayView.setVisibility(View.VISIBLE);
        }
        // The # entry searches for a section whose groupName is empty.
        scrollTo(index == LETTERS.length - 1 ? "" : LETTERS[index]);
        return true;
    }

    private void scrollTo(String letter) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        // Scans adapter rows in order and stops at the first match; with no match, the list stays
        // where it is.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContactItem && ((ContactItem) item).type == ContactItem.SECTION
                    && letter.equalsIgnoreCase(((ContactItem) item).groupName)) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
