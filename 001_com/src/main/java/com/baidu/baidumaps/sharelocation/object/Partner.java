/*
 * Holds one participant of a location-sharing session and builds participants from server JSON.
 * parseList reads the "partners" array and hands each entry to parse, which copies nick, loc,
 * deviceid, status and uindex onto a new Partner. Equality and hashing look only at deviceId and
 * id, so two partners with different nicknames or locations still compare equal.
 */
package com.baidu.baidumaps.sharelocation.object;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 队友信息
 * 
 */
public class Partner implements Serializable {

	private static final long serialVersionUID = -103694475723433384L;

	// 设备id
	private String deviceId = "";
	private String loc = "";
	private String nick = "";
	private String id = "";
	private String phone = "";
	private int status;
	private int uindex;

	// 是否是待确认参与者
	private boolean pending;

	public Partner() {
	}
	
	public Partner(String deviceid, String loc, String nick, int uindex) {
		this.deviceId = deviceid;
		this.loc = loc;
		this.nick = nick;
		this.uindex = uindex;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceid) {
		this.deviceId = deviceid;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getUindex() {
		return this.uindex;
	}
	
	public void setUindex(int uindex) {
		this.uindex = uindex;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	@Override
	public boolean equals(Object o) {
		// self check
		if (this == o)
			return true;
		// null check
		if (o == null)
			return false;
		// type check and cast
		if (o instanceof Partner) {
			Partner m = (Partner) o;
			// Both fields must match, with null equal only to null; for example, deviceId "a" with
			// id "" equals another Partner with deviceId "a" and id "".
			return (deviceId != null ? deviceId.equals(m.deviceId)
					: m.deviceId == null)
					&& (id != null ? id.equals(m.id) : m.id == null);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int hashcode = 0;
		// Uses the same two fields that equals compares, so equal partners hash equally; with both
		// null the result is 0, and for deviceId hash h and id hash k it is 31*h + k.
		hashcode = deviceId != null ? deviceId.hashCode() : 0;
		hashcode = 31 * hashcode + (id != null ? id.hashCode() : 0);
		return hashcode;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Partner [deviceid=");
		builder.append(deviceId);
		builder.append(", loc=");
		builder.append(loc);
		builder.append(", nick=");
		builder.append(nick);
		builder.append(", uindex=");
		builder.append(uindex);
		builder.append("]");
		return builder.toString();
	}

	public static Partner[] parseList(JSONObject jsonObj) {
		JSONArray jArray = jsonObj.optJSONArray("partners");
		// A missing key, a non-array value or an empty array all yield a zero-length array rather
		// than null.
		if (jArray == null || jArray.length() == 0) {
			return new Partner[0];
		}
		int len = jArray.length();
		ArrayList<Partner> list = new ArrayList<Partner>(len);
		for (int i = 0; i < len; i++) {
			// optJSONObject returns null for a non-object entry, and parse(null) then returns a
			// Partner with default fields, so the result always has one element per array slot.
			JSONObject entry = jArray.optJSONObject(i);
			Partner p = parse(entry);
			list.add(p);
		}
		return list.toArray(new Partner[list.size()]);
	}

	public static Partner parse(JSONObject jsonObj) {
		// id and phone are not read here, so a parsed Partner keeps "" for both, and equality
		// between parsed partners then depends on deviceId alone.
		Partner p = new Partner();
		if (jsonObj != null) {
			String nick = jsonObj.optString("nick");
			// optString returns "" for a missing key, so an absent or empty value leaves the field
			// at its initial "" instead of overwriting it.
			if (!TextUtils.isEmpty(nick)) {
				p.setNick(nick);
			}
			String loc = jsonObj.optString("loc");
			if (!TextUtils.isEmpty(loc)) {
				p.setLoc(loc);
			}
			String deviceid = jsonObj.optString("deviceid");
			if (!TextUtils.isEmpty(deviceid)) {
				p.setDeviceId(deviceid);
			}
			// optInt returns 0 when the key is missing or its value is not numeric.
			int status = jsonObj.optInt("status");
			p.setStatus(status);
			int uindex = jsonObj.optInt("uindex");
			p.setUindex(uindex);
		}
		return p;
	}
}
