/*
 * Turns a POI list JSON into PlaceItem entries stored on a PlaceResult, and then into SearchParams
 * list rows with icons, cleaned address text, distance text and optional detail data. Row building
 * reads each PlaceItem back from the list that was just parsed, and its distance comes from
 * formatPoiDistance, which chains getCurrentLocationPoint and formatDistance. geoToPoint does the
 * same native string-to-point conversion on its own. buildPoiJson goes the other way and writes a
 * small POI JSON from a recommend detail response. All methods are static and share no state.
 */
package com.baidu.baidumaps.tour;

import android.os.Bundle;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.JumpInfo;
import com.baidu.baidumaps.common.jump.PlaceDetail;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.place.PlaceFieldLoader;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.parser.PlaceResult.PlaceFlags;
import com.baidu.platform.comapi.parser.PlaceResult.PlaceItem;
import com.baidu.platform.comjni.tools.GeoUtils;
import com.baidu.platform.comjni.tools.JNITools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourDataUtils {

    /**
     * 解析poi列表json，填充placeResult并组装列表项
     */
    public static ArrayList<SearchParams> parsePoiListJson(JSONObject json, PlaceResult placeResult) throws JSONException {

        // getJSONArray throws JSONException when "pois" is missing or is not an array, and that
        // exception is passed on to the caller.
        JSONArray poiArray = json.getJSONArray("pois");

        ArrayList<SearchParams> tmp = new ArrayList<SearchParams>();

        if (poiArray != null) {
            ArrayList<PlaceItem> arrayList = new ArrayList<PlaceItem>();
            for (int i = 0; i < poiArray.length(); i++) {
                JSONObject poi = poiArray.optJSONObject(i);
                // Each array element gets one PlaceItem, created as an inner instance of the given
                // placeResult and added in order, so item i matches pois[i].
                PlaceItem item = placeResult.new PlaceItem();
                String point = poi.optString("geo");
                // The native call reads the "geo" string from "strkey" and writes integer
                // coordinates to "ptx" and "pty". Bundle.getInt yields 0 for any key it did not
                // write, so the point falls back to (0, 0).
                Bundle bundle = new Bundle();
                bundle.putString("strkey", point);
                JNITools.TransGeoStr2Pt(bundle);

                item.point = new Point(0, 0);
                item.point.set(bundle.getInt("ptx"), bundle.getInt("pty"));
                // Fields are copied by JSON key, not by matching name: distance takes "acc_flag",
                // phone takes "addr" and uid takes "sep_char". optInt and optString give 0 or ""
                // when a key is absent.
                item.distance = poi.optInt("acc_flag");
                item.phone = poi.optString("addr");
                item.uid = poi.optString("sep_char");
                
                JSONArray tags = poi.optJSONArray("rec_reason");
                // tagList is assigned only when "rec_reason" holds at least one entry; otherwise
                // it keeps the value PlaceItem starts with.
                if (tags != null && tags.length()>0){
                	item.tagList = new ArrayList<String>();
                	for (int j = 0; j< tags.length(); j++){
                		item.tagList.add(tags.getString(j));
                	}
                }
                
				JSONObject obj = poi.optJSONObject("show");
				// Flags are set only when a "show" object exists, and each flag is true only for
				// the exact value 1, so 0, 2 or a missing key all hide that element.
				if (obj != null) {
					PlaceFlags flags = new PlaceFlags();
					flags.showAddress = obj.optInt("address") == 1;
					flags.showImage = obj.optInt("image") == 1;
					flags.showName = obj.optInt("name") == 1;
					flags.showIcon = obj.optInt("icon") == 1;
					flags.showDistance = obj.optInt("distance") == 1;
					flags.showOverallRating = obj.optInt("overall_rating") == 1;
					flags.showPrice = obj.optInt("price") == 1;
					flags.showEpChar = obj.optInt("ep_char") == 1;
					flags.showEcReason = obj.optInt("ec_reason") == 1;
					flags.showPhoneButton = obj.optInt("phone_button") == 1;
					flags.showMapButton = obj.optInt("map_button") == 1;
					flags.showBookInfo = obj.optInt("book_info") == 1;
					item.flags = flags;
				}
				// Keys cross over here as well: url takes "tel", address takes "uid", and isOpen
				// reads "detail" as a boolean.
				item.name = poi.optString("name");
				item.url = poi.optString("tel");
				item.address = poi.optString("uid");
				item.type = poi.optInt("type");
				item.isOpen = poi.optBoolean("detail");
				item.summary = poi.optString("rp_des");
				JSONObject dest = poi.optJSONObject("place");
				// Every key of "place" lands in extras. "flag" becomes a list of strings,
				// "oril_detail" becomes a list of maps holding only oril_price and oril_type, and
				// every other key is stored as its optString text. Nested objects such as
				// book_info are therefore kept as JSON text and parsed again further down.
				if (dest != null) {
					Iterator<String> keys = dest.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (key.equals("flag")) {
							JSONArray lc = dest.optJSONArray("flag");
							// An empty or non-array "flag" leaves no "flag" entry, so later
							// lookups of that key return null.
							if (lc != null && lc.length() > 0) {
								ArrayList<String> list = new ArrayList<String>();
								for (int j = 0; j < lc.length(); j++) {
									list.add(lc.getString(j));
								}
								item.extras.put("flag", list);
							}
						} else if (key.equals("oril_detail")) {
							JSONArray lc = dest.optJSONArray("oril_detail");
							if (lc != null && lc.length() > 0) {
								ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
								for (int j = 0; j < lc.length(); j++) {
									Map<String, String> detail = new HashMap<String, String>();
									JSONObject od = lc.getJSONObject(j);
									detail.put("oril_price", od.optString("oril_price"));
									detail.put("oril_type", od.optString("oril_type"));
									list.add(detail);
								}
								item.extras.put("oril_detail", list);
							}
						} else {
							item.extras.put(key, dest.optString(key));
						}
					}
				}
                arrayList.add(item);
            }
            // Once all items are built, the result gets the full list, a fixed page size of 11 and
            // a count equal to the number of parsed items.
            placeResult.setPoiInfo(arrayList);
            placeResult.pageSize = 11;
            placeResult.setCountNum(arrayList.size());
            // index advances only for items that take a list icon, so types 1, 2, 1 get
            // markIcons[0], the bus icon, then markIcons[1].
            int index = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                PlaceItem poi = arrayList.get(i);
                SearchParams params = new SearchParams();
                params.name = poi.name;
                params.tag = poi.address;
                params.city = poi.phone;
                params.location = poi.point;
                params.phone = poi.url;
                params.showTemplate = poi.flags;
                params.tags = poi.tagList;
                params.business = poi.uid;
                params.poiType = poi.type;
                params.endName = poi.summary;
                if (params.poiType == 2 || params.poiType == 4) {
                    params.markIcon = R.drawable.icon_nav_bus;
                } else {
                    params.markIcon = PoiListPage.markIcons[index++];
                }
                // Only types 1 and 3 get this step, which drops any segment of the "addr" text
                // that equals the raw segment just before it: "A;A;B;A" becomes "A;B;A". Repeats
                // that are not adjacent stay.
                if (params.poiType == 1 || params.poiType == 3) { // 过滤相邻的重复名称
                    if (poi.phone != null && poi.phone.length() != 0) {
                        StringBuffer buf = new StringBuffer(128);
                        String[] str = poi.phone.split(";");
                        for (int j = 0; j < str.length; j++) {
                            if (j == 0) {
                                buf.append(str[j]);
                            } else {
                                if (!(str[j]).equals(str[j - 1])) {
                                    buf.append(";").append(str[j]);
                                }
                            }
                        }
                        params.city = buf.toString();
                    }
                }
                // The distance text is empty when the device location is unknown; otherwise it is
                // the rounded text from formatDistance.
                params.distance = formatPoiDistance(poi);
                // The detail block is built only when PlaceFieldLoader knows the "src_name" value.
                // Each field is cast from extras, so these keys are expected to hold strings, and
                // a missing key gives null.
                if (PlaceFieldLoader.getInstance().hasType((String) poi.extras.get("src_name"))) {
                    final PlaceDetail detail = new PlaceDetail();
                    detail.srcName = (String) poi.extras.get("src_name");
                    detail.overallRating = (String) poi.extras.get("overall_rating");
                    detail.commentNum = (String) poi.extras.get("comment_num");
                    detail.price = (String) poi.extras.get("price");
                    detail.tag = (String) poi.extras.get("tag");
                    detail.image = (String) poi.extras.get("image");
                    detail.premiumFlag = (String) poi.extras.get("premium_flag");
                    detail.discountTitle = (String) poi.extras.get("discount_title");
                    detail.grouponFlag = (String) poi.extras.get("groupon_flag");
                    detail.movieFlag = (String) poi.extras.get("movie_flag");
                    detail.showInfo = (String) poi.extras.get("show_info");
                    detail.rpStrategy = (String) poi.extras.get("rp_strategy");
                    detail.discountTotal = (String) poi.extras.get("discount_total");
                    detail.discountContent = (String) poi.extras.get("discount_content");
                    detail.discountDl = (String) poi.extras.get("discount_dl");
                    detail.discountId = (String) poi.extras.get("discount_id");
                    detail.name = (String) poi.extras.get("name");
                    detail.grouponTotal = (String) poi.extras.get("groupon_total");
                    detail.grouponNum = (String) poi.extras.get("groupon_num");
                    detail.grouponPrice = (String) poi.extras.get("groupon_price");
                    detail.regularPrice = (String) poi.extras.get("regular_price");
                    detail.grouponTitle = (String) poi.extras.get("groupon_title");
                    detail.grouponUrlMobile = (String) poi.extras.get("groupon_url_mobile");
                    detail.flagList = (ArrayList<String>) poi.extras.get("flag");
                    ArrayList<HashMap<String, String>> lc = (ArrayList<HashMap<String, String>>) poi.extras
                            .get("oril_detail");
                    // Only the first oril_detail entry feeds orilPrice and orilType.
                    if (lc != null && lc.size() > 0) {
                        detail.orilPrice = lc.get(0).get("oril_price");
                        detail.orilType = lc.get(0).get("oril_type");
                    }
                    JSONObject book_info = null;
                    // A null or empty book_info is not parsed, and text that is not valid JSON is
                    // dropped silently, so bookInfo stays unset in both cases.
                    try {
                        String temp = (String) poi.extras.get("book_info");
                        if (temp != null && !"".equals(temp)) {
                            book_info = new JSONObject(temp);
                        }
                    } catch (JSONException e) {
                    }

                    if (book_info != null) {
                        JumpInfo jumpInfo = new JumpInfo();
                        // "tel" fills the jump origin and "web" fills the destination, each from
                        // its title and content; bookInfo is attached only if at least one of them
                        // exists.
                        JSONObject telObj = book_info.optJSONObject("tel");
                        if (telObj != null) {
                            JumpInfo.Origin origin = jumpInfo.new Origin();
                            origin.keyword = telObj.optString("title");
                            origin.value = telObj.optString("content");
                            jumpInfo.origin = origin;
                        }

                        JSONObject webObj = book_info.optJSONObject("web");
                        if (webObj != null) {
                            JumpInfo.Destination destination = jumpInfo.new Destination();
                            destination.keyword = webObj.optString("title");
                            destination.value = webObj.optString("content");
                            jumpInfo.destination = destination;
                        }
                        if (telObj != null || webObj != null) {
                            detail.bookInfo = jumpInfo;
                        }
                    }
                    params.route = detail;
                }
                tmp.add(params);

            }
        }


        return tmp;
    }

    /**
    * 组装poi的距离 
    */
    private static String formatPoiDistance(PlaceItem poiItem) {
        // Returns "" when no location is available, so the row shows no distance instead of one
        // measured from a default point.
        Point currentLocation = getCurrentLocationPoint();
        if (currentLocation == null) {
            return "";
        }
        // Measures the distance from the device position to the item's converted point and hands
        // it to formatDistance for text.
        double distance = GeoUtils.getDistance(getCurrentLocationPoint(), poiItem.point);
        return formatDistance(distance);
    }

    /**
     * 将距离转换为字符串
     *
     * @param dis 转换前距离
     */
    public static String formatDistance(double dis) {
        String strDistance;
        // Adding 0.5 and truncating rounds half up for non-negative input: 99.6 becomes 100 and
        // takes the next branch.
        int nDistance = (int) (dis + 0.5);
        if (nDistance < 100) {
            strDistance = String.format("%dm", nDistance);
        } else if (nDistance < 1000) {
            // From 100 to 999 the value is cut to tens, so 347 gives "340m"; below 100 it is
            // exact, so 57 gives "57m".
            strDistance = String.format("%dm", nDistance / 10 * 10);
        } else if (nDistance < 10 * 1000) {
            // Whole kilometres drop the decimal: 2000 gives "2km". Otherwise one truncated tenth
            // is shown, so 2456 gives "2.4km" because 456 / 100 is 4.
            if ((nDistance % 1000) == 0) {
                strDistance = String.format("%dkm", nDistance / 1000);
            } else {
                strDistance = String.format("%d.%dkm", nDistance / 1000, (nDistance % 1000) / 100);
            }
        } else {
            // From 10 km up only whole kilometres are shown, so 12600 gives "12km".
            strDistance = String.format("%dkm", nDistance / 1000);
        }

        return strDistance;
    }

    /**
     * Uses the same native string-to-point conversion as the parser; any coordinate the native
     * call does not write defaults to 0.
     */
    public static Point geoToPoint(String geo){

        Bundle bundle = new Bundle();
        bundle.putString("strkey", geo);
        JNITools.TransGeoStr2Pt(bundle);

        Point p = new Point(0, 0);
        p.set(bundle.getInt("ptx"), bundle.getInt("pty"));

        return p;
    }

    /**
     * Returns "{}" for a null response and for any JSONException; otherwise it returns an object
     * with result_type 11 and op_addr false.
     */
    public static String buildPoiJson(RecommendDetailResponse recommendDetailResponse) {
        if (recommendDetailResponse == null) {
            return "{}";
        }
        try {
            String ret;
            JSONObject json = new JSONObject();
            json.put("result_type", 11);
            json.put("op_addr", false);
            int poiCount = recommendDetailResponse.result.list.pois.length;
            // "pois" is added only when there is at least one poi, so an empty response gives an
            // object without that key.
            if (poiCount > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < poiCount; i++) {
                    appendPoiJson(array, recommendDetailResponse.result.list.pois[i]);
                }
                json.put("pois", array);
            }
            ret = json.toString();
            return ret;
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static void appendPoiJson(JSONArray array, RecommendDetailResponse.PoiInfo poi) throws JSONException {
        // Only uid, type, name and geo are written, under the same keys that parsePoiListJson
        // reads for those fields.
        JSONObject json = new JSONObject();
        json.put("uid", poi.uid);
        json.put("type", poi.poiType);
        json.put("name", poi.name);
        json.put("geo", poi.geo);
        array.put(json);
    }

    /**
     * Returns null when LocationManager2 reports no available location; otherwise it builds a
     * Point from longitude and latitude cast to int, which drops any fractional part.
     */
    public static Point getCurrentLocationPoint() {
        if (LocationManager2.getInstance().isLocationAvailable()){
            return new Point((int) LocationManager2.getInstance().getLocation(
                    (LocationListener2.CoordType) null).longitude, (int) LocationManager2.getInstance().getLocation(
                    (LocationListener2.CoordType) null).latitude);
        } else{
            return null;
        }
    }
}
