/*
 * Holds the hot words returned for one city, split into primary and normal sets, along with the
 * server error code, city id and version. parse is the only way to build an instance. It reads a
 * JSON object whose "result" carries the error code and whose "contents" carries the city, version
 * and word arrays, and it returns an instance even when parts are missing. Getters hand out copies
 * of the sets, so callers cannot change the parsed sets.
 */
package com.baidu.baidumaps.common.hotwords;

import com.baidu.android.common.logging.Log;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含详细的热词数据，即返回的result
 */
public class HotWordsResult implements Serializable {

    private static final String TAG = HotWordsResult.class.getSimpleName();

    // 热词集合
    private Set<HotWord> primaryWords;
    private Set<HotWord> normalWords;

    // 错误码
    private int errorCode;

    // 城市id
    private int cityId;

    // 时间版本号
    private long version;

    private HotWordsResult() {
        // LinkedHashSet keeps words in the order the server lists them and drops any word equal to
        // one already added.
        primaryWords = new LinkedHashSet<HotWord>();
        normalWords = new LinkedHashSet<HotWord>();
        cityId = 0;
        version = 0;
    }

    /**
     * 获取热词集合
     *
     * @return 热词集合
     */
    public Set<HotWord> getPrimaryWords() {
        // 返回副本
        return new LinkedHashSet<HotWord>(primaryWords);
    }

    public Set<HotWord> getNormalWords() {
        // 返回副本
        return new LinkedHashSet<HotWord>(normalWords);
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取城市id
     */
    public int getCityId() {
        return cityId;
    }

    /**
     * 获取版本号
     */
    public long getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "HotWordsResult{" +
                "primaryWords=" + primaryWords +
                ", normalWords=" + normalWords +
                ", errorCode=" + errorCode +
                ", cityID=" + cityId +
                ", version=" + version +
                '}';
    }

    /**
     * Never returns null. A missing "result" or "contents" object, a non-zero error code or
     * malformed JSON all yield an instance with empty word sets.
     */
    public static HotWordsResult parse(String json) {
        HotWordsResult wr = new HotWordsResult();
        try {
            JSONObject parent = new JSONObject(json);
            JSONObject errorCodeObject = parent.optJSONObject("result");
            if (errorCodeObject == null) {
                Log.d(TAG, "There is an error in parsing "
                        + "WordsResult!\n" + "json is " + json);
                return wr;
            }
            // A result object without errorCode counts as -1, so it is treated as an error rather
            // than a success.
            int errorCode = errorCodeObject.optInt("errorCode", -1);
            wr.errorCode = errorCode;
            if (errorCode != 0) {
                Log.d(TAG, "There is an error in parsing "
                        + "WordsResult!\n" + "json is " + json);
                return wr;
            }

            JSONObject contents = parent.optJSONObject("contents");
            if (contents == null) {
                Log.d(TAG, "There is an error in parsing "
                        + "WordsResult!\n" + "json is " + json);
                return wr;
            }

            // The one-pass loop lets break stop parsing when an array is missing while keeping
            // what was already set. With no "normal" array, city id, version and primary words
            // stay filled.
            do
            {
                JSONArray cityArray = contents.optJSONArray("city");
                if (cityArray != null && cityArray.length() > 0){
                    // Only the first element of the city array is used; an empty or absent array
                    // leaves cityId at 0.
                    wr.cityId = cityArray.optInt(0, 0);
                }

                // optLong yields 0 when version is absent.
                wr.version = contents.optLong("version");
                JSONArray primary = contents.optJSONArray("primary");
                if (primary == null) {
                    Log.d(TAG, "There is an error in parsing "
                            + "WordsResult!\n" + "json is " + json);
                    break;
                }

                for (int i = 0, len = primary.length(); i < len; ++i) {
                    JSONObject word = primary.optJSONObject(i);
                    HotWord hotWordInfo = HotWord.parse(word);
                    wr.primaryWords.add(hotWordInfo);
                }


                JSONArray normal = contents.optJSONArray("normal");
                if (normal == null) {
                    Log.d(TAG, "There is an error in parsing "
                            + "WordsResult!\n" + "json is " + json);
                    break;
                }

                for (int i = 0, len = normal.length(); i < len; ++i) {
                    JSONObject word = normal.optJSONObject(i);
                    HotWord hotWordInfo = HotWord.parse(word);
                    wr.normalWords.add(hotWordInfo);
                }

            } while (false);

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return wr;
    }

    /**
     * Two results are equal when city id and version match; the word sets and error code are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HotWordsResult that = (HotWordsResult) o;

        if (cityId != that.cityId) {
            return false;
        }
        if (version != that.version) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals. The 64-bit version is folded by XOR of its halves,
        // so cityId 2 with version 5 gives 31*2+5 = 67.
        int result = cityId;
        result = 31 * result + (int) (version ^ (version >>> 32));
        return result;
    }

}
