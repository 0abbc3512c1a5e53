package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Test source that stands for a recorded PCM file; the config reports its file name. */
class MockPcmRecord extends AudioRecord {
    private final String fileName;

    MockPcmRecord(String fileName, int sampleRate) {
        super(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096);
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }
}
