// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request Show.
package com.ford.syncV4.proxy.rpc;

import java.util.Vector;
import com.ford.syncV4.proxy.RPCRequest;

public class Show extends RPCRequest {
    public String mainField1;
    public String mainField2;
    public Vector<SoftButton> softButtons;

    public void setMainField1(String v) {
        mainField1 = v;
    }

    public void setMainField2(String v) {
        mainField2 = v;
    }

    public void setSoftButtons(Vector<SoftButton> v) {
        softButtons = v;
    }
}
