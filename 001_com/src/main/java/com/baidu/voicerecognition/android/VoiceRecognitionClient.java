/*
 * Runs one speech recognition session at a time from a single shared client. A start call checks
 * state and network, may play a begin tone, then starts the voice processing engine. The engine's
 * callbacks copy each processed audio chunk and work out speech start and end from detection
 * flags. Each chunk goes to a data uploader, and each status is posted to a Handler on the
 * context's main looper. handleMessage routes each message code by status type to client, error or
 * network handling, which updates mRecognitionStatus and mNetworkStatus. The session is torn down
 * by reset() after finish, error or cancel, which clears the listener and config. Final candidates
 * go to the listener and, when the user has opted in, to the statistics uploader.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.net.ConnectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音识别客户端：负责录音、语音检测、数据上传，并通过VoiceClientStatusChangeListener回调状态与结果。
 */
public final class VoiceRecognitionClient {
    /**
     * 内部使用
     */
    private static final int CLIENT_STATUS_TYPE = 0 << 16;

    /**
     * 步骤状态消息：开始录音
     */
    public static final int CLIENT_STATUS_START_RECORDING = CLIENT_STATUS_TYPE + 0;

    /**
     * 步骤状态消息：音频输入初始化完毕
     */
    public static final int CLIENT_STATUS_NONE = CLIENT_STATUS_TYPE + 1;

    /**
     * 步骤状态消息：语音识别检测到发音开始
     */
    public static final int CLIENT_STATUS_SPEECH_START = CLIENT_STATUS_TYPE + 2;

    /**
     * 步骤状态消息：语音识别检测到发音中
     */
    private static final int CLIENT_STATUS_SPEECH_SPEAKING = CLIENT_STATUS_TYPE + 3;

    /**
     * 步骤状态消息：语音识别检测到静音持续一段时间，此时录音自动终止
     */
    public static final int CLIENT_STATUS_SPEECH_END = CLIENT_STATUS_TYPE + 4;

    /**
     * 步骤状态消息：识别引擎识别结束，且结果已被返回
     */
    public static final int CLIENT_STATUS_FINISH = CLIENT_STATUS_TYPE + 5;

    /**
     * 步骤状态消息：开始播放开始提示音（如果有设置）
     */
    public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_START = CLIENT_STATUS_TYPE + 6;

    /**
     * 步骤状态消息：播放完毕开始提示音（如果有设置）
     */
    public static final int CLIENT_STATUS_PLAY_BEGINE_TONE_END = CLIENT_STATUS_TYPE + 7;

    /**
     * 步骤状态消息：开始播放结束提示音（如果有设置）
     */
    public static final int CLIENT_STATUS_PLAY_END_TONE_START = CLIENT_STATUS_TYPE + 8;

    /**
     * 步骤状态消息：完毕结束提示音（如果有设置）
     */
    public static final int CLIENT_STATUS_PLAY_END_TONE_END = CLIENT_STATUS_TYPE + 9;

    /**
     * 步骤状态消息：语音识别阶段返回的更新结果
     */
    public static final int CLIENT_STATUS_UPDATE_RESULTS = CLIENT_STATUS_TYPE + 10;

    /**
     * 步骤状态消息：用户取消录音识别，比如调用VoiceRecognitionClient.stopVoiceRecognition()
     */
    public static final int CLIENT_STATUS_USER_CANCELED = 15 << 12;

    /**
     * 状态消息：识别错误，详细错误码参考ERROR_CLIENT_*,ERROR_SERVER_*和ERROR_NETWORK_*
     */
    public static final int CLIENT_STATUS_ERROR = 0xffff;

    /**
     * 错误消息：音频录制相关错误，详细错误码参考ERROR_RECORDER_*
     */
    public static final int ERROR_RECORDER = 3 << 16;

    /**
     * 错误消息：录音设备被占用或录音设备不可用，或未获取相应的权限
     */
    public static final int ERROR_RECORDER_UNAVAILABLE = ERROR_RECORDER + 1;

    /**
     * 错误消息：录音被其他应用打断
     */
    public static final int ERROR_RECORDER_INTERCEPTED = ERROR_RECORDER + 2;

    /**
     * 错误消息：网络相关错误，详细错误码参考ERROR_NETWORK_*
     */
    public static final int ERROR_NETWORK = 4 << 16;

    /**
     * 错误消息：网络不可用
     */
    public static final int ERROR_NETWORK_UNUSABLE = ERROR_NETWORK + 1;

