/*
 * Route history record that adds route type, plan kind, name, start and end nodes and city id to
 * HistoryInfo, and converts them to and from JSON. toJson writes the route fields and the
 * inherited sync fields into one object. fromJson reads the same keys back. buildKey derives the
 * text key that RouteHisStore.searchRecent returns.
 */
package com.baidu.platform.comapi.fav;

import android.util.Log;

import com.baidu.platform.comapi.geo.Point;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteHisInfo extends HistoryInfo {

    public int pathType;
    public int planKind;
    public String pathName;
    /**
     * 起点
     */
    public RoutePoint startNode;
	/**
	 * 终点
	 */
	public RoutePoint endNode;
	/**
	 * 当前城市id
	 */
	public int cityId;

	
	/**
	 * Joins pathType, planKind and the two node names with '&', using a fixed placeholder for a
	 * null or empty name. For example, type 1, plan 0, start "A" and end "B" give "1&0&A&B". Both
	 * nodes must be non-null.
	 */
	public String buildKey() {
		// 由路线类型、方案类型、起点和终点名称组成
        StringBuilder sb = new StringBuilder();
        
        sb.append(pathType).append("&");
        sb.append(planKind).append("&");
        
        if (startNode.name != null && !startNode.name.equals("")) {
			sb.append(startNode.name).append("&");
		} else {
			sb.append("未命名点").append("&");
		}
		if (endNode.name != null && !endNode.name.equals("")) {
			sb.append(endNode.name);
		} else {
			sb.append("未命名点");
		}
		return sb.toString();
	}
	
	public JSONObject toJson() {
		JSONObject content = new JSONObject();
		JSONObject sNode = nodeToJson(startNode);
		JSONObject eNode = nodeToJson(endNode);

		// Any JSONException is dropped and the object built so far is returned.
		try {
			content.put("sfavnode", sNode);
			content.put("efavnode", eNode);
			content.put("pathname", pathName);
			content.put("pathtype", pathType);
			content.put("plankind", planKind);
			content.put("curcityid", cityId);
			content.put("dataversion", version);
			content.put("nid", nid);
			content.put("bissync", isSync);
			content.put("nactiontype", actionType);
			content.put("addtimesec", addTime);
		} catch (JSONException e) {
		}

		return content;
	}

	/**
	 * Returns false only when the text is not valid JSON. Missing keys fall back to 0, false or
	 * the empty string, and an absent node object leaves the current start or end node unchanged.
	 */
	public boolean fromJson(String jsntring) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsntring);

			// 起点
			JSONObject jsStart = jsonObject.optJSONObject("sfavnode");
			if (jsStart != null) {
				startNode = nodeFromJson(jsStart);
			}
			// 终点
			JSONObject jsEnd = jsonObject.optJSONObject("efavnode");
			if (jsEnd != null) {
				endNode = nodeFromJson(jsEnd);
			}

			// 名称
			pathName = jsonObject.optString("pathname");

			// 标识类型
			pathType = jsonObject.optInt("pathtype");

			// 方案类型
			planKind = jsonObject.optInt("plankind");

			// 当前城市id
			cityId = jsonObject.optInt("curcityid");

			// 数据的版本号
			version = jsonObject.optInt("dataversion");

			// 数据ID
			nid = jsonObject.optInt("nid");

			// 数据同步状态
			isSync = jsonObject.optBoolean("bissync");

			// 数据的动作类型
			actionType = jsonObject.optInt("nactiontype");
			// 添加收藏的时间戳秒为单位
			addTime = jsonObject.optString("addtimesec");
			
			ret = true;
		} catch (JSONException e) {
		}

		return ret;
	}
	
	/**
	 * A null name, point or uid is left out. cityid and type are always written.
	 */
	private JSONObject nodeToJson(RoutePoint node) {
		JSONObject jNode = new JSONObject();
		try {
			if (node.name != null) {
				jNode.put("name", node.name);
			}
			jNode.put("cityid", node.cityId);
			
			if (node.point != null) {
				jNode.put("geoptx", node.point.x);
				jNode.put("geopty", node.point.y);
			}
			
			if (node.uid != null) {
				jNode.put("uid", node.uid);
			}
			
			// 点的类型
			jNode.put("type", node.type);

		} catch (JSONException e) {
		}

		return jNode;
	}
	
	/**
	 * A new Point is always created, so a node without geoptx and geopty reads back at (0, 0). A
	 * missing name or uid becomes the empty string.
	 */
	private RoutePoint nodeFromJson(JSONObject jNode) {
		RoutePoint fNode = new RoutePoint();
		String log = "readJsonNode:" + jNode.toString();

		Log.e("ROUTE HIS", log);

		// 名称
		fNode.name = jNode.optString("name");
		// 城市id
		fNode.cityId = jNode.optInt("cityid");
		// 唯一标识
		fNode.uid = jNode.optString("uid");
		// 坐标点
		fNode.point = new Point();
		fNode.point.x = jNode.optInt("geoptx");
		fNode.point.y = jNode.optInt("geopty");
		// 点类型
		fNode.type = jNode.optInt("type");

		return fNode;
	}
}
