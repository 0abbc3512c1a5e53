/*
 * Common contract for the speech engines that the manager switches between at runtime.
 */
package com.baidu.navi.tts;

public interface TtsEngine {

  public int init();

  public int getStatus2();

  public int play(String speech, boolean bPreempt);

  public void shutdown();

  public void stop();

  public void setVolume(boolean isMax);

  public void setDuckMode();

  public void setNormalMode();
}
