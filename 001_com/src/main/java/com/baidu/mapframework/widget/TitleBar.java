/*
 * Title bar with left and right buttons and a title, whose views are found in onFinishInflate. It
 * must be inflated from XML with children whose ids are title_btn_left, title_btn_right and title.
 * The text, visibility and title setters do nothing until those views are found. Clicks on both
 * buttons go through one ClickDispatcher, which forwards them to the current TitleBarListener's
 * left or right callback.
 */
package com.baidu.mapframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

/**
 * 
 * @Description: titlebar，左右两按钮，加标题
 *
 */
public class TitleBar extends LinearLayout {

	private Button leftButton = null;
	private Button rightButton = null;
	private TextView titleView = null;
	private TitleBarListener listener = null;
	private ClickDispatcher clickDispatcher = null;

	public TitleBar(Context context) {
		super(context);
		clickDispatcher = new ClickDispatcher();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickDispatcher = new ClickDispatcher();
	}

	/**
	 * 
	 * @Description: 点击事件监听
	 * @param listener
	 */
	public void setTitleBarListener(TitleBarListener listener) {
		// Call this only after inflation: the buttons are used here without the null check the
		// other setters have.
		this.listener = listener;
		leftButton.setOnClickListener(clickDispatcher);
		rightButton.setOnClickListener(clickDispatcher);
	}

	@Override
	protected void onFinishInflate() {
		// Runs once inflation ends. If an id is missing, its field stays null and the matching
		// setter ignores calls.
		leftButton = (Button) findViewById(R.id.title_btn_left);
		rightButton = (Button) findViewById(R.id.title_btn_right);
		titleView = (TextView) findViewById(R.id.title);
	}

	/**
	 * 
	 * @Description: 设置左按钮文字
	 * @param txt
	 */
	public void setLeftText(String txt) {
		if (null != leftButton) {
			leftButton.setText(txt);
		}
	}

	/**
	 * 
	 * @Description: 设置右按钮文字
	 * @param txt
	 */
	public void setRightText(String txt) {
		if (null != rightButton) {
			rightButton.setText(txt);
		}
	}

	/**
	 * 
	 * @Description: 设置左按钮是否可见
	 * @param bVisible
	 */
	public void setLeftVisible(boolean bVisible) {
		if (null != leftButton) {
			// INVISIBLE, not GONE, so a hidden button still takes up its space in the bar.
			int i = bVisible ? VISIBLE : INVISIBLE;
			leftButton.setVisibility(i);
		}
	}

	/**
	 * 
	 * @Description: 设置右按钮是否可见
	 * @param bVisible
	 */
	public void setRightVisible(boolean bVisible) {
		if (null != rightButton) {
			int i = bVisible ? VISIBLE : INVISIBLE;
			rightButton.setVisibility(i);
		}
	}

	/**
	 * 
	 * @Description: 设置标题文本
	 * @param title
	 */
	public void setTitle(String title) {
		if (null != titleView) {
			titleView.setText(title);
		}
	}

	/**
	 * 
	 * @Description: 监听接口
	 * 
	 */
	public static interface TitleBarListener {
		public void onLeftClick(View btn);

		public void onRightClick(View btn);
	}

	class ClickDispatcher implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so a listener set or replaced later applies to
			// the next click. With no listener, clicks are dropped.
			if (null == listener) {
				return;
			}
			// Matches by identity against the two buttons; any other view gets no callback.
			if (v == leftButton) {
				listener.onLeftClick(v);
			}

			if (v == rightButton) {
				listener.onRightClick(v);
			}
		}
	}
}
