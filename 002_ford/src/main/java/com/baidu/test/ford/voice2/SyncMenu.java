/*
 * Drives a Ford SYNC head unit through one SyncProxyManager, covering proxy creation and disposal,
 * voice command registration, vehicle-data and button subscriptions, and alerts, text and soft
 * buttons. Every display, speech and registration method dereferences syncProxy, so initProxy must
 * have created it before those methods are called. After disposeProxy or release, a new initProxy
 * is needed. Soft button ids are grouped by screen: 100–103 for the map menu, 200–206 for fuel,
 * gas-station and navigating screens, 209–211 for the main menu and 213–216 for search results.
 * Separate ids let each press be told apart.
 */
package com.baidu.test.ford.voice2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.test.ford.ViewController;
import com.baidu.test.ford.sync.SoftButtonFactory;
import com.baidu.test.ford.sync.StringUtils;
import com.baidu.test.ford.sync.SyncProxyManager;
import com.ford.syncV4.proxy.TTSChunkFactory;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.Alert;
import com.ford.syncV4.proxy.rpc.MenuParams;
import com.ford.syncV4.proxy.rpc.SetGlobalProperties;
import com.ford.syncV4.proxy.rpc.SoftButton;
import com.ford.syncV4.proxy.rpc.SubscribeButton;
import com.ford.syncV4.proxy.rpc.SubscribeVehicleData;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.enums.ButtonName;
import com.ford.syncV4.proxy.rpc.enums.SystemAction;

import java.util.ArrayList;
import java.util.Vector;

public class SyncMenu {
    private static final String TAG = "kpw";    
    private Context context;
    private ViewController controller;
    
    /**
     * Stays null until initProxy succeeds and is reset to null by disposeProxy.
     */
    private SyncProxyManager syncProxy;
    
    private final boolean isConnected = false;
    
    public SyncMenu(Context context, ViewController controller) {
        this.context = context;
        this.controller = controller;        
    }
    
