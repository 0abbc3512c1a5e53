// Stand-in for the MoPlus push SDK entry (com.baidu.android.moplus.MoPlusConstants). The push
// service here is the pushservice.PushManager stand-in, which runs in the app's process, so there
// is no separate service to start.
package com.baidu.android.moplus;

import android.content.Context;

public class MoPlusConstants {
    public static void startService(Context context) {
    }
}
