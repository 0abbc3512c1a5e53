// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request EndAudioPassThru.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;

public class EndAudioPassThru extends RPCRequest {
}
