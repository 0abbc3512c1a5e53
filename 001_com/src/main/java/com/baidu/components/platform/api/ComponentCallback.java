/*
 * Callback a component receives for result data, result data with an error code, and closing.
 */
package com.baidu.components.platform.api;

import com.baidu.components.platform.message.api.EngineApi;

public interface ComponentCallback {
	
	//支持数据回传
	void onMessage(String result);
	
	//支持错误码
	void onMessageWithCallback(String result, EngineApi.ErrorCode code);
	
	//支持关闭
	void onClose();
}
