/*
 * A ButtonCommon for the recommended-word rows and the trailing more entry. Its applyTitle
 * override adds the scenepoi_btn_bg background after the shared styling, and setMoreTitle with
 * setMoreClickListener turns one button into a blue 'more' link.
 */
package com.baidu.baidumaps.nearby.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.BaiduMap.fute.R;

public class ButtonBC extends ButtonCommon {

	public ButtonBC(Context context) {
		super(context);
	}

	public ButtonBC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonBC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	protected void applyTitle(String title) {
		super.applyTitle(title);
		setBackgroundResource(R.drawable.scenepoi_btn_bg);
	}

	@Override
	protected void applyTitleWithColor(String title, int primarycolorId) {
		super.applyTitleWithColor(title, primarycolorId);
		// primarycolorId must be a color resource id, not an ARGB value; the resolved color
		// replaces the gray set by applyTitle.
		setTextColor(context.getResources().getColor(primarycolorId));
	}


	@Override
	protected void applyTextAndColor(String textString, int textColor) {
		super.applyTextAndColor(textString, textColor);
	}

	@Override
	protected void applyHighlightTitle(String textString, String textColor) {
		super.applyHighlightTitle(textString, textColor);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	private int arrowForColor(int colorId) {
		int arrowRes = 0;

		// Maps the four scene primary colors to matching arrow drawables; any other id yields 0.
		switch (colorId) {
		case R.color.poi_scene_primary_orange:
			arrowRes =	R.drawable.scene_arrow_orange;
			break;
		case R.color.poi_scene_primary_green:
			arrowRes =	R.drawable.scene_arrow_green;
			break;
		case R.color.poi_scene_primary_pink:
			arrowRes =	R.drawable.scene_arrow_pink;
			break;
		case R.color.poi_scene_primary_blue:
			arrowRes =	R.drawable.scene_arrow_blue;
			break;
		default:
			break;
		}
		return arrowRes;
	}


	@Override
	public void setTitle(String textString) {
		super.setTitle(textString);
	}



	public void setMoreTitle(String textString) {
		// super.setTitle calls applyTitle, which dispatches back to this class, so the tag keeps
		// the bare title and the background is set before the text gets its ' >' suffix.
		super.setTitle(textString);
		setText(textString + " >");
		setTextColor(this.blueColor);
	}

	public void setMoreClickListener(OnClickListener mMoreListener) {
		super.setOnClickListener(mMoreListener);
	}

}
