// Stand-in for the AIDL interface of the external voice-pack app's speech service
// (com.baidu.navonline.ttsservice, not available). asInterface gives a plain local service that
// takes the text to speak and hands it to the device's own text-to-speech (android.speech.tts);
// state 2 while speaking, else 0.
package com.baidu.tts.aidl;

import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;

import com.baidu.vi.VIContext;

public interface RemoteTtsService {
    void openEngine() throws RemoteException;

    void closeEngine() throws RemoteException;

    int getState() throws RemoteException;

    int speak(String text, boolean preempt) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub {
        public static RemoteTtsService asInterface(IBinder binder) {
            return new RemoteTtsService() {
                private TextToSpeech tts;

                public void openEngine() {
                    tts = new TextToSpeech(VIContext.getContext(), null);
                }

                public void closeEngine() {
                    if (tts != null) {
                        tts.shutdown();
                        tts = null;
                    }
                }

                public int getState() {
                    return tts != null && tts.isSpeaking() ? 2 : 0;
                }

                public int speak(String text, boolean preempt) {
                    return tts == null ? 1 : tts.speak(text, preempt ? TextToSpeech.QUEUE_FLUSH
                            : TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
                }

                public void stop() {
                    if (tts != null) {
                        tts.stop();
                    }
                }
            };
        }
    }
}
