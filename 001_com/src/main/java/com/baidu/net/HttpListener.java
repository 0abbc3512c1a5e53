package com.baidu.net;

/**
 * 请求任务的监听者标记接口，具体回调由实现类定义
 */
public interface HttpListener {
}
