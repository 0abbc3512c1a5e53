// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): builds speech chunks from text.
package com.ford.syncV4.proxy;

import com.ford.syncV4.proxy.rpc.TTSChunk;

import java.util.Vector;

public class TTSChunkFactory {
    public static Vector<TTSChunk> createSimpleTTSChunks(String text) {
        Vector<TTSChunk> v = new Vector<TTSChunk>();
        if (text != null) {
            v.add(new TTSChunk(text));
        }
        return v;
    }
}
