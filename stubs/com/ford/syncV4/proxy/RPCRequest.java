// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): base of the requests sent to the car unit.
package com.ford.syncV4.proxy;

public class RPCRequest {
    private Integer correlationID;

    public void setCorrelationID(Integer id) {
        correlationID = id;
    }

    public Integer getCorrelationID() {
        return correlationID;
    }
}
