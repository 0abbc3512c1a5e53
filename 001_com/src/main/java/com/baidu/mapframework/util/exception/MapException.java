/*
 * Checked exception with a message and an optional extra string; the shown subclasses extend it.
 */
package com.baidu.mapframework.util.exception;

/**
 * @ClassName: MapException 
 * @Description: 问题异常类，统中地图所有模块的异常都应继承这个异常类并实现相应的内容
 */
public class MapException extends Exception {

	private static final long serialVersionUID = 3789211073927189813L;
	public MapException(String errorMessage) {
		super(errorMessage);
	}
	
	// 中间值
	private String extra;
	
	/**
	 * Only this constructor sets extra, so getExtra otherwise returns null.
	 */
	public MapException(String errorMessage,String regulator) {
		super(errorMessage);
		extra=regulator;
	}
	
	public String getExtra(){
		return extra;
	}
}
