/*
 * Static helpers for the voice SDK: a cached maximum CPU clock, sample counts for a span of audio,
 * a platform description string, and the type part of a status code.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

class Utility {
    private static long maxCpuFreq = -1;

    /** Highest CPU clock in kHz from sysfs (0 when unreadable). */
    static long getMaxCpuFreq() {
        // -1 means not read yet; the field is set to 0 before the read, so a failed read is cached
        // as 0 and never retried.
        if (maxCpuFreq < 0) {
            maxCpuFreq = 0;
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                maxCpuFreq = Long.parseLong(in.readLine().trim());
            } catch (Exception e) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return maxCpuFreq;
    }

    /** Number of 16-bit samples in the given time at the given rate (8-bit audio counts half). */
    static int getVoiceDataSizeInShort(int millis, int sampleRate, int audioFormat) {
        // Long arithmetic keeps rate times millis from overflowing: 16000 Hz over 500 ms gives
        // 8000 samples, or 4000 for 8-bit audio.
        int samples = (int) ((long) sampleRate * millis / 1000);
        return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? samples / 2 : samples;
    }

    static String generatePlatformString() {
        // Gives "Android&", then the model, the release and the SDK level, joined by "&".
        return "Android&" + Build.MODEL + "&" + Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }

    static int getStatusType(int status) {
        // Keeps the high 16 bits: 0x00030005 gives 0x00030000.
        return status & 0xFFFF0000;
    }
}
