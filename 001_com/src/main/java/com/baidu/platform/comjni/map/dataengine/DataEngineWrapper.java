/*
 * Wraps a JNIDataEngine and the handle that its Create returns, and forwards street lookups,
 * street switching, thumbnail queries and the POI uid setter with that handle. Results such as
 * booleans and strings come back unchanged from native code. create() must run before the other
 * calls, or they pass handle 0.
 */
package com.baidu.platform.comjni.map.dataengine;

import android.os.Bundle;

public class DataEngineWrapper {
	/**
	 * Set only by create(). release() leaves it unchanged, so the value stays nonzero after
	 * release if it was nonzero before.
	 */
	private int handle = 0;
	private JNIDataEngine engine = null;

	public DataEngineWrapper() {
		engine = new JNIDataEngine();
	}

	public int create() {
		handle = engine.Create();
		return handle;
	}

	public int queryInterface() {
		return engine.QueryInterface(handle);
	}

	public int release() {
		return engine.Release(handle);
	}

	public boolean getStreetCityInfo(Bundle streetIDList) {
		return engine.GetStreetCityInfo(handle, streetIDList);
	}

	public String getCurrentStreetInfo(Bundle params) {
		return engine.GetCurrentStreetInfo(handle, params);
	}

	public boolean streetSwitchToId(String id) {
		return engine.StreetSwitchToID(handle, id);
	}

	public boolean streetSwitchByUid(String uid, String type) {
		return engine.StreetSwitchByUID(handle, uid, type);
	}

	public String getCurrentStreetId() {
		return engine.GetCurrentStreetId(handle);
	}

	public boolean queryThumbImage(String panoId) {
		return engine.QueryThumbImage(handle, panoId);
	}

	public void cancelThumbImageRequest() {
		engine.CancelThumbImageRequest(handle);
	}

	public void setStreetPoiUid(String strPoiUid) {
		engine.SetStreetPOIUID(handle, strPoiUid);
	}
}
