// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request AddCommand.
package com.ford.syncV4.proxy.rpc;

import java.util.Vector;
import com.ford.syncV4.proxy.RPCRequest;

public class AddCommand extends RPCRequest {
    public Integer cmdID;
    public Vector<String> vrCommands;
    public MenuParams menuParams;

    public void setCmdID(Integer v) {
        cmdID = v;
    }

    public void setVrCommands(Vector<String> v) {
        vrCommands = v;
    }

    public void setMenuParams(MenuParams v) {
        menuParams = v;
    }
}
