// Stand-in for the SinoVoice jTTS player (vendor speech engine, not available): it accepts the
// calls and speaks nothing; its status stays 0 (idle).
package com.sinovoice.ejttsplayer;

import com.sinovoice.ejtts.LongInt;

public class TTSPlayer {
    private final Synthesizer synthesizer = new Synthesizer();

    public static class Synthesizer {
        public int getStatus() {
            return 0;
        }
    }

    public int init(String cnLib, String enLib, String dmLib, LongInt handle) {
        return 0;
    }

    public int setParam(int param, int value, long handle) {
        return 0;
    }

    public void setPlayMode(int mode) {
    }

    public int getStatus(LongInt status, long handle) {
        status.nValue = 0;
        return 0;
    }

    public int play(String text, Object listener, long handle) {
        return 0;
    }

    public Synthesizer getSynthesizer() {
        return synthesizer;
    }

    public int resume(long handle) {
        return 0;
    }

    public int stop(int mode, long handle) {
        return 0;
    }

    public int end(long handle) {
        return 0;
    }

    public void changeTTSPlayerVolume(boolean max) {
    }
}
