/*
 * Holds one boolean flag that starts out false.
 */
package com.baidu.components.street.data;

public class ToggleState {
    public boolean enabled = false;
}
