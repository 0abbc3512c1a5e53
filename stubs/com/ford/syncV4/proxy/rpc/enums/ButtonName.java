// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): enum ButtonName (values used by the app).
package com.ford.syncV4.proxy.rpc.enums;

public enum ButtonName {
    PRESET_1
}
