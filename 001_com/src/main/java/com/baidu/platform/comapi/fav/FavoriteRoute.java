/*
 * Holds a favourite route and fills it from a route-plan JSON string through one parse method per
 * route type. Each parser reads start_point and end_point, converts each point's geo string to
 * coordinates by putting it under strkey in a Bundle, calling JNITools.TransGeoStr2Pt and reading
 * ptx and pty back, then sets routeType, planKind, index, cityCode, routeName and rawJson. Any
 * exception stops parsing silently, leaving the fields set so far and isReady untouched, so
 * isReady becomes true only when every earlier step succeeded. Both points get type 1 in every
 * parser.
 */
package com.baidu.platform.comapi.fav;

import android.os.Bundle;

import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteRoute{
	public String routeName;	        //路线条目名
	public RoutePoint startPoint;
	public RoutePoint endPoint;
	/**
	 * Car and bus parsers read it from plankind, the foot parser from strategy.
	 */
	public int planKind;				  //策略值
	/**
	 * Set to the RouteType values: 0 by parseCarRoute, 1 by parseBusRoute, 2 by parseFootRoute.
	 */
	public int routeType;	          //Car,Bus,Foot
	public int cityCode;              //城市id
	public String rawJson;			  //原始路线信息的json串
	public String tag;				  //tag信息
	/**
	 * Always 0 for car and foot routes; parseBusRoute stores its index argument.
	 */
	public int index;				  //公交方案的索引值
	public boolean isValid;
	public boolean isReady;           //解析完成后置为true
	public ArrayList<NamedPoint> steps; //每步的信息
	/**
	 * kind, rank and weight are package-private and not assigned in this class; only the getters
	 * expose them.
	 */
	int kind;
	int rank;
	int weight;
	public void parseCarRoute(String carRouteInfo, int stType, int enType,
			String stName, String enName) {
		try {
			JSONObject route = new JSONObject(carRouteInfo);
			// optJSONObject returns null for a missing key, so an absent start_point throws on the
			// next line; this.startPoint is already a fresh RoutePoint by then and the catch
			// leaves it so.
			JSONObject startPoint = route.optJSONObject("start_point");
			this.startPoint = new RoutePoint();
			this.startPoint.uid = startPoint.optString("uid");
			this.startPoint.name = stName;
			JSONObject startCity = route.optJSONObject("start_city");
			this.startPoint.cityId = startCity.optInt("code");
			Bundle bstart = new Bundle();
			// TransGeoStr2Pt reads strkey and the result is taken from ptx and pty; Bundle.getInt
			// gives 0 for a missing key, so an unconverted point becomes (0, 0).
			bstart.putString("strkey", startPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bstart);
			this.startPoint.point = new Point(bstart.getInt("ptx"),
					bstart.getInt("pty"));
			this.startPoint.type = 1;
			JSONObject endPoint = route.optJSONObject("end_point");
			this.endPoint = new RoutePoint();
			this.endPoint.uid = endPoint.optString("uid");
			this.endPoint.name = enName;
			JSONObject endCity = route.optJSONObject("end_city");
			this.endPoint.cityId = endCity.optInt("code");
			Bundle bend = new Bundle();
			bend.putString("strkey", endPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bend);
			this.endPoint.point = new Point(bend.getInt("ptx"), bend
					.getInt("pty"));
			this.endPoint.type = 1;
			this.routeType = 0;
			this.planKind = route.optInt("plankind");
			this.index = 0;
			JSONObject cityid = route.optJSONObject("current_city");
			this.cityCode = cityid.optInt("code");
			this.isReady = true;
			// The name joins a prefix with the JSON start and end names, not stName and enName,
			// with no separator: names A and B give 驾车AB.
			this.routeName = "驾车"+startPoint.optString("name")+endPoint.optString("name");
			// rawJson is assigned last, so it holds the input only after a full parse.
			this.rawJson = carRouteInfo;
			
		} catch (JSONException e) {

		}catch(Exception e){
			
		}
	}

	public void parseFootRoute(String footRouteInfo, int stType, int enType,
			String stName, String enName) {
		try {
			JSONObject route = new JSONObject(footRouteInfo);
			JSONObject startPoint = route.optJSONObject("start_point");
			this.startPoint = new RoutePoint();
			this.startPoint.uid = startPoint.optString("uid");
			this.startPoint.name = stName;
			JSONObject startCity = route.optJSONObject("start_city");
			this.startPoint.cityId = startCity.optInt("code");
			Bundle bstart = new Bundle();
			bstart.putString("strkey", startPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bstart);
			this.startPoint.point = new Point(bstart.getInt("ptx"),
					bstart.getInt("pty"));
			this.startPoint.type = 1;
			JSONObject endPoint = route.optJSONObject("end_point");
			this.endPoint = new RoutePoint();
			this.endPoint.uid = endPoint.optString("uid");
			this.endPoint.name = enName;
			JSONObject endCity = route.optJSONObject("end_city");
			this.endPoint.cityId = endCity.optInt("code");
			Bundle bend = new Bundle();
			bend.putString("strkey", endPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bend);
			this.endPoint.point = new Point(bend.getInt("ptx"), bend
					.getInt("pty"));
			this.endPoint.type = 1;
			this.routeType = 2;
			this.planKind = route.optInt("strategy");
			this.index = 0;
			JSONObject cityid = route.optJSONObject("current_city");
			this.cityCode = cityid.optInt("code");
			this.isReady = true;
			this.routeName = "步行"+startPoint.optString("name")+endPoint.optString("name");
			this.rawJson = footRouteInfo;
			
		} catch (JSONException e) {

		}catch(Exception e){
			
		}		
	}

	public void parseBusRoute(String busRouteInfo, int index, int stType,
			int enType, String stName, String enName) {
		try {
			JSONObject route = new JSONObject(busRouteInfo);
			JSONObject startPoint = route.optJSONObject("start_point");
			this.startPoint = new RoutePoint();
			this.startPoint.uid = startPoint.optString("uid");
			this.startPoint.name = stName;
			// Bus routes read no start_city or end_city: both endpoints take their cityId from
			// current_city.
			JSONObject cityid = route.optJSONObject("current_city");
			this.startPoint.cityId = cityid.optInt("code");
			Bundle bstart = new Bundle();
			bstart.putString("strkey", startPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bstart);
			this.startPoint.point = new Point(bstart.getInt("ptx"),
					bstart.getInt("pty"));
			this.startPoint.type = 1;
			JSONObject endPoint = route.optJSONObject("end_point");
			this.endPoint = new RoutePoint();
			this.endPoint.uid = endPoint.optString("uid");
			this.endPoint.name = enName;
			this.endPoint.cityId = cityid.optInt("code");
			Bundle bend = new Bundle();
			bend.putString("strkey", endPoint.optString("geo"));
			JNITools.TransGeoStr2Pt(bend);
			this.endPoint.point = new Point(bend.getInt("ptx"), bend
					.getInt("pty"));
			this.endPoint.type = 1;
			this.routeType = 1;
			this.planKind = route.optInt("plankind");
			this.index = index;
			// Reads current_city again, the same object as cityid above.
			JSONObject fcity = route.optJSONObject("current_city");
			this.cityCode = fcity.optInt("code");
			this.isReady = true;
			this.routeName = "公交"+startPoint.optString("name")+endPoint.optString("name");
			this.rawJson = busRouteInfo;
			
		} catch (JSONException e) {

		}catch(Exception e){
			
		}
	}

	/**
	 * 获取条目种类
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * 获取条目的重要性
	 * 
	 * @return 返回int值
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * 获取权重值
	 */
	public int getWeight() {
		return weight;
	}
}
