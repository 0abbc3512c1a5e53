/*
 * Declares native entry points for a common memory cache, where Create returns an int handle that
 * every other method takes first. This class has no static initializer, so the native library must
 * already be loaded when a method is first called, or the JVM throws UnsatisfiedLinkError.
 */
package com.baidu.platform.comjni.map.commonmemcache;

import android.os.Bundle;

public class JNICommonMemCache {

	public native int Create();

	public native int QueryInterface(int handle);

	public native int Release(int handle);

	public native void Init(int handle, Bundle params);

	public native void SetKeyInt(int handle, String strKey, int nValue);

	public native void SetKeyString(int handle, String strKey, String strValue);

	public native void SetKeyFloat(int handle, String strKey, float fValue);

	public native void SetKeyDouble(int handle, String strKey, double dValue);

	public native String GetPhoneInfoUrl(int handle);

	public native String GetSataInfo(int handle, boolean bValidLocation, int ptX,
			int ptY);
}
