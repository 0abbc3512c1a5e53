package com.baidu.ar.system;

/**
 * The current view, projection and viewport, shared by the renderer and the scene objects.
 */
public class ArConfig {
    public static float[] modelMatrix = new float[16];
    public static float[] projectionMatrix = new float[16];
    public static int[] viewport = new int[4];
}
