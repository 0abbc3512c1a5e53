/*
 * Callback contract with two results: a parsed model with its params and task, or the bare
 * request.
 */
package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.net.HttpRequestTask;

public interface ActionListener {
	public void onModelResult(BaseModel model, ActionParams params, HttpRequestTask action);
	public void onActionResult(ApiRequest action);
}
