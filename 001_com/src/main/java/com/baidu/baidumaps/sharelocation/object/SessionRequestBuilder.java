/*
 * Builds the request Bundle for creating a location-sharing session. The constructor and each
 * setter write their value into one shared Bundle at once, so a later call overwrites an earlier
 * one under the same key. Participants are gathered separately and are copied into that Bundle
 * only when build runs. The setters return this, so calls can be chained.
 */
package com.baidu.baidumaps.sharelocation.object;

import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.mapframework.location.LocationManager2;

import java.util.ArrayList;

/**
 * 用于构建请求参数Bundle的工具类
 */

public class SessionRequestBuilder {

	private String deviceId;

	private String bduss;

	private String nick;

	private String theme;

	private LocationManager2.LocationInfo destLoc;

	private String destDesc;

	private int duration;

	private LocationManager2.LocationInfo anceLoc;

	/**
	 * Each entry is a Bundle with "id", "name" and "phone" keys.
	 */
	private ArrayList<Bundle> participants;

	/**
	 * Every call to build returns this same instance.
	 */
	private Bundle params;

	public SessionRequestBuilder(String deviceId, String nick) {
		participants = new ArrayList<Bundle>();
		params = new Bundle();
		this.deviceId = deviceId;
		this.nick = nick;
		params.putString("deviceid", this.deviceId);
		params.putString("nick", this.nick);
	}

	public SessionRequestBuilder setDeviceId(String mDeviceId) {
		this.deviceId = mDeviceId;
		params.putString("deviceid", this.deviceId);
		return this;
	}

	public SessionRequestBuilder setBduss(String bduss) {
		this.bduss = bduss;
		params.putString("bduss", this.bduss);
		return this;
	}

	public SessionRequestBuilder setNick(String mNick) {
		this.nick = mNick;
		params.putString("nick", this.nick);
		return this;
	}

	public SessionRequestBuilder setTheme(String mTheme) {
		this.theme = mTheme;
		params.putString("theme", this.theme);
		return this;
	}

	public SessionRequestBuilder setDestLoc(
			LocationManager2.LocationInfo mDestLoc) {
		this.destLoc = mDestLoc;
		// mDestLoc must be non-null, because formatLocation reads its fields.
		params.putString("destloc", formatLocation(this.destLoc));
		return this;
	}

	public SessionRequestBuilder setDestDesc(String mDestDesc) {
		this.destDesc = mDestDesc;
		params.putString("destdesc", this.destDesc);
		return this;
	}

	public SessionRequestBuilder setDuration(int mDuration) {
		this.duration = mDuration;
		params.putInt("duration", this.duration);
		return this;
	}

	public SessionRequestBuilder setAnceLoc(LocationManager2.LocationInfo mAnceLoc) {
		this.anceLoc = mAnceLoc;
		params.putString("anceloc", formatLocation(this.anceLoc));
		return this;
	}

	/**
	 * Returns void, so it cannot be chained with the setters; participants added after build
	 * appear in the Bundle only once build is called again.
	 */
	public void addParticipant(String id, String name, String phone) {
		Bundle participant = new Bundle();
		participant.putString("id", id);
		participant.putString("name", name);
		participant.putString("phone", phone);
		participants.add(participant);
	}

	private String formatLocation(LocationManager2.LocationInfo loc) {
		// The casts truncate toward zero and longitude comes first: longitude 116.9 and latitude
		// 39.4 give "(116,39)".
		return "(" + (int) loc.longitude + "," + (int) loc.latitude + ")";
	}

	public Bundle build() {
		// With no participants the "participants" key is left out entirely instead of holding an
		// empty array.
		if (participants.size() > 0) {
			params.putParcelableArray("participants", participants
					.toArray(new Parcelable[participants.size()]));
		}
		return params;
	}
}
