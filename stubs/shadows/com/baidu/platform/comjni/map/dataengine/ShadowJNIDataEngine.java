// Shadow for the native data engine (street view): created; requests are not accepted. Natives not
// listed here answer Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.dataengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIDataEngine.class)
public class ShadowJNIDataEngine {
    @Implementation
    protected int Create() {
        return 1;
    }
}
