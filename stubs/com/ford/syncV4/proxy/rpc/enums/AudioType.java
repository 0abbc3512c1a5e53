// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): enum AudioType (values used by the app).
package com.ford.syncV4.proxy.rpc.enums;

public enum AudioType {
    PCM
}
