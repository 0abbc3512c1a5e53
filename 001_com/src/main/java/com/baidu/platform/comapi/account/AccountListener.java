/*
 * Callback for account status changes; the token is null except on login.
 */
package com.baidu.platform.comapi.account;

public interface AccountListener {	
	void onStatusChanged(String strToken, int status);
}
