// Stand-in for the WeChat SDK (not available here): a message to share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /** Content of a message: text, web page or image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
