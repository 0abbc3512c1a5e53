/*
 * Holds an ApiRequest and a BaseModel together in two public fields, with no logic.
 */
package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.model.BaseModel;

public class ActionHolder {
	public ApiRequest action;
	public BaseModel model;
}
