package com.baidu.mapframework.stats;

/**
 * The tags of page
 * 
 */
public class PageTypeTags {
	/**
	 * Only two page kinds are defined: web and native.
	 */
	public static final String webPg = "WebPG";
	public static final String nativePg = "NativePG";
}
