// Stand-in for the account SDK. There is no account server: nobody is logged in until a user
// signs in on the plain LoginActivity, which keeps the user name and a locally made session token
// (bduss) in SharedPreferences until logout.
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.sapi2.ui.LoginActivity;

import java.util.UUID;

public class BDAccountManager {
    private static final BDAccountManager INSTANCE = new BDAccountManager();
    private SharedPreferences prefs;
    private ITokenCallback pending;

    public static BDAccountManager getInstance() {
        return INSTANCE;
    }

    public void initial(Context context, SapiConfig config) {
        prefs = context.getApplicationContext().getSharedPreferences("sapi_account", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return prefs != null && prefs.contains("bduss");
    }

    public String getUserData(String key) {
        return isLogin() ? prefs.getString("username", "") : null;
    }

    public void logout() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    public void setFirstInstallLoginShareListener(IFirstInstallLoginShareListener listener) {
    }

    public void getAuthTokenAsync(ITokenCallback callback) {
        getAuthTokenAsync(callback, null, null);
    }

    public void getAuthTokenAsync(ITokenCallback callback, Activity activity) {
        getAuthTokenAsync(callback, activity, LoginActivity.class);
    }

    /** Logged in: the token at once. Otherwise the login screen, when one is given, else "". */
    public void getAuthTokenAsync(ITokenCallback callback, Activity activity, Class<?> loginActivity) {
        if (isLogin()) {
            callback.onResult(prefs.getString("bduss", ""));
        } else if (activity != null && loginActivity != null) {
            pending = callback;
            activity.startActivity(new Intent(activity, loginActivity));
        } else {
            callback.onResult("");
        }
    }

    /** Called by LoginActivity: a user name signs in, null cancels. */
    public void finishLogin(String userName) {
        String bduss = "";
        if (userName != null && prefs != null) {
            bduss = UUID.randomUUID().toString();
            prefs.edit().putString("username", userName).putString("bduss", bduss).apply();
        }
        ITokenCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onResult(bduss);
        }
    }
}
