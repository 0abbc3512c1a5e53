// Shadow for the native message-centre account engine, the part of push that holds the push token:
// SetCenterParam keeps "enable" (and a given "token"); MSGCStartup, while enabled, issues the token
// (made from the app and the device) and reports a login (message 525, status 1) through the
// engine's message bus, as the engine does once its server has answered; GetCenterParam answers the
// "token" and "enable" keys it is asked for; RegMsgCenter takes a bind's user id;
// FetchAccessToken says whether a token is held. Natives not listed answer Robolectric's default.
package com.baidu.platform.comjni.map.msgcenter;

import android.provider.Settings;

import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIMsgCenter.class)
public class ShadowJNIMsgCenter {
    private boolean enabled;
    private String token;

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean SetCenterParam(int handle, String json) {
        try {
            JSONObject params = new JSONObject(json);
            if (params.has("enable")) {
                enabled = params.getInt("enable") == 1;
            }
            if (params.has("token")) {
                token = params.getString("token");
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Implementation
    protected boolean MSGCStartup(int handle) {
        if (!enabled) {
            return false;
        }
        if (token == null || token.isEmpty()) {
            String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            token = "mc" + Long.toHexString((RuntimeEnvironment.getApplication().getPackageName() + "/" + device)
                    .hashCode() & 0xffffffffL);
        }
        MessageProxy.post(525, 1, 0);
        return true;
    }

    @Implementation
    protected String GetCenterParam(int handle, String json) {
        try {
            JSONObject params = new JSONObject(json);
            JSONObject out = new JSONObject();
            if (params.has("token")) {
                out.put("token", token == null ? "" : token);
            }
            if (params.has("enable")) {
                out.put("enable", enabled ? 1 : 0);
            }
            return out.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected boolean RegMsgCenter(int handle, String json) {
        try {
            return !new JSONObject(json).getString("userid").isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    @Implementation
    protected boolean FetchAccessToken(int handle) {
        return token != null && !token.isEmpty();
    }
}
