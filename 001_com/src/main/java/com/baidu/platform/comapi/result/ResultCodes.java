package com.baidu.platform.comapi.result;

/**
 * 定义一系列请求返回结果的Code
*/
public class ResultCodes{
	/**
	 * 请求操作成功
	 */
	public static final int RESULT_OK = 0;
	/**
	 * 重新请求
	 */
	public static final int RESULT_RETRY = 4;
	
	/** 升级请求结束 */
	public static final int RESULT_FINISHED = 255;
	/** 升级请求被取消 */
	public static final int RESULT_ABORT = 256;
}
