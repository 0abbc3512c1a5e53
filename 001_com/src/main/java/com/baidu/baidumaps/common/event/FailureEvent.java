/*
 * Failure event with a reason text and a timeout flag; the one-argument constructor sets the flag
 * to false.
 */
package com.baidu.baidumaps.common.event;

public class FailureEvent extends FailureBase {

    private String reason;
    private boolean timeout;

    public FailureEvent(String mReason) {
        this(mReason, false);
    }

    public FailureEvent(String mReason, boolean timeout) {
        reason = mReason;
        this.timeout = timeout;
    }

    public String getReason() {
        return reason;
    }

}
