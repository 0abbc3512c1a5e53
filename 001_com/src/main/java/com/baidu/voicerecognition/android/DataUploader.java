/*
 * Base for uploaders that take data chunks through onReceiveData and expose results and
 * post-processed candidates. Network status is reported through a Handler that must be set
 * beforehand.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;

import java.util.List;

public abstract class DataUploader
{
    /**
     * CPU主频阀值
     */
    static final int CPU_MAIN_FREQUENCY_THRESHOLD = 800000;

	protected Handler mHandler;

	void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}
	protected void notifyNetworkStatus(int status)
	{
		// setHandler must have been called first; status becomes the message's what and this
		// uploader its obj.
		mHandler.obtainMessage(status, this).sendToTarget();
	}

	public abstract void onReceiveData(byte[] data, boolean cacheThisData, boolean start, boolean end);

	public abstract VoiceResult getResult();
    
    /**
     * 返回后处理的结果。
     * 
     * @return 候选词汇列表
     */
    public abstract List<List<Candidate>> getPostProcessResult();


	/**
	 * 停止任务。
	 */
	public abstract void stop();

    int getVTLN() {
        return -1;
    }

	 
}
