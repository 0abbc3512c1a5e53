// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request SetGlobalProperties.
package com.ford.syncV4.proxy.rpc;

import java.util.Vector;
import com.ford.syncV4.proxy.RPCRequest;

public class SetGlobalProperties extends RPCRequest {
    public Vector<TTSChunk> helpPrompt;
    public Vector<TTSChunk> timeoutPrompt;

    public void setHelpPrompt(Vector<TTSChunk> v) {
        helpPrompt = v;
    }

    public void setTimeoutPrompt(Vector<TTSChunk> v) {
        timeoutPrompt = v;
    }
}
