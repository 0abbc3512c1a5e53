/*
 * Reads a user's account fields once from a Bundle into fields that are only read afterwards.
 * Bundle.getString returns null for an absent key, so any getter may return null, and the Bundle
 * itself must not be null.
 */
package com.baidu.baidumaps.sharelocation.object;

import android.os.Bundle;

/**
 * 包含用户信息的对象，从Bundle中读取
 */

public class UserInfo {

	private String deviceId;

	private String bduss;

	private String loc;

	private String phoneNum;

	private String nick;

	public UserInfo(Bundle account) {
		this.deviceId = account.getString("deviceid");
		this.bduss = account.getString("bduss");
		this.loc = account.getString("loc");
		this.phoneNum = account.getString("phonenum");
		this.nick = account.getString("nick");
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBduss() {
		return bduss;
	}

	public String getLoc() {
		return loc;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getNick() {
		return nick;
	}

	/**
	 * 返回所有字段组成的字符串
	 */
	@Override
	public String toString() {
		// Null fields print as "null".
		return " deviceid:" + deviceId + " bduss:" + bduss + " loc:" + loc
				+ " phonenum:" + phoneNum + " nick:" + nick;
	}
}
