// Stand-in for the Weibo SDK's token keeper (com.weibo.sdk.android.a, obfuscated name a_2): the
// token is kept in the app's SharedPreferences.
package com.weibo.sdk.android.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.b_2;

public class a_2 {
    private static final String PREFS = "weibo_token";

    public static void a(Context context, b_2 token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("token", token.token()).putLong("expires", token.expiresAt()).apply();
    }

    public static b_2 b(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return b_2.restore(sp.getString("token", ""), sp.getLong("expires", 0));
    }
}
