/*
 * Holds one int value, with constants 0 and 1 naming its two states.
 */
package com.baidu.components.street.data;

public class SwitchMode {
    public int value;
    public final static int STATE_ZERO = 0x00;
    public final static int STATE_ONE = 0x01;
}
