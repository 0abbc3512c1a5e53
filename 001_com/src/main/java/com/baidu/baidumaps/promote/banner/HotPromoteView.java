/*
 * Builds one promotion row: a hot-marker icon followed by HTML-formatted text, laid out side by
 * side and centered vertically on a fully transparent background. Text size and markup come from
 * the constructor, while the colors, icon margin and text padding are fixed pixel values in the
 * fields.
 */
package com.baidu.baidumaps.promote.banner;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

public class HotPromoteView extends PromoteView {
	// 背景样式
	private int backgroundColor = Color.argb(0, 255, 255, 255);
	// 文案样式
	private int textColor = Color.argb(0xff, 112, 112, 112);
	/**
	 * Only the left value is nonzero, so the icon sits 6 px in from the row's left edge.
	 */
	private Margins iconMargins = new Margins(6, 0, 0, 0);
	private Margins textPadding = new Margins(10, 0, 0, 0);
	/**
	 * Passed straight to TextView.setTextSize, which reads it as scaled pixels.
	 */
	private int textSize = 0;
	private String textHtml = "";
	
	public HotPromoteView(int textSize, String textHtml) {
		this.textSize = textSize;
		this.textHtml = textHtml;
	}

	@Override
	public ViewGroup createView(Context context) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(backgroundColor);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 创建标记图片
		LinearLayout.LayoutParams markImgParam = 
				new LinearLayout.LayoutParams((int)(LinearLayout.LayoutParams.WRAP_CONTENT),
											  (int)(LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView iv = new ImageView(context);
		markImgParam.setMargins(iconMargins.left, iconMargins.top, 
								iconMargins.right, iconMargins.bottom);
		iv.setImageResource(R.drawable.icon_promote_hot);
		linearLayout.addView(iv, markImgParam);
		// 创建文案
		LinearLayout.LayoutParams textParam = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
											  LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(createTextView(context), textParam);
		return linearLayout;
	}
	
	private TextView createTextView(Context context) {
		TextView tv = new TextView(context);
		// Html.fromHtml turns the markup into styled text, so tags in textHtml render instead of
		// showing literally.
		tv.setText(Html.fromHtml(textHtml));
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		// The 10 px left padding keeps the text clear of the icon added before it.
		tv.setPadding(textPadding.left, textPadding.top, 
				      textPadding.right, textPadding.bottom);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				   				  						 LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

}
