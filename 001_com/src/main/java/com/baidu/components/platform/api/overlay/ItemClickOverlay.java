/*
 * Map item overlay that reports taps to an optional listener. On a tap it looks up the item at
 * that index. If the item is a TaggedOverlayItem, it passes the index, item and label to the
 * listener. Then the base class handles the tap as usual and its result is returned.
 */
package com.baidu.components.platform.api.overlay;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.map.ItemOverlay;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapOverlayItem;

public class ItemClickOverlay extends ItemOverlay {
	private OnItemClickListener itemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(int position, TaggedOverlayItem item, String label);
	}
	
	public ItemClickOverlay(Drawable defaultMarker, MapGLSurfaceView mapView) {
		super(defaultMarker, mapView);
	}

	public void setItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public boolean onItemTap(int index) {
		if (itemClickListener != null) {
			MapOverlayItem item = getItem(index);
			// Items of other types, or no item, skip the listener, but the base tap handling still
			// runs.
			if (item != null && item instanceof TaggedOverlayItem) {
				TaggedOverlayItem comOverlayItem = (TaggedOverlayItem) item; 
				itemClickListener.onItemClick(index, comOverlayItem, comOverlayItem.getLabel());
			}
		}
		return super.onItemTap(index);
	}

}
