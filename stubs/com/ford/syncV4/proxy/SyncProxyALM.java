// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): the proxy object.
package com.ford.syncV4.proxy;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.enums.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy to the car unit over Bluetooth. Without a car unit it never connects: requests are kept in
 * sent() (newest last) and no callback arrives.
 */
public class SyncProxyALM {
    private final IProxyListenerALM listener;
    private final List<RPCRequest> sent = new ArrayList<RPCRequest>();
    private boolean disposed;

    public SyncProxyALM(IProxyListenerALM listener, String appName, Boolean isMediaApp, Language language,
            Language hmiLanguage, String appID) throws SyncException {
        if (listener == null) {
            throw new SyncException("listener is null");
        }
        this.listener = listener;
    }

    public void dispose() throws SyncException {
        if (disposed) {
            throw new SyncException("already disposed");
        }
        disposed = true;
    }

    public void speak(String text, Integer correlationID) throws SyncException {
        if (disposed) {
            throw new SyncException("disposed");
        }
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

    public IProxyListenerALM getListener() {
        return listener;
    }
}