    /**
     * 错误消息：连接错误
     */
    public static final int ERROR_NETWORK_CONNECT_ERROR = ERROR_NETWORK + 2;

    /**
     * 错误消息：通讯超时
     */
    public static final int ERROR_NETWORK_TIMEOUT = ERROR_NETWORK + 3;

    /**
     * 错误消息：服务器返回的内容解析错误
     */
    public static final int ERROR_NETWORK_PARSE_EERROR = ERROR_NETWORK + 4;

    /**
     * 错误消息：服务器错误，详细错误码参考ERROR_SERVER_*
     */
    public static final int ERROR_SERVER = 5 << 16;

    /**
     * 从服务器未收到识别结果，是服务器错误的一种
     */
    public static final int ERROR_SERVER_NO_RESULT_FINDED = ERROR_SERVER + 4;

    /**
     * 语音识别超时，是服务器错误的一种
     */
    public static final int ERROR_SERVER_RECOGNITION_TIMEOUT = ERROR_SERVER + 1;

    /**
     * 发音时间太短，是服务器错误的一种
     */
    public static final int ERROR_SERVER_SPEECH_TOO_SHORT = ERROR_SERVER + 2;

    /**
     * 发音时间太长，是服务器错误的一种
     */
    public static final int ERROR_SERVER_SPEECH_TOO_LONG = ERROR_SERVER + 3;

    public static final int ERROR_SERVER_DECODER_6 = ERROR_SERVER + 6;

    public static final int ERROR_SERVER_DECODER_8 = ERROR_SERVER + 8;

    public static final int ERROR_SERVER_DECODER_7 = ERROR_SERVER + 7;

    public static final int ERROR_SERVER_DECODER_9 = ERROR_SERVER + 9;

    public static final int ERROR_SERVER_DECODER_10 = ERROR_SERVER + 0x10;

    /**
     * 无法识别语音文件格式，是服务器错误的一种
     */
    public static final int ERROR_SERVER_FORMAT_UNKNOWN = ERROR_SERVER + 0x11;

    /**
     * 语音识别过程中检测到多次静音，是服务器错误的一种
     */
    public static final int ERROR_SERVER_SPEECH_SILENCE = ERROR_SERVER + 5;

    /**
     * 非法应用名称，是服务器错误的一种
     */
    public static final int ERROR_SERVER_INVALID_APP_NAME = ERROR_SERVER + 0x1005;

    /**
     * 服务器内部发生未知错误，是服务器错误的一种
     */
    public static final int ERROR_SERVER_UNKNOWN_ERROR = ERROR_SERVER + 0x1004;

    /**
     * 服务器内部发生内部错误，是服务器错误的一种
     */
    public static final int ERROR_SERVER_INTERNAL_ERROR = ERROR_SERVER + 0x1003;

    /**
     * 服务器参数错误，是服务器错误的一种
     */
    public static final int ERROR_SERVER_PARAMETER_ERROR = ERROR_SERVER + 0x1001;

    /**
     * 服务器识别错误，是服务器错误的一种
     */
    public static final int ERROR_SERVER_RECOGNITION_ERROR = ERROR_SERVER + 0x1002;
    /**
     * 客户端错误，错误类型参考ERROR_CLIENT_*
     */
    public static final int ERROR_CLIENT = 2 << 16;

    /**
     * 本地未知错误，是客户端错误的一种
     */
    public static final int ERROR_CLIENT_UNKNOWN = ERROR_CLIENT + 1;

    /**
     * 语音识别过程中没有检测到音频，是客户端错误的一种
     */
    public static final int ERROR_CLIENT_NO_SPEECH = ERROR_CLIENT + 2;

    /**
     * 语音识别过程中检测到的音频太短，是客户端错误的一种
     */
    public static final int ERROR_CLIENT_TOO_SHORT = ERROR_CLIENT + 3;

    /**
     * 语音识别过程中检测到的音频太长，是客户端错误的一种
     */
    public static final int ERROR_CLIENT_TOO_LONG = ERROR_CLIENT + 3;

    /**
     * 本地发音引擎异常，是客户端错误的一种
     */
    public static final int ERROR_CLIENT_JNI_EXCEPTION = ERROR_CLIENT + 5;

    /**
     * 状态消息：网络状态相关常量
     */
    public static final int NETWORK_STATUS_FINISH = 0x10002; // 识别结束，结果已被返回

