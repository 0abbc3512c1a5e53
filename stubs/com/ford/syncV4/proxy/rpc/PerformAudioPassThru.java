// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request PerformAudioPassThru.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.AudioType;
import com.ford.syncV4.proxy.rpc.enums.BitsPerSample;
import com.ford.syncV4.proxy.rpc.enums.SamplingRate;
import java.util.Vector;
import com.ford.syncV4.proxy.RPCRequest;

public class PerformAudioPassThru extends RPCRequest {
    public String audioPassThruDisplayText1;
    public BitsPerSample bitsPerSample;
    public AudioType audioType;
    public Vector<TTSChunk> initialPrompt;
    public Integer maxDuration;
    public SamplingRate samplingRate;

    public void setAudioPassThruDisplayText1(String v) {
        audioPassThruDisplayText1 = v;
    }

    public void setBitsPerSample(BitsPerSample v) {
        bitsPerSample = v;
    }

    public void setAudioType(AudioType v) {
        audioType = v;
    }

    public void setInitialPrompt(Vector<TTSChunk> v) {
        initialPrompt = v;
    }

    public void setMaxDuration(Integer v) {
        maxDuration = v;
    }

    public void setSamplingRate(SamplingRate v) {
        samplingRate = v;
    }
}
