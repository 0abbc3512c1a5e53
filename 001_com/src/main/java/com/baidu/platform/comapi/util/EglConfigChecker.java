/*
 * Opens the default EGL display, asks whether any config has at least the requested channel, depth
 * and stencil bits, and terminates the display again before answering.
 */
package com.baidu.platform.comapi.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 检查默认显示设备是否有满足给定位数的EGL配置
 */
public class EglConfigChecker {
    public static boolean isSupported(int red, int green, int blue, int alpha, int depth, int stencil) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // If initialisation fails the method answers false at once and never reaches eglTerminate.
        if (!egl.eglInitialize(display, new int[2])) {
            return false;
        }
        int[] attribs = {EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
                EGL10.EGL_ALPHA_SIZE, alpha, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_NONE};
        int[] count = new int[1];
        // Asks for at most one config; success needs the call to return true and count[0], the
        // number of matching configs, to be above zero.
        boolean found = egl.eglChooseConfig(display, attribs, new EGLConfig[1], 1, count) && count[0] > 0;
        // Runs on both the found and the not-found path, so the display is never left initialised
        // after a successful initialise.
        egl.eglTerminate(display);
        return found;
    }
}
