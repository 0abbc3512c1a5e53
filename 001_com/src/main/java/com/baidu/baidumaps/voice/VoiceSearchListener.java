package com.baidu.baidumaps.voice;

/**
 * Receives the texts recognised by a voice search, with the recogniser's status (3 = texts heard),
 * or onError when the session ends without them.
 */
public interface VoiceSearchListener {
    void onResult(String[] result, int status);

    void onError();
}
