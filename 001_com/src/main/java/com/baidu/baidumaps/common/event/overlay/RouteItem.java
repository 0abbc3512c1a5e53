/*
 * LayerItem marked Expandable, with no members of its own.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.overlay.item.Expandable;
import com.baidu.mapframework.common.overlay.item.LayerItem;

public class RouteItem extends LayerItem implements Expandable {
}