    /**
     * NETWORK_STATUS_* codes are NETWORK_STATUS_TYPE (0x10000) plus 1 to 3. The handler acts on
     * them only when the message's obj is the current uploader.
     */
    public static final int NETWORK_STATUS_START = 0x10001; // 网络开始连接

    /**
     * Carries no state change of its own: handleNetworkStatus turns it into a
     * CLIENT_STATUS_UPDATE_RESULTS refresh.
     */
    static final int NETWORK_STATUS_PACKAGE_FINISH = 0x10003; // 数据包发送完毕

    private static final int NETWORK_STATUS_TYPE = 1 << 16;

    private static final String TAG = VoiceRecognitionClient.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Created lazily by getInstance and cleared by releaseInstance.
     */
    private static VoiceRecognitionClient sInstance;

    /**
     * Set by startVoiceRecognition and nulled by reset, so code that can run after a reset must
     * check it for null.
     */
    private VoiceRecognitionConfig mConfig;

    private Context mContext;

    /**
     * Compared by identity against msg.obj, so network messages from an uploader already stopped
     * and dropped by stopPostingData are ignored.
     */
    private DataUploader mDataUploader;

    /**
     * Bound to the context's main looper, so every posted status is handled on the main thread,
     * whatever thread the engine callbacks run on.
     */
    private Handler mHandler;

    private static final int NETWORK_IDLE = 0;

    private static final int NETWORK_STARTED = 1;

    private static final int NETWORK_FINISHED = 2;

    private static final int NETWORK_ERROR = 3;

    /**
     * Goes IDLE to STARTED on NETWORK_STATUS_START and to FINISHED on NETWORK_STATUS_FINISH or
     * when stopPostingData stops a started upload. Any network error sets ERROR, and reset returns
     * it to IDLE.
     */
    private int mNetworkStatus = NETWORK_IDLE;

    /**
     * Written by the engine listener, read by getCurrentDBLevelMeter, and set back to 0 by reset.
     */
    long mLatestPower;

    /**
     * Held only while a tone plays; each completion listener compares its player against these
     * fields to tell the current tone from an earlier one, then clears the field.
     */
    private MediaPlayer mBeginTonePlayer = null;

    private MediaPlayer mEndTonePlayer = null;

    private VoiceClientStatusChangeListener mVoiceClientStatusChangeListener;

    /**
     * One engine is reused for every session. reset() cancels it, and startVoiceRecognition
     * refuses to start while its async processing is still running.
     */
    private VoiceProcessEngine mVREngine;

    /**
     * Raw power is capped at MAX_POWER, then divided by MAX_POWER / HUNDRED (50), which scales it
     * to 0..100 in getCurrentDBLevelMeter.
     */
    private final static int MAX_POWER = 5000;

    private final static int HUNDRED = 100; // for change power value

    private static final int RECOGNITION_STATUS_IDLE = 0;

    private static final int RECOGNITION_STATUS_PLAYING_BEGINE_TONE = 1;

    private static final int RECOGNITION_STATUS_STARTED = 2;

    private static final int RECOGNITION_STATUS_SPEECH_STARTED = 3;

    private static final int RECOGNITION_STATUS_SPEECH_ENDED = 4;

    private static final int RECOGNITION_STATUS_PLAYING_END_TONE = 5;

    /**
     * IDLE is required before a new start. PLAYING_BEGINE_TONE defers engine start to the tone's
     * completion. speakFinish acts only in STARTED and SPEECH_STARTED. PLAYING_END_TONE is left
     * for SPEECH_ENDED only when the end tone completes.
     */
    private int mRecognitionStatus;

    /**
     * 个人统计功能，最近一次识别的候选结果
     */
    private List<String> mServerResultList = null;

    /**
     * 服务器端数据结果的唯一id
     */
    private String mServerUniqueID = "";

    /**
     * 最近一次的VTLN数据
     */
    private int mVTLN = -1;

    /**
     * 是否已向上传器发送过起始数据包
     */
    private boolean mNetworkStartStatus = false;

    /**
     * Receives engine callbacks, turns detection flags into client statuses posted to mHandler,
     * and forwards audio to the uploader through postData.
     */
    private class MyVoiceProcessListener implements VoiceProcessEngine.VoiceProcessStatuseListener {

        /**
         * Set when the flag first changes to 1 and cleared only by reset(). It decides whether a
         * later flag 3 counts as speech end or as no speech.
         */
        private boolean isSpeechStarted = false;

