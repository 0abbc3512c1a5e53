// Shadow for the native map renderer: with no engine the surface keeps its plain background.
package com.baidu.platform.comapi.map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapRenderer.class)
public class ShadowMapRenderer {
    @Implementation
    protected static void nativeInit() {
    }

    @Implementation
    protected static void nativeResize(int width, int height) {
    }

    @Implementation
    protected static void nativeRender(int baseMapPtr) {
    }
}
