package com.baidu.test.ford;

import android.os.Bundle;
import android.util.Log;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.components.platform.api.ComMgr;

/**
 * Entry of the car-unit ("simple") component. The host sends Bundle{"command": n}: 1 start (car
 * unit found / Bluetooth on), 2 stop (Bluetooth off), 3 connect from navigation, 7/9 map shown or
 * hidden, 8 map closed. A start or connect opens the component's start page, LockScreenPage; a stop
 * or the map's close, which end the session, close it.
 */
public class FordComMgr extends ComMgr {
    private static FordComMgr instance;

    public static synchronized FordComMgr Instance() {
        if (instance == null) {
            instance = new FordComMgr();
        }
        return instance;
    }

    @Override
    public void launch(Bundle extras) {
        int command = extras != null ? extras.getInt("command") : 0;
        Log.d("FordComMgr", "command " + command);
        switch (command) {
        case 1:
        case 3:
            ViewController.getInstance().start(BaiduMapApplication.getInstance());
            navi().navigatePage(LockScreenPage.class, extras);
            break;
        case 2:
        case 8:
            ViewController.getInstance().stop();
            if (LockScreenPage.getInstance() != null) {
                LockScreenPage.getInstance().goBack();
            }
            break;
        default:
            break;
        }
    }
}
