/*
 * Process-wide holder that requests promotion config for a city, parses the reply and notifies
 * observers. It listens on NetworkManager for one request type. onData keeps both the raw text and
 * the parsed OperateResult and notifies with TYPE_SUCCESS, while any failure notifies with
 * TYPE_ERROR. The raw text can be written to disk through OperateDataStore and read back as the
 * cached result. OperateTask calls register before requestForCity.
 */
package com.baidu.baidumaps.promote.manager;

import java.util.Observable;

import org.json.JSONObject;

import com.baidu.baidumaps.promote.model.OperateResult;
import com.baidu.baidumaps.promote.parser.OperateResultParser;
import com.baidu.platform.comapi.network.NetworkListener;
import com.baidu.platform.comapi.network.NetworkManager;
import com.baidu.platform.comapi.util.DeviceInfo;

public class PromoteManager extends Observable implements NetworkListener {
    /**
     * Key that ties the listener registration to the requests sent by requestForCity and removed
     * by release.
     */
    public static final int EVENT_REQUEST_TYPE = 3099241;
    public static final String RESOURCE_URL = "http://promote.example/imap/cfg/res/hr";
    public static final boolean ENABLED = true;

    private OperateDataStore cacheStore = null;
    private OperateResult currentResult = null;
    private String rawResponse = null;
    /**
     * Set only by register and never cleared here, so the listener is added at most once.
     */
    private boolean requesting = false;
    /**
     * Last code passed to onError; it is 0 until the first error.
     */
    private int errorType = 0;

    private PromoteManager() {
        requesting = false;
        cacheStore = new OperateDataStore();
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialized.
         */
        private static PromoteManager instance = new PromoteManager();
    }

    public static PromoteManager getInstance() {
        return SingletonHolder.instance;
    }

    public void register() {
        if (!requesting) {
            requesting = true;
            NetworkManager.getInstance().addListener(this, EVENT_REQUEST_TYPE);
        }
    }

    /**
     * After this, getInstance returns null and no observers or listener remain, so the manager
     * must not be used again.
     */
    public void release() {
        SingletonHolder.instance = null;
        deleteObservers();
        NetworkManager.getInstance().removeListener(this, EVENT_REQUEST_TYPE);
    }

    public void requestForCity(int cityID) {
        StringBuilder sb = new StringBuilder();
        // For example, city 131 gives RESOURCE_URL followed by "?qt=event&city=131", then the
        // device location string appended directly.
        sb.append(RESOURCE_URL).append("?qt=event&city=").append(cityID);
        String phoneinfoUrl = DeviceInfo.getInstance().getLocationData();
        sb.append(phoneinfoUrl);
        NetworkManager.getInstance().sendRequest(sb.toString(), EVENT_REQUEST_TYPE);
    }

    /**
     * Prefers the in-memory result. Otherwise it re-reads and re-parses the cache file on every
     * call, returning null if nothing usable is stored.
     */
    public OperateResult getResultOrCached() {
        return (currentResult != null ? currentResult
                : (cacheStore != null ? cacheStore.loadOperateData() : null));
    }

    public OperateResult getCurrentResult() {
        return currentResult;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    /**
     * Always reads the file and never currentResult, which lets OperateTask compare a fresh result
     * with what was last saved.
     */
    public OperateResult getCachedResult() {
        return (cacheStore != null ? cacheStore.loadOperateData() : null);
    }

    public int getErrorType() {
        return this.errorType;
    }

    /**
     * Maps codes 1 and 2 to fixed user-facing messages and any other code to a default. It uses
     * its argument rather than the errorType field.
     */
    public String getErrorMessage(final int errorType) {
        String errorMsg = "";
        switch (errorType) {
            case 1:
                errorMsg = "未搜索到结果";
                break;
            case 2:
                errorMsg = "网络暂时无法连接";
                break;
            default:
                errorMsg = "未定义错误";
                break;
        }
        return errorMsg;
    }

    /**
     * Writes the raw response text rather than the parsed object, so the cache is parsed again on
     * load. rawResponse must be non-null by the time this is called.
     */
    public void saveResult() {
        cacheStore.saveOperateData(rawResponse, currentResult);
    }

    @Override
    public void onData(byte[] data) {
        if (data != null && data.length > 0) {
            try {
                final String content = new String(data, "UTF-8");
                // Stored before parsing, so invalid JSON updates rawResponse while currentResult
                // keeps the previous parse.
                rawResponse = content;
                JSONObject json = new JSONObject(content);
                this.currentResult = new OperateResultParser().parseOperateResult(json);
                // Observable only notifies after setChanged, so without this call observers would
                // receive nothing.
                setChanged();
                this.notifyObservers(OperateEventType.TYPE_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
                // Empty data and any decode or parse exception are all reported as error code 1.
                onError(1);
            }
        } else {
            onError(1);
        }
    }

    @Override
    public void onError(int errorType) {
        this.errorType = errorType;
        setChanged();
        this.notifyObservers(OperateEventType.TYPE_ERROR);
    }
}
