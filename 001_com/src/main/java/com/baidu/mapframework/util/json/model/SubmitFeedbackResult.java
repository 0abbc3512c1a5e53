package com.baidu.mapframework.util.json.model;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * model for result of request for feedback
 */
public class SubmitFeedbackResult implements ResponseModel {
    /**
     * 提交结果代码
     */
    public int errorCode;
    /**
     * 提交结果类型
     */
    public String type;
    /**
     * 具体描述
     */
    public String detail;
}
