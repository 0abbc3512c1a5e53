/*
 * Base class for one HTTP request. Subclasses build the request in createRequest, and callers may
 * adjust the client in onPrepare and onFinish. The class also keeps the task's listener list, a
 * flag for whether it is receiving or sending, and the buffer size used for transfers. None of
 * these methods performs the request itself.
 */
package com.baidu.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Web查询任务抽象类
 */
public abstract class HttpRequestTask {
  /** HTTP监听器集合 */
  protected List<HttpListener> listeners;

  /** 请求任务是否在进行数据接收 */
  protected boolean receiving;

  /** 数据发送、读取缓冲大小 */
  protected int bufferSize = 0x1000; // 4K

  /**
   * HttpRequestTask构造函数
   */
  public HttpRequestTask() {
    receiving = false;
    // The listener list exists from construction, so the listener methods never see null.
    listeners = new ArrayList<HttpListener>();
  }

  /**
   * 由Web请求任务生成相应的请求对象
   * 
   * @return 具体Web请求
   */
  public abstract HttpUriRequest createRequest();

  /**
   * 空实现，子类可重写
   * 
   * @param httpClient
   *          HTTP客户端支持，通过HttpClient可以设置HttpParams等属性
   */
  public void onPrepare(AbstractHttpClient httpClient) {
  }

  /**
   * 空实现，子类可重写
   * 
   * @param httpClient
   *          HTTP客户端支持，通过HttpClient可以设置HttpParams等属性
   */
  public void onFinish(AbstractHttpClient httpClient) {
  }

  public synchronized boolean addListener(HttpListener listener) {
    // Null and duplicate listeners are rejected with false. Duplicates are found by equals through
    // contains.
    if (listener == null || listeners.contains(listener)) {
      return false;
    }
    return listeners.add(listener);
  }

  public synchronized boolean removeListener(HttpListener listener) {
    return listeners.remove(listener);
  }

  public List<HttpListener> getListeners() {
    // This returns the same list object that the synchronized methods modify, so callers see later
    // additions and removals.
    return this.listeners;
  }

  public synchronized void clearListeners() {
    listeners.clear();
  }

  /**
   * 设置请求任务接收数据时的状态
   * 
   * @param receive
   *          true表示请求接收数据时的状态; false表示请求发送数据时的状态
   */
  public void setReceiving(boolean receive) {
    this.receiving = receive;
  }

  /**
   * 判断请求任务是否正在接收数据
   * 
   * @return true请求任务正在接收数据; false请求任务正在发送数据
   */
  public boolean isReceiving() {
    return receiving;
  }

  /**
   * 设置HttpRequestTask数据发送、读取缓冲buffer的大小，若值小于等于0则设为1K
   * 
   * @param byteLength
   *          发送、读取缓冲buffer的大小
   */
  public void setBufferSize(int byteLength) {
    // The default is 0x1000, 4096 bytes. For example, setBufferSize(0) or setBufferSize(-5) gives
    // 0x400, 1024, while setBufferSize(8192) keeps 8192.
    if (byteLength <= 0) {
      bufferSize = 0x400;
    } else {
      bufferSize = byteLength;
    }
  }

  /**
   * 获取HttpRequestTask数据发送、读取缓冲buffer的大小
   * 
   * @return HttpRequestTask数据发送、读取缓冲buffer的大小
   */
  public int getBufferSize() {
    return bufferSize;
  }
}
