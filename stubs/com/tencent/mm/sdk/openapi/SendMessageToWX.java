// Stand-in for the WeChat SDK: a share request with its transaction, message and scene (0 chat,
// 1 timeline), and WeChat's response to it.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
