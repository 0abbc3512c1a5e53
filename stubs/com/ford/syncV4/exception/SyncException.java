// Stand-in for the Ford SYNC AppLink proxy library (com.ford.syncV4, not available): error of a proxy call.
package com.ford.syncV4.exception;

public class SyncException extends Exception {
    public SyncException(String msg) {
        super(msg);
    }
}
