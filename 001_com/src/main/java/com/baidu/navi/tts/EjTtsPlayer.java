/*
 * Drives a native speech player through one session: init loads the Chinese and digit libraries,
 * opening the session whose handle every later call passes back, and creates the shared cue-sound
 * player. play either speaks text through that session or, for text with the cue prefix, plays the
 * cue sound instead. stop and shutdown end playback on the same handle, so init must run before
 * any other method.
 */
package com.baidu.navi.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.SystemUtils;
import com.sinovoice.ejtts.LongInt;
import com.sinovoice.ejttsplayer.TTSPlayer;

import java.io.File;

public class EjTtsPlayer implements TtsEngine {
  private static final String TAG = EjTtsPlayer.class.getSimpleName();

  private TTSPlayer ttsPlayer = null;
  private LongInt sessionHandle = null;
  private Context appContext;
  /**
   * Static, so all instances share one cue player; each init releases any previous one, and
   * shutdown releases and clears it.
   */
  private static MediaPlayer dingPlayer;

  @Override
  public int init() {
    appContext = BaiduMapApplication.getInstance().getApplicationContext();
    ttsPlayer = new TTSPlayer();
    sessionHandle = new LongInt();
    String chineseLibPath;
    String dataDir = appContext.getApplicationInfo().dataDir;
    // The app's own lib directory is preferred; if the file is missing, the system lib path is
    // used instead.
    chineseLibPath = new String(dataDir + "/lib/libCNPackage.so");
    File chineseFile = new File(chineseLibPath);
    if (!chineseFile.exists()) {
      chineseLibPath = "/system/lib/libCNPackage.so";
    }

    String englishLibPath = null;
    String digitLibPath;
    digitLibPath = new String(dataDir + "/lib/libDMPackage.so");
    File digitFile = new File(digitLibPath);
    if (!digitFile.exists()) {
      digitLibPath = "/system/lib/libDMPackage.so";
    }
    ttsPlayer.init(chineseLibPath, englishLibPath, digitLibPath, sessionHandle);
    ttsPlayer.setParam(18, 0x02, sessionHandle.nValue);
    ttsPlayer.setPlayMode(1);
    ttsPlayer.setParam(1, 0x1447, sessionHandle.nValue);

    if (dingPlayer != null) {
      dingPlayer.release();
    }
    dingPlayer = MediaPlayer.create(appContext, R.raw.ding);
    // Always reports success; the result of the native init is not checked.
    return 0;
  }

  @Override
  public int getStatus2() {
    LongInt status = new LongInt();
    ttsPlayer.getStatus(status, sessionHandle.nValue);
    return (int) status.nValue;
  }

  private static final String SOUND_CUE_PREFIX = "叮";

  @Override
  public int play(String speech, boolean bPreempt) {
    Logger.debug(TAG, "playTTSText, speech = " + speech);

    // Returned unchanged whenever nothing reaches the engine: during a phone call, for empty text,
    // for the cue sound, or after a swallowed exception.
    int errorCode = 0x37;
    try {
      if (!SystemUtils.isCallInProgress(appContext)) {
        // With preemption, playback is stopped when the status is 2 or 3; any other status is left
        // alone.
        if (bPreempt) {
          if (getStatus2() != 3) {
            if (getStatus2() == 2) {
              stop();
            }
          } else {
            stop();
          }
        }
        if (!TextUtils.isEmpty(speech)) {
          // Such text plays only the cue sound; the rest of that text is not spoken.
          if (speech.startsWith(SOUND_CUE_PREFIX)) {
            playDing();
          } else {
            errorCode = ttsPlayer.play(speech, null, sessionHandle.nValue);
          }
        }
      }
    } catch (Exception e) {

    }
    return errorCode;
  }

  @Override
  public void shutdown() {
    // A synthesizer in status 4 is resumed first, then stopped and its session ended.
    if (ttsPlayer.getSynthesizer().getStatus() == 4) {
      ttsPlayer.resume(sessionHandle.nValue);
    }
    ttsPlayer.stop(1, sessionHandle.nValue);
    ttsPlayer.end(sessionHandle.nValue);
    if (dingPlayer != null) {
      dingPlayer.release();
      dingPlayer = null;
    }
  }

  @Override
  public void stop() {
    ttsPlayer.stop(1, sessionHandle.nValue);
  }

  @Override
  public void setVolume(boolean isMax) {
    ttsPlayer.changeTTSPlayerVolume(isMax);
  }

  @Override
  public void setDuckMode() {
    if (ttsPlayer != null) {
      ttsPlayer.setPlayMode(1);
    }
  }

  @Override
  public void setNormalMode() {
    if (ttsPlayer != null) {
      ttsPlayer.setPlayMode(0);
    }
  }
  
  /**
   * Does nothing once shutdown has cleared the shared player, or before any init has run.
   */
  public static void playDing() {
    if (dingPlayer != null) {
      dingPlayer.start();
    }
  }
}
