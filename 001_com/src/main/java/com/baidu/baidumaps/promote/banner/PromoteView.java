/*
 * Base type for banner parts; createView returns null unless a subclass overrides it to build a
 * layout.
 */
package com.baidu.baidumaps.promote.banner;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 
 * <strong>促销面板View基类</strong>
 *
 */
public abstract class PromoteView {
	public ViewGroup createView(Context context) {
		return null;
	}
}
