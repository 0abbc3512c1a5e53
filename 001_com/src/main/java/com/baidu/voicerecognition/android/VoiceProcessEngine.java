/*
 * Runs one voice capture session at a time: recorded PCM chunks go into a native engine (mEngine),
 * which reports a speech-detection state and hands back processed bytes for a listener. start()
 * cancels any earlier session, sets isProcessing and the speech mode, then creates and starts a
 * VoiceRecorder that calls back into this object. onRecorderInited brings up the native engine,
 * onVoiceDataBuffered feeds it buffer by buffer, and onRecordingFinished or onRecordError tears it
 * down. mRecorder marks the active recorder so callbacks from any other one are ignored, and
 * isAsynProcRunning is shared across threads under asynProcLock.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioRecord;

import com.baidu.android.common.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance can serve several sessions, because each start() replaces the recorder and restarts
 * the engine.
 */
final class VoiceProcessEngine implements VoiceRecorder.VoiceRecorderListener {

    private final static String TAG = VoiceProcessEngine.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * Results of mfeDetect; any value above DETECT_RET_SILENCE_TO_SPEECH ends the session in
     * onVoiceDataBuffered.
     */
    public static final int DETECT_RET_SILENCE = 0;
    public static final int DETECT_RET_SILENCE_TO_SPEECH = 1;
    public static final int DETECT_RET_SPEECH_TO_SILENCE = 2;
    public static final int DETECT_RET_NO_SPEECH = 3;
    public static final int DETECT_RET_SPEECH_TOO_SHORT = 4;
    public static final int DETECT_RET_SPEECH_TOO_LONG = 5;

    /**
     * NO_VOICE_MSG (3) is sent as the detect flag when recording ends without speech, and it has
     * the same value as DETECT_RET_NO_SPEECH.
     */
    static final int EPD_MSG = 2;
    static final int VOICE_RESULT = 4;
    static final int NO_VOICE_MSG = 3;
    static final int SPD_MSG = 1;
    static final int SOCKET_UNCONN = 5;
    static final int VOICE_SEARCH_TIMEOUT = 6;

    // Single VAD mode
    private static final int SINGLE_INIT_PARAMETER_SPEECH_MODE = 0;
    private static final int SINGLE_INIT_PARAMETER_MAX_SP_DURATION = 4 * 100;
    private static final int SINGLE_INIT_PARAMETER_MIN_SP_DURATION = 1 * 5;
    private static final int SINGLE_INIT_PARAMETER_MAX_WAIT = 250;
    private static final int SINGLE_INIT_PARAMETER_MAX_SP_PAUSE = 15 * 1;
    private static final int SINGLE_INIT_PARAMETER_OFFSET = 8;
    private static final int SINGLE_INIT_PARAMETER_SPEECHIN_THRESHOLD_BIAS = 0;
    private static final int SINGLE_INIT_PARAMETER_SPEECHOUT_THRESHOLD_BIAS = 0;

    // Multiple VAD mode
    private static final int MULTIPLE_INIT_PARAMETER_SPEECH_MODE = 1;
    private static final int MULTIPLE_INIT_PARAMETER_SLEEP_TIMEOUT = 60;
    private static final int MULTIPLE_INIT_PARAMETER_SPEECH_END = 10 * 10;
    private static final int MULTIPLE_INIT_PARAMETER_MAX_SP_DURATION = 200 * 10;
    private static final int MULTIPLE_INIT_PARAMETER_SP_PAUSE = 224 * 1;

    private static final int BUFFER_MFE_READ_SIZE = 1024 * 8;

    /**
     * One 8192-byte array is reused for every mfeGetCallbackData call and passed to the listener
     * each time, so a listener that keeps data must copy it before the next buffer arrives.
     */
    private byte[] mDataBuffer = new byte[BUFFER_MFE_READ_SIZE];

