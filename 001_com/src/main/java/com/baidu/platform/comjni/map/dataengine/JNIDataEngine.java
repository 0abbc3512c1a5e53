/*
 * Declares native entry points for a street data engine. Create yields an int handle, and the
 * other methods take it first along with Bundles or id strings. No library is loaded in this
 * class, so the native code must be loaded before the first call.
 */
package com.baidu.platform.comjni.map.dataengine;

import android.os.Bundle;

public class JNIDataEngine {

	public native int Create();

	public native int QueryInterface(int handle);

	public native int Release(int handle);

	public native boolean GetStreetCityInfo(int handle, Bundle streetIDList);

	public native String GetCurrentStreetInfo(int handle, Bundle params);

	public native boolean StreetSwitchToID(int handle, String strPanoID);

	public native boolean StreetSwitchByUID(int handle, String strStreetUID,
			String strPoiType);

	public native String GetCurrentStreetId(int handle);

	public native boolean QueryThumbImage(int handle, String strPanoId);

	public native void CancelThumbImageRequest(int handle);

	public native void SetStreetPOIUID(int handle, String strPoiUid);
}
