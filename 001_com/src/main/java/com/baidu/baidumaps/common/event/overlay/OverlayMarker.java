/*
 * OverlayBase that is also Selectable, adding no members.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.overlay.item.Selectable;

public class OverlayMarker extends OverlayBase implements Selectable {
}
