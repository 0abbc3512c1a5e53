/*
 * OverlayBase that is also Clickable, adding no members.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.overlay.item.Clickable;

public class OverlayFeature extends OverlayBase implements Clickable {
}
