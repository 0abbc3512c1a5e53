// Stand-in for the device's EGL under the Robolectric host: the host has no EGL display, so no
// config is supported and the map view falls back to the default chooser.
package com.baidu.platform.comapi.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EglConfigChecker.class)
public class ShadowEglConfigChecker {

    @Implementation
    protected static boolean isSupported(int red, int green, int blue, int alpha, int depth, int stencil) {
        return false;
    }
}