    /**
     * Set by start() and cleared by cancel(); data and power callbacks are dropped while it is
     * false.
     */
    private boolean isProcessing = false;
    /**
     * Guards against initializing the engine twice and against a second teardown.
     */
    private boolean isEngineRunning = false;
    /**
     * True from recorder init until the recording finishes or fails, even when engine init failed.
     */
    private boolean isAsynProcRunning = false;
    private VoiceRecorder mRecorder;
    private VoiceProcessStatuseListener mListener;

    /**
     * Reset to DETECT_RET_SILENCE on each engine start; onRecordingFinished reads it to decide
     * whether a final flush is needed.
     */
    private int mLastDetectFlag = 0;
    /**
     * Stays -1 until start(); initEngine accepts only 0 or 1.
     */
    private int mSpeechMode = -1;
    /**
     * -1 means no value is passed to the engine.
     */
    private int mVTLN = -1;

    private JNI mEngine = new JNI();
    private String mPath;
    private Object asynProcLock;

    public VoiceProcessEngine() {
        SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_HH_mm_ss");
        mPath = formatter.format(new Date());
        asynProcLock = new Object();
        isAsynProcRunning = false;
    }

    public void setListener(VoiceProcessStatuseListener listener) {
        this.mListener = listener;
    }

    /**
     * Out-of-range values are ignored and the previous value kept, e.g. 300 leaves mVTLN
     * unchanged. It only takes effect if set before the recorder initializes, since initEngine
     * reads it then.
     */
    public void setVTLN(int vtln) {
        if (vtln >= 0 && vtln <= 255) {
            this.mVTLN = vtln;
        }
    }

    /**
     * The compress ratio follows the recorder's sample rate: 8000 Hz gives 0, 16000 Hz gives 4,
     * and any other rate also keeps 0. Init, open and start are each called even if an earlier one
     * fails, and success needs all three to return 0.
     */
    private boolean initEngine(VoiceRecorder recorder, int speechMode) {
        int sampleRate = recorder.getAudioRecord().getSampleRate();
        int compressRatio = 0;
        if (sampleRate == 8000) {
            compressRatio = 0;
        } else if (sampleRate == 16000) {
            compressRatio = 4;
        }

        if (speechMode == 0) {
            mEngine.mfeSetParam(10, 0);
            boolean res1 = mEngine.mfeInit(sampleRate, compressRatio) == 0;
            // The value goes in after mfeInit and before mfeOpen, and the byte cast wraps values
            // above 127, e.g. 200 becomes -56.
            if (mVTLN >= 0 && mVTLN < 256) {
                mEngine.mfePutCvn((byte) mVTLN);
                Log.e(TAG, "...." + (byte) mVTLN);
            }
            boolean res2 = mEngine.mfeOpen() == 0;
            boolean res3 = mEngine.mfeStart() == 0;
            return res1 && res2 && res3;
        } else if (speechMode == 1) {
            mEngine.mfeSetParam(10, 1);
            mEngine.mfeSetParam(1, 250);
            mEngine.mfeSetParam(2, 400);
            mEngine.mfeSetParam(3, 10);
            mEngine.mfeSetParam(4, 5);
            mEngine.mfeSetParam(8, 0);
            boolean res1 = mEngine.mfeInit(sampleRate, compressRatio) == 0;

            if (mVTLN >= 0 && mVTLN < 256) {
                mEngine.mfePutCvn((byte) mVTLN);
                Log.e(TAG, "...." + (byte) mVTLN);
            }

            boolean res2 = mEngine.mfeOpen() == 0;
            boolean res3 = mEngine.mfeStart() == 0;
            return (res1 && res2 && res3);
        }
        // Any other mode leaves the engine unstarted, so startEngine records it as not running.
        return false;

    }

