/*
 * Async command that asks ConfigEngine for discount hints at a point and turns the matching engine
 * result into an event. prepare sends the request, shouldHandle keeps only TaskResult
 * notifications of the discount type, and compute parses the match through parseDiscount. The
 * callback and timeout go to AsyncCommand together with ConfigEngine.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.DiscountHintHolder;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.event.EventBase;
import com.baidu.mapframework.util.async.AsyncCommand;
import com.baidu.mapframework.util.async.ResultCallback;
import com.baidu.platform.comapi.engine.ConfigEngine;
import com.baidu.platform.comapi.engine.TaskResult;
import com.baidu.platform.comapi.geo.Point;

import java.util.Observable;

class DownloadDiscountRequest extends AsyncCommand {
    private Point point;

    public DownloadDiscountRequest(ResultCallback<EventBase> callback, Point pt, long timeout) {
        super(ConfigEngine.getInstance(), callback, timeout);
        this.point = pt;
    }

    @Override
    protected void prepare() {
        ConfigEngine.getInstance().requestDiscount(point);
    }

    @Override
    protected boolean shouldHandle(Observable o, Object arg) {
        boolean matched = false;
        if (arg instanceof TaskResult) {
            TaskResult data = (TaskResult) arg;
            // 97 is the task type of the discount query
            if (data.taskType == 97) {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * Returns null when the argument is not a TaskResult, has another task type or cannot be
     * parsed; on success the model is stored in DiscountHintHolder, which is what stops
     * LocationDiscountHandler from asking again.
     */
    protected EventBase parseDiscount(Object arg) {
        if (arg instanceof TaskResult) {
            TaskResult data = (TaskResult) arg;
            String downLoadRecord = data.result;
            if (data.taskType == 97) {
                DiscountHintModel discountHintModel = DiscountHintModel.parse(downLoadRecord);
                if (discountHintModel != null) {
                    DiscountHintHolder.setDiscountHintModel(discountHintModel);
                    return new DiscountHintHolder();
                }
            }
        }
        return null;
    }

    @Override
    protected void onTimeout(boolean posted) {
    }

    @Override
    protected Object compute(Object arg0) {
        EventBase discountEvent = parseDiscount(arg0);
        return discountEvent;
    }
}
