// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): the proxy object.
package com.ford.syncV4.proxy;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.enums.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy to the car unit over Bluetooth. Without a car unit it never connects: requests are kept in
 * sent() and spoken texts in spoken() (newest last), and no callback arrives by itself. A run plays
 * the car unit through current().getListener(): HMI status, voice commands, button presses, audio
 * and vehicle data go to the app's listener as the unit would send them.
 */
public class SyncProxyALM {
    private static SyncProxyALM current;
    private final IProxyListenerALM listener;
    private final List<RPCRequest> sent = new ArrayList<RPCRequest>();
    private final List<String> spoken = new ArrayList<String>();
    private boolean disposed;

    /** The proxy made last, while it is not disposed; else null. */
    public static synchronized SyncProxyALM current() {
        return current;
    }

    public SyncProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, Language language,
            Language hmiLanguage, String appID) throws SyncException {
        if (listener == null) {
            throw new SyncException("listener is null");
        }
        this.listener = listener;
        synchronized (SyncProxyALM.class) {
            current = this;
        }
    }

    public void dispose() throws SyncException {
        if (disposed) {
            throw new SyncException("already disposed");
        }
        disposed = true;
        synchronized (SyncProxyALM.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    public void speak(String text, Integer correlationID) throws SyncException {
        if (disposed) {
            throw new SyncException("disposed");
        }
        spoken.add(text);
    }

    public void sendRPCRequest(RPCRequest request) throws SyncException {
        if (disposed) {
            throw new SyncException("disposed");
        }
        sent.add(request);
    }

    public List<RPCRequest> sent() {
        return sent;
    }

    public List<String> spoken() {
        return spoken;
    }

    public IProxyListenerALM getListener() {
        return listener;
    }
}
