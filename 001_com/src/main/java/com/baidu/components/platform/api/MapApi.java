/*
 * Map control for components, plus a factory for ItemClickOverlay built on the host map view.
 */
package com.baidu.components.platform.api;

import android.graphics.drawable.Drawable;

import com.baidu.components.platform.api.overlay.ItemClickOverlay;
import com.baidu.mapframework.control.MapControlApi;

public interface MapApi extends MapControlApi {

  ItemClickOverlay createItemClickOverlay(Drawable defaultMarker);
}
