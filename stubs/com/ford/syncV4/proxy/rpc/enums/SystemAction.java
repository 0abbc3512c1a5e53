// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): enum SystemAction (values used by the app).
package com.ford.syncV4.proxy.rpc.enums;

public enum SystemAction {
    STEAL_FOCUS, KEEP_CONTEXT
}
