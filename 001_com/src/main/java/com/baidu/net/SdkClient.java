/*
 * Runs one HttpRequestTask on the calling thread with a fresh client. The task prepares the
 * client, builds the request and is told when the response has arrived; its finish hook runs on
 * every exit.
 */
package com.baidu.net;

import android.content.Context;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 执行HttpRequestTask的客户端，持有应用Context
 */
public class SdkClient {
  private final Context context;

  public SdkClient(Context context) {
    this.context = context;
  }

  /**
   * Runs the task on the calling thread: onPrepare, the request createRequest builds, then
   * onFinish. Returns the reply text; an HTTP error status throws IOException.
   */
  public String execute(HttpRequestTask task) throws IOException {
    DefaultHttpClient client = new DefaultHttpClient();
    task.onPrepare(client);
    try {
      // The receiving flag is false while the request is in flight and true once a response is
      // back.
      task.setReceiving(false);
      HttpResponse response = client.execute(task.createRequest());
      task.setReceiving(true);
      int status = response.getStatusLine().getStatusCode();
      // 400 and above throw, yet the finally block still calls onFinish and shuts the client down.
      if (status >= 400) {
        throw new IOException("HTTP " + status);
      }
      HttpEntity entity = response.getEntity();
      // A reply without a body yields an empty string, not null.
      if (entity == null) {
        return "";
      }
      Header encoding = entity.getContentEncoding();
      // A gzip content encoding is unwrapped before the body is decoded as UTF-8.
      if (encoding != null && encoding.getValue().contains("gzip")) {
        entity = new GzipDecompressingEntity(entity);
      }
      return EntityUtils.toString(entity, "UTF-8");
    } finally {
      task.onFinish(client);
      // Each call shuts down its own client, so connections are never reused between calls.
      client.getConnectionManager().shutdown();
    }
  }
}
