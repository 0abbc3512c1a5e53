/*
 * Animates a view's layout width and height linearly from its size at construction to a target
 * size. On each frame it rewrites the view's LayoutParams and requests a new layout.
 */
package com.baidu.navi.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewResizeAnimation extends Animation{
    private float toHeight;
    private float toWidth;

    private float fromHeight;
    private float fromWidth;

    private int xPos = -1;
    private int yPos = -1;

    private View target;

    /**
     * The start size is read here, so the view should already be laid out; an unmeasured view
     * starts from 0 by 0.
     */
    public ViewResizeAnimation(View v, int xPos, int yPos, float toWidth, float toHeight) {
        this.toHeight = toHeight;
        this.toWidth = toWidth;
        fromHeight = v.getHeight();
        fromWidth = v.getWidth();
        target = v;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a height from 100 to 300 at time 0.25 gives 150; the cast below truncates
        // to whole pixels.
        float height = (toHeight - fromHeight) * interpolatedTime + fromHeight;
        float width = (toWidth - fromWidth) * interpolatedTime + fromWidth;
        
        ViewGroup.LayoutParams lp = target.getLayoutParams(); 
        lp.height = (int) height;
        lp.width = (int) width;
        target.requestLayout();
    }
    
}
