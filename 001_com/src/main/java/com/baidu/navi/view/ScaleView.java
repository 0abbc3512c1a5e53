/*
 * Keeps a scale bar in step with the map. init looks up the bar, its layout and two copies of the
 * label; update then sets the bar width in pixels and writes the same text to both labels. init
 * must succeed before update or measureLayout is called, since both use the looked-up views
 * without null checks.
 */
package com.baidu.navi.view;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.util.Logger;

public class ScaleView {

    private static final String tag = ScaleView.class.getSimpleName();

    private Button scaleButton = null; // 标尺
    private LinearLayout scaleLayout = null; // 标尺布局
    private TextView scaleText = null; // 带数字的标尺
    private TextView scaleTextBg = null; // 同上，描边

    public void init(View view) {
        if (view == null) {
            Logger.warn(tag, "view is null",
                new IllegalArgumentException());
            return;
        }
        scaleLayout = (LinearLayout) view.findViewById(R.id.nav_scale_layout);
        scaleButton = (Button) view.findViewById(R.id.btnScale);
        scaleText = (TextView) view.findViewById(R.id.btnScaleText);
        scaleTextBg = (TextView) view.findViewById(R.id.btnScaleTextBG);

        // The background copy draws only an outline 3 pixels wide, which gives the label a stroke.
        TextPaint tp = scaleTextBg.getPaint();
        tp.setStrokeWidth(3); // 设置描边宽度
        tp.setStyle(Paint.Style.STROKE); // 对文字只描边

        measureLayout(55);
    }

    public void update(int nlevel, int nPxLen, String text) {
        scaleButton.setWidth(nPxLen);
        scaleText.setText(text);
        scaleTextBg.setText(text);
    }

    // 计算view
    public void measureLayout(int iHeight) {
        // measure(0, 0) passes unspecified measure specs, so the layout measures at its content
        // size before the relayout request.
        scaleLayout.measure(0, 0);
        scaleLayout.requestLayout();
    }
}
