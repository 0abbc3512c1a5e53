/*
 * Defines the parameter and listener operations ApiRequest implements, letting callers fill URL,
 * JSON request, post and file parameters without depending on the concrete request class.
 */
package com.baidu.components.uploadpic.api;

import com.baidu.net.HttpListener;

import org.apache.http.entity.mime.content.FileBody;

public interface ApiRequestSink{
    public void putUrlParam(String key, String val);

    public void setFieldsJson(String json);

    public void putRequestParam(String key, String val);

    public boolean addListener2(HttpListener listener);
    /**
     * 放到post请求体的param中
     * @param k
     * @param v
     */
	void putPostParam(String k, String v);

	void addFileBody(String name,FileBody body);
}
