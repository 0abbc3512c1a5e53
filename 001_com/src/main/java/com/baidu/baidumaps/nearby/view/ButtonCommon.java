package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TableRow;

import com.baidu.BaiduMap.fute.R;

public class ButtonCommon extends Button {

	public Context context = null;

	/**
	 * Height is in dp and becomes pixels through dpToPx; a width of 0 lets the TableRow weight
	 * decide the width.
	 */
	protected int itemHeight = 42;
	protected int itemWidth = 0;




	protected int textSize = 14;

	protected int textColor = 0xff333333;

	protected int redColor = 0xffff8400;

	protected int blueColor = 0xff4384f0;

	/**
	 * Byte limit on the trimmed title; above it applyAdaptiveWeight picks wideWeight.
	 */
	protected int maxByteLength = 12;

	protected int wideWeight = 2;
	protected int narrowWeight = 1;


	public ButtonCommon(Context context) {
		super(context);
		this.context = context;
	}

	public ButtonCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ButtonCommon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}



	protected int dpToPx(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 42 dp at density 1.5 gives
		// 63.5, which becomes 63.
		return (int) (dpValue * scale + 0.5f);
	}


	protected void applyTitle(String title){
		setText(title);
		// The unkeyed view tag holds the title; keyed tags set by callers are stored separately
		// and do not replace it.
		setTag(title);
		setSingleLine(true);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		setTextColor(textColor);
	}

	protected void applyTitleWithColor(String title, int primarycolorId) {
		applyTitle(title);
		setText("[" + title + "]");
	}


	public void setRedTitle(String title) {
		applyTitle(title);
		setText("["+title+"]");
		setBackgroundResource(R.drawable.scenepoi_btn_icon);
		setTextColor(redColor);
	}


	protected int applyFixedWeight(String btnTitle) {
		int height = dpToPx(itemHeight);
		setLayoutParams(new TableRow.LayoutParams(itemWidth, height, narrowWeight));
		return narrowWeight;
	}

	protected void applyTextAndColor(String textString, int textColor) {
		applyTitle(textString);
		// -1 picks the default gray, so opaque white, which is also -1 as ARGB, cannot be
		// requested here.
		setTextColor(textColor == -1 ? this.textColor : textColor);
	}

	protected void applyHighlightTitle(String textString, String textColor) {
		applyTitle(textString);
		if ("highlight".equals(textColor)) {
			setTextColor(context.getResources().getColor(R.color.poi_scene_secondary_red));
		} else {
			setTextColor(0xff333333);
		}
	}

	protected void applyBackgroundTitle(String textString, int textColor) {
		applyTitle(textString);
		setBackgroundResource(R.drawable.scenepoi_btn_bg);
		setTextColor(textColor == -1 ? this.textColor : textColor);
	}

	protected int applyAdaptiveWeight(String btnTitle) {
		int weight = 0;
		int height = dpToPx(itemHeight);
		if (btnTitle != null) {
			// Byte length uses the platform charset, UTF-8 on Android, where a CJK character takes
			// 3 bytes: four such characters make 12 bytes and stay narrow, while five make 15 and
			// go wide. A null title leaves the layout untouched and returns 0.
			if (btnTitle.trim().getBytes().length > maxByteLength) {
				setLayoutParams(new TableRow.LayoutParams(itemWidth, height, wideWeight));
				weight = wideWeight;
			} else {
				setLayoutParams(new TableRow.LayoutParams(itemWidth, height, narrowWeight));
				weight = narrowWeight;
			}
		}
		return weight;
	}

	public void setTitle(String textString){
		applyTitle(textString);
	}
}
