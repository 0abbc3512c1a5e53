/*
 * A ButtonCommon that, when given a RedPointPosition, paints the hot_point bitmap near its
 * top-right corner after the normal button drawing; with no position it draws as a plain button.
 */
package com.baidu.baidumaps.nearby.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.baidu.BaiduMap.fute.R;

@SuppressLint("DrawAllocation")
public class ButtonA extends ButtonCommon {
    
    private RedPointPosition redPoint;
    
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        
        Rect rect = canvas.getClipBounds();
        int top = getTop();
        
        if(redPoint != null){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hot_point);
            // x is the clip's right edge less rightOffset and the bitmap width, and y is getTop()
            // plus topOffset; at density 2 the default 4 dp and 8 dp become 8 px and 16 px.
            canvas.drawBitmap(bitmap, rect.right - dpToPx(redPoint.rightOffset) - bitmap.getWidth(), top + dpToPx(redPoint.topOffset), new Paint());
        }
    }

    public ButtonA(Context context) {
        super(context);
        this.context = context;
    }

    public ButtonA(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ButtonA(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public RedPointPosition getRedPoint() {
        return redPoint;
    }

    public void setRedPoint(RedPointPosition redPointPostion) {
        this.redPoint = redPointPostion;
    }

    /**
     * Offsets are in dp and go through dpToPx at draw time.
     */
    public static class RedPointPosition {
        public int topOffset = 8;
        public int rightOffset = 4;
    }
}
