/*
 * Holds one process-wide TtsEngine and routes every speech call to it. initPlayer picks the remote
 * engine when the setting asks for it and its bind request is accepted; otherwise it picks the
 * built-in engine. It swaps to the built-in engine if the remote service later disconnects. Each
 * call is a no-op, or returns 0, while no engine is set, and mute and unmute gate speak through
 * speechBlocked.
 */
package com.baidu.navi.tts;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviSettings;

public class TTSPlayerManager {
  private static final boolean DEBUG = false;

  private static final String TAG = "TTS-BaseTTSPlayer";
  private static TTSPlayerManager instance = null;

  public static TTSPlayerManager getInstance() {
    if (instance == null) {
      synchronized (TTSPlayerManager.class) {
        if (instance == null) {
          instance = new TTSPlayerManager();
        }
      }
    }
    return instance;
  }

  /**
   * Clears the singleton, so the next getInstance builds a fresh manager with no engine until
   * initPlayer runs again.
   */
  public static void release() {
    if (instance != null) {
      synchronized (TTSPlayerManager.class) {
        if (instance != null) {
          instance.releaseResources();
        }
      }
    }
    instance = null;
  }

  private TtsEngine currentPlayer;

  private boolean speechBlocked;

  private void releaseResources() {

  }

  public void initPlayer() {
    speechBlocked = false;
    if (NaviSettings.isUseLyTts(BaiduMapApplication.getInstance())) {
      LyTtsPlayer lyttsPlayer = new LyTtsPlayer();
      if (lyttsPlayer.init() == 0) {
        // The listener is attached only after init has already issued the bind request.
        lyttsPlayer.setListener(new LyTtsPlayer.ConnectionListener() {

          @Override
          public void onDisconnected() {
            // fall back to the built-in engine when the remote service goes away
            if (currentPlayer instanceof LyTtsPlayer) {
              EjTtsPlayer ejttsPlayer = new EjTtsPlayer();
              // The remote engine is shut down and replaced only if the built-in one initialises;
              // otherwise the disconnected engine stays current.
              if(ejttsPlayer.init() == 0) {
                currentPlayer.shutdown();
                currentPlayer = ejttsPlayer;
              }
            }
          }

          @Override
          public void onConnected() {
          }
        });
        currentPlayer = lyttsPlayer;
        return;
      }
    }

    EjTtsPlayer ejttsPlayer = new EjTtsPlayer();
    if (ejttsPlayer.init() == 0) {
      currentPlayer = ejttsPlayer;
    }
  }

  public void setVolume(boolean isMax) {
    if (currentPlayer != null) {
      try {
        currentPlayer.setVolume(isMax);
      } catch (Exception ex) {
        Logger.error(TAG, "TTSPlayer error!");
      }
    }
  }

  public int getStatus() {
    return currentPlayer != null ? currentPlayer.getStatus2() : 0;
  }

  public int speak(String speech, boolean bPreempt) {
    // Returns 0 without speaking while muted or before any engine exists.
    return (currentPlayer != null && !speechBlocked) ? currentPlayer.play(speech, bPreempt) : 0;
  }

  public void setDuckMode() {
    if (currentPlayer != null) {
      currentPlayer.setDuckMode();
    }
  }

  public void setNormalMode() {
    if (currentPlayer != null) {
      currentPlayer.setNormalMode();
    }
  }

  public void stop() {
    if (currentPlayer != null) {
      currentPlayer.stop();
    }
  }

  public void shutdown() {
    if (currentPlayer != null) {
      currentPlayer.shutdown();
    }
  }

  public boolean isEjTtsActive() {
    return currentPlayer != null && currentPlayer instanceof EjTtsPlayer;
  }

  public boolean isLyTtsActive() {
    return currentPlayer != null && currentPlayer instanceof LyTtsPlayer;
  }

  public void mute() {
    // Speaks empty text with preemption to cut off current speech before blocking; if
    // speechBlocked were set first, speak would skip this call.
    speak("", true);
    speechBlocked = true;
  }

  public void unmute() {
    speechBlocked = false;
  }
}
