/*
 * MapException subtype built only from a message, letting catch blocks tell server errors apart.
 */
package com.baidu.mapframework.util.exception;

/**
 * @ClassName: ServerException 
 * @Description: 服务器异常
 */
public class ServerException extends MapException {

	private static final long serialVersionUID = 6756456318970800378L;

	public ServerException(String errorMessage) {
		super(errorMessage);
	}
}
