/*
 * LayerItem marked Selectable, with no members of its own.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.overlay.item.LayerItem;
import com.baidu.mapframework.common.overlay.item.Selectable;

public class PoiItem extends LayerItem implements Selectable {
}
