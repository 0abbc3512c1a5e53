/*
 * Grid cell layout that draws a corner badge over its image when the bound GridItem is hot.
 * setData must run before the first draw, because dispatchDraw reads the item and the holder's
 * image view. A numeric extra is shown as a count on a dot bitmap; without one a fixed icon is
 * drawn, with a separate icon for the 酒店 item.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.nearby.adapter.GridItem;
import com.baidu.baidumaps.nearby.adapter.NearbyGridAdapter;

public class NearbyRelativeLayout extends RelativeLayout {
    
    private GridItem nearbyItem;
    private NearbyGridAdapter.GridViewHolder gridHolder;
    
    /**
     * Reused for the dot bitmap; the text paint is rebuilt on each draw.
     */
    private Paint paint = new Paint();

    public NearbyRelativeLayout(Context context) {
        super(context);
    }

    public NearbyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearbyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        // Drawn after the children so the badge sits on top of them.
        if(nearbyItem.isHot()){
            drawBadge(canvas);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }
    
    private int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    } 
    
    public void setData(NearbyGridAdapter.GridViewHolder hoder, GridItem item) {
        this.gridHolder = hoder;
        this.nearbyItem = item;
    }
    

    //绘制角标
    private void drawBadge(Canvas canvas){
    	
    	if(nearbyItem.extra!=null && nearbyItem.extra.length()>0){
    		// A non-empty extra must be a decimal integer or parseInt throws. Counts below 10,
    		// negatives included, use the single dot and 10 to 99 the double dot; 100 and above
    		// show '99+', so 123 draws '99+'.
    		int num = Integer.parseInt(nearbyItem.extra);
    		if(num<10){
    			drawTextBadge(canvas,R.drawable.hot_point_text_single,nearbyItem.extra);
    		}else{
    			// keep the raw count so later redraws can still parse it
    			String text = nearbyItem.extra;
    			if(num>=100){
    				text="99+";
    			}
    			drawTextBadge(canvas, R.drawable.hot_point_text_double, text);
    		}
    	}else{
    		if("酒店".equals(nearbyItem.name)){
    			drawIconBadge(canvas,R.drawable.hot_cuxiao);
    		}else{
    			drawIconBadge(canvas,R.drawable.hot_new);
    		}
    	}
    }
    
    //icon角标，直接显示图片
    private void drawIconBadge(Canvas canvas,int drawbaleId){
    	// getTop and getRight give the image's place in its parent; the icon's right edge lines up
    	// with the image's right edge and its top with the image's top.
    	ImageView grid_img = gridHolder.image;
    	int top = grid_img.getTop();
    	int right = grid_img.getRight();
    	
    	final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawbaleId);
    	canvas.drawBitmap(bitmap, right - bitmap.getWidth(), top, new Paint());
    }
    
    //文字角标，在点点的基础上显示文字
    private void drawTextBadge(Canvas canvas, int drawbaleId, String text) {
        ImageView grid_img = gridHolder.image;
        int top = grid_img.getTop();
        int right = grid_img.getRight();

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawbaleId);
        // The dot is shifted 5.5 dp right and up, so it hangs over the image's top-right corner.
        int img_left = right - bitmap.getWidth() + dpToPx(5.5f);
        int img_top = top - dpToPx(5.5f);
        canvas.drawBitmap(bitmap, img_left, img_top, paint);

        Rect rect = new Rect();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size goes through dpToPx because TextPaint sizes are in pixels.
        textPaint.setTextSize(dpToPx(14));
        textPaint.setColor(getResources().getColor(R.color.tab_text));
        textPaint.setShadowLayer(0.5f, 0, 0, 0);
        textPaint.getTextBounds(text, 0, text.length(), rect);

        // Centres the text in the dot using integer halves and the bounds' bottom as baseline: for
        // a 40x40 dot and 16x20 text, x is img_left+12 and y is img_top+30.
        canvas.drawText(text,
                (bitmap.getWidth() - rect.width())/2 + img_left,
                (bitmap.getHeight() - rect.height())/2 + img_top + rect.height(),
                textPaint);
    }

}
