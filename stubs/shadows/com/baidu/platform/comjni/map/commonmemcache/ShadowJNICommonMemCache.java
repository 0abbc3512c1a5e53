// Shadow for the native shared-parameter cache: keeps the phone's parameters the app gives it (Init's
// bundle, then each SetKey*, until Release) and answers them as the query suffix the requests append
// ("&key=value" for each, values URL-encoded), and a valid location as "&loc=(x,y)" (nothing else).
package com.baidu.platform.comjni.map.commonmemcache;

import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(JNICommonMemCache.class)
public class ShadowJNICommonMemCache {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected int QueryInterface(int handle) {
        return 0;
    }

    @Implementation
    protected synchronized int Release(int handle) {
        values.clear();
        return 0;
    }

    @Implementation
    protected synchronized void Init(int handle, Bundle params) {
        values.clear();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            values.put(key, value == null ? "" : String.valueOf(value));
        }
    }

    @Implementation
    protected synchronized void SetKeyInt(int handle, String key, int value) {
        values.put(key, String.valueOf(value));
    }

    @Implementation
    protected synchronized void SetKeyString(int handle, String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    @Implementation
    protected synchronized void SetKeyFloat(int handle, String key, float value) {
        values.put(key, String.valueOf(value));
    }

    @Implementation
    protected synchronized void SetKeyDouble(int handle, String key, double value) {
        values.put(key, String.valueOf(value));
    }

    @Implementation
    protected synchronized String GetPhoneInfoUrl(int handle) {
        StringBuilder url = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            url.append('&').append(Uri.encode(value.getKey())).append('=').append(Uri.encode(value.getValue()));
        }
        return url.toString();
    }

    @Implementation
    protected String GetSataInfo(int handle, boolean validLocation, int x, int y) {
        return validLocation ? "&loc=(" + x + "," + y + ")" : "";
    }
}
