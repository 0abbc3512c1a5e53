package com.baidu.mapframework.common.cloud;

import com.baidu.platform.comapi.cloud.CloudControl;
import com.baidu.platform.comapi.cloud.CloudListener;

import org.json.JSONArray;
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

    /** The content (JSON text) of the config's "cloud" element of type key, or null. */
    public String getCloudValue(String key) {
        try {
            JSONArray cloud = new JSONObject(getCloudConfig()).getJSONArray("cloud");
            for (int i = 0; i < cloud.length(); i++) {
                if (key.equals(cloud.getJSONObject(i).optString("type"))) {
                    return cloud.getJSONObject(i).get("content").toString();
                }
            }
            return null;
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
