// Shadow for the native location-sharing engine: created and initialised; with no server no
// request is accepted. Natives not listed here answer Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.sharelocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIShareLocation.class)
public class ShadowJNIShareLocation {
    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean Init(int handle, String path) {
        return true;
    }
}
