/*
 * Integer type codes that go into a request Bundle's "type" key and come back as
 * TaskResult.taskType; TYPE_INVALID marks unknown files.
 */
package com.baidu.platform.comapi.engine;

public class DataType {
	public static final int TYPE_INVALID = -1;
	public static final int TYPE_FILE = 90;
	public static final int TYPE_CM_REQUIRE = 91;
	public static final int TYPE_PLACE_FIELD = 92;
	public static final int TYPE_CCF = 93;
	public static final int TYPE_UNUSED_94 = 94;
	public static final int TYPE_AROUND_SEARCH_KEY = 95;
	public static final int TYPE_POI_SEARCH_KEY = 96;
	public static final int TYPE_DISCOUNT = 97;	
	public static final int TYPE_MCENTER = 98;	
}
