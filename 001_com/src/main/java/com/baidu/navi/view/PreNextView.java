/*
 * Handles the previous/next buttons for stepping through route nodes in a description layout.
 * Clicks send -3 or -2 to the guide manager's showNodeBubble. updateIndex records the node index
 * in shared guide state and enables the buttons from it and the shared node count; update does the
 * same from enablePre/enableNext flags in a Bundle. initView must run before the enable methods,
 * which need the buttons bound.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;

public class PreNextView extends BaseNaviView {
    private final String TAG = "PreNextView";
    private RelativeLayout containerLayout;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Set by setVisible even when the layout is missing, so isVisible reports the requested state.
     */
    private boolean layoutShown;

    @Override
    public void initView(Context context, View container) {
        bindViews(container);
    }

    @Override
    public void show() {
        Logger.debug(TAG, "show");
        setVisible(true);
    }

    @Override
    public void hide() {
        Logger.debug(TAG, "hide");
        setVisible(false);
    }

    @Override
    public void update(Bundle data) {
        // A missing key reads as 0, which disables that button; any non-zero value enables it.
        int enablePre = data.getInt("enablePre");
        int enableNext = data.getInt("enableNext");
        setPrevNextEnabled(enablePre, enableNext);
    }

    @Override
    public void release() {

    }
    
    @Override
    public boolean isVisible() {
        return layoutShown;
    }
    
    public void setCurrentIndex(int index) {
        updateIndex(index);
    }

    /**
     * 绑定切换按钮到监听器
     */
    private void bindViews(View container) {
        containerLayout = (RelativeLayout) container.findViewById(R.id.navi_node_desc_layout);
        prevButton = (ImageButton) container.findViewById(R.id.node_prev);
        nextButton = (ImageButton) container.findViewById(R.id.node_next);

        // Both buttons start hidden, and prev also starts disabled.
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
            prevButton.setEnabled(false);
            prevButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NaviStatistics.recordBehaviour("navi_routedescpage_prev_click");
                    // Prev sends -3 and next sends -2 to showNodeBubble rather than a node index.
                    NaviGuideManager.getInstance().showNodeBubble(-3);
                }
            });
        }

        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NaviStatistics.recordBehaviour("navi_routedescpage_next_click");
                    NaviGuideManager.getInstance().showNodeBubble(-2);
                }
            });
        }
    }

    /**
     * 更新节点序号，并设置上一个、下一个按钮的enabled属性：<br>
     * index = 0时，Prev Disabled, Next Enabled<br>
     * index = nodeCount - 1时， Prev Enabled, Next Disabled<br>
     * 其他，Prev Enabled, Next Enabled<br>
     * @param index
     */
    public void updateIndex(int index) {
        NaviGuideManager.NaviState.nodeIndex = index;
        // With nodeCount 5, index 0 gives prev off and next on, 4 gives prev on and next off, and
        // 2 enables both. With nodeCount 1, index 0 takes the first branch. Negative indexes count
        // as the first node.
        if (index <= 0) {
            setPrevNextEnabled(0, 1);
        } else if (index >= (NaviGuideManager.NaviState.nodeCount - 1)) {
            setPrevNextEnabled(1, 0);
        } else {
            setPrevNextEnabled(1, 1);
        }
    }
    
    /**
     * 设置控件是否可见
     * @param visible 
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // The buttons change only when the container layout exists.
            if (containerLayout != null) {
                containerLayout.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (containerLayout != null) {
                containerLayout.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        }
        this.layoutShown = visible;
    }
    

    /**
     * 设置切换按钮是否可用
     * @param pre 0-Disable，1-Enable
     * @param next 0-Disable，1-Enable
     */
    public void setPrevNextEnabled(int pre, int next) {
        if (pre == 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
        
        if (next == 0) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

}
