/*
 * Process-wide front end to the cloud sync client: it starts the engine, sends the user's login
 * token, and uploads favourite places and routes as JSON. Results come back asynchronously as
 * what-521 messages through a Handler registered with MessageProxy. That handler feeds
 * SyncDataDispatcher, which reads the finished text back through getCachedResult before calling
 * the listener. The Handler binds to the Looper of the thread that first calls getInstance.
 * release unregisters the handler, unlinks the dispatcher, destroys the engine and drops the
 * instance.
 */
package com.baidu.platform.comapi.syncdata;

import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.platform.comapi.fav.FavoriteRoute;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.syncclouddata.SyncCloudDataClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataManager {

    private SyncCloudDataClient engine = null;
    private SyncDataDispatcher dispatcher = null;
    private Handler handler = null;
    public static SyncDataManager instance = null;

    public static SyncDataManager getInstance() {
        if (instance == null) {
            instance = new SyncDataManager();
            instance.initEngine();
        }
        return instance;
    }

    /**
     * A create() result of 0 counts as failure: the client is discarded and neither dispatcher nor
     * handler is built. On success the engine is started before the handler is registered, and
     * setSyncData links the dispatcher back here for cached results. Returns true when an engine
     * already existed.
     */
    private boolean initEngine() {
        boolean bSucceed = true;
        if (engine == null) {
            engine = new SyncCloudDataClient();
            int nRet = engine.create();
            if (nRet == 0) {
                engine = null;
                bSucceed = false;
            } else {
                engine.start();
                dispatcher = new SyncDataDispatcher();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (dispatcher != null) {
                            dispatcher.dispatch(msg);
                            super.handleMessage(msg);
                        }
                    }
                };
                MessageProxy.registerMessageHandler(521, handler);
                dispatcher.setSyncData(this);
            }
        }

        return bSucceed;
    }

    /**
     * 释放SyncDataManager类
     */
    public static void release() {
        // Unregisters the handler first so no further 521 messages reach the dispatcher, then
        // unlinks and drops the dispatcher before destroying the engine; with no engine only the
        // instance is dropped.
        if (instance != null) {
            if (instance.engine != null) {
                if (instance.handler != null) {
                    MessageProxy.unRegisterMessageHandler(521, instance.handler);
                    instance.handler = null;
                }
                instance.dispatcher.clearSyncData();
                instance.dispatcher = null;
                instance.engine.destroy();
                instance.engine = null;
            }
            instance = null;
        }
    }

    /**
     * 设置收藏夹监听
     */
    public void setListener(SyncDataListener l) {
        // The dispatcher exists only when engine creation succeeded, so setListener and
        // removeListener may only be called after that; a later listener replaces an earlier one.
        dispatcher.setListener(l);
    }

    /**
     * 删除收藏夹监听
     */
    public void removeListener() {
        dispatcher.clearListener();
    }


    /**
     * 设置用户信息
     */
    public boolean setUserInfo(String strUserInfo) {
        // Wraps the token as {"bduss": value} before sending; false when there is no engine or the
        // JSON cannot be built.
        boolean bSucceed = false;
        if (engine == null) {
            return bSucceed;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("bduss", strUserInfo);
            String jsonData = obj.toString();
            bSucceed = engine.sendUserInfo(jsonData);
        } catch (JSONException e) {
            bSucceed = false;
        }

        return bSucceed;
    }

    /**
     * 获取用户信息
     */
    public String getBduss() {
        // Null means no engine; otherwise an empty string comes back when the engine's user info
        // is not valid JSON or has no bduss key, since optString yields "" for a missing key.
        String strUserInfo = null;
        if (engine == null) {
            return strUserInfo;
        }
        strUserInfo = "";
        JSONObject obj = null;
        try {

            obj = new JSONObject(engine.getUserInfo());
            strUserInfo = obj.optString("bduss");

        } catch (JSONException e) {
            strUserInfo = "";
        }
        return strUserInfo;
    }

    /**
     * 检测用户登录是否成功
     */
    public boolean isUserInfoReady() {
        boolean bSucceed = false;
        if (engine != null) {
            bSucceed = engine.isUserInfoReady();
        }
        return bSucceed;
    }

    /**
     * 上传收藏夹
     */
    public boolean uploadPoiData(ArrayList<FavoritePoi> arraylistData, String strCmd) {
        boolean bSucceed = false;
        if (engine == null) {
            return bSucceed;
        }

        // Two-level envelope: the outer object holds version (strCmd), type "0" and data, where
        // data is the inner object serialized to a string rather than nested. For two POIs the
        // inner text is {"size":2,"data":[item,item]}; a null or empty list gives {"size":0} with
        // no data key.
        JSONObject objDatas = null;
        try {
            objDatas = new JSONObject();
            objDatas.put("version", strCmd);
            objDatas.put("type", "0");
            JSONArray arrayDatas = null;
            if (arraylistData != null) {

                arrayDatas = new JSONArray();
                for (int i = 0; i < arraylistData.size(); i++) {
                    // Each item holds the POI fields under data, plus id from getKind, type 0 and
                    // action from getRank, stored at index i.
                    JSONObject obj = new JSONObject();
                    JSONObject objData = new JSONObject();
                    FavoritePoi poiTmp = new FavoritePoi();
                    poiTmp = arraylistData.get(i);
                    // Keys are filled from the fields exactly as written here, e.g. "name" from
                    // uid, "content" from name, "uid" from address and "cityid" from category;
                    // changing a pairing changes what the receiver sees under that key.
                    objData.put("name", poiTmp.uid);
                    objData.put("geoptx", poiTmp.point.x);
                    objData.put("geopty", poiTmp.point.y);
                    objData.put("content", poiTmp.name);
                    objData.put("poistyle", poiTmp.cityId);
                    objData.put("uid", poiTmp.address);
                    objData.put("cityid", poiTmp.category);
                    objData.put("poitype", poiTmp.level);
                    objData.put("version", poiTmp.getWeight());
                    obj.put("data", objData);
                    obj.put("id", poiTmp.getKind());
                    obj.put("type", 0);
                    obj.put("action", poiTmp.getRank());
                    arrayDatas.put(i, obj);
                }
            }
            JSONObject objTotal = new JSONObject();
            if (arraylistData != null && arraylistData.size() != 0) {
                objTotal.put("size", arraylistData.size());
                objTotal.put("data", arrayDatas);
            } else {
                objTotal.put("size", 0);
            }
            String strTotal = objTotal.toString();
            objDatas.put("data", strTotal);

            String jsonData = objDatas.toString();
            bSucceed = engine.upload(jsonData);
        } catch (JSONException e) {
            bSucceed = false;
        }
        return bSucceed;
    }

    /**
     * Package-private hook the dispatcher uses for result codes 1 and 2; null when there is no
     * engine.
     */
    String getCachedResult() {
        String strRet = null;
        if (engine != null) {
            strRet = engine.getCachedResult();
        }
        return strRet;
    }

    /**
     * 上传路线收藏夹
     */
    public boolean uploadRouteData(ArrayList<FavoriteRoute> arraylistData, String strCmd) {
        boolean bSucceed = false;
        if (engine == null) {
            return bSucceed;
        }

        JSONObject objDatas = null;
        try {
            // Same envelope as uploadPoiData but with type "1"; each item's data holds the start
            // and end points as sfavnode and efavnode plus the route fields, and the item type is
            // 1.
            objDatas = new JSONObject();
            objDatas.put("version", strCmd);
            objDatas.put("type", "1");
            JSONArray arrayDatas = null;
            if (arraylistData != null) {

                arrayDatas = new JSONArray();
                for (int i = 0; i < arraylistData.size(); i++) {
                    JSONObject obj = new JSONObject();
                    JSONObject objData = new JSONObject();
                    FavoriteRoute routeTmp = new FavoriteRoute();
                    routeTmp = arraylistData.get(i);
                    JSONObject objArray = new JSONObject();
                    // Start and end nodes use identical keys, each taking its coordinates from the
                    // point's x and y.
                    objArray.put("name", routeTmp.startPoint.name);
                    objArray.put("cityid", routeTmp.startPoint.cityId);
                    objArray.put("geoptx", routeTmp.startPoint.point.x);
                    objArray.put("geopty", routeTmp.startPoint.point.y);
                    objArray.put("uid", routeTmp.startPoint.uid);
                    objArray.put("type", routeTmp.startPoint.type);
                    JSONObject objArray2 = new JSONObject();
                    objArray2.put("name", routeTmp.endPoint.name);
                    objArray2.put("cityid", routeTmp.endPoint.cityId);
                    objArray2.put("geoptx", routeTmp.endPoint.point.x);
                    objArray2.put("geopty", routeTmp.endPoint.point.y);
                    objArray2.put("uid", routeTmp.endPoint.uid);
                    objArray2.put("type", routeTmp.endPoint.type);
                    objData.put("sfavnode", objArray);
                    objData.put("efavnode", objArray2);
                    objData.put("pathname", routeTmp.routeName);
                    objData.put("pathtype", routeTmp.routeType);
                    objData.put("plankind", routeTmp.planKind);
                    objData.put("curcityid", routeTmp.cityCode);
                    objData.put("busidx", routeTmp.index);
                    objData.put("dataversion", routeTmp.getWeight());
                    obj.put("data", objData);
                    obj.put("id", routeTmp.getKind());
                    obj.put("type", 1);
                    obj.put("action", routeTmp.getRank());
                    arrayDatas.put(i, obj);
                }
            }
            JSONObject objTotal = new JSONObject();
            // As for POIs, a null or empty list sends only {"size":0}.
            if (arraylistData != null && arraylistData.size() != 0) {
                objTotal.put("size", arraylistData.size());
                objTotal.put("data", arrayDatas);
            } else {
                objTotal.put("size", 0);
            }

            String strTotal = objTotal.toString();
            objDatas.put("data", strTotal);

            String jsonData = objDatas.toString();
            // Returns the engine's upload result; a JSONException while building the payload
            // yields false and nothing is uploaded.
            bSucceed = engine.upload(jsonData);
        } catch (JSONException e) {
            bSucceed = false;
        }
        return bSucceed;
    }
}
