package com.baidu.mapframework.app.controller;

import android.os.Message;

import com.baidu.mapframework.app.mvc.BaseController;

import java.util.Observer;

/** Controller of one page: notifyMessage hands a message to the page's update(this, msg). */
public abstract class BasePageController extends BaseController {
	private Observer page;

	public void setPage(Observer page) {
		this.page = page;
	}

	public void notifyMessage(Message msg) {
		page.update(this, msg);
	}
}
