/*
 * Map overlay item with two extra, freely set fields: a label, which ItemClickOverlay passes to
 * its listener on tap, and an arbitrary tag object.
 */
package com.baidu.components.platform.api.overlay;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapOverlayItem;

public class TaggedOverlayItem extends MapOverlayItem {
	private String label;
	private Object tag;

	public TaggedOverlayItem(GeoPoint geoPoint, String title, String snippet) {
		super(geoPoint, title, snippet);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
