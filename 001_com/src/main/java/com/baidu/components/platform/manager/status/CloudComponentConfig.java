/*
 * Decides whether a component is enabled by combining a cloud-delivered JSON switch list with the
 * component's own settings and a city limit. isEnabled prefers the live cloud config and keeps a
 * copy in memory and in preferences under latestCloudSwitcher; without a live config it uses the
 * saved copy, and with neither it falls back to the component's own enable flag. A matching
 * category and subcategory overwrite the component's enable flag and limit, so isEnabled changes
 * the ComponentConfig it is given. isCityAllowed then checks the limit's supportCity list.
 */
package com.baidu.components.platform.manager.status;

import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentLocationManager;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.mapframework.common.cloud.CloudConfigManager;
import com.baidu.mapframework.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudComponentConfig implements ComponentConstants {

	private static CloudComponentConfig INSTANCE = new CloudComponentConfig();
	private String cloudPreference = "";
	private ComponentPreferences store = new ComponentPreferences(appContext);

	public boolean isEnabled(ComponentConfig componentInfo) {
		String configString;
		// A live config other than "{}" is also saved, so later calls still work when the cloud
		// returns none.
		if (hasCloudPreference()) {
			configString = readCloudPreference();
			saveCloudPreference(configString);
		} else {
			if (!hasAnyPreference())
				return componentInfo.isEnable() && isCityAllowed(componentInfo);
			configString = getCachedPreference();
		}

		// Any exception, such as a missing "cloud" array or "subcategory" key, makes the component
		// disabled.
		try {
			JSONArray configArray = parseComponentConfig(configString);
			if (configArray==null)
				return componentInfo.isEnable() && isCityAllowed(componentInfo);

			JSONObject componentCategoryPreference = findCategory(componentInfo, configArray);
			if (componentCategoryPreference == null)
				return componentInfo.isEnable() && isCityAllowed(componentInfo);

			// A category switched off disables every component in it, whatever their own flags
			// say.
			if (!isCategoryEnabled(componentCategoryPreference))
				return false;

			// Null when no subcategory has this updateKey; the next line then marks the component
			// disabled.
			JSONObject componentPreference = findComponentPreference(componentCategoryPreference, componentInfo);
			componentInfo.setEnable(isPreferenceEnabled(componentPreference));
			if (getLimitJson(componentPreference)!=null)
				componentInfo.setLimit(getLimitJson(componentPreference));
			return componentInfo.isEnable() && isCityAllowed(componentInfo);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * No limit, or no supportCity key, allows the component. Otherwise each entry is parsed as an
	 * int and compared with ComponentLocationManager's getLocationCacheSize value; e.g.
	 * supportCity ["131","289"] allows it only when that value is 131 or 289. A non-numeric entry
	 * ends the scan and returns false.
	 */
	private boolean isCityAllowed(ComponentConfig componentInfo) {
		try {
			if (TextUtils.isEmpty(componentInfo.getLimit())) {
				return true;
			}
			JSONObject jsonObject = new JSONObject(componentInfo.getLimit());
			if (!jsonObject.has("supportCity")) {
				return true;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("supportCity");
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				String str = jsonArray.optString(i);
				int supportCity = Integer.parseInt(str);
				if (ComponentLocationManager.getInstance().getLocationCacheSize() == supportCity) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private CloudComponentConfig() {

	}

	public static CloudComponentConfig getInstance() {
		return INSTANCE;
	}

	private String readCloudPreference() {
		return CloudConfigManager.getInstance().getCloudConfig();
	}

	private boolean hasCloudPreference() {
		return !readCloudPreference().equals("{}") && JsonUtils.isJson(readCloudPreference());
	}

	private boolean hasAnyPreference() {
		return !StringHelper.isEmpty(cloudPreference) || !StringHelper.isEmpty(store.getString("latestCloudSwitcher"));
	}

	/**
	 * Loads the stored copy into memory on first use; later calls reuse the field.
	 */
	private String getCachedPreference() {
		if (StringHelper.isEmpty(cloudPreference))
			cloudPreference = store.getString("latestCloudSwitcher");
		return cloudPreference;
	}

	private void saveCloudPreference(String cloudPreference) {
		// Writes to preferences only when the config changed, so unchanged configs cost no store
		// write.
		if (!this.cloudPreference.equals(cloudPreference)) {
			this.cloudPreference = cloudPreference;
			store.setString("latestCloudSwitcher", this.cloudPreference);
		}
	}

	/**
	 * Expects {"cloud":[{"type":"components","content":{"config":[...]}}]} and returns the config
	 * array of the first components entry, or null for an empty string or when no such entry
	 * exists.
	 */
	private JSONArray parseComponentConfig(String cloudPreference) throws JSONException {
		if (!StringHelper.isEmpty(cloudPreference)) {
			JSONObject obj = new JSONObject(cloudPreference);
			JSONArray cloudArr = obj.getJSONArray("cloud");
			for (int i = 0; i < cloudArr.length(); i++) {
				JSONObject jsonObj = cloudArr.getJSONObject(i);
				if (jsonObj.optString("type").equals("components")) {
					return jsonObj.getJSONObject("content").getJSONArray("config");
				}
			}
		}
		return null;
	}

	private JSONObject findCategory(ComponentConfig componentInfo, JSONArray configArray) throws JSONException {
		if (configArray != null) {
			for (int i = 0; i < configArray.length(); i++) {
				JSONObject componentCategoryPreference = configArray.getJSONObject(i);
				// Category names match the component's category name case-insensitively; the
				// updateKey match below is case-sensitive.
				if (componentCategoryPreference.optString("category").equalsIgnoreCase(componentInfo.getCategory().getCategoryName()))
					return componentCategoryPreference;
			}
			return null;
		}
		return null;
	}

	private JSONObject findComponentPreference(JSONObject componentCategoryPreference, ComponentConfig componentInfo) throws JSONException {
		if (componentCategoryPreference != null) {
			JSONArray subCategoryList = componentCategoryPreference.getJSONArray("subcategory");
			for (int i = 0; i < subCategoryList.length(); i++) {
				JSONObject componentPreference = subCategoryList.getJSONObject(i);
				if (componentPreference.optString("updateKey").equals(componentInfo.getUpdateKey()))
					return componentPreference;
			}
			return null;
		}
		return null;
	}

	private boolean isPreferenceEnabled(JSONObject componentPreference) {
		// Only the string "1" counts as enabled; a missing key or any other value means off.
		return componentPreference == null ? false : componentPreference.optString("enable").equals("1");
	}

	private boolean isCategoryEnabled(JSONObject componentCategoryPreference) {
		return componentCategoryPreference == null ? false : componentCategoryPreference.optString("enable").equals("1");
	}

	/**
	 * Returns the limit object serialized back to JSON text, or null so the component keeps its
	 * existing limit.
	 */
	private String getLimitJson(JSONObject componentPreference) {
		return componentPreference == null || componentPreference.optJSONObject("limit") == null ? null : componentPreference.optJSONObject("limit").toString();
	}
}
