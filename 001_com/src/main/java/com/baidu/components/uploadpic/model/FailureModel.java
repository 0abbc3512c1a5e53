package com.baidu.components.uploadpic.model;

/** Delivered when a request could not be sent or got no reply. */
public class FailureModel extends BaseModel {
}
