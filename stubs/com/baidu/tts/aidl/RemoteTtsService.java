// Stand-in for the AIDL interface of the external voice-pack app (com.baidu.navonline.ttsservice).
// The app is not available: asInterface gives no service, so the player stays unconnected.
package com.baidu.tts.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface RemoteTtsService {
    void openEngine() throws RemoteException;

    void closeEngine() throws RemoteException;

    int getState() throws RemoteException;

    int speak(String text, boolean preempt) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub {
        public static RemoteTtsService asInterface(IBinder binder) {
            return null;
        }
    }
}
