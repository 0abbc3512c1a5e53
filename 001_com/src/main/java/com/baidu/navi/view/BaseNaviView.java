/*
 * Base for navigation panels: subclasses bind widgets in initView, consume Bundle data in update
 * and free resources in release, while show/hide track visibility.
 */
package com.baidu.navi.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseNaviView {

	/**
	 * 初始化状态，包括设置监听器。
	 * @param container 所有导航子视图的容器视图
	 */
	public abstract void initView(Context context, View container);
	/**
	 * 根据数据更新界面。
	 * @param data
	 */
	public abstract void update(Bundle data);
	/**
	 * 释放界面所持有的资源。
	 */
	public abstract void release();
	
	private boolean visible;
	
	/**
	 * onShow runs before the flag flips, so it still sees isVisible() as false.
	 */
	public void show(){
		onShow();
		this.visible = true;
	}
	public void hide(){
		onHide();
		this.visible = false;
	}
	public boolean isVisible() {
		return visible;
	}
	protected void onShow(){
		
	}
	protected void onHide(){
		
	}
	
}
