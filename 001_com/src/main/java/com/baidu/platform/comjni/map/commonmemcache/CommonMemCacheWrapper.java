/*
 * Wraps a JNICommonMemCache and one native handle. create() stores the handle that Create returns,
 * and every other method passes that stored handle to the matching native call and returns the
 * result unchanged. Call create() first, because until then the handle is 0.
 */
package com.baidu.platform.comjni.map.commonmemcache;

import android.os.Bundle;

public class CommonMemCacheWrapper {
	/**
	 * Stays 0 until create() runs, and release() does not reset it, so later calls still pass the
	 * old value.
	 */
	private int handle = 0;
	private JNICommonMemCache cache = null;

	public CommonMemCacheWrapper() {
		cache = new JNICommonMemCache();
	}

	public int create() {
		handle = cache.Create();
		return handle;
	}

	public int queryInterface() {
		return cache.QueryInterface(handle);
	}

	public int release() {
		return cache.Release(handle);
	}

	public void init(Bundle params) {
		cache.Init(handle, params);
	}

	public void setIntValue(String strkey, int nValue) {
		cache.SetKeyInt(handle, strkey, nValue);
	}

	public void setStringValue(String strkey, String strValue) {
		cache.SetKeyString(handle, strkey, strValue);
	}

	public void setFloatValue(String strkey, float fValue) {
		cache.SetKeyFloat(handle, strkey, fValue);
	}

	public void setDoubleValue(String strkey, double dValue) {
		cache.SetKeyDouble(handle, strkey, dValue);
	}
	
	public String getPhoneInfoUrl(){
		return cache.GetPhoneInfoUrl(handle);
	}

	public String getSataInfo(boolean bValidLocation, int ptX,
			int ptY) {
		return cache.GetSataInfo(handle, bValidLocation, ptX, ptY);
	}
}
