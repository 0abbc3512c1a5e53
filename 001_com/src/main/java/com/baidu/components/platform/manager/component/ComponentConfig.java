/*
 * Holds one component's settings, parsed from the config.txt JSON file in its unpacked "com"
 * directory, and moves a downloaded com_new.zip into place as com.zip. loadFromConfig sets the id
 * first, because every path helper is built from getId(). parseJson then fills the common fields
 * and, depending on type, either the web entry table or the native package fields. For webview
 * components, named entries resolve to file URLs through getEntryUrl. For updates, the expected
 * MD5 of the new archive is kept in ComponentPreferences' JSON cache; installNewVersion checks the
 * file against it, swaps the archives and moves that MD5 into the current slot.
 */
package com.baidu.components.platform.manager.component;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.Md5Util;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.search.result.SearchResultFacade;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentConfig implements ComponentConstants {

    /**
     * One element of the "entrypath" array: the name it is indexed by, a path relative to the com
     * directory, a cacheKey looked up in RESULT_KEY_MAP by getResultCode, and a debugPath stored
     * as parsed.
     */
    public class EntryInfo {
        public final String name;
        public final String path;
        public final String debugPath;
        public final String cacheKey;

        /**
         * The argument order differs from the field order: cacheKey comes third and debugPath
         * last, which is the order parseWebEntries passes them in.
         */
        public EntryInfo(String name, String path, String cacheKey, String debugPath) {
            this.name = name;
            this.path = path;
            this.debugPath = debugPath;
            this.cacheKey = cacheKey;
        }
    }

    private static String TAG = "ComponentInfo";

    /**
     * 组件id
     */
    private String id;

    /**
     * 组件大类
     */
    private PageCategory category;

    /**
     * 描述
     */
    private String description;

    /**
     * 云控开关
     */
    private String cloudSwitch;

    /**
     * Raw string from the config's "limit" key, stored without any parsing.
     */
    private String limit;

    /**
     * 类型 分webview和native
     */
    private String type;

    /**
     * 名称
     */
    private String name;

    /**
     * 版本号
     */
    private String version;

    /**
     * entrypath 中的入口，按name索引
     */

    private HashMap<String, EntryInfo> entries = new HashMap<String, EntryInfo>();

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True when the preferences cache holds a non-empty new-version MD5 for this id, that is, one
     * recorded and not yet emptied by clearNewVersionMd5.
     */
    public boolean hasStoredMd5() {

        return !TextUtils.isEmpty(readStoredMd5());
    }

    /**
     * Starts false and is only ever set to true, through markLoaded; nothing in this class resets
     * it.
     */
    private boolean loaded = false;

    public void markLoaded() {
        loaded = true;
    }

    /**
     * Precondition: comEntryKey must be a key of entries, because the map returns null for any
     * other key and the .path access would then throw a NullPointerException.
     */
    private String findEntryPath(String comEntryKey) {
        return entries.get(comEntryKey).path;
    }

    public String getEntryPath(String comEntryKey) {
        return findEntryPath(comEntryKey);
    }

    /**
     * Reverse lookup by a linear scan of the entry names. If several entries share a path,
     * whichever HashMap iteration reaches first wins. An empty path, or a path that no entry has,
     * returns "".
     */
    public String findEntryKey(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (String key : entries.keySet()) {
                if (path.equals(findEntryPath(key))) {
                    return key;
                }
            }
        }
        return "";
    }

    /**
     * Maps the cacheKey strings that config entries may carry to the integer codes that
     * getResultUrl passes to SearchResultFacade.getResult.
     */
    private static Map<String, Integer> RESULT_KEY_MAP = new HashMap<>();

    static {
        RESULT_KEY_MAP.put("ResultKey.PoiList", 1);
        RESULT_KEY_MAP.put("ResultKey.CityList", 2);
        RESULT_KEY_MAP.put("ResultKey.AddrList", 3);
        RESULT_KEY_MAP.put("ResultKey.SpecialQuery", 4);
        RESULT_KEY_MAP.put("ResultKey.CityInfo", 5);
        RESULT_KEY_MAP.put("ResultKey.PoiDetail", 6);
        RESULT_KEY_MAP.put("ResultKey.ShareUrl", 7);
        RESULT_KEY_MAP.put("ResultKey.CarRoute", 8);
        RESULT_KEY_MAP.put("ResultKey.FootRoute", 9);
        RESULT_KEY_MAP.put("ResultKey.BusRoute", 10);
        RESULT_KEY_MAP.put("ResultKey.ReGeocoding", 11);
        RESULT_KEY_MAP.put("ResultKey.BusDetail", 12);
        RESULT_KEY_MAP.put("ResultKey.Suggestion", 13);
        RESULT_KEY_MAP.put("ResultKey.PoiRGCDetail", 14);
        RESULT_KEY_MAP.put("ResultKey.PoiBKG", 15);
        RESULT_KEY_MAP.put("ResultKey.Reminded", 16);
    }

    /**
     * -1 is not among the map's values (1 to 16), so it can signal that no result code applies.
     */
    private static int NO_RESULT_CODE = -1;

    /**
     * Example: an entry whose cacheKey is "ResultKey.CarRoute" yields 8. An empty entry name, a
     * name not in entries, or a cacheKey absent from the map all yield -1.
     */
    private int getResultCode(String comEntryKey) {
        if (TextUtils.isEmpty(comEntryKey)) {
            return NO_RESULT_CODE;
        }
        if ((entries.get(comEntryKey) == null)) {
            return NO_RESULT_CODE;
        }
        String cacheKey = entries.get(comEntryKey).cacheKey;
        if (RESULT_KEY_MAP.containsKey(cacheKey)) {
            return RESULT_KEY_MAP.get(cacheKey);
        }
        return NO_RESULT_CODE;
    }

    /**
     * Returns "" when there is no code. Otherwise it fetches the cached result for that code, with
     * the second argument fixed at 0, and returns its toString().
     */
    private String getResultUrl(String comEntryKey) {
        int cacheKey = getResultCode(comEntryKey);
        if (cacheKey == NO_RESULT_CODE) {
            return "";
        }
        return SearchResultFacade.getInstance().getResult(cacheKey, 0).toString();
    }

    /**
     * Static and shared by every ComponentConfig. readSearchKey only replaces it with a non-empty
     * value.
     */
    public static String searchKey = "";


    /**
     * Persists the in-memory currentMd5 under getId(), so the id must already be set.
     */
    public void saveCurrentMd5() {
        ComponentPreferences.getJsonCache().setMd5(getId(), getCurrentMd5());
    }

    public void saveNewVersionMd5() {
        ComponentPreferences.getJsonCache().setNewVersionMd5(getId(), getNewVersionMd5());
    }

    /**
     * Parses str as a JSON object and, if it has a non-empty "uid", adds the same value under
     * "poi_uid". Example: {"uid":"a1"} comes back with both "uid" and "poi_uid" set to "a1". If
     * parsing fails, the exception is printed and the empty object created first is returned as
     * "{}".
     */
    public String withPoiUid(String str) {
        JSONObject job = new JSONObject();
        try {
            job = new JSONObject(str);
            String uid = job.optString("uid");
            if (!TextUtils.isEmpty(uid)) {
                job.put("poi_uid", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    private String newVersionMd5;

    public void setNewVersionMd5(String newVersionMd5) {
        this.newVersionMd5 = newVersionMd5;
    }

    /**
     * Empties both the in-memory and the persisted new-version MD5, so hasStoredMd5 turns false
     * afterwards. It always returns true.
     */
    private boolean clearNewVersionMd5() {
        newVersionMd5 = "";
        ComponentPreferences.getJsonCache().setNewVersionMd5(getId(), "");
        Logger.logWithTag(TAG, " removeNewVersionMd5  : " + ComponentPreferences.getJsonCache().getComponents());
        return true;
    }

    /**
     * Returns true as soon as the thread is started, before any file has been deleted.
     */
    public boolean startDeleteTask() {
        new Thread(new DeleteOldFileTask()).start();
        return true;
    }

    /**
     * Removes the downloaded archive at getNewZipPath, not com.zip. It then clears the stored
     * new-version MD5 whether or not the file existed or the delete succeeded.
     */
    private class DeleteOldFileTask implements Runnable {

        @Override
        public void run() {
            File f = new File(getNewZipPath());
            boolean isDelete = false;
            if (f.exists()) {
                isDelete = f.delete();
            }

            clearNewVersionMd5();
            Logger.logWithTag(TAG, getNewZipPath() + " is delete : " + isDelete);
        }
    }

    /**
     * 当前版本MD5
     */
    private String currentMd5;

    public String getNewVersionMd5() {
        return newVersionMd5;
    }


    public String getUpdateFileUrl() {
        return updateFileUrl;
    }

    public void setUpdateFileUrl(String updateFileUrl) {
        this.updateFileUrl = updateFileUrl;
    }

    /**
     * 更新文件的url
     */
    private String updateFileUrl;

    public String getEmptyValue() {
        return "";
    }

    /**
     * Example: if getComPath() is COMPONENT_DIR + "abc/com", this gives COMPONENT_DIR +
     * "abc/com.zip". That is the installed archive that replaceOldComponent overwrites.
     */
    public String getOldZipPath() {
        return getComPath() + ".zip";
    }

    public String getCurrentMd5() {
        return currentMd5;
    }

    public void setCurrentMd5(String currentMd5) {
        this.currentMd5 = currentMd5;
    }


    /**
     * 是否有新版本可以更新
     */
    private boolean hasNewVersion;
    private boolean update;

    /**
     * Reads the new-version MD5 slot, not the current one. Both verifyNewFileMd5 and
     * replaceOldComponent rely on this value.
     */
    private String readStoredMd5() {
        return ComponentPreferences.getJsonCache().getNewVersionMd5(getId());
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    private boolean isIncrement;

    public boolean isIncrement() {
        return isIncrement;
    }

    public void setIncrement(boolean increment) {
        isIncrement = increment;
    }

    private boolean isRunnable;

    public boolean isRunnable() {
        return isRunnable;
    }

    public void setRunnable(boolean runnable) {
        isRunnable = runnable;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }


    @Deprecated
    private boolean canInstall;

    @Deprecated
    public boolean isCanInstall() {
        return canInstall;
    }

    @Deprecated
    public void setCanInstall(boolean canInstall) {
        this.canInstall = canInstall;
    }


    /**
     * A missing com_new.zip returns false without hashing. Otherwise the result is true only when
     * the file's computed MD5 equals the stored new-version MD5.
     */
    private boolean verifyNewFileMd5() {
        Logger.logWithTag(TAG, "开始检查新版本 组件id：" + getId());
        if (new File(getNewZipPath()).exists()) {
            Logger.logWithTag(TAG, "有新版本的组件 com_new.zip");
            String md5 = Md5Util.computeFileMd5(getNewZipPath());
            String perfenceMd5 = readStoredMd5();
            boolean result = TextUtils.equals(md5, perfenceMd5);
            Logger.logWithTag(TAG, "有新版本的组件 com_new.zip md5验证：" + result);
            return result;
        }
        return false;
    }

    /**
     * The steps run in this order: delete com.zip, rename com_new.zip to com.zip, copy the stored
     * new-version MD5 into currentMd5 and persist it, then clear the new-version slot. The results
     * of delete and renameTo are only logged; only an exception makes this return false.
     */
    private boolean replaceOldComponent() {
        try {
            File newFile = new File(getNewZipPath());
            File oldFile = new File(getOldZipPath());
            boolean result = oldFile.delete();
            Logger.logWithTag(TAG, "老组件删除：" + result);
            boolean result2 = newFile.renameTo(oldFile);
            Logger.logWithTag(TAG, "新组件改名：" + result2);

            // This read must come before clearNewVersionMd5 below, which empties the slot it
            // reads.
            String newMd5 = readStoredMd5();
            Logger.logWithTag(TAG, "获取新版本md5：" + newMd5);

            setCurrentMd5(newMd5);
            saveCurrentMd5();
            Logger.logWithTag(TAG, "md5更新成功：" + ComponentPreferences.getJsonCache().getComponents());

            clearNewVersionMd5();
            Logger.logWithTag(TAG, "new_version_md5 ：" + ComponentPreferences.getJsonCache().getComponents());
        } catch (Exception e) {
            Logger.logWithTag(TAG, "安装新版本失败" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The replacement is guarded by verification, so a missing or mismatched archive leaves
     * com.zip and both stored MD5s unchanged.
     */
    public boolean installNewVersion() {
        if (!verifyNewFileMd5()) {
            return false;
        }

        return replaceOldComponent();
    }


    /**
     * Example: for id "abc" this gives COMPONENT_DIR + "abc/com_new.zip", placed beside com.zip
     * and the com directory.
     */
    public String getNewZipPath() {
        return COMPONENT_DIR + getId() + File.separator + "com_new" + ".zip";
    }

    public String getComDirPath() {
        return getComPath() + File.separator;
    }

    public String getEntryUrl(String entryPathKey) {
        return FILE_URL_PREFIX + getComDirPath() + findEntryPath(entryPathKey);
    }

    private String getComPath() {
        return COMPONENT_DIR + getId() + File.separator + "com";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PageCategory getCategory() {
        return category;
    }

    public void setCategory(PageCategory category) {
        this.category = category;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCloudSwitch() {
        return cloudSwitch;
    }

    public void setCloudSwitch(String cloudSwitch) {
        this.cloudSwitch = cloudSwitch;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 组件是否可用
     */
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    /**
     * Has the same effect as setEnable.
     */
    public void applyEnable(boolean enable) {
        setEnable(enable);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * native类型独有的
     */
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getStartFragmentClassName() {
        return startFragmentClassName;
    }

    public void setStartFragmentClassName(String startFragmentClassName) {
        this.startFragmentClassName = startFragmentClassName;
    }

    public String getComMgrClassName() {
        return comMgrClassName;
    }

    public void setComMgrClassName(String comMgrClassName) {
        this.comMgrClassName = comMgrClassName;
    }

    private String apkPath;
    private String startFragmentClassName;

    /**
     * Both checks compare the exact lowercase strings used by the parse helpers. A type that
     * matches neither runs neither branch of parsing.
     */
    public boolean isWebView() {
        return "webview".equals(type);
    }

    public boolean isNative() {
        return "native".equals(type);
    }

    private String comMgrClassName;

    public boolean isComUnzipOk() {
        return comUnzipOk;
    }

    public void setComUnzipOk(boolean comUnzipOk) {
        this.comUnzipOk = comUnzipOk;
    }

    private boolean comUnzipOk = false;

    public String getUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(String updateKey) {
        this.updateKey = updateKey;
    }

    private String updateKey;

    /**
     * Same value as CONFIG_FILE_NAME. LoadComponentConfigTask passes this public field to the
     * unzip step, while getConfigFilePath reads through the constant, so both must name the same
     * file.
     */
    public static String configFileName = "config.txt";
    private final static String CONFIG_FILE_NAME = "config.txt";
    private final static String FILE_URL_PREFIX = "file:///";

    private String getConfigFilePath() {
        return getComDirPath() + CONFIG_FILE_NAME;
    }

    /**
     * A null bundle, a missing "SearchKey" or an empty value all leave the previous static
     * searchKey in place.
     */
    public static void readSearchKey(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("SearchKey")) {
            if (!TextUtils.isEmpty(bundle.getString("SearchKey"))) {
                ComponentConfig.searchKey = bundle.getString("SearchKey");
            }
        }

    }


    /**
     * setId must run first, because getConfigFilePath is derived from the id. A missing config
     * file is only logged as a warning; the file is still read and the result still goes to
     * parseJson.
     */
    public ComponentConfig loadFromConfig(String id) throws JSONException {
        setId(id);

        String path = getConfigFilePath();
        Logger.logMessage("createFromConfig, path: " + path);

        if (!FileUtils.exists(path)) {
            Logger.logWarning("config file not exists, path: " + path);
        }

        String json = FileUtils.readFile(path);
        Logger.logMessage("createFromConfig, json: " + json);

        return parseJson(json);
    }

    /**
     * Strips a leading byte order mark, which would otherwise make the text fail to parse as a
     * JSON object. The id is overwritten with the JSON "id", and optString gives "" for absent
     * keys. isEnable defaults to true. type is set before the two helpers run because both branch
     * on it.
     */
    public ComponentConfig parseJson(String json) throws JSONException {
        if (json != null && json.startsWith("\uFEFF")) {
            json = json.substring(1);
        }

        JSONObject obj = new JSONObject(json);
        setId(obj.optString("id"));
        setCategory(PageCategory.fromName(obj.optString("category")));
        setDescription(obj.optString("description"));
        setCloudSwitch(obj.optString("cloudSwitch"));
        setLimit(obj.optString("limit"));
        setType(obj.optString("type"));
        setName(obj.optString("name"));
        setVersion(obj.optString("version"));
        setUpdateKey(obj.optString("updateKey"));
        setEnable(obj.optBoolean("isEnable", true));

        parseWebEntries(obj);
        parseNativeFields(obj);

        return this;
    }

    /**
     * For webview configs, getJSONArray throws JSONException when "entrypath" is missing. An empty
     * array keeps the earlier entries; a non-empty one replaces them all. If two items share a
     * name, the later one wins.
     */
    private void parseWebEntries(JSONObject obj) throws JSONException {
        if (!TextUtils.isEmpty(type) && "webview".equals(type)) {
            JSONArray entrypath = obj.getJSONArray("entrypath");
            if (entrypath != null && entrypath.length() > 0) {
                entries.clear();
                for (int i = 0; i < entrypath.length(); i++) {
                    String name = entrypath.getJSONObject(i).optString("name");
                    String path = entrypath.getJSONObject(i).optString("path");
                    String cacheKey = entrypath.getJSONObject(i).optString("cacheKey");
                    String debugPath = entrypath.getJSONObject(i).optString("debugPath");
                    entries.put(name, new EntryInfo(name, path, cacheKey, debugPath));
                }
            }
        }
    }

    /**
     * apkPath is the com directory plus apkFileName. Example: "plugin.apk" for id "abc" gives
     * COMPONENT_DIR + "abc/com/plugin.apk".
     */
    private void parseNativeFields(JSONObject obj) {
        if (!TextUtils.isEmpty(type) && "native".equals(type)) {
            packageName = obj.optString("packageName");
            String configApkPath = obj.optString("apkFileName");
            apkPath = getComDirPath() + configApkPath;
            startFragmentClassName = obj.optString("startPage");
            comMgrClassName = obj.optString("MgrClass");
        }
    }

    /**
     * Checks only the three native fields. A webview config never has them set by parsing, so it
     * reports false unless the setters were used.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(startFragmentClassName));
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Serializes only id, updateKey and name. org.json's put removes the key when the value is
     * null, so unset fields are simply absent.
     */
    public JSONObject toJson() {
        JSONObject temp = new JSONObject();
        try {
            temp.put("id", id);
            temp.put("updateKey", updateKey);
            temp.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }
}
