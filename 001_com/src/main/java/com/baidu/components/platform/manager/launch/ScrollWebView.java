package com.baidu.components.platform.manager.launch;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of WebComContainer (layout id webview). */
public class ScrollWebView extends WebView {
	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
