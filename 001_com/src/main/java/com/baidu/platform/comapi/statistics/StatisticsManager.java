/*
 * Collects key/value parameters into a shared JSON object and writes them, together with an action
 * name, to the stats engine's log in one writeLog call. Parameters put before a send belong to
 * that send only, because each send resets them afterwards. The params object is static, so
 * parameters from any caller go into the next send. The engine is fetched lazily from the stats
 * package's own singleton on the first send.
 */
package com.baidu.platform.comapi.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {
    public static StatisticsManager instance = null;
    private com.baidu.platform.comapi.stats.StatisticsManager engine = null;

    private static JSONObject params = null;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }

        if (params == null) {
            params = new JSONObject();
        }

        return instance;
    }

    /*************
     * @说明 添加参数用来鉴别 @参数 key 参数名 @参数 value 参数值
     */
    public void putParam(String key, String value) {
        if (params != null) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
            }
        }
    }

    /*************
     * @说明 添加参数用来鉴别 @参数 key 参数名 @参数 value 参数值
     */
    public void putIntParam(String key, int value) {
        if (params != null) {
            try {
                // Integers are stored as their decimal string, so 42 is sent as "42", the same as
                // a putParam value.
                params.put(key, Integer.toString(value));
            } catch (JSONException e) {
            }
        }
    }

    /*************
     * @说明 发送统计信息，多次执行
     */
    public boolean sendStatAction(String strAction) {
        boolean bSucceed = false;

        if (engine == null) {
            engine = com.baidu.platform.comapi.stats.StatisticsManager
                    .getInstance();
        }

        if (engine != null) {
            // An empty object is sent as null rather than "{}"; the parameters are cleared after
            // the write whether or not it succeeded.
            if (params != null && params.length() > 0) {
                bSucceed = engine.writeLog(1100, 1, strAction, params.toString());
            } else {
                bSucceed = engine.writeLog(1100, 1, strAction, null);
            }
            resetParams();
        }
        return bSucceed;
    }

    /*************
     * @说明 发送统计信息，只执行一次
     */
    public boolean sendStatActionOnce(String strAction) {
        boolean bSucceed = false;
        if (engine == null) {
            engine = com.baidu.platform.comapi.stats.StatisticsManager
                    .getInstance();
        }

        if (engine != null) {
            if (params != null && params.length() > 0) {
                // Same as sendStatAction except that the second writeLog argument is 2 instead of
                // 1.
                bSucceed = engine.writeLog(1100, 2, strAction, params.toString());
            } else {
                bSucceed = engine.writeLog(1100, 2, strAction, null);
            }
            resetParams();
        }
        return bSucceed;
    }

    /*************
     * @说明 重置参数
     */
    private void resetParams() {
        params = null;
        params = new JSONObject();
    }

}
