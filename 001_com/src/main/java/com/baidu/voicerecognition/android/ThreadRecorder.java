package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

/** Microphone recorder of VoiceRecorder; VoiceRecorder's own thread reads it. */
class ThreadRecorder extends AudioRecord {
    ThreadRecorder(VoiceRecorder.VoiceRecorderListener listener, int audioSource, int sampleRate, int channel,
            int audioFormat, int bufferSizeInShort, int readMillis, VoiceRecorder owner) {
        super(audioSource, sampleRate, channel, audioFormat, bufferSizeInShort * 2);
    }
}
