// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): the app-side listener of the proxy.
package com.ford.syncV4.proxy.interfaces;

/** Callbacks from the car unit (declared as the app's listener uses them). */
public interface IProxyListenerALM {
    /** hmiFull: the app is in front on the car unit; firstRun: first time since connecting. */
    void onOnHMIStatus(boolean hmiFull, boolean firstRun);

    void onOnCommand(int cmdID);

    void onOnButtonPress(int softButtonID);

    void onOnAudioPassThru(byte[] data);

    void onPerformAudioPassThruResponse(boolean success);

    /** fuelLow: the vehicle reports a low fuel level. */
    void onOnVehicleData(boolean fuelLow);

    void onProxyClosed(String info);
}
