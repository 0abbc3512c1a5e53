// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request Alert.
package com.ford.syncV4.proxy.rpc;

import java.util.Vector;
import com.ford.syncV4.proxy.RPCRequest;

public class Alert extends RPCRequest {
    public String alertText1;
    public String alertText2;
    public String alertText3;
    public Vector<TTSChunk> ttsChunks;
    public Vector<SoftButton> softButtons;
    public Boolean playTone;

    public void setAlertText1(String v) {
        alertText1 = v;
    }

    public void setAlertText2(String v) {
        alertText2 = v;
    }

    public void setAlertText3(String v) {
        alertText3 = v;
    }

    public void setTtsChunks(Vector<TTSChunk> v) {
        ttsChunks = v;
    }

    public void setSoftButtons(Vector<SoftButton> v) {
        softButtons = v;
    }

    public void setPlayTone(Boolean v) {
        playTone = v;
    }
}
