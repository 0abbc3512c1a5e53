/*
 * MapException subtype built from a message alone, so its extra is always null.
 */
package com.baidu.mapframework.util.exception;

/**
 * @ClassName: NetworkException 
 * @Description: 网络异常
 */
public class NetworkException extends MapException {

	private static final long serialVersionUID = 1L;

	public NetworkException(String msg) {
		super(msg);
	}
}
