package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Audio source fed from outside (16-bit mono PCM, e.g. the car unit's microphone) instead of the
 * phone's microphone: feedAudioBuffer queues bytes, read() hands them out as samples, blocking
 * until data arrives or the recorder stops.
 */
public class ExternalRecorder extends AudioRecord {
    private final int sampleRate;
    private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
    private boolean recording;

    /** name: label of the source in logs (may be null). */
    public ExternalRecorder(int sampleRate, String name) {
        super(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0
                        ? AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT) : 4096);
        // The platform recorder is not used: free it at once.
        super.release();
        this.sampleRate = sampleRate;
    }

    public synchronized void feedAudioBuffer(byte[] data, int offset, int length) {
        pending.write(data, offset, length);
        notifyAll();
    }

    @Override
    public synchronized void startRecording() {
        pending.reset();
        recording = true;
    }

    @Override
    public synchronized void stop() {
        recording = false;
        notifyAll();
    }

    @Override
    public synchronized void release() {
        stop();
    }

    @Override
    public int getState() {
        return STATE_INITIALIZED;
    }

    @Override
    public int getRecordingState() {
        return recording ? RECORDSTATE_RECORDING : RECORDSTATE_STOPPED;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getAudioFormat() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public synchronized int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        while (recording && pending.size() < 2) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        byte[] bytes = pending.toByteArray();
        int n = Math.min(sizeInShorts, bytes.length / 2);
        for (int i = 0; i < n; i++) {
            audioData[offsetInShorts + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        pending.reset();
        pending.write(bytes, n * 2, bytes.length - n * 2);
        // Stopped and empty: the value VoiceRecorder takes for a stopped recorder.
        return n == 0 && !recording ? -2147483548 : n;
    }
}
