package com.baidu.baidumaps.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice input over the device's speech recognition service (SpeechRecognizer, main thread only).
 * startListening returns false when the device has none. The texts heard reach the listener with
 * status 3 (null when nothing was recognised); an error ends the session with onError. Listening
 * stops after timeoutMs.
 */
public class VoiceSearchTool {
    private static VoiceSearchTool instance = null;
    private final Handler handler = new Handler();
    private SpeechRecognizer recognizer;
    private VoiceSearchListener listener;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (recognizer != null) {
                recognizer.stopListening();
            }
        }
    };

    public static VoiceSearchTool getInstance() {
        if (instance == null) {
            instance = new VoiceSearchTool();
        }
        return instance;
    }

    /**
     * cityId is not used by the device recogniser.
     */
    public boolean startListening(Context context, int timeoutMs, int cityId) {
        if (context == null || !SpeechRecognizer.isRecognitionAvailable(context)) {
            return false;
        }
        stop();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results == null ? null
                        : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                VoiceSearchListener l = finish();
                if (l != null) {
                    l.onResult(texts == null || texts.isEmpty() ? null : texts.toArray(new String[texts.size()]), 3);
                }
            }

            @Override
            public void onError(int error) {
                VoiceSearchListener l = finish();
                if (l != null) {
                    l.onError();
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer.startListening(intent);
        handler.postDelayed(timeout, timeoutMs);
        return true;
    }

    /**
     * Set right after a successful start. Callers always pass true for flag; the device recogniser
     * has no use for it.
     */
    public void setListener(VoiceSearchListener l, boolean flag) {
        listener = l;
    }

    public static void release() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /** Ends the session and hands back the listener, which gets only this one callback. */
    private VoiceSearchListener finish() {
        VoiceSearchListener l = listener;
        stop();
        return l;
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        listener = null;
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }
}
