/*
 * Cuts incoming audio into packets and uploads each one as a multipart form POST on its own
 * thread, with at most three uploads running at once and the rest queued. onReceiveData wraps each
 * chunk in a Message and hands it straight to onHandleMessage. That method slices packets with
 * feedBuffer and numbers them under the current global key: middle packets get positive numbers
 * and a sentence's closing packet gets a negative one. It then starts uploadData or queues the
 * packet. Each upload thread builds the request in postData and createHttpClient, parses the JSON
 * reply into mResult or mResultCollection, and reports back with a MESSAGE_POSTED_DATA message.
 * That message frees a slot and starts the next queued packet, or turns an error code into a
 * network status. stop sets isStopped, which blocks further posts and clears the queue.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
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

final class DataPosterVersioned16 extends DataUploader {
    /**
     * Packet capacities in bytes. initBuffer uses the wifi pair only when the device is on wifi
     * and the CPU is fast, and the mobile pair otherwise. Within each pair, the INPUT size is for
     * speech mode 1 and the SEARCH size is for any other mode.
     */
    private static final int INPUT_WIFI_PACKAGE_SIZE = 4000;
    private static final int SEARCH_WIFI_PACKAGE_SIZE = 4096;
    private static final int INPUT_MOBILE_NET_PACKAGE_SIZE = 2000;
    private static final int SEARCH_MOBILE_NET_PACKAGE_SIZE = 2 * 1024; // byte

    /**
     * Cap on concurrent upload threads. mCurrentThreadNum is checked against it before each upload
     * starts, and packets beyond the cap wait in mCachedDataList.
     */
    private static final int MAX_THREAD_NUMBER = 3;

    private static final int NUM_SMALL_PKG = 2;

    private final static boolean DEBUG = false;

    /**
     * 请求参数定义
     */
    private static final String REQUEST_KEY_IDENTITY = "identity";
    private static final String REQUEST_KEY_IDX = "idx";
    private static final String REQUEST_KEY_PRODUCT = "product";
    private static final String REQUEST_KEY_GLOBAL_KEY = "global_key";
    private static final String REQUEST_KEY_RETURN_TYPE = "return_type";
    private static final String REQUEST_KEY_PROTOCOL = "protocol";
    private static final String REQUEST_KEY_VTLN_ADAPT_MODE = "adapt_mode";
    /**
     * Sent as sen_idx and adapt_mode only when mAdaptMode is nonzero; sen_idx is also skipped when
     * the sentence index is -1.
     */
    private static final String REQUEST_KEY_VTLN_SENTENCE_INDEX = "sen_idx";
    private static final String REQUEST_KEY_VERSION = "version";
    private static final String REQUEST_KEY_APP_NAME = "app_name";
    private static final String REQUEST_KEY_PLATFORM = "platform";
    private static final String REQUEST_KEY_ENCODE = "encode";
    private static final String REQUEST_VALUE_JSON = "json";
    private static final String REQUEST_KEY_STATISTIC = "statistic";

    /**
     * result消息中定义
     */
    private static final String RESPONSE_KEY_ERR_STRING = "error";
    private static final String RESPONSE_KEY_ERR_NO = "err_no";
    private static final String RESPONSE_KEY_RESULT = "result";
    private static final String RESPONSE_KEY_RESULT_IDX = "idx";
    private static final String RESPONSE_KEY_RESULT_SN = "sn";
    private static final String RESPONSE_KEY_CONTENT = "content";
    private static final String RESPONSE_KEY_CORPUS_NO = "corpus_no";

    /**
     * Separates the form parts; it also appears in the Content-Type header and, followed by "--",
     * in the closing line of every body.
     */
    private static final String BOUNDARY = "--BD**VR++LIB";
    private String mUid;
    private String mPlatformString;
    private String mStatisticString;
    private int mProductId;

    /**
     * Takes a field name and a value. Each formatted part starts with CRLF, so the body opens with
     * a blank line before the first boundary. For example, ("idx", -3) yields CRLF, the dashes and
     * boundary, CRLF, the Content-Disposition header with name="idx", a blank line, then "-3".
     */
    private static final String BOUNDARY_LINE = "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s";

    private static final String TAG = DataPoster.class.getSimpleName();

    /**
     * The server's err_no values, which MESSAGE_POSTED_DATA maps to network status codes. The two
     * local codes below cover unparsable replies and failed or aborted connections.
     */
    private static final int ERROR_CODE_SUCCESS = 0;
    private static final int ERROR_CODE_SERVER_PARAM_ERROR = 1;
    private static final int ERROR_CODE_SERVER_RECOGNITION_ERROR = 2;
    private static final int ERROR_CODE_SERVER_INTERNAL_ERROR = 3;
    private static final int ERROR_CODE_INVALID_APP_NAME = 4;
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
    
    private static final int ERROR_CODE_PARSE_ERROR = -1002;
    private static final int ERROR_CODE_CONNECT_ERROR = -1001;

    /**
     * Message kinds. They are dispatched synchronously through onHandleMessage, not posted to a
     * Handler queue.
     */
    private static final int MESSAGE_APPEND_DATA = 1;
    private static final int MESSAGE_POSTED_DATA = 2;
    private static final int MESSAGE_APPEND_LAST_DATA = 4;
    private static final int MESSAGE_APPEND_SENTENCE_END_DATA = 3;
    private static final int MESSAGE_APPEND_START_DATA = 0;
    private static final int MESSAGE_STOPED = 5;

    /**
     * FIFO of packets waiting for a free upload slot. Each successful post removes and starts at
     * most one of them; stop clears the list.
     */
    private LinkedList<AudioData> mCachedDataList = new LinkedList<AudioData>();
    /**
     * Count of packets issued under the current global key. It is reset to 0 at a sentence end,
     * and a value of 0 makes onHandleMessage register a new local sentence before the next packet.
     */
    private int mSequence = 0;

    /**
     * Holds audio not yet sent. Its capacity is fixed once by initBuffer and is also used to size
     * the POST body and the timeouts.
     */
    private ByteBuffer mBuffer;
    /**
     * Number of upload slots in use. It is raised before each uploadData call and lowered when a
     * success message arrives.
     */
    private int mCurrentThreadNum = 0;
        
    /**
     * Set once by stopPostingData. It is checked before queuing data, before starting an upload,
     * before executing a request and before reporting a finished post.
     */
    private boolean isStopped = false;
    
    /**
     * Candidate strings from the closing reply of protocol 1. parseResponse replaces the whole
     * list rather than adding to it.
     */
    private volatile ArrayList<String> mResult = null;
    private long mServerUnique = 0; // 从Server返回的语音的唯一标识
    /**
     * 101 when speech mode is 1, otherwise 1. This value is sent as the protocol field and decides
     * which parser postData calls.
     */
    private int mProtoclVersion;

    /**
     * Becomes true once the closing packet of the last sentence has been issued. A success message
     * then uses it to detect that the final upload has finished.
     */
    private boolean isLastDataBuffered = false;

    private Context mContext;
    private ConnectManager mConnectManager;

    /**
     * Both flags are read once in the constructor, so later network changes do not alter the
     * packet size or the timeouts.
     */
    private boolean isUsingWifi = false;
    private boolean isHighPerformanceMobile = false;

    private int mSpeechMode;

    private File mLogDirectory;

    private HashMap<String, String> mSentenceMap;

    /**
     * Global keys of closed sentences, in the order they ended. A last-data packet adds its key
     * without replacing it.
     */
    private ArrayList<String> mGlobalKeyQueue;

    /**
     * Sixteen-digit key of the sentence in progress, sent as global_key. Each AudioData captures
     * the key in force when it is created.
     */
    private String mGlobalKey;

    /**
     * Stays -1 until a multi-candidate reply containing "idxs" supplies a vtln value.
     */
    private int mVTLN = -1;

    private int mAdaptSentenceIndex;
    private int mAdaptMode;

    private String mServerUrl;

    /**
     * Collects candidates per sentence key for protocol 101. A sentence is registered when the
     * first packet for its key is issued.
     */
    private ResultCollection mResultCollection;

    /**
     * Reads every configuration value once. No network I/O happens here; only the connectivity
     * state and CPU frequency are queried.
     */
    DataPosterVersioned16(Context context, VoiceRecognitionConfig config) {
        mConnectManager = new ConnectManager(context);
        mContext = context;
        mGlobalKey = generateGlobalKey();
        mResultCollection = new ResultCollection();
        mGlobalKeyQueue = new ArrayList<String>();
        mUid = Device.getDeviceID(context);
        mResult = new ArrayList<String>();
        // speech mode 1 uses the multi-candidate protocol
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
        // Both flags must be set before initBuffer, because initBuffer reads them to choose the
        // capacity.
        isUsingWifi = isUsingWifi(context);
        isHighPerformanceMobile = isHighPerformanceMobile();
        initBuffer();
    }

    /**
     * A value of DebugControl.sNetworkPackSize other than -1 overrides the choice. Otherwise, for
     * example, wifi with a fast CPU in mode 1 gives 4000 bytes, and mode 0 on mobile gives 2048
     * bytes.
     */
    private void initBuffer() {
    	if (DebugControl.sNetworkPackSize == -1) {
	        if (isUsingWifi && isHighPerformanceMobile){
	            int bufferSize = (mSpeechMode == 1) ? INPUT_WIFI_PACKAGE_SIZE : SEARCH_WIFI_PACKAGE_SIZE;
	            mBuffer = ByteBuffer.allocate(bufferSize);
	        } else {
	            int bufferSize = (mSpeechMode == 1) ? INPUT_MOBILE_NET_PACKAGE_SIZE : SEARCH_MOBILE_NET_PACKAGE_SIZE;
	            mBuffer = ByteBuffer.allocate(bufferSize);
	        }
    	} else {
    		mBuffer = ByteBuffer.allocate(DebugControl.sNetworkPackSize);
    	}
    }

    /**
     * Returns a packet ready to upload, or null while audio is still accumulating. For non-end
     * data, only speech modes 1 and 0 store anything. For end data, it returns whatever is
     * buffered followed by data.
     */
    private byte[] feedBuffer(byte[] data, boolean isEndData) {
        byte[] ret = null;
        if (!isEndData) {
            if (data != null) {
                int remain = mBuffer.remaining();
                int inputLength = data.length;
                if (mSpeechMode == 1) {
                    // Data is only appended when it fits strictly; an exact fit falls through and
                    // is emitted at once.
                    if (inputLength < remain) {
                        mBuffer.put(data);
                    } else {
                        // Mode 1 merges the buffered bytes and all of data into one packet, which
                        // may exceed the capacity. Example: capacity 4000, position 3000, 1000 new
                        // bytes gives a 4000-byte packet and an empty buffer.
                        int tempSize = inputLength + mBuffer.position();
                        ByteBuffer temp = ByteBuffer.allocate(tempSize);
                        ((Buffer) mBuffer).flip();
                        temp.put(mBuffer);
                        temp.put(data);
                        ((Buffer) temp).flip();
                        ret = new byte[tempSize];
                        temp.get(ret);
                        ((Buffer) mBuffer).clear();
                    }
                } else if (mSpeechMode == 0) {
                    if (inputLength < remain) {
                        mBuffer.put(data);
                    } else {
                        // Mode 0 prefers packets no larger than the capacity. Example: capacity
                        // 2048, position 1500, 600 new bytes. 548 bytes remain, so the 1500
                        // buffered bytes are emitted and the 600 new bytes start the next packet.
                        if (inputLength <= mBuffer.capacity()) {
                            // With nothing buffered, ret stays null and data simply fills the
                            // empty buffer.
                            if (mBuffer.position() > 0) {
                                ret = new byte[mBuffer.position()];
                                ((Buffer) mBuffer).flip();
                                mBuffer.get(ret);
                                ((Buffer) mBuffer).clear();
                             }
                            mBuffer.put(data);
                        } else {
                            // A single chunk larger than the whole capacity cannot be buffered, so
                            // it is sent together with anything already buffered.
                            int tempSize = inputLength + mBuffer.position();
                            ByteBuffer temp = ByteBuffer.allocate(tempSize);
                            ((Buffer) mBuffer).flip();
                            temp.put(mBuffer);
                            temp.put(data);
                            ((Buffer) temp).flip();
                            ret = new byte[tempSize];
                            temp.get(ret);
                            ((Buffer) mBuffer).clear();
                        }
                    }
                }
            }
        } else {
            int dataSize = 0;

            dataSize += mBuffer.position();
            if (data != null) {
                dataSize += data.length;
            }

            // When nothing is buffered and data is null, ret stays null. The closing packet is
            // still issued, with no audio.
            if (dataSize > 0) {
                ret = new byte[dataSize];
                int index = 0;
                if (mBuffer.position() > 0) {
                    index = mBuffer.position();
                    ((Buffer) mBuffer).flip();
                    mBuffer.get(ret, 0, index);
                    ((Buffer) mBuffer).clear();
                }
                if (data != null) {
                    System.arraycopy(data, 0, ret, index, data.length);
                }
            }

        }
        
        return ret;
    }

    /**
     * Builds the key from 16 calls to Random.nextInt(10), appending digits as characters, so
     * leading zeros are kept and the length is always 16.
     */
    public String generateGlobalKey() {
        final int RANDOM_CHARS = 16;
        Random rand = new Random();
        StringBuffer sb = new StringBuffer(RANDOM_CHARS);
        for (int i = 0; i < RANDOM_CHARS; ++i) {
            int r = rand.nextInt(10);
            sb.append(r);
        }
        return sb.toString();
    }

    /**
     * Chooses one message per call. isStart takes precedence over the other flags, and isLastData
     * over isSentenceEnd. For a start chunk, onHandleMessage only reports a status; the bytes are
     * not buffered.
     */
    private void postData(byte[] data, boolean isStart, boolean isSentenceEnd, boolean isLastData) {
        if (isStopped) {
            return;
        }
        
        if (isStart) {
            Message msg = new Message();
            msg.what = MESSAGE_APPEND_START_DATA;
            msg.obj = data;
            onHandleMessage(msg);
        } else if (isLastData || isSentenceEnd) {
            if (isLastData) {
                Message msg = new Message();
                msg.what = MESSAGE_APPEND_LAST_DATA;
                msg.obj = data;
                onHandleMessage(msg);
            } else if (isSentenceEnd) {
                Message msg = new Message();
                msg.what = MESSAGE_APPEND_SENTENCE_END_DATA;
                msg.obj = data;
                onHandleMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = MESSAGE_APPEND_DATA;
            msg.obj = data;
            onHandleMessage(msg);
        }
    }
    
    /**
     * Calling it twice has no extra effect. Uploads already running are not interrupted, but their
     * results are not reported because each thread checks isStopped.
     */
    private void stopPostingData() {
        if (isStopped) {
            return;
        }
        
        isStopped = true;
        
        Message msg = new Message();
        msg.what = MESSAGE_STOPED;
        onHandleMessage(msg);
    }
    
    /**
     * Starts one thread per packet. The caller has already taken the upload slot.
     */
    private void uploadData(AudioData audioData) {
        if (isStopped) {
            return;
        }
        
        final AudioData ad = audioData;
        // Sequence 1 or -1 marks the first packet under a key, whether it is a middle packet or a
        // sentence that closes at once.
        if (audioData.sequence == 1 || audioData.sequence == -1) {
            notifyNetworkStatusChanged(65537);
        }
        // An empty one-packet closing needs no request, so success is reported directly. Calling
        // the synchronized onHandleMessage again from inside it on the same thread works because
        // Java monitors are reentrant.
        if (audioData.sequence == -1 && ad.data == null) {
            Message msg = new Message();
            msg.what = MESSAGE_POSTED_DATA;
            msg.arg1 = ERROR_CODE_SUCCESS;
            msg.arg2 = ad.sequence;
            onHandleMessage(msg);
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                int errorCode = postData(ad);
                if (!isStopped) {
                    Message msg = new Message();
                    msg.what = MESSAGE_POSTED_DATA;
                    msg.arg1 = errorCode;
                    msg.arg2 = ad.sequence;
                    onHandleMessage(msg);
                }
            }
        };
        Thread t = new Thread(r);
        t.setName("PostDataThread");
        t.start();
    }

    /**
     * Synchronized so that the producer's calls and the upload threads' completion messages change
     * the sequence, the slot count and the queue one at a time.
     */
    private synchronized void onHandleMessage(Message msg) {
        int errorCode;
        int sequence;
        byte[] data;
        switch (msg.what) {
        case MESSAGE_APPEND_START_DATA:
            data = (byte[]) msg.obj;
            notifyNetworkStatus(65537);
            break;

        case MESSAGE_APPEND_LAST_DATA:
        case MESSAGE_APPEND_SENTENCE_END_DATA:
            if (mSequence == 0) {
                mResultCollection.createLocalSentence(mGlobalKey);
            }

            data = (byte[]) msg.obj;
            byte[] buf = feedBuffer(data, true);
            // Closing packets carry the negated running count. For example, after middle packets 1
            // and 2, the closing packet is sent as -3.
            mSequence++;
            sequence = -mSequence;
            if (msg.what == MESSAGE_APPEND_LAST_DATA) {
                isLastDataBuffered = true;
            }

            if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                mCurrentThreadNum++;
                uploadData(new AudioData(buf, sequence, mGlobalKey));
            } else {
                mCachedDataList.add(new AudioData(buf, sequence, mGlobalKey));
            }
            // At a sentence end the key is queued and replaced, and the count restarts, so the
            // next packet is 1 under the new key. Last data keeps the key.
            if (msg.what == MESSAGE_APPEND_SENTENCE_END_DATA) {
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                mGlobalKeyQueue.add(mGlobalKey);
                mGlobalKey = generateGlobalKey();
                mSequence = 0;
            } else if (msg.what == MESSAGE_APPEND_LAST_DATA) {
                isLastDataBuffered = true;
                if (mGlobalKeyQueue == null) {
                    mGlobalKeyQueue = new ArrayList<String>();
                }
                mGlobalKeyQueue.add(mGlobalKey);
            }
            break;

        case MESSAGE_APPEND_DATA:
            data = (byte[]) msg.obj;
            byte[] dataToUpload = feedBuffer(data, false);
            // A null result means the audio is still buffering, so no sequence number is used.
            if (dataToUpload != null) {
                if(mSequence == 0) {
                    mResultCollection.createLocalSentence(mGlobalKey);
                }
                mSequence++;
                sequence = mSequence;
                if (mCurrentThreadNum < MAX_THREAD_NUMBER) {
                    mCurrentThreadNum++;
                    uploadData(new AudioData(dataToUpload, sequence, mGlobalKey));
                } else {
                    mCachedDataList.add(new AudioData(dataToUpload, sequence, mGlobalKey));
                }
            }
            break;

        case MESSAGE_POSTED_DATA:
            errorCode = msg.arg1;
            int netwrokStatusValue;
            switch (errorCode) {
                case ERROR_CODE_CONNECT_ERROR:
                    netwrokStatusValue = 262146;
                    break;
                case ERROR_CODE_PARSE_ERROR:
                    netwrokStatusValue = 262148;
                    break;
                case ERROR_CODE_SUCCESS:
                    if (mSpeechMode == 1) {
                        notifyNetworkStatus(65539);
                    }
                    // Status 65538 is sent only when the last data has been issued, this upload is
                    // the only one running, and nothing is waiting in the queue.
                    if (isLastDataBuffered && mCurrentThreadNum == 1 && mCachedDataList.size() == 0) {
                        notifyNetworkStatus(65538);
                    }
                    // Frees this slot, then starts the oldest queued packet if there is one.
                    mCurrentThreadNum--;
                    if (mCurrentThreadNum < MAX_THREAD_NUMBER
                            && mCachedDataList.size() > 0) {
                        AudioData ad = mCachedDataList.removeFirst();
                        mCurrentThreadNum++;
                        uploadData(ad);
                    }
                    // a successful post reports no status change here
                    return;
                case ERROR_CODE_SPEECH_TOO_SHORT:
                    netwrokStatusValue = 327682;
                    break;
                case ERROR_CODE_SPEECH_TOO_LONG:
                    netwrokStatusValue = 327683;
                    break;
                case ERROR_CODE_SPEECH_SILENCE:
                    netwrokStatusValue = 327685;
                    break;
                case ERROR_CODE_SPEECH_FROMAT_UNKNOWN:
                    netwrokStatusValue = 327697;
                    break;
                case ERROR_CODE_SERVER_TIMEOUT:
                    netwrokStatusValue = 327681;
                    break;
                case ERROR_CODE_SERVER_NO_RESULT:
                    netwrokStatusValue = 327684;
                    break;
                case ERROR_CODE_SERVER_PARAM_ERROR:
                    netwrokStatusValue = 331777;
                    break;
                case ERROR_CODE_SERVER_INTERNAL_ERROR:
                    netwrokStatusValue = 331779;
                    break;
                case ERROR_CODE_SERVER_RECOGNITION_ERROR:
                    netwrokStatusValue = 331778;
                    break;
                case ERROR_CODE_DECODE_ERROR1:
                    netwrokStatusValue = 327686;
                    break;
                case ERROR_CODE_DECODE_ERROR2:
                    netwrokStatusValue = 327687;
                    break;
                case ERROR_CODE_DECODE_ERROR3:
                    netwrokStatusValue = 327688;
                    break;
                case ERROR_CODE_DECODE_ERROR4:
                    netwrokStatusValue = 327689;
                    break;
                case ERROR_CODE_DECODE_ERROR5:
                    netwrokStatusValue = 327696;
                    break;
                case ERROR_CODE_INVALID_APP_NAME:
                    netwrokStatusValue = 331781;
                    break;
                // Also catches HTTP status codes other than 200 returned by postData, since none
                // of them matches a listed case.
                default:
                    netwrokStatusValue = 262146;
            }
            notifyNetworkStatusChanged(netwrokStatusValue);
            break;
        // Running upload threads are left alone; only the packets still waiting are dropped.
        case MESSAGE_STOPED:
            mCachedDataList.clear();
            break;
        }
    }

    /**
     * Runs on an upload thread. The body is the text fields, then a content part carrying the raw
     * packet bytes, then the closing boundary. The initial size is twice the buffer capacity, and
     * ByteArrayBuffer grows if the packet is larger.
     */
    private int postData(AudioData ad) {
        String url = mServerUrl;
        int errorCode = ERROR_CODE_SUCCESS;
        int sequence = ad.sequence;

        final int capacity = mBuffer.capacity() * 2;
        ByteArrayBuffer bodyBuffer = new ByteArrayBuffer(capacity);
        bodyBuffer.clear();

        StringBuilder pre = new StringBuilder();
        Formatter f = new Formatter(pre, Locale.US);

        f.format(BOUNDARY_LINE, REQUEST_KEY_IDENTITY,
                mUid);
        f.format(BOUNDARY_LINE, REQUEST_KEY_IDX, sequence);
        f.format(BOUNDARY_LINE, REQUEST_KEY_PRODUCT,
                mProductId);
        f.format(BOUNDARY_LINE, REQUEST_KEY_GLOBAL_KEY, ad.globalKey);
        f.format(BOUNDARY_LINE, REQUEST_KEY_RETURN_TYPE, REQUEST_VALUE_JSON);
        f.format(BOUNDARY_LINE, REQUEST_KEY_PROTOCOL, mProtoclVersion);
        if (mAdaptMode != 0) {
            if (mAdaptSentenceIndex != -1) {
                f.format(BOUNDARY_LINE, REQUEST_KEY_VTLN_SENTENCE_INDEX,
                        mAdaptSentenceIndex);
            }
            f.format(BOUNDARY_LINE, REQUEST_KEY_VTLN_ADAPT_MODE,
                    mAdaptMode);
        }
        f.format(BOUNDARY_LINE, REQUEST_KEY_VERSION, "1.0.2.12");
        f.format(BOUNDARY_LINE, REQUEST_KEY_APP_NAME,
                mContext.getPackageName());
        // The statistic field is only attached to the first packet under each key.
        if (sequence == 1 || sequence == -1) {
            if (!TextUtils.isEmpty(mStatisticString)) {
                f.format(BOUNDARY_LINE, REQUEST_KEY_STATISTIC, mStatisticString);
            }
        }
        f.format(BOUNDARY_LINE, REQUEST_KEY_PLATFORM,
                mPlatformString);
        f.format(BOUNDARY_LINE, REQUEST_KEY_ENCODE, "utf-8");

        pre
                .append(
                        "\r\n--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"content\"; Content-Type: audio/x-wav\r\n\r\n");
        // String.getBytes() with no argument uses the platform default charset for the header
        // text.
        byte[] startpart = pre.toString().getBytes();
        bodyBuffer.append(startpart, 0, startpart.length);

        if (ad.data != null) {
            bodyBuffer.append(ad.data, 0, ad.data.length);
        }

        String end = "\r\n--" + BOUNDARY + "--\r\n";
        byte[] endpart = end.getBytes();
        bodyBuffer.append(endpart, 0, endpart.length);

        ByteArrayEntity bae = new ByteArrayEntity(bodyBuffer.toByteArray());
        bae.setContentType("multipart/form-data; boundary=" + BOUNDARY);

        ProxyHttpClient httpclient = createHttpClient(ad, (int) bae
                .getContentLength());
        HttpPost httppost = new HttpPost(url);
        httppost.setEntity(bae);

        // A stop requested while the body was being built skips the request and reports a
        // connection error.
        if (isStopped) {
            httpclient.close();
            return ERROR_CODE_CONNECT_ERROR;
        }
        try {
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // The status code is returned as the result. The finally block still closes the client
            // on this path.
            if (statusCode != 200) {
                return statusCode;
            }
            
            HttpEntity resEntity = response.getEntity();
            final String result = EntityUtils.toString(resEntity, "utf-8");
            if (mProtoclVersion == 1) {
                errorCode = parseResponse(result, sequence);
            } else {
                errorCode = parseResponseMulti(result, sequence);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse error", e);
            errorCode = ERROR_CODE_PARSE_ERROR;
        } catch (ClientProtocolException e) {
            Log.e(TAG, "ClientProtocolException", e);
            errorCode = ERROR_CODE_CONNECT_ERROR;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            errorCode = ERROR_CODE_CONNECT_ERROR;
        } finally {
            httpclient.close();
        }

        return errorCode;
    }

    /**
     * Timeouts are in milliseconds, and the socket timeout is twice the connect timeout. A
     * DebugControl.sConnectTimeout value other than -1 replaces the computed value.
     */
    private ProxyHttpClient createHttpClient(AudioData audioData, int dataLegth) {

        ProxyHttpClient httpclient = new ProxyHttpClient(mContext, mConnectManager);

        int extraTime = 3 * 1000;

        int timeoutValue = 0;
        int unitTimeout = 3;

        if (isUsingWifi && isHighPerformanceMobile) {
            unitTimeout = 1;
        } else {
            unitTimeout = 3;
        }

        if (DebugControl.sConnectTimeout != -1) {
        	timeoutValue = DebugControl.sConnectTimeout;
        } else {
	        // Example: a mode 0 middle packet with a 2300-byte body on mobile gives 3000 + 3000 +
	        // 2300 × 3 = 12900 ms to connect and 25800 ms for the socket.
	        if (audioData.sequence > 0 && mSpeechMode != 1) {
	            timeoutValue = extraTime + extraTime + dataLegth * unitTimeout;
	        } else {
	            // mBuffer.capacity(): the timeout adds one packet length
	            timeoutValue = extraTime + extraTime + audioData.getDataLength() + mBuffer.capacity()
	                    * unitTimeout;
	        }
        }
        int socketTimeoutValue = timeoutValue * 2;
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                timeoutValue);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                socketTimeoutValue);

        return httpclient;
    }

    /**
     * The "result" object is required; if it is missing, the JSONException becomes a parse error
     * in postData. err_no defaults to 0, and idx defaults to the sequence that was sent.
     */
    private int parseResponse(String response, int sequence) throws JSONException {
        int errCode = ERROR_CODE_SERVER_INTERNAL_ERROR;

        JSONObject json = new JSONObject(response);

        JSONObject result = json.getJSONObject(RESPONSE_KEY_RESULT);

            errCode = result.optInt(RESPONSE_KEY_ERR_NO);
            // Overwritten by every reply, and set to 0 when corpus_no is absent.
            mServerUnique = result.optLong(RESPONSE_KEY_CORPUS_NO);
            String errorMsg = result.optString(RESPONSE_KEY_ERR_STRING);
            int currentIndex = result.optInt(RESPONSE_KEY_RESULT_IDX, sequence);
            String sn = result.optString(RESPONSE_KEY_RESULT_SN);

            // Only a successful reply to a closing packet, which has a negative idx, carries the
            // item list. For example, a reply to packet -3 with err_no 0 replaces mResult.
            if (errCode == 0 && currentIndex < 0) {
                JSONObject content = json.getJSONObject(RESPONSE_KEY_CONTENT);
                JSONArray itemList = content.getJSONArray("item");
                int itemNum = itemList.length();
                ArrayList<String> items = new ArrayList<String>(itemNum);
                for (int j = 0; j < itemNum; j++) {
                    String item = itemList.getString(j);
                    items.add(item);
                }
                mResult = items;
            }

        return errCode;
    }

    /**
     * A reply containing "idxs" is candidate data: "sn" is required, vtln defaults to -1, and the
     * return code comes from addCandidates. Any other reply must contain "result", whose err_no
     * defaults to the parse error code.
     */
    private int parseResponseMulti(String response, int sequence) throws JSONException {
        JSONObject json = new JSONObject(response);

        if (json.has("idxs")) {
            mVTLN = json.optInt("vtln", -1);
            String sn = json.getString("sn");
            return mResultCollection.addCandidates(sn, json.getJSONArray("idxs"));
        }

        JSONObject result = json.getJSONObject(RESPONSE_KEY_RESULT);

        return result.optInt(RESPONSE_KEY_ERR_NO, ERROR_CODE_PARSE_ERROR);
    }

    @Override
    public VoiceResult getResult() {
        if (mGlobalKeyQueue != null && mSentenceMap != null) {
            StringBuilder sb = new StringBuilder();
            for (String key : mGlobalKeyQueue) {
                String sentence = mSentenceMap.get(key);
            }
            mResult.clear();
            mResult.add(sb.toString());
        }

        VoiceResult vr = new VoiceResult();
        // Hands out the internal list itself; a later closing response replaces it with a new list.
        vr.candidateWordsList = mResult;
        // The decimal form of the last corpus_no received, or "0" before any reply carried one.
        vr.uniqueServerID = (mServerUnique) + "";

        return vr;
    }

    /**
     * Compares the active network's type name with "wifi" in lower case; with no active network
     * the result is false.
     */
    private static boolean isUsingWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null){
            return "wifi".equals(info.getTypeName().toLowerCase(Locale.US));
        }
        return false;
    }

    /**
     * True when the value reported by Utility.getMaxCpuFreq is above 800000.
     */
    private static boolean isHighPerformanceMobile() {
        return 800000 < Utility.getMaxCpuFreq();
    }

    /**
     * Passes the code straight to the superclass notifier.
     */
    private void notifyNetworkStatusChanged(int networkStatus) {
        super.notifyNetworkStatus(networkStatus);
    }

    /**
     * Writes the packet bytes to a file named after its sequence, for example "-3.pcm" for a
     * closing packet. Write errors are printed, and the stream is closed in finally.
     */
    private void exportDebugFile(AudioData audioData) {
        File f = new File(mLogDirectory, audioData.sequence + ".pcm");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(audioData.data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * One packet with its signed sequence number and the global key in force when it was created.
     * data is null for a closing packet that had no audio.
     */
    private static class AudioData {
        byte[] data = null;
        int sequence;
        String globalKey;

        public AudioData(byte[] b, int seq, String key) {
            data = b;
            sequence = seq;
            globalKey = key;
        }

        /**
         * Returns 0 for a null packet so the timeout formula still works.
         */
        public int getDataLength() {
            return data == null ? 0 : data.length;
        }
    }

    /**
     * Runs on the caller's thread; only the HTTP requests run on separate threads.
     */
    @Override
    public void onReceiveData(byte[] data, boolean isStart,
            boolean isSentenceEnd, boolean isLastData){
        postData(data, isStart, isSentenceEnd, isLastData);
    }

    @Override
    public void stop() {
        stopPostingData();
    }

    /**
     * Returns -1 until a multi-candidate reply supplies vtln.
     */
    @Override
    int getVTLN() {
        return mVTLN;
    }

    @Override
    public List<List<Candidate>> getPostProcessResult() {
        // Null in speech mode 0; in any other mode, the candidates gathered in mResultCollection.
        return mSpeechMode == 0 ? null : mResultCollection.getResult();
    }

    /**
     * Callback that receives a status code together with the DataPoster that produced it.
     */
    interface DataPostListener {
        void onNetworkStatusChanged(int status, DataPoster dataPoster);
    }
}
