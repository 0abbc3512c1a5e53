/*
 * Parses a commodity list reply: after the base parse, each object in result.success.list becomes
 * a NamedItem with its id and name.
 */
package com.baidu.components.uploadpic.model;

import com.baidu.components.uploadpic.util.SafeJsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list of {id, name} items under result.success.list (commodity list). */
public class ItemListModel extends BaseModel {
	public List<NamedItem> items;

	@Override
	public BaseModel parse(SafeJsonObject json) {
		super.parse(json);
		JSONObject success = getSuccess();
		// With no success object or list, items keeps its earlier value (null on a new model);
		// non-object entries are skipped, and missing id or name give "" through optString.
		JSONArray list = success == null ? null : success.optJSONArray("list");
		if (list != null) {
			items = new ArrayList<NamedItem>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.optJSONObject(i);
				if (o != null) {
					NamedItem item = new NamedItem();
					item.id = o.optString("id");
					item.name = o.optString("name");
					items.add(item);
				}
			}
		}
		return this;
	}
}
