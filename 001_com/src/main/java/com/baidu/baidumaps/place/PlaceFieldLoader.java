/*
 * Builds and caches place filter configurations from a JSON array stored in a file under the
 * device cache path. The first getInstance call creates the loader, which reads the file as GBK
 * text. parseData then turns each array entry into a PlaceCfg keyed by its "type" string and
 * records that type name. getPlaceConfig and hasType answer from the resulting map and set. Read
 * and parse errors are swallowed, so the map keeps any entries added before the failure, or stays
 * empty if the file is absent.
 */
package com.baidu.baidumaps.place;

import com.baidu.platform.comapi.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceFieldLoader {
	public static final String NULL_STRING = "null";
	public static final String DATA_TYPE_KEY = "pl_data_type";
	public static final String DISTANCE_KEY = "distance";
	public static final String SORT_TYPE_KEY = "pl_sort_type";
	public static final String SUB_TYPE_KEY = "pl_sub_type";
	public static final String SORT_RULE_KEY = "pl_sort_rule";

	private static PlaceFieldLoader instance;
	private Map<String, PlaceCfgInfo> placeConfigs;
	private String dataFilePath;
	private JSONArray dataArray;
	private Set<String> typeNames;
	private String priceTag;

	private PlaceFieldLoader() {
		priceTag = null;
		dataFilePath = new StringBuilder()
				.append(DeviceInfo.getInstance().getCachePath())
				.append("/PlaceField_V2.dat").toString();
		typeNames = new HashSet<String>();
		load();
	}

	public static PlaceFieldLoader getInstance() {
		if (instance == null)
			instance = new PlaceFieldLoader();
		return instance;
	}

	public void load() {

		// Only the map is replaced on each load; typeNames keeps the names collected by earlier
		// loads.
		placeConfigs = new HashMap<String, PlaceCfgInfo>();

		File file = new File(dataFilePath);
		if (!file.exists()) {
			return;
		}

		FileInputStream fis = null;

		// The three exceptions are caught and ignored, so a bad file leaves earlier entries in
		// place. The finally block still closes the stream.
		try {

			fis = new FileInputStream(file);
			// The buffer is sized to the whole file, and a single read call fills it.
			byte[] buffer = new byte[(int) file.length()];
			fis.read(buffer);
			String strField = new String(buffer, "GBK");
			dataArray = new JSONArray(strField);
			parseData();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * A null place returns false instead of being passed to the set.
	 */
	public boolean hasType(String place) {
		if (place == null)
			return false;
		return typeNames.contains(place);
	}

	public PlaceCfgInfo getPlaceConfig(String key) {
		return placeConfigs.get(key);
	}

	private void parseData() throws JSONException {
		for (int i = 0; i < dataArray.length(); ++i) {

			List<String> distanceNameList = new ArrayList<String>();
			List<String> sortNameList = new ArrayList<String>();
			List<String> sortNameListForGlobal = new ArrayList<String>();
			List<PlaceKeyword> keywordNameList = new ArrayList<PlaceKeyword>();
			List<String> distanceValueList = new ArrayList<String>();
			List<String> sortValueList = new ArrayList<String>();
			List<String> sortValueListForGlobal = new ArrayList<String>();
			List<PlaceKeyword> keywordValueList = new ArrayList<PlaceKeyword>();
			List<String> sortRuleList = new ArrayList<String>();
			List<String> sortRuleListForGloabal = new ArrayList<String>();

			JSONObject jsonObject = dataArray.getJSONObject(i);
			// A missing "type" throws here, which ends parsing for this entry and every later one.
			String type = jsonObject.getString("type");
			typeNames.add(type);
			// read distance name
			JSONArray dis = jsonObject.optJSONArray(DISTANCE_KEY);
			if (dis != null) {
				for (int j = 0; j < dis.length(); ++j) {
					// Each distance item must be an object with both "name" and "key"; the two
					// lists grow together, so they stay aligned by index.
					JSONObject jobj = (JSONObject) dis.get(j);
					distanceNameList.add(jobj.getString("name"));
					distanceValueList.add(jobj.getString("key"));
				}
			}

			// read sort rule
			JSONArray sort = jsonObject.optJSONArray("sort");
			if (sort != null) {

				for (int j = 0; j < sort.length(); j++) {
					JSONObject sortItem = sort.getJSONObject(j);
					String key = sortItem.getString("key");
					String name = sortItem.getString("name");
					// "rule" is optional. A missing rule is still stored as null, which keeps
					// sortRuleList aligned with the sort names.
					String rule = sortItem.optString("rule", null);

					sortNameList.add(name);
					sortValueList.add(key);

					// Sort options keyed "distance" are left out of the global lists. Example:
					// keys ["distance","price"] give global lists holding only price, at index 0.
					if (key != null && !key.equals(DISTANCE_KEY)) {
						sortNameListForGlobal.add(name);
						sortValueListForGlobal.add(key);
						sortRuleListForGloabal.add(rule);
					}
					sortRuleList.add(rule);
				}
			}
			JSONArray keywords = jsonObject.optJSONArray("keywords");
			if (keywords != null) {
				for (int j = 0; j < keywords.length(); j++) {
					// A keyword entry is either a plain value, used as its name via toString, or
					// an object with name "n" and an optional "sub" array.
					Object obj = keywords.get(j);
					if (obj instanceof JSONObject) {
						List<String> subList = parseSubKeywords((JSONObject) obj);
						keywordNameList.add(new PlaceKeyword(((JSONObject) obj)
								.getString("n"), subList));
					} else {
						keywordNameList.add(new PlaceKeyword(obj.toString()));
					}
				}
			}
			// The priceTag field is overwritten for every entry and falls back to a fixed label
			// when "price_tag" is absent, so after parsing it holds the last entry's tag.
			try {
				priceTag = jsonObject.getString("price_tag");
			} catch (JSONException e) {
				priceTag = "人均";
			}
			PlaceCfgInfo placeCfgInfo = new PlaceCfg(distanceNameList,
					distanceValueList, sortNameList, sortValueList,
					keywordNameList, keywordValueList, sortRuleList,
					sortNameListForGlobal, sortValueListForGlobal,
					sortRuleListForGloabal, priceTag);
			placeConfigs.put(type, placeCfgInfo);
		}

	}

	private List<String> parseSubKeywords(JSONObject jsonObject)
			throws JSONException {
		List<String> resultList = new ArrayList<String>();
		// A missing "sub" array yields an empty list, which PlaceKeyword treats the same as having
		// no sub places.
		JSONArray keywords = jsonObject.optJSONArray("sub");
		if (keywords != null) {
			for (int j = 0; j < keywords.length(); j++) {
				resultList.add(keywords.getString(j));
			}
		} else
			return resultList;
		return resultList;
	}

}
