// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): data SoftButton.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.rpc.enums.SoftButtonType;
import com.ford.syncV4.proxy.rpc.enums.SystemAction;

public class SoftButton {
    public Integer softButtonID;
    public String text;
    public SoftButtonType type;
    public SystemAction systemAction;
    public Boolean isHighlighted;

    public void setSoftButtonID(Integer v) {
        softButtonID = v;
    }

    public void setText(String v) {
        text = v;
    }

    public void setType(SoftButtonType v) {
        type = v;
    }

    public void setSystemAction(SystemAction v) {
        systemAction = v;
    }

    public void setIsHighlighted(Boolean v) {
        isHighlighted = v;
    }
}
