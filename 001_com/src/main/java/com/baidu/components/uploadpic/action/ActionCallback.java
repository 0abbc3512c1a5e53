package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.components.uploadpic.model.FailureModel;
import com.baidu.net.HttpListener;
import com.baidu.net.HttpRequestTask;

/**
 * Listener of an ApiRequest: a reply is parsed into a model, no network or no reply gives a
 * FailureModel.
 */
public abstract class ActionCallback<T extends BaseModel> implements HttpListener {

	public abstract void onActionResult(BaseModel model, ActionParams params, HttpRequestTask action);

	public void onActionResult(ApiRequest action) {
		onActionResult(new FailureModel(), new ActionParams(), action);
	}

	public void onResult(ApiRequest action, HttpResponse2 response) {
		onActionResult(ResponseParser.parseResponse(response.getResult(), action), new ActionParams(), action);
	}
}
