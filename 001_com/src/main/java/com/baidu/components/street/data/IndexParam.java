/*
 * A map item that adds a single integer index to BaseMapItem.
 */
package com.baidu.components.street.data;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class IndexParam extends BaseMapItem {
    public int index;
}
