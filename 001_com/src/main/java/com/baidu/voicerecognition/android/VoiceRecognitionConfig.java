/*
 * Holds the settings that the recognition client reads straight from package-private fields:
 * product ID, server URLs, sample rate, tone resources, voice power, adaptation mode, statistic
 * info, speech mode and an optional mock recorder. Setters reject or ignore bad values where they
 * check them, and getServerUrl picks the URL to use from the speech mode. The mock recorder's file
 * name is kept in a static field shared by all configs.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

/**
 * 用于配置语音识别客户端，用来指定客户端相关参数<br>
 * 一些隐藏的配置参数可以通过本类的实例引用来进行设置 <br>
 */
public class VoiceRecognitionConfig {
    /**
     * A max CPU frequency above this value counts as high performance; at or below it,
     * setSampleRate forces 8000.
     */
    static final int CPU_MAIN_FREQUENCY_THRESHOLD = 800000;

    /**
     * 0 is SPEECHMODE_SINGLE_SENTENCE, so by default getServerUrl returns the search URL.
     */
    int speechMode = 0;

    private String inputUrl = Constants.sInputUrl;

    private String serverUrl = Constants.sSearchUrl;

    /**
     * 当前产品编号
     */
    final int productId;

    String userDataURL = Constants.sUserDataServerUrl;

    /**
     * -1 until setSampleRate is called, and after that only ever 8000 or 16000.
     */
    int sampleRate = -1;

    boolean isBegineSoundEnabled = false;

    boolean isEndSoundEnabled = false;

    boolean isToComputeVoicePower = false;

    int beginSoundResource;

    int endSoundResource;

    String mDebugExportDirectory;

    AudioRecord mMockRecord;

    public static final int SAMPLE_RATE_8K = 8000;

    public static final int SAMPLE_RATE_16K = 16000;

    String statisticInfo;

    int adaptSentenceIndex = -1;

    /**
     * Changed only through setAdaptMode. adaptSentenceIndex stays -1 until supervised mode is set
     * with a positive ID.
     */
    int mAdaptMode = ADAPT_MODE_NONE;

    /**
     * 不进行自适应
     */
    public static final int ADAPT_MODE_NONE = 0;

    /**
     * 进行无监督自适应
     */
    public static final int ADAPT_MODE_UNSUPERVISED = 1;

    /**
     * 进行监督自适应
     */
    public static final int ADAPT_MODE_SUPERVISED = 2;

    /**
     * 清空自适应
     */
    public static final int ADAPT_MODE_CLEAR = 3;

    /**
     * 最大的statistic的长度，超过该长度的值会被忽略。
     */
    public static final int MAX_STATISTIC_LENGTH = 128;

    /**
     * @param productid - 当前产品编号
     */
    public VoiceRecognitionConfig(int productid) {
        productId = productid;
    }

    /**
     * @param adaptMode - 模型自适应方式设定，当选择ADAPT_MODE_SUPERVISED,
     * 即是有监督自适应的时候，一定要提供第二个参数
     * @param adaptSentenceID - 进行自适应句子的识别ID
     * @return 如果参数设定错误，那么返回false
     */
    public boolean setAdaptMode(int adaptMode, int adaptSentenceID) {
        boolean result = true;
        switch (adaptMode) {
            case ADAPT_MODE_NONE:
                mAdaptMode = ADAPT_MODE_NONE;
                break;
            case ADAPT_MODE_NONE + 1: // unsupervised
                mAdaptMode = ADAPT_MODE_UNSUPERVISED;
                break;
            case ADAPT_MODE_NONE + 2: // supervised
                // Supervised mode needs a positive sentence ID. With 0 or less the method returns
                // false and keeps the previous mode and index, so setAdaptMode(2, 0) changes
                // nothing.
                if (adaptSentenceID > 0) {
                    mAdaptMode = ADAPT_MODE_SUPERVISED;
                    adaptSentenceIndex = adaptSentenceID;
                } else {
                    result = false;
                }
                break;
            case ADAPT_MODE_NONE + 3: // clear
                mAdaptMode = ADAPT_MODE_CLEAR;
                break;
            // Unknown modes also return false without changing any field.
            default:
                result = false;
                break;
        }
        return result;
    }

    int getAdatpSentenceIndex() {
        return adaptSentenceIndex;
    }

    /**
     * 设置所连接的语音识别服务器地址。
     * @param inputUrl - 语音识别服务器地址
     */
    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    /**
     * 获取当前语音识别模式下使用的服务器地址
     * @return 单句模式返回搜索服务器地址，否则返回语音识别服务器地址
     */
    String getServerUrl() {
        // Single-sentence mode uses serverUrl; any other mode value uses inputUrl.
        return speechMode == VoiceRecognitionConfig.SPEECHMODE_SINGLE_SENTENCE ? serverUrl : inputUrl;
    }

