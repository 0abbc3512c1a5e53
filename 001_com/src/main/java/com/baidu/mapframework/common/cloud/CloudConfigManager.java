package com.baidu.mapframework.common.cloud;

import com.baidu.platform.comapi.cloud.CloudControl;
import com.baidu.platform.comapi.cloud.CloudListener;

import org.json.JSONObject;

/**
 * Keeps the latest cloud-control data. requestCloudData starts the engine's fetch; the text is
 * read again when the engine reports it ready.
 */
public class CloudConfigManager implements CloudListener {
    private static final CloudConfigManager INSTANCE = new CloudConfigManager();
    private String cloudConfig;

    public static CloudConfigManager getInstance() {
        return INSTANCE;
    }

    public void requestCloudData() {
        CloudControl.getInstance().addListener(this);
        CloudControl.getInstance().start();
    }

    /** The whole config as JSON text, "{}" while none has arrived. */
    public synchronized String getCloudConfig() {
        if (cloudConfig == null) {
            cloudConfig = CloudControl.getInstance().getCloudControlData();
        }
        return cloudConfig == null ? "{}" : cloudConfig;
    }

    /** The JSON text stored under key, or null. */
    public String getCloudValue(String key) {
        try {
            Object value = new JSONObject(getCloudConfig()).opt(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCloudStart() {
    }

    @Override
    public synchronized void onCloudDataReady() {
        cloudConfig = CloudControl.getInstance().getCloudControlData();
    }

    @Override
    public void onCloudError() {
    }
}