    @Override
    public boolean onRecorderInited(VoiceRecorder recorder, boolean success) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_HH_mm_ss");
        mPath = formatter.format(new Date());
        boolean engineInitedSuccess = false;
        if (success) {
            engineInitedSuccess = startEngine(recorder, mSpeechMode);
            if (engineInitedSuccess) {
                mRecorder = recorder;
            }
        }
        if (success && !engineInitedSuccess) {
            Log.e(TAG, "init engine failure");
        }
        if (this.mListener != null) {
            this.mListener.onRecordingStart(engineInitedSuccess);
        }
        synchronized (this.asynProcLock) {
            this.isAsynProcRunning = true;
        }
        return engineInitedSuccess;
    }

    @Override
    public void onVoiceDataBuffered(VoiceRecorder recorder, short[] voiceBuffer, int sizeInShort) {
        // Chunks from a recorder other than the current one, or that arrive after cancel(), are
        // dropped before reaching the engine.
        if ((recorder == this.mRecorder) && this.isProcessing) {
            int detectFlag = 0;
            final int returnValue = mEngine.mfeSendData(voiceBuffer, sizeInShort);
            // A non-zero send result stops recording without asking the engine for a detect state.
            if (0 != returnValue) {
                cancel();// 或存在错误所以取消
            } else {
                detectFlag = mEngine.mfeDetect();
                int readlen = -1;

                // Bytes are read only for states 0 to 2; for any other state readlen stays -1 and
                // the listener gets -1 with the old buffer contents.
                if (detectFlag == DETECT_RET_SILENCE) {
                    readlen = mEngine.mfeGetCallbackData(mDataBuffer, mDataBuffer.length);
                } else if (detectFlag == DETECT_RET_SILENCE_TO_SPEECH) {
                    readlen = mEngine.mfeGetCallbackData(mDataBuffer, mDataBuffer.length);
                } else if (detectFlag == DETECT_RET_SPEECH_TO_SILENCE) {
                    readlen = mEngine.mfeGetCallbackData(mDataBuffer, mDataBuffer.length);
                }

                if (this.mListener != null) {
                    this.mListener.onVoiceProcessed(detectFlag, mLastDetectFlag, mDataBuffer, readlen);
                }

                // the VAD reports speech end or a terminal state
                if (detectFlag > DETECT_RET_SILENCE_TO_SPEECH) {
                    cancel();
                }

                // Updated only after the listener call, so the listener's lastDetectFlag is the
                // previous state.
                mLastDetectFlag = detectFlag;
            }
        }
    }

    @Override
    public void onRecordingFinished(VoiceRecorder recorder) {
        if (this.mRecorder == recorder) {
            if (this.isProcessing) {
                // Speech still in progress is flushed with a null, zero-length send so the engine
                // can return its final detect state and remaining data.
                if (this.mLastDetectFlag == DETECT_RET_SILENCE_TO_SPEECH) {
                    mEngine.mfeSendData(null, 0);
                    int detectFlag = mEngine.mfeDetect();
                    int readLen = mEngine.mfeGetCallbackData(mDataBuffer, mDataBuffer.length);
                    if (this.mListener != null) {
                        this.mListener
                                .onVoiceProcessed(detectFlag, mLastDetectFlag, mDataBuffer, readLen);
                    }
                } else if (this.mLastDetectFlag == DETECT_RET_SILENCE) {
                    if (this.mListener != null) {
                        this.mListener.onVoiceProcessed(NO_VOICE_MSG, mLastDetectFlag, mDataBuffer,0);
                    }
                }
            }
            this.mRecorder = null;
            stopEngeine();
            synchronized (this.asynProcLock) {
                this.isAsynProcRunning = false;
            }
        }
    }

    @Override
    public void onVoicePowerComputed(VoiceRecorder recorder, long power) {
        if ((this.mRecorder == recorder) && this.isProcessing && this.mListener != null) {
            this.mListener.onVoicePowerComputed(power);
        }
    }

    @Override
    public void onRecordError(int error) {
        stopEngeine();
        if (this.mListener != null) {
            this.mListener.onError(error);
        }
        mRecorder = null;
        synchronized (this.asynProcLock) {
            this.isAsynProcRunning = false;
        }
    }

    /**
     * Returns false without touching the engine if it is already running.
     */
    private boolean startEngine(VoiceRecorder recorder, int speechMode) {
        boolean success = false;
        if (!this.isEngineRunning) {
            this.isEngineRunning = success = initEngine(recorder, speechMode);
            this.mLastDetectFlag = DETECT_RET_SILENCE;
        }
        return success;
    }

    /**
     * Teardown runs stop, close, exit, the reverse of initEngine's init, open, start; the flag
     * makes repeated calls harmless.
     */
    private synchronized void stopEngeine() {
        if (this.isEngineRunning) {
            mEngine.mfeStop();
            mEngine.mfeClose();
            mEngine.mfeExit();
            this.isEngineRunning = false;
        }
    }

    public boolean isAyncProRunning() {
        synchronized (this.asynProcLock) {
            return this.isAsynProcRunning;
        }
    }

    /**
     * cancel() stops any earlier recorder first. isProcessing is set before the new recorder
     * starts so its first callbacks are accepted.
     */
    void start(Context context, VoiceRecognitionConfig config) {
        cancel();
        if (this.isEngineRunning) {
            stopEngeine();
        }
        int speechMode =  config.speechMode;
        this.isProcessing = true;
        mSpeechMode = speechMode;
        mRecorder = new VoiceRecorder(context, this, config);
        mRecorder.startRecording();
    }

    void cancel() {
        // Cleared before the recorder stops so chunks arriving during shutdown are ignored.
        this.isProcessing = false;
        if (mRecorder != null) {
            mRecorder.stopRecording(true);
        }
    }

    /**
     * Unlike cancel(), isProcessing stays true, so onRecordingFinished can still flush pending
     * speech or report NO_VOICE_MSG.
     */
    void speakingFinished() {
        if (mRecorder != null) {
            mRecorder.stopRecording(false);
        }

    }

    /**
     * The passed buffer is reused if it holds at least two bytes per short, otherwise a new one is
     * made; a new buffer is not visible to the caller. Shorts are written at absolute offsets i*2
     * in native byte order, e.g. 3 shorts fill bytes 0 to 5. The whole backing array is returned,
     * which may be longer than the data.
     */
    private static byte[] shortArrayToByteArray(short[] shortArray, ByteBuffer BBuffer) {
        int size = shortArray.length;

        if (BBuffer == null || BBuffer.capacity() < size * 2) {
            BBuffer = ByteBuffer.allocate(shortArray.length * 2);
        }

        BBuffer.clear();

        BBuffer.order(ByteOrder.nativeOrder());

        for (int i = 0; i < size; i++) {
            BBuffer.putShort(i * 2, shortArray[i]);
        }

        return BBuffer.array();
    }

    private FileOutputStream getExportFileStream(AudioRecord record, int callBack) {
        return null;
    }

    private void exportComprocessBeforeFile(short[] compressBeforeData, int length) {
        String name = VoiceRecognitionConfig.getFileName();
        if (name != null && !"".equals(name.trim())) {
        }
    }

    /**
     * Appends to a file named by VoiceRecognitionConfig.getFileName() under the export directory's
     * CompressLib folder, creating folders and the file as needed. Nothing is written for null
     * data or a length of 0 or less, and I/O errors are logged, not thrown.
     */
    private void exportCompressedFile(byte[] compressedData, int length) {
        String savedirString = DebugControl.DEBUG_EXPORT_DIRECTORY
                + File.separator + "CompressLib";
        File saveFile = new File(savedirString, VoiceRecognitionConfig.getFileName());
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOS = null;
        try {
            int readRawLen = length;
            fileOS = new FileOutputStream(saveFile, true);
            if (compressedData != null && readRawLen > 0) {
                fileOS.write(compressedData, 0, readRawLen);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.e(TAG, e);
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Callbacks run on the recorder's callback path, and the data array in onVoiceProcessed is the
     * shared buffer described above.
     */
    interface VoiceProcessStatuseListener {

        void onError(int error);

        void onRecordingStart(boolean success);

        void onVoicePowerComputed(long power);

        void onVoiceProcessed(int detectFlag, int lastDetectFlag, byte[] data, int readLen);
    }

    static {
        // The native library is loaded when the class is initialized, before any engine call can
        // run.
        System.loadLibrary("BDVoiceInput_V1");
    }
}
