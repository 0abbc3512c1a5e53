/*
 * Mutable outcome of one OperateTask run: success flag, update flag, error text, parsed result.
 */
package com.baidu.baidumaps.promote.manager;

import com.baidu.baidumaps.promote.model.OperateResult;

public class OperateEvent {
    public boolean succeeded = false;
    public boolean dataUpdated = false;
    public String errorMessage = null;
    public OperateResult result = null;
}
