/*
 * Status codes carried in arg1 of message 525 and reported to listeners.
 */
package com.baidu.platform.comapi.account;

public class AccountStatus {
	public static final int STATUS_LOGOUT = 0;
	public static final int STATUS_LOGIN = 1;
	public static final int STATUS_FAILED = 2;
}
