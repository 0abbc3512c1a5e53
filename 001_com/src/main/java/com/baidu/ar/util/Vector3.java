/*
 * A mutable triple of float coordinates with public fields and no behaviour.
 */
package com.baidu.ar.util;

public class Vector3 {
    public float x;
    public float y;
    public float z;
}
