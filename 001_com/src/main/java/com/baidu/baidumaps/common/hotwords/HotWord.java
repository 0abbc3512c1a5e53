/*
 * Holds one hot word: its text, a hot flag and a color, built from JSON by parse. Two instances
 * are equal when their texts are equal, whatever their flags or colors.
 */
package com.baidu.baidumaps.common.hotwords;

import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热词实体类
 */
public class HotWord implements Serializable {
    private static final String TAG = HotWord.class.getSimpleName();
    private String text;
    private boolean hot;
    /**
     * This default is kept whenever parse finds no usable color string.
     */
    private int color = -1;

    public HotWord() {
    }

    public HotWord(String text, boolean isHot, int color) {
        this.text = text;
        this.hot = isHot;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean isHot) {
        this.hot = isHot;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotWord hotWord = (HotWord) o;

        // Two null texts compare equal; a null text and a non-null text do not.
        return !(text != null ? !text.equals(hotWord.text) : hotWord.text != null);

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the text alone, with 0 for a null text.
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "HotWord{" +
                "text='" + text + '\'' +
                ", isHot=" + hot +
                ", color=" + color +
                '}';
    }

    /**
     * A null object is only logged and yields an instance with null text, hot false and color -1.
     */
    static HotWord parse(JSONObject object) {
        HotWord hotWord = new HotWord();
        if (object == null) {
            Log.d(TAG, "There is an error in parsing HotWord!\nobject is " + object);
        } else {
            // A missing "text" becomes an empty string rather than null.
            hotWord.setText(object.optString("text", ""));
            String colorStr = object.optString("color");
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    // Color.parseColor throws on an unrecognized string; the exception is logged
                    // and the color stays -1.
                    hotWord.setColor(Color.parseColor(colorStr));
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            int isHot = object.optInt("hot", 0);

            // Only the value 1 counts as hot; 0, 2 or a missing field all give false.
            hotWord.setHot(isHot == 1);
        }
        return hotWord;
    }
}
