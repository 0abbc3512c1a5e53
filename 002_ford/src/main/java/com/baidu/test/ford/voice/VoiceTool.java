/*
 * Wraps one VoiceRecognitionClient session that is fed audio from outside. startRecognition builds
 * a config around a fresh ExternalRecorder and starts the client, feedAudio pushes byte buffers
 * into that recorder, and finishSpeaking, stopRecognition or release end the session. The stopping
 * flag gates feeding, and started records whether the last start returned 0. The inner listener
 * receives the client's status and error callbacks and reports outcomes to ViewController's
 * singleton. init must run before startRecognition, and startRecognition before feedAudio or any
 * stop method, since these use appContext and recorder.
 */
package com.baidu.test.ford.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.baidu.test.ford.ViewController;
import com.baidu.voicerecognition.android.ExternalRecorder;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;

import java.util.List;

public class VoiceTool {
    private static final String TAG = "zzq";
    private static final boolean DEBUG = false;
    private static final int SAMPLE_RATE_BITS = 32;
    private static VoiceTool instance = null;
    /**
     * 静态上下文
     */
    private static Context appContext = null;

    private ExternalRecorder recorder;
    /**
     * While true, feedAudio drops buffers; it is set by every stop path and by a failed start.
     */
    private boolean stopping;
    /**
     * 语音识别是否开启
     */
    private boolean started;
    private VoiceStatusListener statusListener = new VoiceStatusListener();

    /**
     * Last value returned by startVoiceRecognition; -1 before the first start.
     */
    int startResult =-1;
    /**
     * A no-op listener, null below API level 8; it is used only to abandon audio focus in release.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = Build.VERSION.SDK_INT >= 8 ? new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    } : null;

    /**
     * 语音识别单例的获取
     *
     * @return 单例
     */
    public static VoiceTool getInstance() {
        if (instance == null) {
            instance = new VoiceTool();
        }
        return instance;
    }

    /**
     * 初始化appContext，仅首次调用生效
     *
     * @param context
     */
    public void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    /**
     * 开启语音识别
     *
     * @return 返回VoiceRecognitionClient.startVoiceRecognition
     */
    public int startRecognition() {
        VoiceRecognitionConfig config = new VoiceRecognitionConfig(SAMPLE_RATE_BITS);
        // A recorder from a successful earlier start is released before being replaced; after a
        // failed start it was already released in the else branch below.
        if (started && recorder != null) {
            recorder.release();
        }
        // Each start uses a new recorder; 16000 is the same figure as the 16 kHz rate
        // SyncProxyManager requests for audio pass-thru.
        recorder = new ExternalRecorder(16000, null);


        // Hands the recorder to the config so that buffers given to feedAudio reach the
        // recognition client.
        config.setMockRecord(recorder);
        config.setServerUrl("http://vse.baidu.com/echo.fcgi");
        config.setUserDataUrl("http://vse.baidu.com/echo.fcgi");
        config.enableVoicePower(false);
        startResult = VoiceRecognitionClient.getInstance(appContext).startVoiceRecognition(this.statusListener, config);
        // Only a return of 0 counts as started; on any other value the client is stopped and the
        // recorder released.
        started = (startResult == 0);
        if (started)
        {
            recorder.startRecording();
        } else {
            VoiceRecognitionClient.getInstance(appContext).stopVoiceRecognition();
            recorder.release();
        }
        // Cleared only when started so feedAudio forwards data again.
        stopping = !started;

        return startResult;
    }

    /**
     * 喂语音，最终效果是把数据传给百度识别模块
     *
     * @param data 语音
     */
    public void feedAudio(byte[] data) {
        // Needs a prior startRecognition, since recorder is null until then; the whole array is
        // forwarded.
        if (!stopping) {
            recorder.feedAudioBuffer(data, 0, data.length);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 说完了
     */
    public void finishSpeaking() {
        // The flag is set before the recorder stops, so any feedAudio calls that follow drop their
        // data.
        stopping = true;
        recorder.stop();
        VoiceRecognitionClient.getInstance(appContext).speakFinish();
    }

    /**
     * 停止语音识别
     */
    public void stopRecognition() {
        stopping = true;
        recorder.stop();
        VoiceRecognitionClient.getInstance(appContext).stopVoiceRecognition();
    }

    /**
     * 释放
     */
    public void release() {
        // Stops the recorder, then the client through stopRecognition, and on API 8 or later gives
        // up the audio focus held under audioFocusListener.
        stopping = true;
        recorder.stop();
        stopRecognition();
        if (Build.VERSION.SDK_INT >= 8) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Releases the client singleton only; the VoiceTool instance and its recorder are kept.
     */
    public static void releaseInstance() {
        VoiceRecognitionClient.releaseInstance();
    }

    /**
     * 语音识别状态的回调们
     */
    private class VoiceStatusListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener {

        /**
         * Status 4 ends the session and tells ViewController that speech finished. Status 5
         * delivers a list of result strings, and 61440 shows a cancelled message; both of these
         * also report the end of recognition.
         */
        public void onClientStatusChange(int status, Object obj) {

            switch (status) {
                case 4: {
                    finishSpeaking();
                    ViewController.getInstance().onSpeechFinished();
                    break;
                }
                case 5: {
                    List<String> list = (List<String>) obj;
                    String[] result = new String[list.size()];
                    StringBuilder sBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        result[i] = list.get(i);
                        sBuilder.append(list.get(i) + "    ,");
                    }
                    // An empty list shows an error message instead of handling results;
                    // onRecognitionEnded runs in both cases.
                    if (list == null
                            || list.size() == 0) {
                        // 如果结果为空
                        ViewController.getInstance().showMessage("识别错误");
                    } else {
                        ViewController.getInstance().handleVoiceResults(list);
                    }
                    ViewController.getInstance().onRecognitionEnded();
                    break;
                }
                case 61440: {
                    ViewController.getInstance().showMessage("用户已取消");
                    ViewController.getInstance().onRecognitionEnded();
                    break;
                }
                default: {
                    break;
                }
            }

        }

        /**
         * Every error first ends recognition, runs finishSpeaking and reports speech finished. The
         * nested switches only choose a message, and unlisted types or codes show none.
         */
        public void onError(int errorType, int errorCode) {
            ViewController.getInstance().onRecognitionEnded();
            finishSpeaking();
            ViewController.getInstance().onSpeechFinished();
            switch (errorType) {
                // This type shows no message for any code.
                case 327680: {
                    switch (errorCode) {
                        default:
                            break;
                    }
                    break;
                }
                case 196608: {
                    switch (errorCode) {
                        case 196609:
                            ViewController.getInstance().showMessage("设备不可用");
                            break;
                        case 196610:
                            ViewController.getInstance().showMessage("录音中断");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 131072: {
                    switch (errorCode) {
                        case 131074:
                            ViewController.getInstance().showMessage("抱歉，wei4zhao3dao4相关结果，请再说一次");
                            break;
                        case 131075:
                            ViewController.getInstance().showMessage("语音太短或太长");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 262144: {
                    switch (errorCode) {
                        case 262145:
                            ViewController.getInstance().showMessage("网络不可用");
                            break;
                        case 262146:
                            ViewController.getInstance().showMessage("网络连接失败");
                            break;
                        case 262147:
                            ViewController.getInstance().showMessage("网络连接超时");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }

        }

        public void onNetworkStatusChange(int status, Object obj) {
        }
    }
}
