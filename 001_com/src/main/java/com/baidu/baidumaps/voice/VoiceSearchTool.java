package com.baidu.baidumaps.voice;

import android.content.Context;
import android.os.Handler;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.List;

/**
 * Voice input over the app's speech recognition client (VoiceRecognitionClient: records, detects
 * the speech, sends it to the recognition server). startListening returns false when the client
 * does not start (no network, already listening). The texts heard reach the listener with status
 * 3 (null when nothing was recognised); an error ends the session with onError. The speech is
 * taken as finished after timeoutMs.
 */
public class VoiceSearchTool {
    private static final int PRODUCT_ID = 0;
    private static VoiceSearchTool instance = null;
    private final Handler handler = new Handler();
    private VoiceRecognitionClient client;
    private VoiceSearchListener listener;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                client.speakFinish();
            }
        }
    };

    private final VoiceRecognitionClient.VoiceClientStatusChangeListener statusListener =
            new VoiceRecognitionClient.VoiceClientStatusChangeListener() {
                @Override
                public void onClientStatusChange(int status, Object obj) {
                    if (status == VoiceRecognitionClient.CLIENT_STATUS_FINISH) {
                        List<?> texts = obj instanceof List ? (List<?>) obj : null;
                        VoiceSearchListener l = finish();
                        if (l != null) {
                            l.onResult(texts == null || texts.isEmpty() ? null
                                    : texts.toArray(new String[texts.size()]), 3);
                        }
                    } else if (status == VoiceRecognitionClient.CLIENT_STATUS_USER_CANCELED) {
                        finish();
                    }
                }

                @Override
                public void onNetworkStatusChange(int status, Object obj) {
                }

                @Override
                public void onError(int type, int errorCode) {
                    VoiceSearchListener l = finish();
                    if (l != null) {
                        l.onError();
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
     * cityId is not sent: the recognition server takes none.
     */
    public boolean startListening(Context context, int timeoutMs, int cityId) {
        if (context == null) {
            return false;
        }
        stop();
        client = VoiceRecognitionClient.getInstance(context.getApplicationContext());
        VoiceRecognitionConfig config = new VoiceRecognitionConfig(PRODUCT_ID);
        config.setSpeechMode(VoiceRecognitionConfig.SPEECHMODE_SINGLE_SENTENCE);
        if (client.startVoiceRecognition(statusListener, config)
                != VoiceRecognitionClient.START_WORK_RESULT_WORKING) {
            client = null;
            return false;
        }
        handler.postDelayed(timeout, timeoutMs);
        return true;
    }

    /**
     * Set right after a successful start. Callers always pass true for flag.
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
        listener = null;
        handler.removeCallbacks(timeout);
        client = null;
        return l;
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        listener = null;
        if (client != null) {
            VoiceRecognitionClient c = client;
            client = null;
            c.stopVoiceRecognition();
        }
    }
}
