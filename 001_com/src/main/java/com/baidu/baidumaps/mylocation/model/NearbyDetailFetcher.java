/*
 * Fetches detail for the current location over the network and hands the outcome to observers. One
 * lazily created instance registers as listener for request type 100. requestDetail sends a query
 * built from city, position and device location data, and the network layer answers through onData
 * or onError. A successful parse stores the result for getDetail and notifies observers with 0. A
 * failure stores an error code and notifies with -1, after which observers read getErrorType and
 * getErrorMessage. release drops the instance and unregisters it, so the next getInstance
 * registers a fresh one.
 */
package com.baidu.baidumaps.mylocation.model;

import com.baidu.baidumaps.mylocation.data.SearchWrapper;
import com.baidu.baidumaps.mylocation.parser.LocationResponseParser;
import com.baidu.platform.comapi.network.NetworkListener;
import com.baidu.platform.comapi.network.NetworkManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Observable;

import org.json.JSONObject;

public class NearbyDetailFetcher extends Observable implements NetworkListener {

    public static final int REQUEST_TYPE = 100;
    public static final String BASE_URL = "http://client.map.example/";

    private static NearbyDetailFetcher instance = null;

    private SearchWrapper detail = null;

    private int errorType = 0;

    private NearbyDetailFetcher() {
        NetworkManager.getInstance().addListener(this, REQUEST_TYPE);
    }

    /**
     * @return the instance
     */
    public static NearbyDetailFetcher getInstance() {
        if (instance == null) {
            instance = new NearbyDetailFetcher();
        }
        return instance;
    }

    public void release() {
        // Clearing instance means a later getInstance builds and registers a new fetcher instead
        // of reusing this unregistered one.
        instance = null;
        deleteObservers();
        NetworkManager.getInstance().removeListener(this, REQUEST_TYPE);
    }

    /**
     * 请求详情
     */
    public void requestDetail(int cityID, int locX, int locY) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL)
                .append("?qt=event&event_type=my_loc&event_cmd=detail&c=")
                .append(cityID).append("&loc=(").append(locX).append(",")
                .append(locY).append(")&b=1");
        String phoneinfoUrl = DeviceInfo.getInstance().getLocationData();
        // Appended directly after the b=1 parameter, with no separator added here.
        sb.append(phoneinfoUrl);
        NetworkManager.getInstance().sendRequest(sb.toString(), REQUEST_TYPE);
    }

    public Object getDetail() {
        return detail;
    }

    /**
     * @return the errorType
     */
    public int getErrorType() {
        return this.errorType;
    }

    /**
     * 获取某错误类型的提示消息文本
     */
    public String getErrorMessage(int type) {
        String msg = null;
        switch (type) {
        case 1:
            msg = "未搜索到结果";
            break;
        case 2:
            msg = "网络暂时无法连接";
            break;
        default:
            msg = "未定义错误";
        }
        return msg;
    }

    @Override
    public void onData(byte[] data) {
        // Null or empty data is reported as error 1, the no-results case.
        if (data == null || data.length <= 0) {
            onError(1);
            return;
        }
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject json = new JSONObject(jsonStr);
            this.detail = new LocationResponseParser().parse(json).result;
            // Observable sends nothing unless setChanged is called before notifyObservers.
            this.setChanged();
            this.notifyObservers(Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            // Any decoding or parsing failure is also reported as error 1.
            onError(1);
        }
    }

    @Override
    public void onError(int errorType) {
        // Stored before notifying so observers that receive -1 can read it through getErrorType;
        // codes other than 1 and 2 map to the generic message.
        this.errorType = errorType;
        this.setChanged();
        this.notifyObservers(Integer.valueOf(-1));
    }

}
