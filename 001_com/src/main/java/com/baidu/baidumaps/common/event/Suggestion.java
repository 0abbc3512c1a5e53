/*
 * Plain holder of a text with a type and start and end integers.
 */
package com.baidu.baidumaps.common.event;

public class Suggestion {

	public String text;
	public int type;
	public int start;
	public int end;

}
