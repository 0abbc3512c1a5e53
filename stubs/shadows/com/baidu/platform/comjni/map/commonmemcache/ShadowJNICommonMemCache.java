// Shadow for the native shared-parameter cache: values are accepted, the URL suffixes are empty.
package com.baidu.platform.comjni.map.commonmemcache;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNICommonMemCache.class)
public class ShadowJNICommonMemCache {
    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected int QueryInterface(int handle) {
        return 0;
    }

    @Implementation
    protected int Release(int handle) {
        return 0;
    }

    @Implementation
    protected void Init(int handle, Bundle params) {
    }

    @Implementation
    protected void SetKeyInt(int handle, String key, int value) {
    }

    @Implementation
    protected void SetKeyString(int handle, String key, String value) {
    }

    @Implementation
    protected void SetKeyFloat(int handle, String key, float value) {
    }

    @Implementation
    protected void SetKeyDouble(int handle, String key, double value) {
    }

    @Implementation
    protected String GetPhoneInfoUrl(int handle) {
        return "";
    }

    @Implementation
    protected String GetSataInfo(int handle, boolean validLocation, int x, int y) {
        return "";
    }
}
