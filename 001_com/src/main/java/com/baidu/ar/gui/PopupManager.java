/*
 * Owns the popup bubbles, their place in the container AbsoluteLayout, the selection and the
 * progress panel. All popups share one click listener that reads the clicked content view's id as
 * an index into popups. A first tap selects a popup; a second tap on the selected one shows the
 * progress panel and asks the hosting ARTask for details. setProgressLayout must run before any
 * click, and highlightSelected colours the selection on each refresh.
 */
package com.baidu.ar.gui;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.baidu.baidumaps.ar.ARTask;

import java.util.ArrayList;

public class PopupManager {

    /**
     * Upper bound on the popups PopupHandler shows in one refresh.
     */
    static final int MAX_VISIBLE = 5;

    Context context = null;
    View container = null;

    ArrayList<PopupView> popups = null;
    View.OnClickListener clickListener = null;
    /**
     * -1 means nothing is selected; otherwise this is an index into popups taken from a view id.
     */
    int selectedIndex = -1;

    public RelativeLayout progressLayout = null;

    public void setProgressVisible(boolean bShow) {
        if (bShow) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgressLayout(RelativeLayout layout) {
        progressLayout = layout;
    }

    PopupManager(Context context, View view) {
        this.context = context;
        this.container = view;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == v.getId()) {
                    // 查看粗略信息
                    if (progressLayout.getVisibility() != View.VISIBLE) {
                        // The progress check stops repeated taps from sending more requests while
                        // the panel is up. POI popups go to showFocusedPoi and others to
                        // showPoiFromIndex, both with the popup index.
                        setProgressVisible(true);
                        if (popups.get(selectedIndex).isPoi) {
                            ((ARTask) PopupManager.this.context)
                                    .showFocusedPoi(selectedIndex);
                        } else {
                            ((ARTask) PopupManager.this.context)
                                    .showPoiFromIndex(selectedIndex);
                        }
                    }
                } else {
                    // Example: with popup 0 selected, tapping popup 2 greys popup 0's name and
                    // selects 2. The next highlightSelected colours popup 2 orange, and tapping it
                    // again opens its details.
                    if (-1 != selectedIndex) {
                        popups.get(selectedIndex).nameText
                                .setTextColor(0xFFf0f0f0);
                    }
                    selectedIndex = v.getId();
                }
            }
        };
        this.popups = new ArrayList<PopupView>();
    }

    /**
     * Popups start hidden and without an id; PopupHandler assigns ids when it binds them to scene
     * objects.
     */
    public void createPopups(int nSize) {
        for (int i = 0; i < nSize; ++i) {
            PopupView tmp = new PopupView(this.context);
            tmp.setOnClickListener(clickListener);
            addPopup(tmp);
        }
    }

    void setPopupOrientation(int iAngle) {
        if (popups != null) {
            for (int i = 0; i < popups.size(); i++) {
                PopupView tmp = popups.get(i);
                if (tmp != null) {
                    tmp.root.changeOrientation(iAngle);
                }
            }
        }
    }

    void highlightSelected() {
        // 高亮选中项, 必须在所有气泡更新完毕之后进行, 否则无法置于气泡最顶层
        if (selectedIndex != -1) {
            View popView = popups.get(selectedIndex).root;
            if (popView.getVisibility() == View.VISIBLE) {
                popView.bringToFront();
                popups.get(selectedIndex).nameText.setTextColor(0xFFFFAD00);
            }
        }
    }

    /**
     * List order fixes each popup's index, which is what view ids and selectedIndex refer to.
     */
    void addPopup(PopupView object) {
        popups.add(object);
        ((AbsoluteLayout) container).addView(object.root, object.layoutParams);
    }

    void removePopup(PopupView object) {
        popups.remove(object);
        ((AbsoluteLayout) container).removeView(object.root);
    }

}