        @Override
        public void onVoiceProcessed(int detectFlag, int lastDetectFlag, byte[] processedDataBuffer, int dataSize) {
            boolean isStarted, isEnded, isSentenceEnd;
            int clientStatus = CLIENT_STATUS_NONE;
            // Once reset has cleared the listener, nothing is posted or uploaded, so engine
            // callbacks that arrive after a cancel are dropped.
            if (mVoiceClientStatusChangeListener != null) {
                byte[] data = null;
                // The chunk is copied into an array of exactly dataSize bytes, so the posted
                // message and the uploader hold data that later writes to processedDataBuffer
                // cannot change.
                if (dataSize > 0) {
                    data = new byte[dataSize];
                    System.arraycopy(processedDataBuffer, 0, data, 0, dataSize);
                }
                // detectFlag为引擎的检测状态：0静音，1发音开始，3发音结束，4发音太长，2和5为终止
                isStarted = !mNetworkStartStatus && detectFlag == 1
                        && lastDetectFlag == 0;

                // Flags 2 and 5 always end the session. Flag 3 ends it only after a speech start
                // was seen; otherwise it is reported below as no speech.
                isEnded = (detectFlag == 2)
                        || (detectFlag == 5)
                        || (isSpeechStarted && detectFlag == 3);

                // A change from 1 to 0 marks a sentence end while recording goes on, and it is
                // passed to the uploader even with an empty chunk.
                isSentenceEnd = (detectFlag == 0)
                        && (lastDetectFlag == 1);

                // isStarted can be true only while mNetworkStartStatus is false, so a later 0 to 1
                // change after a sentence end does not mark a new start until an end flag has
                // cleared it.
                if (isStarted) {
                    // 需要将网络标志设置为true (此时可以确定录音已经启动成功，下一步要做的为设置状态标识，并开始发数据）
                    mNetworkStartStatus = true;
                }

                if (isEnded) {
                    // 需要将网络标志设置为false (此时可以确定录音已经终止，下一步要做的为停止发送数据，并等待结果返回）
                    mNetworkStartStatus = false;
                }

                // Statuses are produced only when the flag changes. Example: flags 0 then 1 post
                // CLIENT_STATUS_SPEECH_START once, and repeated 1s post nothing. Flag 4 posts
                // ERROR_CLIENT_TOO_LONG. Flag 0 maps to CLIENT_STATUS_NONE, which is never posted.
                if (detectFlag != lastDetectFlag) {
                    switch (detectFlag) {
                        case 0:
                            clientStatus = CLIENT_STATUS_NONE;
                            break;
                        case 1:
                            clientStatus = CLIENT_STATUS_SPEECH_START;
                            isSpeechStarted = true;
                            break;
                        case 2:
                            clientStatus = CLIENT_STATUS_SPEECH_END;
                            break;
                        case 3:
                            if (isSpeechStarted) {
                                clientStatus = CLIENT_STATUS_SPEECH_END;
                            } else {
                                clientStatus = ERROR_CLIENT_NO_SPEECH;
                            }
                            break;
                        case 4:
                            clientStatus = ERROR_CLIENT_TOO_LONG;
                            break;
                        case 5:
                            clientStatus = CLIENT_STATUS_SPEECH_END;
                            break;
                    }

                    // 如果状态发生变化
                    if (clientStatus != CLIENT_STATUS_NONE) {
                        // The copied chunk travels as msg.obj, but handleMessage passes only
                        // msg.what on to handleClientStatus.
                        mHandler.obtainMessage(clientStatus, data).sendToTarget();
                    }
                }

                // Empty chunks are skipped unless they carry a sentence end. An end with no data
                // still reaches the uploader as null with isEnded true, so the uploader is told of
                // the end in every case.
                if (dataSize > 0 || isSentenceEnd) { // 保证录音过程的正常退出
                    postData(data, isStarted, isSentenceEnd, isEnded);
                } else {
                    if (isEnded) {
                        postData(null, isStarted, false, true);
                    }
                }
            }

        }

        /**
         * Success and failure both go through mHandler; failure is posted as
         * ERROR_RECORDER_UNAVAILABLE.
         */
        @Override
        public void onRecordingStart(boolean successSign) {
            if (successSign) {
                mHandler.obtainMessage(CLIENT_STATUS_START_RECORDING).sendToTarget();
            } else {
                mHandler.obtainMessage(ERROR_RECORDER_UNAVAILABLE).sendToTarget();
            }
        }

        @Override
        public void onVoicePowerComputed(long voicePower) {
            mLatestPower = voicePower;
        }

