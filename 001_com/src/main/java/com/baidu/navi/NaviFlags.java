/*
 * Process-wide boolean switches, each false at class load and read or written directly.
 */
package com.baidu.navi;

public class NaviFlags {
	public static boolean skipDemoControls = false;
	public static boolean speedSwitchBlocked = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean flagE = false;
}
