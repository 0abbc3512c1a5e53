// Stand-in for the voice SDK's native front end (JNI in libBDVoiceInput_V1, not available): an
// energy voice-activity detector that hands the raw 16-bit PCM through uncompressed.
// Detect flags: 0 silence, 1 speech started/going on, 2 speech ended, 4 speech ended shorter than
// the shortest speech (parameter 4, in loud 10 ms frames; 5 when not set).
package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;

class JNI {
    private static final int THRESHOLD = 800, END_SILENT_CHUNKS = 8;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean speech, ended, lastLoud;
    private int silentChunks, rate = 8000, minSpeechFrames = 5, speechFrames;

    int mfeSetParam(int key, int value) {
        if (key == 4) {
            minSpeechFrames = value;
        }
        return 0;
    }

    int mfeInit(int sampleRate, int compressRatio) {
        rate = sampleRate;
        return 0;
    }

    int mfePutCvn(byte cvn) {
        return 0;
    }

    int mfeOpen() {
        return 0;
    }

    synchronized int mfeStart() {
        out.reset();
        speech = ended = false;
        silentChunks = speechFrames = 0;
        return 0;
    }

    /** null/0 closes the current speech segment. */
    synchronized int mfeSendData(short[] data, int size) {
        if (data == null || size == 0) {
            if (speech) {
                ended = true;
            }
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < size; i++) {
            sum += (long) data[i] * data[i];
            out.write(data[i] & 0xff);
            out.write((data[i] >> 8) & 0xff);
        }
        lastLoud = Math.sqrt((double) sum / size) > THRESHOLD;
        for (int f = 0, frame = rate / 100; f + frame <= size; f += frame) {
            long frameSum = 0;
            for (int i = f; i < f + frame; i++) {
                frameSum += (long) data[i] * data[i];
            }
            speechFrames += Math.sqrt((double) frameSum / frame) > THRESHOLD ? 1 : 0;
        }
        if (lastLoud) {
            speech = true;
            silentChunks = 0;
        } else if (speech && ++silentChunks >= END_SILENT_CHUNKS) {
            ended = true;
        }
        if (!speech) {
            out.reset();
        }
        return 0;
    }

    synchronized int mfeDetect() {
        return ended ? (speechFrames < minSpeechFrames ? 4 : 2) : speech ? 1 : 0;
    }

    synchronized int mfeGetCallbackData(byte[] buffer, int size) {
        byte[] all = out.toByteArray();
        int n = Math.min(size, all.length);
        System.arraycopy(all, 0, buffer, 0, n);
        out.reset();
        out.write(all, n, all.length - n);
        return n;
    }

    int mfeStop() {
        return 0;
    }

    int mfeClose() {
        return 0;
    }

    int mfeExit() {
        return 0;
    }
}
