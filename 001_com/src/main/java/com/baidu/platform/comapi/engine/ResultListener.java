package com.baidu.platform.comapi.engine;

/**
 * 用于ConfigEngine的观察者模式
 */
public interface ResultListener {
	/**
	 * 该接口用于响应ConfigEngine的结果处理。
	 * 子类需要重写该接口。
	 * @param rst 字符串形式的结果
	 * @param type 任务类型
	 * @param state 该任务的状态
	 */
	void onResult(String rst, int type, int state); 
}
