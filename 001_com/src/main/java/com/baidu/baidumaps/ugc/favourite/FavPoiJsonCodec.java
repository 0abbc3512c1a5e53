/*
 * Converts favourite place records between FavPoiInfo, JSON text and the sync-side FavoritePoi.
 * toSyncPoi copies fields across under other names and stores toJson's full output in extra.
 * fromJson reads back toJson's keys, while fromSyncJson reads a different key set. A parse failure
 * returns null, and an encoding failure returns an empty string.
 */
package com.baidu.baidumaps.ugc.favourite;

import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.geo.Point;

import org.json.JSONException;
import org.json.JSONObject;

public class FavPoiJsonCodec {
	
	public static String toJson(FavPoiInfo data) {
		String text = "";
		JSONObject json = new JSONObject();

		try {
			// putOpt skips null values, so a null string field is left out, and fromJson's
			// optString then reads it back as an empty string.
			json.putOpt("resultdata", data.resultData);
			json.putOpt("placename", data.placeName);
			json.putOpt("placerate", data.placeRate);
			json.putOpt("placeprice", data.placePrice);
			json.putOpt("resulttype", data.resultType);
			json.putOpt("tel", data.tel);
			json.putOpt("poiname", data.poiName);
			// With no point, geoX and geoY are left out and fromJson reads the point as (0, 0).
			if (data.geoPoint != null)
			{
				json.putOpt("geoX", data.geoPoint.x);
				json.putOpt("geoY", data.geoPoint.y);
			}
			json.putOpt("content", data.content);
			// A city id of 0 is left out; fromJson's optInt defaults a missing key to 0, so the
			// value still comes back the same.
			if (data.cityId != 0 )
			json.putOpt("cityid", data.cityId);
			json.putOpt("poiuid", data.poiUid);
			json.putOpt("poitype", data.poiType);
			json.putOpt("poistyle", data.poiStyle);
			json.putOpt("commentnum", data.commentNum);
			json.putOpt("imageurl", data.imageUrl);
			text = json.toString();
		} catch (JSONException e) {
			// do nothing
		}
		return text;
	}
	
	public static FavoritePoi toSyncPoi(FavPoiInfo data) {
		FavoritePoi poi = new FavoritePoi();
		// Fields are matched by slot, not by name: category takes the city id, name the content,
		// address the poi uid, uid the poi name, level the poi type and cityId the poi style.
		// FavSelectTask reads them back in the same layout.
		poi.category =  data.cityId;
		poi.name = data.content;
		poi.address= data.poiUid;
		poi.uid = data.poiName;
		// A missing point becomes (0, 0) rather than null.
		if (data.geoPoint != null)
			poi.point = new Point(data.geoPoint.x, data.geoPoint.y);
		else
			poi.point = new Point(0, 0);
		poi.level = data.poiType;
		poi.cityId = data.poiStyle;		
		poi.extra = toJson(data);
		return poi;
	}

	public static FavPoiInfo fromJson(String text) {
		FavPoiInfo data = new FavPoiInfo();
		try {
			JSONObject json = new JSONObject(text);
			data.resultData = json.optString("resultdata");
			data.placeName = json.optString("placename");
			data.placeRate = json.optString("placerate");
			data.placePrice = json.optString("placeprice");
			data.resultType = json.optInt("resulttype");
			data.tel = json.optString("tel");
			data.poiName = json.optString("poiname");
			// Missing coordinates read as 0, so geoPoint is always set after a successful parse.
			int x = json.optInt("geoX");
			int y = json.optInt("geoY");
			data.geoPoint = new Point(x, y);
			data.content = json.optString("content");
			data.cityId = json.optInt("cityid");
			data.poiUid = json.optString("poiuid");
			data.poiType = json.optInt("poitype");
			data.poiStyle = json.optInt("poistyle");
			data.commentNum = json.optInt("commentnum");
			data.imageUrl = json.optString("imageurl");
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}

	public static FavoritePoi fromSyncJson(String text) {
		FavoritePoi data = new FavoritePoi();
		try {
			JSONObject json = new JSONObject(text);
			data.uid = json.optString("poiname");
			// The sync record uses its own keys: the point comes from x and y instead of geoX and
			// geoY, and extra comes from jsonData.
			data.point = new Point(json.optInt("x"), json.optInt("y"));
			data.name = json.optString("content");
			data.cityId = json.optInt("poistyle");
			data.category = json.optInt("cityid");
			data.level = json.optInt("poitype");
			data.address = json.optString("poiuid");
			data.isValid = json.optBoolean("bissync");
			data.tag = json.optString("addtimesec");
			data.isSynced = json.optBoolean("bdetail");
			data.extra = json.optString("jsonData");
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}
}
