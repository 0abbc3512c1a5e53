/*
 * Four integer account flags kept in the application's default shared preferences. Each getter and
 * setter goes straight through SharedPrefs on every call, so nothing is cached in the object and
 * separate AccountPrefs instances read and write the same values. The setters persist at once, and
 * a getter called before any write returns its default.
 */
package com.baidu.baidumaps.account;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.mapframework.common.prefs.SharedPrefs;

public class AccountPrefs {
	/**
	 * These key strings are what is stored on disk; renaming one leaves values saved under the old
	 * key unread.
	 */
	private static final String KEY_FIRST_USE_FAV = "ACCOUNT_IS_FIRST_USE_FAV";
	private static final String KEY_LOGIN_JUST = "ACCOUNT_IS_LOGIN_JUST";
	private static final String KEY_LOGIN = "ACCOUNT_IS_LOGIN";
	private static final String KEY_LOGOUT = "ACCOUNT_IS_LOGOUT";

	/**
	 * Defaults to 1 when never written, while the other three flags default to 0.
	 */
	public int getFirstUseFav() {
		return SharedPrefs.getDefault(BaiduMapApplication.getInstance()).getInt(KEY_FIRST_USE_FAV, 1);
	}

	public void setFirstUseFav(int firstUseFav) {
		SharedPrefs.getDefault(BaiduMapApplication.getInstance()).putInt(KEY_FIRST_USE_FAV, firstUseFav);
	}
	
	public int getLoginJust() {
		return SharedPrefs.getDefault(BaiduMapApplication.getInstance()).getInt(KEY_LOGIN_JUST, 0);
	}

	public void setLoginJust(int loginJust) {
		SharedPrefs.getDefault(BaiduMapApplication.getInstance()).putInt(KEY_LOGIN_JUST, loginJust);
	}
	
	public int getLogin() {
		return SharedPrefs.getDefault(BaiduMapApplication.getInstance()).getInt(KEY_LOGIN, 0);
	}

	public void setLogin(int login) {
		SharedPrefs.getDefault(BaiduMapApplication.getInstance()).putInt(KEY_LOGIN, login);
	}
	
	public int getLogout() {
		return SharedPrefs.getDefault(BaiduMapApplication.getInstance()).getInt(KEY_LOGOUT, 0);
	}

	public void setLogout(int logout) {
		SharedPrefs.getDefault(BaiduMapApplication.getInstance()).putInt(KEY_LOGOUT, logout);
	}

}
