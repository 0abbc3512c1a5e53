// Stand-in for the SinoVoice jTTS player (vendor speech engine, not available): it takes the text
// to speak and hands it to the device's own text-to-speech service (android.speech.tts); status 2
// while that is speaking, else 0 (idle).
package com.sinovoice.ejttsplayer;

import android.speech.tts.TextToSpeech;

import com.baidu.vi.VIContext;
import com.sinovoice.ejtts.LongInt;

public class TTSPlayer {
    private final Synthesizer synthesizer = new Synthesizer();
    private TextToSpeech tts;
    private int playMode;

    public static class Synthesizer {
        public int getStatus() {
            return 0;
        }
    }

    public int init(String cnLib, String enLib, String dmLib, LongInt handle) {
        tts = new TextToSpeech(VIContext.getContext(), null);
        handle.nValue = 1;
        return 0;
    }

    public int setParam(int param, int value, long handle) {
        return 0;
    }

    /** 1: each text waits for the one before; 0: a text replaces the one being spoken. */
    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public int getStatus(LongInt status, long handle) {
        status.nValue = tts != null && tts.isSpeaking() ? 2 : 0;
        return 0;
    }

    public int play(String text, Object listener, long handle) {
        if (tts == null) {
            return 1;
        }
        return tts.speak(text, playMode == 1 ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH, null,
                String.valueOf(text.hashCode()));
    }

    public Synthesizer getSynthesizer() {
        return synthesizer;
    }

    public int resume(long handle) {
        return 0;
    }

    public int stop(int mode, long handle) {
        if (tts != null) {
            tts.stop();
        }
        return 0;
    }

    public int end(long handle) {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        return 0;
    }

    public void changeTTSPlayerVolume(boolean max) {
    }
}
