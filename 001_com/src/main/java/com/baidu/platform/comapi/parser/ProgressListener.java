/*
 * Callback that receives a phase name and an integer percent.
 */
package com.baidu.platform.comapi.parser;

public interface ProgressListener {
  public void onProgress(String phase, int percent);
}
