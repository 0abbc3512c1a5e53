/*
 * Builds a caption bar with HTML text on the left and an arrow image on the right, both centered
 * vertically in a RelativeLayout. The constructor picks one of two fixed styles from isNoBG and
 * stores it in fields. createView and createTextView then read those fields. ArrowStyle holds the
 * int codes that select the arrow drawable.
 */
package com.baidu.baidumaps.promote.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class TextLineView extends PromoteView {
	private int backgroundColor = 0;
	private Margins padding = new Margins(20, 10, 10, 10);
	private int arrowMarginRight = 0;
	private int arrowStyle = 0;
	
	private int textSize = 0;
	private int textColor = 0;
	private String textHtml = "";
	
	public TextLineView(boolean isNoBG, int textSize, String textHtml) {
		// true gives an opaque white bar with black text, 30 px left padding and a 30 px arrow
		// margin; false gives black at alpha 100 of 255 with white text and 20 px for both.
		if (isNoBG == true) {
		    backgroundColor = Color.argb(255, 255, 255, 255);
			textColor = Color.argb(0xff, 0, 0, 0);
			padding = new Margins(30, 10, 10, 10);
			arrowMarginRight = 30;
			arrowStyle = ArrowStyle.STYLE_ONE;
		}
		else {
			backgroundColor = Color.argb(100, 0, 0, 0);  
			textColor = Color.argb(0xff, 255, 255, 255);
			padding = new Margins(20, 10, 10, 10);
			arrowMarginRight = 20;
			arrowStyle = ArrowStyle.STYLE_NONE;
		}
		this.textHtml = textHtml;
		this.textSize = textSize;
	}
	
	@Override
	public ViewGroup createView(Context context) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(backgroundColor);
		// 创建箭头图片
		RelativeLayout.LayoutParams arrowParam = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrowParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowParam.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView iv = new ImageView(context);
		arrowParam.setMargins(0, 0, arrowMarginRight, 0);
		// STYLE_ONE picks btn_promote_arrow and STYLE_NONE picks btn_promote_bgarrow; any other
		// code leaves the ImageView without an image.
		if (arrowStyle == ArrowStyle.STYLE_ONE) {
			iv.setImageResource(R.drawable.btn_promote_arrow);
		} else if (arrowStyle == ArrowStyle.STYLE_NONE) {
			iv.setImageResource(R.drawable.btn_promote_bgarrow);
		}
		relativeLayout.addView(iv, arrowParam);
		// 创建文本
		RelativeLayout.LayoutParams textParam = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.CENTER_VERTICAL);
		textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Added after the arrow, so where the two overlap the text draws on top.
		relativeLayout.addView(createTextView(context), textParam);
		return relativeLayout;
	}
	
	private TextView createTextView(Context context) {
		TextView tv = new TextView(context);
		tv.setText(Html.fromHtml(textHtml));
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		tv.setPadding(padding.left, padding.top, 
				      padding.right, padding.bottom);
		// addView in createView passes RelativeLayout params, which take the place of these.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				   				  						 LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}
	
	public static class ArrowStyle {
		public static final int STYLE_NONE = 0;
		public static final int STYLE_ONE = 1;
		public static final int STYLE_TWO = 2;
	}

}