    /**
     * A proxy is created only when the Bluetooth adapter is enabled and none exists yet. Repeated
     * calls keep the first proxy and its listener.
     */
    public void initProxy(Intent intent, IProxyListenerALM listener) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter.isEnabled() && syncProxy == null) {
            syncProxy = new SyncProxyManager(listener);
        }
    }
    
    /**
     * Stopping and then clearing the field lets a later initProxy build a fresh proxy.
     */
    public void disposeProxy() {
        if (syncProxy != null) {
            syncProxy.stopProxy();
            syncProxy = null;
        }
    }
    
    public void release() {
        disposeProxy();
    }
    
    /**
     * The caller's text lines and speech are shown with three fixed buttons: 209 navigate, 210
     * phone and 211 exit.
     */
    public void showMainMenu(String[] textStrs, String toSpeak) {
        Vector<SoftButton> softButtons = new Vector<SoftButton>();
        softButtons.add(SoftButtonFactory.createSoftButton(209, "导航"));
        softButtons.add(SoftButtonFactory.createSoftButton(210, "电话"));
        softButtons.add(SoftButtonFactory.createSoftButton(211, "退出"));
        syncProxy.showAlert(textStrs, toSpeak, softButtons);
    }
    
    public void showSearchResults(ArrayList<PlaceResult.PlaceItem> infoList) {
        if (infoList != null && infoList.size() != 0) {
            Alert msgAlert = new Alert();
            StringBuilder speakNavi = new StringBuilder();
            
            PlaceResult.PlaceItem info = infoList.get(0);            
            msgAlert.setAlertText1(info.name);
            speakNavi.append("  第1条信息：        附近   " + info.distance + "mi3    you3" + info.name + "      .");
            
            if (infoList.size() > 1) {
                info = infoList.get(1);
                msgAlert.setAlertText2(info.name);
                speakNavi.append("  第2条信息：        附近   " + info.distance + "mi3    you3" + info.name + "      .");
            }
            
            if (infoList.size() > 2) {
                info = infoList.get(2);
                msgAlert.setAlertText3(info.name);
                speakNavi.append("  第3条信息：        附近   " + info.distance + "mi3    you3" + info.name + "      .");
            }
            
            speakNavi.append("bo1bao4完毕，请按键选择");
            Vector<TTSChunk> ttsChunks = TTSChunkFactory.createSimpleTTSChunks(speakNavi.toString());
            msgAlert.setTtsChunks(ttsChunks);
            
            // All four buttons are added whatever the item count, so 216 appears even when fewer
            // than three results exist.
            Vector<SoftButton> softButtons = new Vector<SoftButton>();
            softButtons.add(SoftButtonFactory.createSoftButton(214, "选一"));
            softButtons.add(SoftButtonFactory.createSoftButton(215, "选二"));
            softButtons.add(SoftButtonFactory.createSoftButton(216, "选三"));
            softButtons.add(SoftButtonFactory.createSoftButton(213, "取消"));
            
            msgAlert.setSoftButtons(softButtons);
            msgAlert.setPlayTone(false);
            syncProxy.sendRequest(msgAlert);  
        } else {
            controller.showMessage("未找到结果，请重试");            
        }
    }
    
    public void showGasStationChoices(String[] textStrs, String toSpeak) {
        // 使用alert提醒三个可进行导航的按钮
        Vector<SoftButton> softButtons = new Vector<SoftButton>();
        softButtons.add(SoftButtonFactory.createSoftButton(202, "选一"));
        if (!StringUtils.isBlank(textStrs[1])) {
            softButtons.add(SoftButtonFactory.createSoftButton(203, "选二"));
        }
        if (!StringUtils.isBlank(textStrs[2])) {
            softButtons.add(SoftButtonFactory.createSoftButton(204, "选三"));
        }
        softButtons.add(SoftButtonFactory.createSoftButton(205, "退出"));                
        
        syncProxy.showAlertWithTone(textStrs, toSpeak, softButtons, false);
    }
    
    /**
     * A single exit button with id 206 accompanies the two fixed lines of text.
     */
    public void showNavigatingNotice() {
        Vector<SoftButton> softButtons = new Vector<SoftButton>();
        softButtons.add(SoftButtonFactory.createSoftButton(206, "退出"));
        syncProxy.showTextAndButtons("导航中请在手机端", "保持百度地图打开", softButtons);
    }
    
    /**
     * Ends the running audio pass-through on the proxy and does not rewrite any text.
     */
    public void clearDisplay() {        
        syncProxy.endAudioPassThru();
    }
    
    public void showRecognizing() {
        syncProxy.showTextAndButtons("识别中，请稍等...", "", null);
    }
    
    /**
     * Starts audio pass-through with toSpeak as its prompt. Plain speech goes through showText
     * instead.
     */
    public void speak(String toSpeak) {
        syncProxy.performAudioPassThru(toSpeak);
    }
    
    /**
     * The help and timeout prompts use the same spoken list. Five commands follow, with ids 10002
     * to 10006. The first four carry menu entries at positions 0 to 3 with matching voice phrases.
     * 10006 has only a voice phrase and no menu entry.
     */
    public void registerVoiceCommands() {
        SetGlobalProperties msg = new SetGlobalProperties();
        Vector<TTSChunk> vector = TTSChunkFactory.createSimpleTTSChunks("导航到家     . 导航到公司      . 导航   .   附近 .");
        msg.setHelpPrompt(vector);
        
        msg.setTimeoutPrompt(
                TTSChunkFactory.createSimpleTTSChunks("导航到家     . 导航到公司      . 导航   .   附近 ."));        
        syncProxy.sendRequest(msg);
        
        AddCommand msg2 = new AddCommand();
        msg2.setCmdID(10002);
        Vector<String> vs = new Vector<String>();
        vs.add("导航到家");
        vs.add("回家");
        msg2.setVrCommands(vs);
        
        MenuParams menuParams = new MenuParams();
        menuParams.setMenuName("导航到家");
        menuParams.setPosition(0);
        msg2.setMenuParams(menuParams);
        syncProxy.sendRequest(msg2);                
         
        AddCommand msg3 = new AddCommand();
        msg3.setCmdID(10003);        
        Vector<String> vs2 = new Vector<String>();
        vs2.add("导航到公司");
        vs2.add("去公司");
        msg3.setVrCommands(vs2);
        
        MenuParams menuParams2 = new MenuParams();
        menuParams2.setMenuName("导航到公司");
        menuParams2.setPosition(1);
        msg3.setMenuParams(menuParams2);
        syncProxy.sendRequest(msg3);
         
        AddCommand msg4 = new AddCommand();
        msg4.setCmdID(10004);
        Vector<String> vs3 = new Vector<String>();
        vs3.add("导航");        
        msg4.setVrCommands(vs3);
        
        MenuParams menuParams3 = new MenuParams();
        menuParams3.setMenuName("导航");
        menuParams3.setPosition(2);
        msg4.setMenuParams(menuParams3);
        syncProxy.sendRequest(msg4);
        
        AddCommand msg5 = new AddCommand();
        msg5.setCmdID(10005);
        Vector<String> vs4 = new Vector<String>();
        vs4.add("附近");        
        msg5.setVrCommands(vs4);
        
        MenuParams menuParams4 = new MenuParams();
        menuParams4.setMenuName("附近");
        menuParams4.setPosition(3);            
        msg5.setMenuParams(menuParams4);
        syncProxy.sendRequest(msg5);
        
        AddCommand msg6 = new AddCommand();
        msg6.setCmdID(10006);
        Vector<String> vs5 = new Vector<String>();
        vs5.add("退出导航");        
        msg6.setVrCommands(vs5);
        syncProxy.sendRequest(msg6);
    }
    
    /**
     * Asks the head unit to report the fuel level state.
     */
    public void subscribeFuelLevel() {
         SubscribeVehicleData msg = new SubscribeVehicleData();         
         msg.setFuelLevel_State(true);
         syncProxy.sendRequest(msg);
    }
    
    /**
     * Subscribes only the PRESET_1 hardware button.
     */
    public void subscribePresetButton() {
        SubscribeButton msg = new SubscribeButton();
        msg.setButtonName(ButtonName.PRESET_1);

        syncProxy.sendRequest(msg);
    }
    
    /**
     * Button 100 uses the factory default action, while buttons 101 to 103 are created with
     * KEEP_CONTEXT.
     */
    public void showMapMenu() {
        Vector<SoftButton> softButtons = new Vector<SoftButton>();
        softButtons.add(SoftButtonFactory.createSoftButton(100, "家"));
        softButtons.add(SoftButtonFactory.createSoftButtonWithAction(101, "公司", SystemAction.KEEP_CONTEXT));
        softButtons.add(SoftButtonFactory.createSoftButtonWithAction(102, "导航", SystemAction.KEEP_CONTEXT));
        softButtons.add(SoftButtonFactory.createSoftButtonWithAction(103, "附近", SystemAction.KEEP_CONTEXT));
        syncProxy.showTextAndButtons("百度地图", "百度地图运行中", softButtons);
    }
    
    /**
     * The statistics action is sent before the alert. The message array has three slots, and only
     * the first two are filled. The alert offers button 200 for yes and 201 for no, with no tone.
     */
    public void showFuelReminder() {
        StatisticsManager.getInstance().sendStatAction("ford_carnet_oil_remind");
        Vector<SoftButton> softButtons = new Vector<SoftButton>();
        softButtons.add(SoftButtonFactory.createSoftButton(200, "是"));
        softButtons.add(SoftButtonFactory.createSoftButton(201, "否"));        
        
        String[] message = new String[3];
        message[0] = "油量不足";
        message[1] = "是否查找附近加油站？";
        String toSpeak = "you2liang4不足，是否cha2zhao3附近加油站？";
        syncProxy.showAlertWithTone(message, toSpeak, softButtons, false);
    }
    
    /**
     * Speaks the text through the proxy's speak call and changes nothing on the display.
     */
    public void showText(String text) {
        syncProxy.speak(text);        
    } 
}
