// Shadow for the native personal-centre engine: created; requests not accepted, no results. Natives not
// listed here answer Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.personalcenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIPersonalcenter.class)
public class ShadowJNIPersonalcenter {
    @Implementation
    protected int Create() {
        return 1;
    }
}
