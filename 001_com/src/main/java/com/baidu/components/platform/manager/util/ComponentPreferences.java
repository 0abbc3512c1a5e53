package com.baidu.components.platform.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "ComponentsPlatform" preferences file. The nested caches each use their own file, so
 * their keys never clash with keys set here.
 */
public class ComponentPreferences implements ComponentConstants{
	private static final String PREFS_NAME = "ComponentsPlatform";
	
	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public ComponentPreferences(Context context) {
		super();
		this.context = context;
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is kept for the object's lifetime. Every setter commits at once,
		// synchronously, so a value is on disk when the setter returns.
		editor = preferences.edit();
	}
	
	public boolean hasKey(String key) {
		return preferences.contains(key);
	}
	
	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}
	
	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		// An absent key reads as "", so a stored empty string and a missing key look the same.
		return preferences.getString(key, "");
	}
	
	/**
	 * Cache for json saving
	 */
	private static ComponentJsonCache jsonCache;
	/**
	 * Created once, on first use, from appContext inherited from ComponentConstants. It is
	 * synchronized so concurrent first calls still get one shared instance.
	 */
	public synchronized static ComponentJsonCache getJsonCache() {
		if (jsonCache == null) {
			jsonCache = new ComponentJsonCache(appContext);
		}
		
		return jsonCache;
	}

	/**
	 * Cache for supporting console being
	 */
	private static ConsoleSupportCache consoleCache;
	public synchronized static ConsoleSupportCache getConsoleCache() {
		if(consoleCache == null) {
			consoleCache = new ConsoleSupportCache(appContext);
		}
		return consoleCache;
	}
	
	public static class ComponentJsonCache {
		private static final String PREFS_NAME = "ComponentJson";
		private static final String DEFAULT_SUMMARY_PATH = "components_plantform/default_component_summery.json";
		private static final String KEY_COMPONENTS = "components";
		private static final String KEY_ID = "id";
		private static final String KEY_MD5 = "md5";
		private static final String KEY_NEW_VERSION_MD5 = "new_version_md5";
		private static final String KEY_PATH = "path";
		private static final String KEY_INTERNALLY = "internally";
		private static final String KEY_COMPONENT_ARRAY = "components";
		private String cachedJson;

		private Context context;
		private SharedPreferences preferences;
		private SharedPreferences.Editor editor;

		public ComponentJsonCache(Context context) {
			super();
			this.context = context;
			preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		/**
		 * Judge whether there is components
		 * 
		 * @return true -- at least has one, false -- no components
		 */
		public boolean hasComponents() {
			return !TextUtils.isEmpty(getComponents());
		}

		/**
		 * remove any component from cached componentJson
		 * @param comId 组件的Id
		 */
		public void removeComponent(String comId) {
			// The whole components document lives as one JSON string under the "components" key.
			// Each edit reads, changes and rewrites all of it.
			String componentJson = this.getValue(KEY_COMPONENTS);

			if (TextUtils.isEmpty(componentJson)) {
				return;
			}

			try {
				JSONObject json = new JSONObject(componentJson);
				JSONArray cArray = json.getJSONArray(KEY_COMPONENTS);
				int cLength = cArray.length();
				// The scan stops at the first item with no keys, or at the first item whose id
				// matches, whichever comes first.
				for (int i = 0; i < cLength; i++) {
					JSONObject item = cArray.getJSONObject(i);
					// An item without "id" makes getString throw. The catch then leaves the stored
					// value untouched.
					if (item.length() == 0)
					{
						cLength--;
						break;
					}
					String id = item.getString(KEY_ID);
					if(id.equals(comId))
					{
						cLength--;
						// The known keys are stripped so the matched entry serializes as "{}".
						// This lets the string replace below drop it.
						item.remove(KEY_MD5);
						item.remove(KEY_NEW_VERSION_MD5);
						item.remove(KEY_PATH);
						item.remove(KEY_ID);
						item.remove(KEY_INTERNALLY);
						break;
					}
				}
				// cLength reaches 0 only for a one-item array whose item matched or was already
				// empty. The stored value then becomes "", which hasComponents reports as no
				// components.
				if(cLength == 0)
				{
					this.putValue(KEY_COMPONENTS, "");
					return;
				}
				// Only the exact texts "{}," and ",{}" are removed, meaning an empty object
				// followed or preceded by a comma.
				String tempValue = json.toString().replace("{},", "").replace(",{}", "");
				this.putValue(KEY_COMPONENTS, tempValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void putValue(String key, String value) {
			editor.putString(key, value);
			editor.commit();
		}

		private String getValue(String key) {
			return preferences.getString(key, "");
		}

		/**
		 * Components saving
		 * 
		 * @param comPreference
		 */
		public void saveComponents(String comPreference) {
			// An empty or null argument is ignored, so this method never clears the stored
			// document.
			if (!TextUtils.isEmpty(comPreference)) {
				this.putValue(KEY_COMPONENTS, comPreference);
			}
		}

		/**
		 * 读取默认的组件概要文件
		 * @return 默认的JSON格式内容
		 */
		public String readDefaultSummary() {
			String jsonContent = FileUtils.readFile(context, DEFAULT_SUMMARY_PATH);
			return jsonContent;
		}

		/**
		 * 取得本地保存的所有ComponentJson
		 * @return 返回Component的详细信息JSON数据
		 */
		public String getComponents() {
			return this.getValue(KEY_COMPONENTS);
		}


		/**
		 * Get the new version md5 of component with
		 * {@code comId}
		 *
		 * @param comId the id of component to get new version md5
		 */
		public String getNewVersionMd5(String comId) {
			String md5 = "";
			// If nothing is stored or the text is not valid JSON, the parse fails and "" is
			// returned. "" is also returned when no item has this id.
			String jsonString = getComponents();
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray cArray = json.getJSONArray(KEY_COMPONENT_ARRAY);
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject item = cArray.getJSONObject(i);
					if (comId.equals(item.optString(KEY_ID))) {
						md5 = item.optString(KEY_NEW_VERSION_MD5);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return md5;
		}


		/**
		 * Set md5 for the component with
		 * {@code comId}
		 *
		 * @param comId the id of component to set md5
		 * @param md5 the md5 value to set
		 */
		public void setMd5(String comId, String md5) {
			updateComponentField(comId, KEY_MD5, md5);
		}

		public void setNewVersionMd5(String comId, String nJson) {
			updateComponentField(comId, KEY_NEW_VERSION_MD5, nJson);
		}

		/**
		 * Set path for the component with
		 * {@code comId}
		 *
		 * @param comId the id of component to set path
		 * @param path the path value to set
		 */
		public void setPath(String comId, String path) {
			updateComponentField(comId, KEY_PATH, path);
		}

		/**
		 * Update the field for component with
		 * {@code comId}
		 *
		 * @param comId id of the component to update
		 * @param fieldName json field to update
		 * @param fieldValue json field value to update
		 */
		private void updateComponentField(String comId, String fieldName, String fieldValue) {
			// When nothing is stored, or the document lacks a "components" array, the parse throws
			// and nothing is saved. Fields can only be set after saveComponents has stored a
			// document.
			cachedJson = this.getComponents();
			try {
				JSONObject json = new JSONObject(cachedJson);
				JSONArray cArray = json.getJSONArray("components");
				boolean hasCurComponent = false;
				for (int i = 0; i < cArray.length(); i++) {
					JSONObject item = cArray.getJSONObject(i);
					String id = item.getString("id");
					if (comId.equals(id)) {
						hasCurComponent = true;
						item.put(fieldName, fieldValue);
						break;
					}
				}
				// An unknown id is appended as a new item holding only "id" and this field, e.g.
				// {"id":"a","md5":"x"}.
				if (!hasCurComponent) {
					JSONObject item = new JSONObject();
					item.put("id", comId);
					item.put(fieldName, fieldValue);
					cArray.put(item);
				}
				String tempValue = json.toString();
				putValue(KEY_COMPONENTS, tempValue);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Console support log cache
	 * 
	 */
	public static class ConsoleSupportCache {
		private static final String PREFS_NAME = "ComponentSupportConsole";
		private static final String KEY_SUPPORT_LOG = "supportConsoleLog";
		private static final String KEY_CHECKED = "isChecked";
		
		private Context context;
		private SharedPreferences preferences;
		private SharedPreferences.Editor editor;

		public ConsoleSupportCache(Context context) {
			super();
			this.context = context;
			preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		public void setSupportConsoleLog(boolean isSupport) {
			editor.putBoolean(KEY_SUPPORT_LOG, isSupport);
			editor.commit();
			// Marking as checked lets isChecked tell "never set" apart from "set to false".
			// isSupportConsoleLog alone returns false in both cases.
			markChecked();
		}

		public boolean isSupportConsoleLog() {
			return preferences.getBoolean(KEY_SUPPORT_LOG, false);
		}
		
		private void markChecked() {
			editor.putBoolean(KEY_CHECKED, true);
			editor.commit();
		}
		
		public boolean isChecked() {
			return preferences.getBoolean(KEY_CHECKED, false);
		}
	}
}
