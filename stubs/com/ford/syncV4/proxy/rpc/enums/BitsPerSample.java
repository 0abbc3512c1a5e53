// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): enum BitsPerSample (values used by the app).
package com.ford.syncV4.proxy.rpc.enums;

public enum BitsPerSample {
    _16_BIT
}
