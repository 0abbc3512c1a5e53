/*
 * Forwards account status messages (id 525) to one listener and adds the current token on login;
 * AccountManager sets itself here as the token source.
 */
package com.baidu.platform.comapi.account;

import android.os.Message;

class AccountDispatcher {

	private AccountListener listener = null;
	private AccountManager manager = null;

	void setManager(AccountManager msgcenter) {
		manager = msgcenter;
	}

	void clearManager() {
		manager = null;
	}

	void setListener(AccountListener listener) {
		this.listener = listener;
	}

	void clearListener() {
		listener = null;
	}

	public void dispatch(Message msg) {
		if (msg.what == 525 && listener != null) {
			String strToken = null;
			switch (msg.arg1) {
			case AccountStatus.STATUS_LOGOUT:
			case AccountStatus.STATUS_FAILED:
				listener.onStatusChanged(null, msg.arg1);
				break;
			case AccountStatus.STATUS_LOGIN:
				// The manager must already be set through setManager when a login message arrives,
				// and getToken may still return null.
				strToken = manager.getToken();
				listener.onStatusChanged(strToken, msg.arg1);
				break;
			default:
				break;
			}
		}
	}
}
