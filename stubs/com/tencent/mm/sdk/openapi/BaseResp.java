// Stand-in for the WeChat SDK (not available here): a response, with its transaction id and
// error code (0 ok, -2 cancelled).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public String transaction;
    public int errCode;
}
