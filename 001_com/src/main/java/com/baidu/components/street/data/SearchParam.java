/*
 * A map item that adds a search keyword string to BaseMapItem.
 */
package com.baidu.components.street.data;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class SearchParam extends BaseMapItem {
    public String keyword;
}
