// Shadow for the native message-centre account engine: created; no token, requests not accepted. Natives not
// listed here answer Robolectric's default (0 / false / null).
package com.baidu.platform.comjni.map.msgcenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIMsgCenter.class)
public class ShadowJNIMsgCenter {
    @Implementation
    protected int Create() {
        return 1;
    }
}
