// Stand-in for the location SDK's options: setCoordType, setScanSpan (interval in ms),
// setOpenGps (use GPS); setAddrType (address detail), b(boolean), setProdName and setServiceName
// are accepted and unused here.
package com.baidu.location;

public class LocationClientOption {
    String coordType = "bd09ll";
    int scanSpan;
    boolean openGps;

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
    }

    public void b(boolean flag) {
    }

    public void setProdName(String prodName) {
    }

    public void setServiceName(String serviceName) {
    }
}
