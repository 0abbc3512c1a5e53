// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): one piece of text for the car unit to speak.
package com.ford.syncV4.proxy.rpc;

public class TTSChunk {
    public final String text;

    public TTSChunk(String text) {
        this.text = text;
    }
}
