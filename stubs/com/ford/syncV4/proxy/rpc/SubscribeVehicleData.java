// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): request SubscribeVehicleData.
package com.ford.syncV4.proxy.rpc;

import com.ford.syncV4.proxy.RPCRequest;

public class SubscribeVehicleData extends RPCRequest {
    public Boolean fuelLevel_State;

    public void setFuelLevel_State(Boolean v) {
        fuelLevel_State = v;
    }
}
