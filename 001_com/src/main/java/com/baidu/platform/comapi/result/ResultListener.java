package com.baidu.platform.comapi.result;

/**
 * 结果监听接口
 */
public interface ResultListener {

	/**
	 * 结果返回函数
	 * @param result {@link ResultCodes}
	 */
	public void onResult(int result);
	
	/**
	 * 版本更新事件返回函数
	 * @param event 事件类型
	 * @param code {@link ResultCodes}
	 */
	public void onResult(int event, int code);
	
	/**
	 * 版本更新事件返回函数(可返回进度）
	 * @param event 事件类型
	 * @param code {@link ResultCodes}
	 * @param progress 升级进度
	 */
	public void onResult(int event, int code, int progress);
}
