/*
 * Plain int constants, numeric event codes and two level values, with each value matching its name
 * and no behaviour attached.
 */
package com.baidu.platform.comapi.stats;

public class StatEventCodes {
	public static final int CODE_1100 = 1100;
	public static final int CODE_1200 = 1200;

	public static final int CODE_2000 = 2000;
	public static final int CODE_2100 = 2100;
	public static final int CODE_2110 = 2110;

	public static final int CODE_3000 = 3000;

	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
}
