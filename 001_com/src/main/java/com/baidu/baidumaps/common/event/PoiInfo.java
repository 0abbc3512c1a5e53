/*
 * Message item with public, directly assigned fields describing one place: index, flags, place
 * result, point, item strings and a category id.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;

public class PoiInfo extends MessageBase {
	public int index;
	
	public boolean selected;
	public PlaceResult placeResult;
	public Point point;
	public boolean valid;
	public String mapItem;
	public Category category;
	public boolean highlighted;
	public boolean hasDetail;
	public String detailItem;

	public static class Category {
		public int categoryId;
	}
}
