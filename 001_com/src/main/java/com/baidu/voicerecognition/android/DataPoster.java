/*
 * Cuts streamed audio into packets and uploads each one as a multipart HTTP POST to a recognition
 * server, then parses the JSON reply into candidate results. Callers feed audio through
 * onReceiveData, which only posts messages to a HandlerThread. onHandleMessage then does all
 * buffering, sequencing and scheduling on that one thread, so mBuffer, mSequence,
 * mCurrentThreadNum and the pending queue are changed only there. Each packet is sent on its own
 * worker thread, at most three at a time; further packets wait in mCachedDataList and start as
 * success reports come back through MESSAGE_POSTED_DATA. All packets of one sentence share a
 * random 16-digit global key and are numbered from 1, with the last one sent as the negated count.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DataPoster extends DataUploader {
    private static final String TAG = DataPoster.class.getSimpleName();

    private static final boolean DEBUG = false;
    /**
     * Form field names that postData(AudioData) writes into each multipart request body.
     */
    private static final String REQUEST_KEY_IDENTITY = "identity";
    private static final String REQUEST_KEY_IDX = "idx";
    private static final String REQUEST_KEY_VERSION = "version";
    private static final String REQUEST_KEY_APP_NAME = "app_name";
    private static final String REQUEST_KEY_PRODUCT = "product";
    private static final String REQUEST_KEY_ENCODE = "encode";
    private static final String REQUEST_KEY_RETURN_TYPE = "return_type";
    private static final String REQUEST_KEY_GLOBAL_KEY = "global_key";
    private static final String REQUEST_KEY_PROTOCOL = "protocol";
    private static final String REQUEST_KEY_VTLN_SENTENCE_INDEX = "sen_idx";
    private static final String REQUEST_KEY_VTLN_ADAPT_MODE = "adapt_mode";
    private static final String REQUEST_KEY_PLATFORM = "platform";
    private static final String REQUEST_KEY_STATISTIC = "statistic";

    /**
     * JSON keys read from the server reply by parseResponse, and for RESULT and ERR_NO also by
     * parseResponseMulti.
     */
    private static final String RESPONSE_KEY_ERR_STRING = "error";
    private static final String RESPONSE_KEY_ERR_NO = "err_no";
    private static final String RESPONSE_KEY_RESULT_IDX = "idx";
    private static final String RESPONSE_KEY_RESULT_SN = "sn";
    private static final String RESPONSE_KEY_CORPUS_NO = "corpus_no";
    private static final String RESPONSE_KEY_CONTENT = "content";
    private static final String RESPONSE_KEY_RESULT = "result";

    private static final String REQUEST_VALUE_JSON = "json";

    /**
     * What-codes for the scheduling handler: postData(byte[]...) sends START, APPEND, SENTENCE_END
     * and LAST, worker threads send POSTED, and stopPostingData sends STOPED.
     */
    private static final int MESSAGE_APPEND_START_DATA = 0;
    private static final int MESSAGE_APPEND_DATA = 1;
    private static final int MESSAGE_POSTED_DATA = 2;
    private static final int MESSAGE_APPEND_SENTENCE_END_DATA = 3;
    private static final int MESSAGE_APPEND_LAST_DATA = 4;
    private static final int MESSAGE_STOPED = 5;

    /**
     * Codes returned by postData(AudioData). CONNECT_ERROR and PARSE_ERROR are produced locally on
     * network or JSON failure, and the rest are matched against the reply's err_no;
     * onHandleMessage turns each into a status value.
     */
    private static final int ERROR_CODE_SUCCESS = 0;
    private static final int ERROR_CODE_SERVER_TIMEOUT = -1;
    private static final int ERROR_CODE_SPEECH_TOO_SHORT = -2;
    private static final int ERROR_CODE_SPEECH_TOO_LONG = -3;
    private static final int ERROR_CODE_SERVER_NO_RESULT = -4;
    private static final int ERROR_CODE_SPEECH_SILENCE = -5;
    private static final int ERROR_CODE_DECODE_ERROR1 = -6;
    private static final int ERROR_CODE_DECODE_ERROR2 = -7;
    private static final int ERROR_CODE_DECODE_ERROR3 = -8;
    private static final int ERROR_CODE_DECODE_ERROR4 = -9;
    private static final int ERROR_CODE_DECODE_ERROR5 = -10;
    private static final int ERROR_CODE_SPEECH_FROMAT_UNKNOWN = -11;
    private static final int ERROR_CODE_CONNECT_ERROR = -1001;
    private static final int ERROR_CODE_PARSE_ERROR = -1002;
    private static final int ERROR_CODE_SERVER_PARAM_ERROR = 1;
    private static final int ERROR_CODE_SERVER_RECOGNITION_ERROR = 2;
    private static final int ERROR_CODE_SERVER_INTERNAL_ERROR = 3;
    private static final int ERROR_CODE_INVALID_APP_NAME = 4;

    /**
     * Upper bound on concurrent upload threads; packets beyond it are queued.
     */
    private static final int MAX_THREAD_NUMBER = 3;

    private static final int NUM_SMALL_PKG = 2;
    /**
     * 4 * 2 * 500 = 4000 bytes; used for speech mode 1 when on wifi with a fast CPU.
     */
    private static final int INPUT_WIFI_PACKAGE_SIZE = 4 * NUM_SMALL_PKG * 500;
    private static final int SEARCH_WIFI_PACKAGE_SIZE = 4096;
    private static final int INPUT_MOBILE_NET_PACKAGE_SIZE = 2000;
    private static final int SEARCH_MOBILE_NET_PACKAGE_SIZE = 2048;

    /**
     * The body writes "--" before BOUNDARY, so the delimiter on the wire is "----BD**VR++LIB",
     * matching the boundary "--BD**VR++LIB" declared in the content type and the closing delimiter
     * in postData(AudioData).
     */
    private static final String BOUNDARY = "--BD**VR++LIB";
    /**
     * One text part per format call: the first %s is the field name and the second is its value.
     */
    private static final String BOUNDARY_LINE = "\r\n--" + BOUNDARY
            + "\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s";

    private String mServerUrl;
    private String mPlatformString;
    private String mStatisticString;

    /**
     * FIFO of packets waiting for a free upload slot; drained one at a time on success reports and
     * cleared on stop.
     */
    private LinkedList<AudioData> mCachedDataList = new LinkedList<AudioData>();
    private Handler mSheduleHandler;
    private HandlerThread mSheduleThread;
    private Context mContext;
    private ConnectManager mConnectManager;
    private HashMap<String, String> mSentenceMap;
    /**
     * Number of packets emitted for the current sentence; it gives the next packet's idx and is
     * reset to 0 at each sentence end.
     */
    private int mSequence = 0;
    /**
     * Uploads in flight. It is incremented just before uploadData and decremented when a success
     * report arrives.
     */
    private int mCurrentThreadNum = 0;
    private boolean isStopped = false;
    /**
     * Candidate list; parseResponse replaces it from a worker thread, and getResult reads it from
     * the caller.
     */
    private volatile ArrayList<String> mResult = null;
    /**
     * corpus_no from the most recent protocol-1 reply; 0 when the reply lacks it.
     */
    private long mServerUnique = 0;

    /**
     * Set once the final packet has been queued. After that, a success report while only one
     * upload is in flight and the queue is empty means every packet has been answered.
     */
    private boolean isLastDataBuffered = false;
    /**
     * Both flags are fixed at construction and select the packet size and the per-byte timeout.
     */
    private boolean isUsingWifi = false;
    private boolean isHighPerformanceMobile = false;

    /**
     * Holds audio until a packet is emitted; its capacity is the packet size and also feeds the
     * timeout formula.
     */
    private ByteBuffer mBuffer;

    private File mLogDirectory;

    private int mSpeechMode;
    /**
     * 101 in speech mode 1, otherwise 1; it selects parseResponseMulti or parseResponse.
     */
    private int mProtoclVersion;

    private String mUid;
    private int mProductId;

    /**
     * Key of the sentence being sent; finished sentence keys are appended to mGlobalKeyQueue in
     * order.
     */
    private String mGlobalKey;
    private ArrayList<String> mGlobalKeyQueue;

    /**
     * Stays -1 until a multi-protocol reply carries a vtln value.
     */
    private int mVTLN = -1;
    private ResultCollection mResultCollection;

    /**
     * Sent only when mAdaptMode is nonzero, and the sentence index only when it is not -1.
     */
    private int mAdaptSentenceIndex;
    private int mAdaptMode;

    /**
     * Starts the scheduling thread first, so messages can be handled as soon as data arrives.
     * Network type and CPU speed are sampled once, so the packet size stays fixed for this
     * poster's lifetime.
     */
    DataPoster(Context context, VoiceRecognitionConfig config) {
        mConnectManager = new ConnectManager(context);
        mSheduleThread = new HandlerThread("PostDataSheduleThread");
        mSheduleThread.start();
        // Bound to the new thread's looper, so onHandleMessage always runs on that thread.
        mSheduleHandler = new Handler(mSheduleThread.getLooper()) {
            public void handleMessage(Message msg) {
                DataPoster.this.onHandleMessage(msg);
            }
        };
        mContext = context;
        mGlobalKey = generateGlobalKey();
        mResultCollection = new ResultCollection();
        mGlobalKeyQueue = new ArrayList<String>();
        mUid = Device.getDeviceID(context);
        mResult = new ArrayList<String>();
        
        // speech mode 1 (input) uses protocol 101, others protocol 1
        if (config.speechMode == 1) {
            mProtoclVersion = 101;
        } else {
            mProtoclVersion = 1;
        }
        mAdaptSentenceIndex = config.getAdatpSentenceIndex();
        mAdaptMode = config.mAdaptMode;
        mSpeechMode = config.speechMode;
        mProductId = config.productId;
        mServerUrl = config.getServerUrl();
        mPlatformString = Utility.generatePlatformString();
        mStatisticString = config.statisticInfo;
        // Must be set before initBuffer, which reads both flags to size mBuffer.
        isUsingWifi = isUsingWifi(context);
        isHighPerformanceMobile = isHighPerformanceMobile();
        initBuffer();
    }

    private void onHandleMessage(Message msg) {
        int what = msg.what;
        byte[] data = (byte[])msg.obj;
        byte[] cacheData;
        switch (what) {
        // Only reports a status. postData(byte[]...) sends the same data again in an APPEND or END
        // message, so it is buffered once.
        case MESSAGE_APPEND_START_DATA:
            notifyNetworkStatus(65537);
            break;
        // Flushes the buffer plus this chunk as one packet, whatever its size. The sequence is
        // negated to mark the end, so the third packet of a sentence goes out as -3.
        case MESSAGE_APPEND_LAST_DATA:
        case MESSAGE_APPEND_SENTENCE_END_DATA:
            // A sentence may have had no earlier packet, so its local record is created here too.
            if (mSequence == 0)
                mResultCollection.createLocalSentence(mGlobalKey);
            cacheData = feedBuffer(data, true);
            mSequence++;
            // With nothing buffered, null data and no earlier packet this is AudioData(null, -1,
            // key), which uploadData reports as an immediate success with no request.
            AudioData audioData = new AudioData(cacheData, -mSequence, mGlobalKey);
            // Starts at once if a slot is free, otherwise queues behind earlier packets to keep
            // their order of start.
            if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                mCurrentThreadNum++;
                uploadData(audioData);
            } else {
                mCachedDataList.add(audioData);
            }
            // A sentence end records the finished key and starts a new key, so the next packet is
            // numbered 1 again.
            if (what == MESSAGE_APPEND_SENTENCE_END_DATA) {
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                mGlobalKeyQueue.add(mGlobalKey);
                mGlobalKey = generateGlobalKey();
                mSequence = 0;
            } else if (what == MESSAGE_APPEND_LAST_DATA) {
                isLastDataBuffered = true;
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                mGlobalKeyQueue.add(mGlobalKey);
            }
            break;
        case MESSAGE_APPEND_DATA:
            // feedBuffer may only buffer the chunk and return null, in which case no packet or
            // sequence number is used.
            cacheData = feedBuffer(data, false);
            if (cacheData != null) {
                if (mSequence == 0)
                    mResultCollection.createLocalSentence(mGlobalKey);
                mSequence++;
                int mseq = mSequence;
                AudioData audioData1 = new AudioData(cacheData, mseq, mGlobalKey);
                if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                    mCurrentThreadNum++;
                    uploadData(audioData1);
                } else {
                    mCachedDataList.add(audioData1);
                }
            }
            break;
        case MESSAGE_POSTED_DATA:
            int errorCode = msg.arg1;
            if (errorCode == ERROR_CODE_SUCCESS) {
                // Speech mode 1 reports a status after every successful packet.
                if (mSpeechMode == 1) {
                    notifyNetworkStatus(65539);
                }
                // Checked before the decrement: the count is 1 because this report belongs to the
                // last outstanding upload.
                if (isLastDataBuffered && mCurrentThreadNum == 1
                        && mCachedDataList.size() == 0) {
                    notifyNetworkStatus(65538);
                }
                // Frees this upload's slot, then hands it to the oldest queued packet.
                mCurrentThreadNum--;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER && mCachedDataList.size() > 0) {
                    AudioData ad = mCachedDataList.removeFirst();
                    mCurrentThreadNum++;
                    uploadData(ad);
                }
            } else {
                int status;
                // A non-200 HTTP status is returned as the code itself, so for example 500 reaches
                // the default branch and gets the same status as a connect error.
                switch (errorCode) {
                case ERROR_CODE_CONNECT_ERROR:
                    status = 262146;
                    break;
                case ERROR_CODE_PARSE_ERROR:
                    status = 262148;
                    break;
                case ERROR_CODE_SERVER_TIMEOUT:
                    status = 327681;
                    break;
                case ERROR_CODE_DECODE_ERROR1:
                    status = 327686;
                    break;
                case ERROR_CODE_DECODE_ERROR2:
                    status = 327687;
                    break;
                case ERROR_CODE_DECODE_ERROR3:
                    status = 327688;
                    break;
                case ERROR_CODE_DECODE_ERROR4:
                    status = 327689;
                    break;
                case ERROR_CODE_DECODE_ERROR5:
                    status = 327696;
                    break;
                case ERROR_CODE_SPEECH_SILENCE:
                    status = 327685;
                    break;
                case ERROR_CODE_SPEECH_TOO_LONG:
                    status = 327683;
                    break;
                case ERROR_CODE_SPEECH_TOO_SHORT:
                    status = 327682;
                    break;
                case ERROR_CODE_SERVER_NO_RESULT:
                    status = 327684;
                    break;
                case ERROR_CODE_SERVER_PARAM_ERROR:
                    status = 331777;
                    break;
                case ERROR_CODE_SERVER_RECOGNITION_ERROR:
                    status = 331778;
                    break;
                case ERROR_CODE_SPEECH_FROMAT_UNKNOWN:
                    status = 327697;
                    break;
                case ERROR_CODE_SERVER_INTERNAL_ERROR:
                    status = 331779;
                    break;
                case ERROR_CODE_INVALID_APP_NAME:
                    status = 331781;
                    break;
                default:
                    status = 262146;
                    break;
                }
                notifyNetworkStatusChanged(status);
            }
            break;
        case MESSAGE_STOPED:
            mCachedDataList.clear();
            // HandlerThread.quit exists only from API level 5, so on older platforms the thread
            // keeps running.
            if (Build.VERSION.SDK_INT >= 5) {
                mSheduleThread.quit();
            }
            break;
        }
    }

    private void initBuffer() {
        // Any value other than -1 for DebugControl.sNetworkPackSize overrides the packet size.
        // Otherwise, for example, a slow CPU in speech mode 0 gets 2048 bytes.
        if (DebugControl.sNetworkPackSize == -1) {
            if (isUsingWifi && isHighPerformanceMobile) {
                int size = SEARCH_WIFI_PACKAGE_SIZE;
                if (mSpeechMode == 1) {
                    size = INPUT_WIFI_PACKAGE_SIZE;
                }
                mBuffer = ByteBuffer.allocate(size);
            } else {
                int size = SEARCH_MOBILE_NET_PACKAGE_SIZE;
                if (mSpeechMode == 1) {
                    size = INPUT_MOBILE_NET_PACKAGE_SIZE;
                }
                mBuffer = ByteBuffer.allocate(size);
            }
        } else {
            mBuffer = ByteBuffer.allocate(DebugControl.sNetworkPackSize);
        }
    }

    /**
     * Returns the bytes of the next packet, or null when nothing should be sent yet. With
     * isEndData it concatenates everything buffered with data and returns null only when both are
     * empty.
     */
    private byte[] feedBuffer(byte[] data, boolean isEndData) {
        byte[] cacheData = null;
        if (!isEndData) {
            if (data != null) {
                int remaining = mBuffer.remaining();
                int len = data.length;
                // Mode 1 emits every chunk at once, prefixed with any buffered bytes.
                if (mSpeechMode == 1) {
                    int finalLen = len + mBuffer.position();
                    ByteBuffer temp = ByteBuffer.allocate(finalLen);
                    mBuffer.flip();
                    temp.put(mBuffer);
                    temp.put(data);
                    temp.flip();
                    cacheData = new byte[finalLen];
                    temp.get(cacheData);
                    mBuffer.clear();
                } else if (mSpeechMode == 0) {
                    // Mode 0 sends one chunk late: with capacity 4096, chunk A of 3000 bytes is
                    // buffered and null is returned, then chunk B of 3000 returns A and buffers B.
                    // Other modes return null here.
                    if (len <= mBuffer.capacity()) {
                        // Emptying the buffer first guarantees the put below fits, since len is at
                        // most the capacity.
                        if (mBuffer.position() > 0) {
                            cacheData = new byte[mBuffer.position()];
                            mBuffer.flip();
                            mBuffer.get(cacheData);
                            mBuffer.clear();
                        }
                        mBuffer.put(data);
                    } else {
                        // A chunk larger than the buffer is sent together with what was buffered,
                        // for example 3000 buffered plus 5000 gives one 8000-byte packet.
                        int finalLen = len + mBuffer.position();
                        ByteBuffer temp = ByteBuffer.allocate(finalLen);
                        mBuffer.flip();
                        temp.put(mBuffer);
                        temp.put(data);
                        temp.flip();
                        cacheData = new byte[finalLen];
                        temp.get(cacheData);
                        mBuffer.clear();
                    }
                }
            }
        } else {
            int len = 0;
            len += mBuffer.position();
            if (data != null)
                len += data.length;
            if (len > 0) {
                cacheData = new byte[len];
                len = 0;
                if (mBuffer.position() > 0) {
                    len = mBuffer.position();
                    mBuffer.flip();
                    mBuffer.get(cacheData, 0, len);
                    mBuffer.clear();
                }
                if (data != null)
                    System.arraycopy(data, 0, cacheData, len, data.length);
            }
        }
        return cacheData;
    }

    /**
     * Sixteen random decimal digits with leading zeros allowed, so 10^16 possible keys; a new
     * Random is created on each call.
     */
    public String generateGlobalKey() {
        Random random = new Random();
        StringBuffer globalKey = new StringBuffer(16);
        for (int i = 0; i < 16; i++) {
            int te = random.nextInt(10);
            globalKey.append(te);
        }
        return globalKey.toString();
    }

    /**
     * Runs on the caller's thread and only enqueues messages, after stop nothing is enqueued.
     * START goes first, so its status is handled before the data, and isLastData wins when both
     * end flags are set.
     */
    private void postData(byte[] data, boolean isStart, boolean isSentenceEnd, boolean isLastData) {
        if (isStopped)
            return;
        if (isStart)
            mSheduleHandler.obtainMessage(MESSAGE_APPEND_START_DATA, data).sendToTarget();
        if (!isLastData && !isSentenceEnd) {
            mSheduleHandler.obtainMessage(MESSAGE_APPEND_DATA, data).sendToTarget();
        } else {
            if (isLastData) {
                mSheduleHandler.obtainMessage(MESSAGE_APPEND_LAST_DATA, data).sendToTarget();
            } else if (isSentenceEnd) {
                mSheduleHandler.obtainMessage(MESSAGE_APPEND_SENTENCE_END_DATA, data)
                        .sendToTarget();
            }
        }
    }

    /**
     * Only the first call sends STOPED; the flag also makes uploadData and the worker threads drop
     * later work.
     */
    private void stopPostingData() {
        if (!isStopped) {
            isStopped = true;
            mSheduleHandler.obtainMessage(MESSAGE_STOPED).sendToTarget();
        }
    }

    /**
     * Called only from the scheduling thread, with a slot already counted for this packet.
     */
    private void uploadData(AudioData audioData) {
        if (isStopped)
            return;
        final AudioData ad = audioData;
        if (ad.sequence == -1 && ad.data == null) {
            // arg1 carries the error code and arg2 the packet sequence.
            mSheduleHandler.obtainMessage(MESSAGE_POSTED_DATA, ERROR_CODE_SUCCESS, ad.sequence)
                    .sendToTarget();
        } else {
            Runnable runnable = new Runnable() {
                public void run() {
                    // Runs the blocking HTTP request off the scheduling thread. After stop its
                    // result is dropped rather than reported.
                    int errorCode = postData(ad);
                    if (!isStopped)
                        mSheduleHandler.obtainMessage(MESSAGE_POSTED_DATA, errorCode, ad.sequence)
                                .sendToTarget();

                }
            };

            Thread t = new Thread(runnable);
            t.setName("PostDataThread");
            t.start();
        }

    }

    private int postData(AudioData ad) {
        String url = mServerUrl;
        HttpPost httppost;
        int sequence = ad.sequence;
        // Initial size only; ByteArrayBuffer grows when the form fields and audio exceed it.
        int bufferSize = mBuffer.capacity() * 2;
        ByteArrayBuffer dataBuffer = new ByteArrayBuffer(bufferSize);
        dataBuffer.clear();
        StringBuilder writeBuffer = new StringBuilder();
        Formatter formatter = new Formatter(writeBuffer, Locale.US);

        formatter.format(BOUNDARY_LINE, REQUEST_KEY_IDENTITY, mUid);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_IDX, sequence);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_PRODUCT, mProductId);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_GLOBAL_KEY, ad.globalKey);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_RETURN_TYPE, REQUEST_VALUE_JSON);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_PROTOCOL, mProtoclVersion);
        if (mAdaptMode != 0) {
            if (mAdaptSentenceIndex != -1) {
                formatter.format(BOUNDARY_LINE, REQUEST_KEY_VTLN_SENTENCE_INDEX, mAdaptSentenceIndex);
            }
            formatter.format(BOUNDARY_LINE, REQUEST_KEY_VTLN_ADAPT_MODE, mAdaptMode);
        }
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_VERSION, "1.0.2.12");
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_APP_NAME, mContext.getPackageName());
        // Statistics ride only on a sentence's first packet (1) or on a sentence sent as a single
        // final packet (-1).
        if ((sequence == 1 || sequence == -1) && !TextUtils.isEmpty(mStatisticString)) {
            formatter.format(BOUNDARY_LINE, REQUEST_KEY_STATISTIC, mStatisticString);
        }
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_PLATFORM, mPlatformString);
        formatter.format(BOUNDARY_LINE, REQUEST_KEY_ENCODE, "utf-8");
        // Header of the audio part, whose raw bytes are appended after the text parts.
        writeBuffer
                .append("\r\n--"
                        + BOUNDARY
                        + "\r\nContent-Disposition: form-data; name=\"content\"; Content-Type: audio/x-wav\r\n\r\n");
        byte[] partBuffer = writeBuffer.toString().getBytes();
        dataBuffer.append(partBuffer, 0, partBuffer.length);
        if (ad.data != null)
            dataBuffer.append(ad.data, 0, ad.data.length);
        String endBoundary = "\r\n----BD**VR++LIB--\r\n";
        partBuffer = endBoundary.getBytes();
        dataBuffer.append(partBuffer, 0, partBuffer.length);
        ByteArrayEntity requestEntity = new ByteArrayEntity(dataBuffer.toByteArray());
        requestEntity.setContentType("multipart/form-data; boundary=--BD**VR++LIB");
        // Timeouts depend on the full body length, so the client is built after the entity.
        ProxyHttpClient httpclient = createHttpClient(ad, (int)requestEntity.getContentLength());
        httppost = new HttpPost(url);
        httppost.setEntity(requestEntity);
        HttpResponse response;
        // A stop may have arrived while the body was being built, so it is checked once more
        // before any network call.
        if (isStopped) {
            httpclient.close();
            return ERROR_CODE_CONNECT_ERROR;
        } else {
            try {
                response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 replies are parsed; any other status is returned as the error
                // code.
                if (statusCode == 200) {
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity, "utf-8");
                    int errorCode;
                    if (mProtoclVersion == 1) {
                        errorCode = parseResponse(result, sequence);
                    } else {
                        errorCode = parseResponseMulti(result, sequence);
                    }
                    return errorCode;
                } else {
                    recordErrorSnLog(ad.globalKey, "statusCode]", statusCode);
                    return statusCode;
                }
            } catch (final JSONException e) {
                recordErrorSnLog(ad.globalKey, "errorCode]" + e.getMessage(),
                        ERROR_CODE_PARSE_ERROR);
                return ERROR_CODE_PARSE_ERROR;
            } catch (ClientProtocolException e) {
                recordErrorSnLog(ad.globalKey, "errorCode]" + e.getMessage(),
                        ERROR_CODE_CONNECT_ERROR);
                return ERROR_CODE_CONNECT_ERROR;
            } catch (IOException e) {
                recordErrorSnLog(ad.globalKey, "errorCode]" + e.getMessage(),
                        ERROR_CODE_CONNECT_ERROR);
                return ERROR_CODE_CONNECT_ERROR;
            } finally {
                // Runs on every path, including parse and I/O failures.
                httpclient.close();
            }
        }
    }

    private void recordErrorSnLog(String sn, String flag, int code) {
    }

    /**
     * Builds a client whose timeouts grow with packet size: 3 ms per byte on mobile or slow CPUs,
     * 1 ms on fast wifi, plus 6000 ms. For example, a middle packet with a 2300-byte body on
     * mobile gets 2300*3+6000 = 12900 ms to connect and 25800 ms for socket reads.
     */
    private ProxyHttpClient createHttpClient(AudioData audioData, int finalLen) {
        ProxyHttpClient httpclient = new ProxyHttpClient(mContext, mConnectManager);
        int timePerByte;
        if (!isUsingWifi || !isHighPerformanceMobile) {
            timePerByte = 3;
        } else {
            timePerByte = 1;
        }
        int timeout;
        if (DebugControl.sConnectTimeout != -1) {
            timeout = DebugControl.sConnectTimeout;
        } else if (audioData.sequence <= 0 || mSpeechMode == 1) {
            timeout = mBuffer.capacity() * timePerByte + audioData.getDataLength()
                    + 3000 + 3000;
        } else {
            timeout = finalLen * timePerByte + 3000 + 3000;
        }
        int socketTimeout = 2 * timeout;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), socketTimeout);
        return httpclient;
    }

    /**
     * Protocol-1 parser. A missing "result" object or a malformed reply throws JSONException,
     * which postData(AudioData) turns into PARSE_ERROR.
     */
    private int parseResponse(String response, int sequence) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject item = json.getJSONObject(RESPONSE_KEY_RESULT);
        int errCode = item.optInt(RESPONSE_KEY_ERR_NO);
        mServerUnique = item.optLong(RESPONSE_KEY_CORPUS_NO);
        String errString = item.optString(RESPONSE_KEY_ERR_STRING);
        // idx defaults to the sent sequence, so a final packet's reply counts as final even
        // without idx.
        int respIdx = item.optInt(RESPONSE_KEY_RESULT_IDX, sequence);
        String serverSN = item.optString(RESPONSE_KEY_RESULT_SN);
        // Candidates are stored only from a successful reply to a final (negative idx) packet;
        // replies to middle packets just return their code.
        if (errCode == ERROR_CODE_SUCCESS && respIdx < 0) {
            JSONArray items = json.getJSONObject(RESPONSE_KEY_CONTENT).getJSONArray("item");
            int count = items.length();
            ArrayList<String> list = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                String data = items.getString(i);
                list.add(data);
            }
            mResult = list;
        }
        if (errCode != ERROR_CODE_SUCCESS)
            recordErrorSnLog(serverSN, "errorCode]", errCode);
        return errCode;
    }

    /**
     * Protocol-101 parser. A reply without "idxs" yields result.err_no, defaulting to PARSE_ERROR
     * when missing. Otherwise "sn" is required and the code comes from
     * mResultCollection.addCandidates.
     */
    private int parseResponseMulti(String response, int sequence) throws JSONException {
        JSONObject json = new JSONObject(response);
        int errCode = 0;
        String serverSN = "";
        if (!json.has("idxs")) {
            errCode = json.getJSONObject(RESPONSE_KEY_RESULT).optInt(RESPONSE_KEY_ERR_NO,
                    ERROR_CODE_PARSE_ERROR);
        } else {
            mVTLN = json.optInt("vtln", -1);
            serverSN = json.getString("sn");
            errCode = mResultCollection.addCandidates(serverSN, json.getJSONArray("idxs"));
        }
        if (errCode != ERROR_CODE_SUCCESS)
            recordErrorSnLog(serverSN, "errorCode]", errCode);
        return errCode;
    }

    /**
     * Packs the current candidate list, the same object parseResponse last stored, together with
     * the corpus number turned into a string.
     */
    @Override
    public VoiceResult getResult() {
        if (mGlobalKeyQueue != null && mSentenceMap != null) {
            StringBuilder sb = new StringBuilder();
            for (String globalkey : mGlobalKeyQueue) {
                String msg = mSentenceMap.get(globalkey);
            }
            mResult.clear();
            mResult.add(sb.toString());
        }
        VoiceResult result = new VoiceResult();
        result.candidateWordsList = mResult;
        result.uniqueServerID = mServerUnique + "";
        return result;
    }

    /**
     * Whether the active network is wifi
     * 
     * @param context
     * @return true if the active network is wifi, otherwise return false
     */
    private static boolean isUsingWifi(Context context) {
        Context appContext = context.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager)appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // No active network counts as not wifi; the type name is compared in lowercase with
        // Locale.US, so it does not depend on the device locale.
        if (info == null)
            return false;
        return "wifi".equals(info.getTypeName().toLowerCase(Locale.US));
    }

    private static boolean isHighPerformanceMobile() {
        // frequency of CPU is higher than 800MHz
        return Utility.getMaxCpuFreq() > 800000;
    }

    private void notifyNetworkStatusChanged(int status) {
        super.notifyNetworkStatus(status);
    }

    /**
     * Appends the packet's bytes either to a file named after its sequence in mLogDirectory or to
     * the configured export file. The method is synchronized on this poster, so writes run one at
     * a time.
     */
    private synchronized void exportDebugFile(AudioData ad) {
        FileOutputStream output = null;
        String savedName = VoiceRecognitionConfig.getFileName();
        File file;
        if (savedName == null || "".equals(savedName.trim())) {
            file = new File(mLogDirectory, String.valueOf(ad.sequence));
        } else {
            file = new File(DebugControl.DEBUG_EXPORT_DIRECTORY, savedName);
        }
        try {
            try {
                output = new FileOutputStream(file, true);
                output.write(ad.data);
            } finally {
                if (output != null) {
                    output.close();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e);
        } catch (IOException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Public entry for audio chunks; it only enqueues work and is ignored after stop.
     */
    public void onReceiveData(byte[] data, boolean isStart, boolean isSentenceEnd,
            boolean isLastData) {
        postData(data, isStart, isSentenceEnd, isLastData);
    }

    public void stop() {
        stopPostingData();
    }

    int getVTLN() {
        return mVTLN;
    }

    /**
     * Speech mode 0 has no post-processed result and returns null.
     */
    public List<List<Candidate>> getPostProcessResult() {
        return mSpeechMode == 0 ? null
                : mResultCollection.getResult();
    }

    /**
     * One packet: sequence is positive for middle packets and negative for a sentence's final one,
     * and data may be null only for an empty final packet.
     */
    private static class AudioData {
        byte[] data = null;
        int sequence;
        String globalKey;

        public AudioData(byte[] b, int seq, String key) {
            this.data = b;
            this.sequence = seq;
            this.globalKey = key;
        }

        public int getDataLength() {
            return data == null ? 0 : data.length;
        }
    }

    interface DataPostListener {
        void onNetworkStatusChanged(int status, DataPoster poster);
    }

}
