/*
 * Wraps one inflated popup bubble showing a name, a distance, a direction arrow and a tag or mark
 * icon; it is placed by AbsoluteLayout params and stays hidden until shown. PopupHandler fills it
 * from a scene object. updateAngle then picks an arrow from the target's direction relative to the
 * bottom centre of the screen, and setPosition anchors the bubble's bottom centre on the target's
 * screen point. The content view's id doubles as the popup's index for clicks.
 */
package com.baidu.ar.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.ar.util.Vector3;
import com.baidu.baidumaps.ar.ArDataHolder;

public class PopupView {

    public RotateLayout root = null;
    public LinearLayout content = null;
    AbsoluteLayout.LayoutParams layoutParams = null;

    TextView meterText = null;
    ImageView angleIcon = null;
    TextView nameText = null;
    ImageView tagIcon = null;
    ImageView bubbleIcon = null;

    public boolean isPoi = false;

    /**
     * -1 means the name, tag and id are rewritten from the scene object on each refresh.
     */
    int boundId = -1;

    /**
     * Last distance written, so setMeter skips setText when the whole-metre value has not changed.
     */
    int lastMeter = -1;

    PopupView(Context context) {
        super();
        root = (RotateLayout) View.inflate(context,
                R.layout.defaultarpopup, null);

        content = (LinearLayout) root.findViewById(R.id.popview_ly);

        meterText = (TextView) root.findViewById(R.id.text_view_meter);
        angleIcon = (ImageView) root.findViewById(R.id.image_view_angle);
        nameText = (TextView) root.findViewById(R.id.text_view_name);
        tagIcon = (ImageView) root.findViewById(R.id.image_view_mark);
        bubbleIcon = (ImageView) root
                .findViewById(R.id.image_view_bubble_icon);

        // Wrap-content size at a placeholder position of 200, 200 until setPosition moves it.
        layoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 200, 200);

        root.setVisibility(View.GONE);
    }

    void setId(int id) {
        content.setId(id);
    }

    int getId() {
        return content.getId();
    }

    void setOnClickListener(View.OnClickListener objListener) {
        content.setOnClickListener(objListener);
    }

    /**
     * Indexed by the POI position passed to setPoi; positions outside these ten entries fall back
     * to the generic tag icon.
     */
    static int[] poiMarkIcons = {R.drawable.icon_marka,
            R.drawable.icon_markb, R.drawable.icon_markc,
            R.drawable.icon_markd, R.drawable.icon_marke,
            R.drawable.icon_markf, R.drawable.icon_markg,
            R.drawable.icon_markh, R.drawable.icon_marki,
            R.drawable.icon_markj,};

    /**
     * Seventeen entries indexed by setAngle, which maps angles in 10-degree steps onto indices 0
     * to 16.
     */
    static int[] arrowIcons = { R.drawable.icon_ar_arraw_010,
            R.drawable.icon_ar_arraw_020, R.drawable.icon_ar_arraw_030,
            R.drawable.icon_ar_arraw_040, R.drawable.icon_ar_arraw_050,
            R.drawable.icon_ar_arraw_060, R.drawable.icon_ar_arraw_070,
            R.drawable.icon_ar_arraw_080, R.drawable.icon_ar_arraw_090,
            R.drawable.icon_ar_arraw_100, R.drawable.icon_ar_arraw_110,
            R.drawable.icon_ar_arraw_120, R.drawable.icon_ar_arraw_130,
            R.drawable.icon_ar_arraw_140, R.drawable.icon_ar_arraw_150,
            R.drawable.icon_ar_arraw_160, R.drawable.icon_ar_arraw_170 };

    void setMeter(int meter) {
        if (meter != lastMeter) {
            lastMeter = meter;
            meterText.setText(meter + "米");
        }
    }

    // POI类型高亮显示
    void setPoi(boolean bIsPOI, int iPOIPos) {
        isPoi = bIsPOI;
        if (!bIsPOI) {
            tagIcon.setVisibility(View.VISIBLE);
            tagIcon.setImageResource(R.drawable.icon_ar_tag);
            bubbleIcon.setVisibility(View.GONE);
        } else {
            if (0 <= iPOIPos && iPOIPos < poiMarkIcons.length) {
                bubbleIcon.setVisibility(View.VISIBLE);
                bubbleIcon.setImageResource(poiMarkIcons[iPOIPos]);
                tagIcon.setVisibility(View.GONE);
            } else {
                tagIcon.setVisibility(View.VISIBLE);
                tagIcon.setImageResource(R.drawable.icon_ar_tag);
                bubbleIcon.setVisibility(View.GONE);
            }
        }
    }

    void setName(String name) {
        nameText.setText(name);
    }

    void setAngle(double angle) {
        // Rounds to the nearest ten, clamps to 1..17, then shifts to 0..16. Examples: 90 gives
        // 95/10 = 9, index 8; 3 gives 0, clamped to index 0; 178 gives 18, clamped to index 16.
        int i = ((int) angle + 5) / 10; // round
        if (i < 1) {
            i = 1;
        } else if (i > 17) {
            i = 17;
        }
        i--;

        if (null != angleIcon) {
            angleIcon.setImageResource(arrowIcons[i]);
        }
    }

    // 更新角标信息, ar解析经纬度+sensor meta
    // screen pos relative to screen center
    void updateAngle(Vector3 pos) {
        // 屏幕上中点坐标
        int xSreenmid = ArDataHolder.getScreenWidth() / 2;
        // 屏幕下中点坐标
        int ySreenbottom = ArDataHolder.getScreenHeight();

        int x = (int) pos.x;
        int y = (int) pos.y;

        int angle;
        // The angle is measured at the screen's bottom centre: 0 toward the left edge, 90 straight
        // up and 180 toward the right. Example on a 1080 by 1920 screen: a target at (40, 1420)
        // has rise 500 and run 500, giving 45; its mirror at (1040, 1420) gives 180 - 45 = 135.
        if (x == xSreenmid) {
            // x若为中点坐标xmid
            angle = 90;
        } else {
            if (x < xSreenmid) {
                // x在左半屏
                angle = (int) Math.toDegrees(Math.atan2(ySreenbottom - y,
                        xSreenmid - x));
            } else {
                // x在右半屏
                angle = (int) (180 - Math.toDegrees(Math.atan2(ySreenbottom - y,
                        x - xSreenmid)));
            }
        }
        setAngle(angle);
    }

    void updatePosition(Vector3 pos) {
        setPosition((int) pos.x, (int) pos.y);
    }

    // 气泡底部中点对齐到屏幕坐标(x,y); 左上角原点(x右, y下)
    void setPosition(int x, int y) {
        // Uses the size from the last measure pass; before the first pass it is zero, so the
        // target point becomes the top-left corner.
        if (layoutParams != null) {
            layoutParams.x = x - root.getMeasuredWidth() / 2;
            layoutParams.y = y - root.getMeasuredHeight();
            root.setLayoutParams(layoutParams);
        }
    }

    /**
     * GONE removes hidden popups from layout, and highlightSelected only acts on a VISIBLE popup.
     */
    void setVisible(boolean bShow) {
        if (bShow) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
    }

}
