/*
 * Map item type with no fields or behavior of its own.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

public class EmptyEvent extends BaseMapItem {
}
