// Stand-in for the location SDK's options, keeping its short setter names: a(String) coordinate
// type, a(int) interval in ms, a(boolean) use GPS; b(String) address detail, b(boolean),
// c(String) product and d(String) service name are accepted and unused here.
package com.baidu.location;

public class LocationClientOption {
    String coordType = "bd09ll";
    int scanSpan;
    boolean openGps;

    public void a(String coordType) {
        this.coordType = coordType;
    }

    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(String addrType) {
    }

    public void b(boolean flag) {
    }

    public void c(String prodName) {
    }

    public void d(String serviceName) {
    }
}
