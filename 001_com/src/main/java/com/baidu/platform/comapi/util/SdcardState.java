/*
 * Maps the external storage state string to 0 for mounted, 1 for mounted read-only and 2 for every
 * other state.
 */
package com.baidu.platform.comapi.util;

import android.os.Environment;

/**
 * 存储卡状态：0 已挂载可写，1 只读，2 不可用
 */
public class SdcardState {
    public static int getState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 2;
    }
}
