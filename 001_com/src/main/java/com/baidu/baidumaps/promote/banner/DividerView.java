/*
 * Builds a thin horizontal rule for the promotion banner. It is a LinearLayout padded 10 px on the
 * left and right, holding an ImageView that is one pixel tall, fills the width and is colored
 * opaque dark gray.
 */
package com.baidu.baidumaps.promote.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DividerView extends PromoteView {
	private int dividerColor = Color.argb(0xff, 49, 49, 49);
	private Margins padding = new Margins(10, 0, 10, 0);

	@Override
	public ViewGroup createView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);		
		ImageView iv = new ImageView(context);
		iv.setBackgroundColor(dividerColor);
		linearLayout.addView(iv, params);
		return linearLayout;
	}

}
