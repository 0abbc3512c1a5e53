// Shadow standing in for the native library load: there is no libapp_BaiduMapApplib, the engine
// classes are Java stand-ins and shadows.
package com.baidu.platform.comapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkBootstrap.class)
public class ShadowSdkBootstrap {
    @Implementation
    protected static void loadNativeLibrary() {
    }
}
