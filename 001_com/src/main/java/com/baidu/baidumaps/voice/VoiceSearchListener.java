package com.baidu.baidumaps.voice;

/**
 * Receives the texts recognised by a voice search, with the recogniser's status.
 */
public interface VoiceSearchListener {
    void onResult(String[] result, int status);
}