        /**
         * errorType is used directly as the message code, so only codes whose status type matches
         * a case in handleMessage reach the listener.
         */
        @Override
        public void onError(int errorType) {
            mHandler.obtainMessage(errorType).sendToTarget();
        }

        /**
         * Called from the client's reset, so the next session starts with no earlier speech start
         * recorded.
         */
        public void reset() {
            isSpeechStarted = false;
        }

    }

    /**
     * One listener object serves the client for its whole lifetime; its per-session flag is
     * cleared by reset().
     */
    private MyVoiceProcessListener mVoiceProcessListener = new MyVoiceProcessListener();

    /**
     * Builds the main-looper handler and the engine once; both are reused across sessions.
     */
    private VoiceRecognitionClient(final Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped while no listener is set, before a start or after reset.
                // This also means handleError and handleNetworkStatus always see a non-null
                // listener.
                if (mVoiceClientStatusChangeListener != null) {
                    int status = msg.what;
                    int statusType = Utility.getStatusType(status);
                    switch (statusType) {
                        case CLIENT_STATUS_TYPE:
                            handleClientStatus(status);
                            break;

                        case ERROR_RECORDER:
                        case ERROR_NETWORK:
                        case ERROR_SERVER:
                        case ERROR_CLIENT:
                            handleError(statusType, status);
                            break;

                        case NETWORK_STATUS_TYPE:
                            // Messages from any uploader other than the current one are ignored,
                            // for example one already stopped by stopPostingData.
                            if (mDataUploader == msg.obj) {
                                Bundle bundle = msg.getData();
                                handleNetworkStatus(status, bundle);
                            }
                            break;
                    }
                }
            }
        };
        mVREngine = new VoiceProcessEngine();
        mRecognitionStatus = RECOGNITION_STATUS_IDLE;

    }

    /**
     * stopPostingData runs first, while the listener is still set, because it may call
     * onNetworkStatusChange; only after that are listener and config cleared. VTLN is saved only
     * in 0..255, so the initial -1 is never stored.
     */
    private void reset() {
        stopPostingData();
        mVREngine.cancel();
        mVoiceProcessListener.reset();
        mVoiceClientStatusChangeListener = null;
        mConfig = null;
        mLatestPower = 0;
        mNetworkStatus = NETWORK_IDLE;
        mRecognitionStatus = RECOGNITION_STATUS_IDLE;
        if (mVTLN >= 0 && mVTLN < 256) {
            PreferenceSetting.setVtlnWithCheckSum(mContext, mVTLN);
        }
    }

    /**
     * Updates the session state for one status, notifies the listener, and on speech end may start
     * the end tone.
     */
    private void handleClientStatus(int status) {
        // Read before the switch because reset() clears the field, yet the listener must still
        // hear CLIENT_STATUS_USER_CANCELED, CLIENT_STATUS_FINISH and CLIENT_STATUS_ERROR.
        VoiceClientStatusChangeListener listener = mVoiceClientStatusChangeListener;
        Object result = null;
        switch (status) {
            case CLIENT_STATUS_START_RECORDING:
            case CLIENT_STATUS_NONE:
                mRecognitionStatus = RECOGNITION_STATUS_STARTED;
                break;

            case CLIENT_STATUS_SPEECH_START:
            case CLIENT_STATUS_SPEECH_SPEAKING:
                mRecognitionStatus = RECOGNITION_STATUS_SPEECH_STARTED;
                break;
            case CLIENT_STATUS_SPEECH_END:
                mRecognitionStatus = RECOGNITION_STATUS_SPEECH_ENDED;
                break;
            case CLIENT_STATUS_USER_CANCELED:
                reset();
                break;
            case CLIENT_STATUS_FINISH:
                VoiceResult vr = mDataUploader.getResult();
                // The candidates and unique ID outlive the reset below, so setUserSelection can
                // refer to them. mConfig is read here, before reset() nulls it.
                result = mServerResultList = vr.candidateWordsList;
                mServerUniqueID = vr.uniqueServerID;
                if (this.isOpenResultToServer()) {
                    StatisticProcessor.getInstance().setProductID(mConfig.productId);
                    StatisticProcessor.getInstance().setServerUrl(mConfig.userDataURL);
                    // 检查并上传结果
                    StatisticProcessor.getInstance().checkShouldUpload(mContext);
                }
                reset();
                break;

            case CLIENT_STATUS_PLAY_BEGINE_TONE_START:
                mRecognitionStatus = RECOGNITION_STATUS_PLAYING_BEGINE_TONE;
                break;
            case CLIENT_STATUS_PLAY_BEGINE_TONE_END:
                // Advances only while the begin tone is still marked as playing, so a cancel
                // during the tone, which leaves the state IDLE, is not overridden.
                if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_BEGINE_TONE) {
                    mRecognitionStatus = RECOGNITION_STATUS_STARTED;
                }
                break;
            case CLIENT_STATUS_PLAY_END_TONE_START:
                mRecognitionStatus = RECOGNITION_STATUS_PLAYING_END_TONE;
                break;
            case CLIENT_STATUS_PLAY_END_TONE_END:
                if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_END_TONE) {
                    mRecognitionStatus = RECOGNITION_STATUS_SPEECH_ENDED;
                }
                break;
            // A null or empty intermediate result returns early and the listener hears nothing.
            // Otherwise VTLN is refreshed and the state goes back to STARTED.
            case CLIENT_STATUS_UPDATE_RESULTS:
                result = mDataUploader.getPostProcessResult();
                if (result != null && ((List)result).size() > 0) {
                    mVTLN = mDataUploader.getVTLN();
                    mRecognitionStatus = RECOGNITION_STATUS_STARTED;
                } else { return;
                }
                break;
            case CLIENT_STATUS_ERROR:
                reset();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onClientStatusChange(status, result);
        }
        // mConfig may already be null after a reset.
        if (status == CLIENT_STATUS_SPEECH_END && mConfig != null && mConfig.isEndSoundEnabled) {
            mEndTonePlayer = MediaPlayer.create(mContext, mConfig.endSoundResource);
            mEndTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the current end tone may post CLIENT_STATUS_PLAY_END_TONE_END, and only
                    // while the state still says it is playing. Every finished player is stopped
                    // and released either way.
                    if (mp == mEndTonePlayer) {
                        if (mHandler != null) {
                            if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_END_TONE) {
                                mHandler.obtainMessage(CLIENT_STATUS_PLAY_END_TONE_END).sendToTarget();
                            }
                        }
                        mEndTonePlayer = null;
                    }
                    mp.stop();
                    mp.release();
                }

            });
            mEndTonePlayer.start();
            // This recursive call sets PLAYING_END_TONE and reports the tone start to the
            // listener.
            handleClientStatus(CLIENT_STATUS_PLAY_END_TONE_START);
        }
    }

    /**
     * Records network errors, reports the error with its type and full code, then handles
     * CLIENT_STATUS_ERROR. That resets the session and also notifies onClientStatusChange.
     */
    private void handleError(int statusType, int status) {
        if (statusType == ERROR_NETWORK) {
            mNetworkStatus = NETWORK_ERROR;
        }
        mVoiceClientStatusChangeListener.onError(statusType, status);
        handleClientStatus(CLIENT_STATUS_ERROR);
    }

    private void handleNetworkStatus(int status, Bundle packagesendInfo) {
        if (status == NETWORK_STATUS_START) {
            mNetworkStatus = NETWORK_STARTED;
            mVoiceClientStatusChangeListener.onNetworkStatusChange(status, null);
        } else if (status == NETWORK_STATUS_FINISH) {
            // The network end is reported first; then handleClientStatus delivers the final
            // candidates and resets.
            mNetworkStatus = NETWORK_FINISHED;
            mVoiceClientStatusChangeListener.onNetworkStatusChange(status, null);
            handleClientStatus(CLIENT_STATUS_FINISH);
        } else if (status == NETWORK_STATUS_PACKAGE_FINISH) {
            handleClientStatus(CLIENT_STATUS_UPDATE_RESULTS);
        }
    }

    /**
     * Lazily creates the shared client. While an instance exists, the context passed on later
     * calls is ignored.
     */
    public static VoiceRecognitionClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceRecognitionClient(context);
        }
        return sInstance;
    }

    /**
     * Cancels any session, then nulls the context, so the released object refuses new starts with
     * START_WORK_RESULT_RELEASED.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance.stopVoiceRecognition();
            sInstance.mContext = null;
            sInstance = null;
        }
    }

    public boolean isCanRecord() {
        return true;
    }

    public static final int START_WORK_RESULT_WORKING = 0;

    public static final int START_WORK_RESULT_NET_UNUSABLE = 1;

    public static final int START_WORK_RESULT_NULL_LISTENER = 2;

    public static final int START_WORK_RESULT_RECORDER_UNUSABLE = 3;

    public static final int START_WORK_RESULT_RECOGNITING = 4;

    public static final int START_WORK_RESULT_RELEASED = 5; // 引擎已经释放

    /**
     * 启动语音识别服务
     * @param listener - 语音识别监听器
     * @param config - 语音识别配置类
     * @return 返回语音识别启动情况
     */
    public int startVoiceRecognition(VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config) {
        return startVoiceRecognition(listener, config, null);
    }

    /**
     * Checks run in a fixed order and the first failure wins: released, missing listener or
     * config, recorder, busy (state not IDLE or engine still processing), then no network. Apart
     * from clearing the last candidates, no field changes until every check passes.
     */
    public int startVoiceRecognition(VoiceClientStatusChangeListener listener, VoiceRecognitionConfig config,
            DataUploader uploader) {
        mServerResultList = null;
        if (mContext == null) {
            return START_WORK_RESULT_RELEASED;
        }
        if (listener == null || config == null) {
            return START_WORK_RESULT_NULL_LISTENER;
        }

        if (!isCanRecord()) {
            return START_WORK_RESULT_RECORDER_UNUSABLE;
        }

        if (mRecognitionStatus != RECOGNITION_STATUS_IDLE) {
            return START_WORK_RESULT_RECOGNITING;
        }

        if (mVREngine.isAyncProRunning()) {
            return START_WORK_RESULT_RECOGNITING;
        }

        if (!ConnectManager.isNetworkConnected(mContext)) {
            return START_WORK_RESULT_NET_UNUSABLE;
        }

        mConfig = config;
        mVoiceClientStatusChangeListener = listener;
        mVREngine.setListener(mVoiceProcessListener);
        mVREngine.setVTLN(PreferenceSetting.getVtlnWithCheckSum(mContext));

        if (uploader == null) {
            // With no uploader given, the platform level picks one: API levels below 5 get
            // DataPosterVersioned16.
            if (Build.VERSION.SDK_INT < 5) {
                mDataUploader = new DataPosterVersioned16(mContext, config);
            } else {
                mDataUploader = new DataPoster(mContext, config);
            }
        } else {
            mDataUploader = uploader;
        }
        // The uploader is given the same main-looper handler, whose network branch matches
        // messages by uploader identity.
        mDataUploader.setHandler(mHandler);
        // With a begin tone, the engine is started from the tone's completion, and only if the
        // state is still PLAYING_BEGINE_TONE, so a cancel during the tone prevents recording.
        if (config.isBegineSoundEnabled) {
            mBeginTonePlayer = MediaPlayer.create(mContext, config.beginSoundResource);
            mBeginTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mBeginTonePlayer == mp) {
                        if (mVREngine != null) {
                            if (mRecognitionStatus == RECOGNITION_STATUS_PLAYING_BEGINE_TONE) {
                                mVREngine.start(mContext, mConfig);
                                mHandler.obtainMessage(CLIENT_STATUS_PLAY_BEGINE_TONE_END).sendToTarget();
                            }
                        }

                        mBeginTonePlayer = null;
                    }
                    mp.stop();
                    mp.release();
                }

            });
            mBeginTonePlayer.start();
            // Sets PLAYING_BEGINE_TONE and notifies the listener on the caller's thread before
            // this method returns.
            handleClientStatus(CLIENT_STATUS_PLAY_BEGINE_TONE_START);
        }
        else { if (mVREngine != null) {
            // Without a tone, recording starts at once and the state goes straight to STARTED.
            mVREngine.start(mContext, config);
            mRecognitionStatus = RECOGNITION_STATUS_STARTED;
        }
        }

        return START_WORK_RESULT_WORKING;
    }

    /**
     * 通知说话结束
     */
    public void speakFinish() {
        // Ignored in every other state, such as while a tone plays or after speech end.
        if ((mRecognitionStatus == RECOGNITION_STATUS_STARTED)
                || (mRecognitionStatus == RECOGNITION_STATUS_SPEECH_STARTED)) {
            if (mVREngine != null) {
                mVREngine.speakingFinished();
            }
        }
    }

    /**
     * 通知取消语音识别服务
     */
    public void stopVoiceRecognition() {
        // Going through handleClientStatus means the listener still receives
        // CLIENT_STATUS_USER_CANCELED after reset has cleared the session.
        handleClientStatus(CLIENT_STATUS_USER_CANCELED);
    }

    /**
     * Synchronized with postData, so audio cannot be handed to the uploader while it is being
     * stopped and dropped. A started upload is reported to the listener as finished, which needs a
     * non-null listener at that point.
     */
    private synchronized void stopPostingData() {
        if (mDataUploader != null) {
            mDataUploader.stop();
            if (mNetworkStatus == NETWORK_STARTED) {
                mNetworkStatus = NETWORK_FINISHED;
                mVoiceClientStatusChangeListener.onNetworkStatusChange(NETWORK_STATUS_FINISH, null);
            }
            mDataUploader = null;
        }
    }

    public String getLibVer() {
        return "1.0.2.12";
    }

    /**
     * 获取当前音量
     */
    public long getCurrentDBLevelMeter() {
        // Returns 0..100: raw power is capped at 5000 and divided by 50, so 2600 gives 52 and 8000
        // gives 100. Power is reported when no config is set or power computation is enabled;
        // otherwise 0.
        return mConfig == null || mConfig.isToComputeVoicePower ? ((long) mLatestPower > MAX_POWER ? MAX_POWER
                : (long) mLatestPower) / (MAX_POWER / HUNDRED)
                : 0;
    }


    /**
     * Data is dropped when no uploader is set.
     */
    private synchronized void postData(byte[] data, boolean isStart, boolean isSentenceEnd, boolean isEnded) {
        if (mDataUploader != null) {
            mDataUploader.onReceiveData(data, isStart, isSentenceEnd, isEnded);
        }
    }
    
    /**
     * 用户选择了某一项后，调用本函数，以便让数据统计产品统计用户的选择。
     * @param position 用户选择的位置，从1开始 <br>
     * 例如，用户选择了第三项，那么position = 3
     */
    public void setUserSelection(int position) {
        // 是否需要添加在用户选择中
        if (this.isOpenResultToServer() && position > 0 && 
                mServerResultList != null && position <= mServerResultList.size()) {
            // Positions 1 to 5 are recorded as the number itself, so 3 becomes "3". Beyond 5 the
            // candidate text is recorded, so position 7 records mServerResultList.get(6). Nothing
            // is recorded unless the user opted in and the position lies within the last result
            // list.
            if (position > 5) {
                StatisticProcessor.getInstance()
                .addUserStastistic(mContext, mServerUniqueID, mServerResultList.get(position - 1));
            } else {
                StatisticProcessor.getInstance()
                .addUserStastistic(mContext, mServerUniqueID, position + "");
            }
        }
        
    }
    
    /**
     * 询问用户是否打开上传结果至服务器的选项。
     * 
     * @return 用户选择的值，如果返回true，那么表示用户选择开启。
     */
    public boolean isOpenResultToServer() {
        // Defaults to false, so statistics upload stays off until setOpenResultToServer(true) is
        // called.
        return PreferenceSetting.getBoolean(mContext, Constants.BDVR_IS_OPEN_RESULT_TO_SERVER_MD5,
                false);
    }

    /**
     * 设置上传结果至服务器开关的功能，可以用来开启/禁用数据统计功能。
     * @param isOpenResultToServer 如果设置为true，那么意味着开启上传结果的功能，否则禁止上传结果。
     */
    public void setOpenResultToServer(boolean isOpenResultToServer) {
        // Turning the option off also deletes the locally stored statistic files.
        PreferenceSetting.setBoolean(mContext, Constants.BDVR_IS_OPEN_RESULT_TO_SERVER_MD5,
                isOpenResultToServer);
        // 如果用户关闭了上传结果的功能
        if (!isOpenResultToServer) {
            // 删除本地的原有的数据
            StatisticProcessor.getInstance().deletaeAllFile(mContext);
        }
    }
    
    /**
     * Events routed through mHandler arrive on the main looper thread. The begin-tone start and
     * user-cancel notifications arrive on the thread that called startVoiceRecognition or
     * stopVoiceRecognition.
     */
    public interface VoiceClientStatusChangeListener {
        /**
         * obj is the candidate list for CLIENT_STATUS_FINISH, the post-processed results for
         * CLIENT_STATUS_UPDATE_RESULTS, and null otherwise.
         */
        public void onClientStatusChange(int status, Object obj);

        /**
         * Receives NETWORK_STATUS_START and NETWORK_STATUS_FINISH, always with a null obj.
         */
        public void onNetworkStatusChange(int status, Object obj);

        /**
         * type is the status type used for routing, and errorCode is the full code.
         */
        public void onError(int type, int errorCode);
    }

}
