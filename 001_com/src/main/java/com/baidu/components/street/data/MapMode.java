/*
 * A map item carrying an integer mode, with three named constants for the values 1, 2 and 3.
 */
package com.baidu.components.street.data;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class MapMode extends BaseMapItem {
    public int mode;

    public final static int MODE_ONE = 0x01;
    public final static int MODE_TWO = 0x02;
    public final static int MODE_THREE = 0x03;
}
