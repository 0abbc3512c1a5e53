/*
 * Implements TtsEngine by forwarding each call to a speech engine in a separate app, reached
 * through a bound service. init only requests the binding; the service arrives later in
 * onServiceConnected, which opens the remote engine and sets connected. Until then, play, stop and
 * getStatus2 do nothing and return 0. Every remote call swallows RemoteException, and an optional
 * ConnectionListener hears of connects and disconnects.
 */
package com.baidu.navi.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.tts.aidl.RemoteTtsService;

public class LyTtsPlayer implements TtsEngine {

  private static final String TAG = "TTS-" + LyTtsPlayer.class.getSimpleName();

  private ConnectionListener listener;
  private boolean connected = false;
  private RemoteTtsService remoteService;
  private Context context;

  /**
   * 监听远程服务回调
   */
  public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
  }

  /**
   * Both callbacks notify the listener first, so on connect the listener runs before remoteService
   * is set.
   */
  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      if (listener != null) {
        listener.onDisconnected();
      }
      remoteService = null;
      connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      if (listener != null) {
        listener.onConnected();
      }
      remoteService = RemoteTtsService.Stub.asInterface(service);
      if (null != remoteService) {
        try {
          remoteService.openEngine();
        } catch (RemoteException e) {
        }
        // connected is set even when openEngine threw.
        connected = true;
      }
    }
  };

  @Override
  public int init() {
    context = BaiduMapApplication.getInstance().getApplicationContext();
    // Returns 0 only when a new bind request is accepted, and 1 when already connected or when
    // binding is refused.
    if (!connected) {
      Intent intent = new Intent("com.baidu.navonline.TTSService");
      intent.setPackage("com.baidu.navonline.ttsservice");
      if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
        return 0;
      } else {
        return 1;
      }
    }
    return 1;
  }

  @Override
  public int getStatus2() {
    int status = 0;
    if (remoteService != null) {
      try {
        status = remoteService.getState();
      } catch (RemoteException e) {
      }
    }
    return status;
  }

  @Override
  public int play(String speech, boolean bPreempt) {
    int errorCode = 0;
    try {
      if (remoteService != null) {
        errorCode = remoteService.speak(speech, bPreempt);
      }
    } catch (RemoteException e) {
    }
    return errorCode;
  }

  @Override
  public void shutdown() {
    if (remoteService != null) {
      try {
        remoteService.closeEngine();
      } catch (RemoteException e) {
      }
    }
    // Uses the context stored by init, so init must have been called first.
    context.unbindService(connection);
    connected = false;
  }

  @Override
  public void stop() {
    if (remoteService != null) {
      try {
        remoteService.stop();
      } catch (RemoteException e) {
      }
    }
  }

  /**
   * Volume and play-mode changes are not forwarded to the remote engine.
   */
  @Override
  public void setVolume(boolean isMax) {

  }

  @Override
  public void setDuckMode() {

  }

  @Override
  public void setNormalMode() {

  }

  /**
   * 返回远程服务回调接口
   */
  public ConnectionListener getListener() {
    return listener;
  }

  /**
   * 设置远程服务回调接口
   */
  public void setListener(ConnectionListener listener) {
    this.listener = listener;
  }
}
