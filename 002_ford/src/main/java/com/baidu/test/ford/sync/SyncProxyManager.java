/*
 * Owns one SyncProxyALM, built with the given listener and Chinese as both languages, and turns
 * calls into Sync requests: speech, audio pass-thru, Show screens and Alerts. Every outgoing
 * message goes through sendRequest or speak, which stamp it with the next value of a shared
 * correlation counter. While the proxy is null, whether after a failed start or after stopProxy,
 * every send returns silently.
 */
package com.baidu.test.ford.sync;

import android.util.Log;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.SyncProxyALM;
import com.ford.syncV4.proxy.TTSChunkFactory;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.Alert;
import com.ford.syncV4.proxy.rpc.EndAudioPassThru;
import com.ford.syncV4.proxy.rpc.PerformAudioPassThru;
import com.ford.syncV4.proxy.rpc.Show;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.enums.AudioType;
import com.ford.syncV4.proxy.rpc.enums.BitsPerSample;
import com.ford.syncV4.proxy.rpc.enums.Language;
import com.ford.syncV4.proxy.rpc.enums.SamplingRate;

import java.util.Vector;

public class SyncProxyManager {
    private static final String TAG = "zzq";
    private static final boolean DEBUG = false;

	/**
	 * Increments after each use, so the first request gets 0, the next 1, and so on; speak and
	 * sendRequest draw from the same sequence.
	 */
	private int correlationId=0;

    private SyncProxyALM proxy;
    private IProxyListenerALM listener;


    public SyncProxyManager(IProxyListenerALM listener) {
    	this.listener=listener;
        startProxy();
    }

    public void startProxy() {
        try {
			// Disposing any previous proxy first means repeated startProxy calls keep at most one
			// live proxy; if construction then fails, proxy stays null.
			stopProxy();
            proxy = new SyncProxyALM(listener, "百度地图", true, Language.ZH_CN, Language.ZH_CN, "APP_ID_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"SyncProxyALMProxy startProxy SyncException");
        }
    }

    public void stopProxy() {
        if (proxy!=null) {
            try {
                proxy.dispose();
            } catch (SyncException e) {
                e.printStackTrace();
            } finally{
                // Cleared even when dispose throws, so later sends become no-ops.
                proxy = null;
            }
        }
    }


    public void speak(String text){
        if (proxy == null) {
            return;
        }
        try {
            proxy.speak(text, correlationId++);
        } catch (SyncException e) {
            e.printStackTrace();
        }
    }

    public void sendRequest(RPCRequest req){
        if (proxy == null) {
            return;
        }
        try {
            req.setCorrelationID(correlationId++);
            proxy.sendRPCRequest(req);
        } catch (SyncException e) {
            e.printStackTrace();
        }
    }

    public void endAudioPassThru(){
        EndAudioPassThru msg = new EndAudioPassThru();
        sendRequest(msg);
    }

    public void showTextAndButtons(String text1, String text2, Vector<SoftButton> softButtons2) {
        Show msg = new Show();

        msg.setMainField1(text1);
        msg.setMainField2(text2);
        msg.setSoftButtons(softButtons2);

        sendRequest(msg);
    }
    
	/**
	 * Records up to 10000 ms of 16-bit PCM at 16 kHz, after the same text is shown and spoken as
	 * the prompt.
	 */
	public void performAudioPassThru(String toSpeak){
		PerformAudioPassThru papt = new PerformAudioPassThru();
		//语音提示框文本
		papt.setAudioPassThruDisplayText1(toSpeak);

		papt.setBitsPerSample(BitsPerSample._16_BIT);
		papt.setAudioType(AudioType.PCM);
		//开始录音前播报的提示语
		Vector<TTSChunk> ttsc = TTSChunkFactory.createSimpleTTSChunks(toSpeak);
		papt.setInitialPrompt(ttsc);

		papt.setMaxDuration(10000);
		papt.setSamplingRate(SamplingRate._16KHZ);

		sendRequest(papt);
    }

	public void showAlert(String[] textStrs, String toSpeak, Vector<SoftButton> softButtons){
		showAlertWithTone(textStrs, toSpeak, softButtons, true);
	}
    //显示提示框，可选提示音
	public void showAlertWithTone(String[] textStrs, String toSpeak, Vector<SoftButton> softButtons, boolean playTone){

		Alert msgAlert = new Alert();
        // textStrs must hold at least three entries, since indexes 0 to 2 are read
        // unconditionally; null or whitespace-only lines are left unset.
        if(!StringUtils.isBlank(textStrs[0])){
			msgAlert.setAlertText1(textStrs[0]);
        }
        if(!StringUtils.isBlank(textStrs[1])){
			msgAlert.setAlertText2(textStrs[1]);
        }
        if(!StringUtils.isBlank(textStrs[2])){
			msgAlert.setAlertText3(textStrs[2]);
        }
        
		// Speech is attached only for non-empty text, and buttons only when given; the tone flag
		// is set in every case.
		if(toSpeak!=null && toSpeak.length()>0){
			Vector<TTSChunk> ttsChunks = TTSChunkFactory.createSimpleTTSChunks(toSpeak);
			msgAlert.setTtsChunks(ttsChunks);
		}
		if(softButtons!=null){
			msgAlert.setSoftButtons(softButtons);
		}
		msgAlert.setPlayTone(playTone);

		sendRequest(msgAlert);
    }
}
