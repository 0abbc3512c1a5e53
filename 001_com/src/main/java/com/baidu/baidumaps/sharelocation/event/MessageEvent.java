/*
 * Carries one notification to observers: two integer codes, an optional result object and an
 * optional Bundle set after construction.
 */
package com.baidu.baidumaps.sharelocation.event;

import android.os.Bundle;

/**
 * 通知观察者的消息载体
 */
public class MessageEvent {
	public Bundle data;
	public int wParam;
	public int lParam;
	public Object result;

	public MessageEvent(int wParam, int lParam, Object result) {
		super();
		this.wParam = wParam;
		this.lParam = lParam;
		this.result = result;
	}

	public void setData(Bundle data) {
		this.data = data;
	}


}
