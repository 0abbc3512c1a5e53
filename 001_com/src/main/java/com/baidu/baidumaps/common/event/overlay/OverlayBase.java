/*
 * Overlay implementation with no members, extended by OverlayFeature and OverlayMarker.
 */
package com.baidu.baidumaps.common.event.overlay;

import com.baidu.mapframework.common.overlay.item.Overlay;

public class OverlayBase implements Overlay {
}
