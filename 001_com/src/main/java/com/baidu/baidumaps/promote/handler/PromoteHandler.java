/*
 * Contract for dispatch targets: init returning false drops the handler, and handle receives the
 * decoded query.
 */
package com.baidu.baidumaps.promote.handler;

import java.util.HashMap;

public interface PromoteHandler {
    public boolean init(PromoteDispatcher parent);

    public void handle(HashMap<String, String> params);

    public void release();
}
