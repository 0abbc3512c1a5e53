package com.baidu.mapframework.util.json.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * model for result of request for feedback
 */
public class SubmitFeedbackResponse implements ResponseModel {
    /**
     * 返回码
     */
    public int errorNo;
    /**
     * 提交结果
     */
    public SubmitFeedbackResult result;
}
