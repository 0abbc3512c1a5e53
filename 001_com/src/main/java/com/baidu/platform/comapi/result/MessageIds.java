/*
 * Integer message ids that VersionUpdateManager registers its handler for and ResultDispatcher
 * accepts.
 */
package com.baidu.platform.comapi.result;

/**
 * 消息ID定义表
 */
public class MessageIds {
	public static final int MSG_DOWNLOAD_START = 2004;
	public static final int MSG_DOWNLOAD_PROGRESS = 2005;
	public static final int MSG_INSTALL_START = 2006;
	public static final int MSG_INSTALL_DONE = 2007;
}
