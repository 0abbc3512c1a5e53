/*
 * A map item that adds one enabled flag to BaseMapItem.
 */
package com.baidu.components.street.data;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class FlagParam extends BaseMapItem {
    public boolean enabled;
}
