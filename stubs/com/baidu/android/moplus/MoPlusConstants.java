// Stand-in for the MoPlus push SDK entry (com.baidu.android.moplus.MoPlusConstants). No push
// service is available, so starting it does nothing.
package com.baidu.android.moplus;

import android.content.Context;

public class MoPlusConstants {
    public static void startService(Context context) {
    }
}
