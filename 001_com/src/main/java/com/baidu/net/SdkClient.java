package com.baidu.net;

import android.content.Context;

/**
 * 执行HttpRequestTask的客户端，持有应用Context
 */
public class SdkClient {
  private final Context context;

  public SdkClient(Context context) {
    this.context = context;
  }
}
