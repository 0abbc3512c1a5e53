// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request SubscribeButton.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.RPCRequest;

public class SubscribeButton extends RPCRequest {
    public ButtonName buttonName;

    public void setButtonName(ButtonName v) {
        buttonName = v;
    }
}