    /**
     * 设置所连接的搜索服务器。
     * @param searchUrl - 搜索服务器地址。
     */
    public void setSearchUrl(String searchUrl) {
        this.serverUrl = searchUrl;
    }

    /**
     * (已经过时，请使用setSearchUrl代替本函数，如果两个函数都被使用，后调用者为最终结果) <br> 设置所连接的搜索服务器
     * @param url - 搜索服务器地址。
     */
    @Deprecated
    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    /**
     * 设置上传数据的服务器地址
     * @param url - 上传数据的服务器地址
     */
    public void setUserDataUrl(String url) {
        this.userDataURL = url;
    }

    /**
     * 设定当前采样率，低性能设备上始终使用8000
     * @param rate 设置采样率。取值为8000或者16000
     */
    public void setSampleRate(int rate) {
        // Values other than 8000 or 16000 throw. A valid 16000 on a device whose max CPU frequency
        // is at or below the threshold is stored as 8000.
        if (rate != SAMPLE_RATE_8K && rate != SAMPLE_RATE_16K) { throw new IllegalArgumentException(
                "the sample rate can " + "only be set to " + SAMPLE_RATE_8K + " or " + SAMPLE_RATE_16K); }
        if (isHighPerformanceMobile()) {
            sampleRate = rate;
        } else {
            sampleRate = SAMPLE_RATE_8K;
        }
    }

    private static boolean isHighPerformanceMobile() {
        return Utility.getMaxCpuFreq() > CPU_MAIN_FREQUENCY_THRESHOLD;
    }

    /**
     * 启动了声音效果后，每次准备录音时都会播放音效
     * @param beginSoundResourceId - 播放的音效资源ID
     */
    public void enableBeginSoundEffect(int beginSoundResourceId) {
        isBegineSoundEnabled = true;
        beginSoundResource = beginSoundResourceId;
    }

    /**
     * 禁用开始录音音效提示
     */
    public void disableBeginSoundEffect() {
        isBegineSoundEnabled = false;
        beginSoundResource = 0;
    }

    /**
     * 启动了声音效果后，每次结束录音时都会播放音效
     * @param endSoundResourceId - 播放的音效资源ID
     */
    public void enableEndSoundEffect(int endSoundResourceId) {
        isEndSoundEnabled = true;
        endSoundResource = endSoundResourceId;
    }

    /**
     * 禁用结束录音音效提示
     */
    public void disableEndSoundEffect() {
        isEndSoundEnabled = false;
        endSoundResource = 0;
    }

    /**
     * 设置最多128个字符的statistic，如果不设置，那么该值默认为空<br>
     * 为null或超过长度的值会被忽略
     * @param statistic - 用于指定本次识别的type（某类业务）
     */
    public void setStatisticInfo(String statistic) {
        // A null value, or one longer than 128 characters, leaves the previous statisticInfo in
        // place.
        if (statistic != null && statistic.length() <= MAX_STATISTIC_LENGTH) {
            statisticInfo = statistic;
        }
    }

    /**
     * 启用声音强度计算功能，该功能可能会消耗部分性能<br> 主要用于实时更新当前声音强度
     * @param isOpenVoicePower 设置是否开启声音强度计算功能<br> 默认情况下，该值为false
     */
    public void enableVoicePower(boolean isOpenVoicePower) {
        isToComputeVoicePower = isOpenVoicePower;
    }

    /**
     * 本接口用于设置本地数据仿真器
     * @param mockRecord - 语音仿真器接口
     */
    public void setMockRecord(AudioRecord mockRecord) {
        this.mMockRecord = mockRecord;
        // Only a MockPcmRecord updates the shared static file name; any other recorder leaves it
        // as it was.
        if (mMockRecord instanceof MockPcmRecord) {
            fileName = ((MockPcmRecord)mMockRecord).getFileName();
        }
    }

    /**
     * Static, so it is shared by every config instance.
     */
    private static String fileName = "";

    public static String getFileName() {
        // Strips everything from the last ".bv" when that appears after position 0, so "clip.bv"
        // becomes "clip", and writes the stripped name back.
        if (fileName != null && fileName.lastIndexOf(".bv") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf(".bv"));
        }
        return fileName;
    }


    /**
     * 取得当前debug导出的目录
     * @return 目录名称
     */
    public String getExportDirectroyName() {
        return mDebugExportDirectory;
    }

    public static final int SPEECHMODE_SINGLE_SENTENCE = 0;

    public static final int SPEECHMODE_MULTIPLE_SENTENCE = 1;

    
    /**
     * 设置当前语音识别的模式，SPEECHMODE_SINGLE_SENTENCE为句末点语音识别 <br /> SPEECHMODE_MULTIPLE_SENTENCE为整段语音识别
     * @param mode the mode to set
     */
    public void setSpeechMode(int mode) {
        // Not validated; any value other than SPEECHMODE_SINGLE_SENTENCE makes getServerUrl return
        // inputUrl.
        this.speechMode = mode;
    }

}
