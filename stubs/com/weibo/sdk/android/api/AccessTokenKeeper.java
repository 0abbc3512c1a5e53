// Stand-in for the Weibo SDK's token keeper (com.weibo.sdk.android.api.AccessTokenKeeper): the
// token is kept in the app's SharedPreferences.
package com.weibo.sdk.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFS = "weibo_token";

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token.token()).putLong("expires", token.expiresAt()).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return Oauth2AccessToken.restore(sp.getString("token", ""), sp.getLong("expires", 0));
    }
}
