// Stand-in for the location SDK's background service; fixes come from LocationClient, so the
// service has nothing to do.
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class f extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
