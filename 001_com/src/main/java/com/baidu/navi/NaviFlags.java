package com.baidu.navi;

/**
 * Process-wide mutable flags, all false at load, with no synchronization.
 */
public class NaviFlags {
	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean flagE = false;
}
