/*
 * A map item that adds one address string to BaseMapItem.
 */
package com.baidu.components.street.data;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class RouteParam extends BaseMapItem {
    public String address;
}
