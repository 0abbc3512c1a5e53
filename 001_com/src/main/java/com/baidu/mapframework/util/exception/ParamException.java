/*
 * MapException subtype built only from a message, letting catch blocks tell parameter errors
 * apart.
 */
package com.baidu.mapframework.util.exception;

/**
 * @ClassName: ParamException 
 * @Description: 参数异常
 */
public class ParamException extends MapException {

	private static final long serialVersionUID = 3857089504256300868L;

	public ParamException(String errorMessage) {
		super(errorMessage);
	}
}
