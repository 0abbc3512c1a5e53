/*
 * Integer page ids that decide which promotion rows PromoteListView builds.
 */
package com.baidu.baidumaps.promote;

public class PromotePageType {
	// 无
	public static final int PAGE_TYPE_NONE = 0;
	// BANNER页面
	public static final int PAGE_TYPE_BANNER = 1;
	// LOGO页面
	public static final int PAGE_TYPE_LOGO = 2;
}
