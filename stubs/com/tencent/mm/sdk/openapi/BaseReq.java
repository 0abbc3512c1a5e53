// Stand-in for the WeChat SDK (not available here): base of requests from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
