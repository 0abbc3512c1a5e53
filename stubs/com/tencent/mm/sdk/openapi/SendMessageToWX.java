// Stand-in for the WeChat SDK: a share request with transaction a, message d and scene e (0 chat,
// 1 timeline), and WeChat's response to it.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public String a;
        public WXMediaMessage d;
        public int e;
    }

    public static class Resp extends BaseResp {
    }
}
