/*
 * Singleton that ties SYNC proxy callbacks to the app's search, navigation and call helpers. start
 * builds the helpers on the first call only, then reopens the proxy through SyncMenu on every
 * call. The first HMI status sets up menus, voice commands and subscriptions. Commands and buttons
 * navigate to shortcuts, start recognition, search gas stations or act on the last PlaceResult.
 * Recognized text goes to GasStationSearch, and place lists come back through update, which stores
 * them. The busy flag blocks a second recognition until recognition ends, navigation starts or an
 * unhandled button arrives.
 */
package com.baidu.test.ford;

import android.content.Context;
import android.util.Log;

import com.baidu.baidumaps.car.ford.FordCommander;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.test.ford.sync.NotificationType;
import com.baidu.test.ford.voice.VoiceTool;
import com.baidu.test.ford.voice2.AddressNavigator;
import com.baidu.test.ford.voice2.GasStationSearch;
import com.baidu.test.ford.voice2.PhoneCaller;
import com.baidu.test.ford.voice2.SyncMenu;
import com.ford.syncV4.proxy.interfaces.IProxyListenerALM;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Controller of the car-unit session: listens to the SYNC proxy (commands, buttons, audio, vehicle
 * data), runs voice search, home/company navigation, gas-station search and calls, and answers on
 * the car unit through SyncMenu.
 */
public class ViewController implements IProxyListenerALM, Observer {
    private static final String TAG = "ViewController";
    private static ViewController instance;
    private Context context;
    private SyncMenu menu;
    private AddressNavigator navigator;
    private GasStationSearch search;
    private PhoneCaller phoneCaller;
    /**
     * busy marks a recognition in progress. gasSearch marks that the pending search came from the
     * gas button, which decides how update shows the results.
     */
    private boolean busy, gasSearch;
    /** 1: search in the city (voice "导航"), 2: search nearby (voice "附近"). */
    private int voiceSearchType = 1;
    /**
     * The last place list from update; the result buttons and the call button index into it.
     */
    private PlaceResult lastResult;

    public static synchronized ViewController getInstance() {
        if (instance == null) {
            instance = new ViewController();
        }
        return instance;
    }

    /** Opens the SYNC proxy (when Bluetooth is on) and starts listening for search results. */
    public void start(Context context) {
        // Helpers and the search observer are created on the first start only, so repeated starts
        // do not register the observer twice. Later context arguments are ignored.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            menu = new SyncMenu(this.context, this);
            navigator = new AddressNavigator(this.context, this);
            search = new GasStationSearch(this.context, this);
            phoneCaller = new PhoneCaller(this.context, this);
            VoiceTool.getInstance().init(this.context);
            SearchResultFacade.getInstance().addObserver(this);
        }
        menu.initProxy(null, this);
    }

    public void stop() {
        if (menu != null) {
            menu.disposeProxy();
        }
        FordCommander.getInstance().setConnected(false);
    }

    public void showMessage(String text) {
        Log.d(TAG, "message: " + text);
        if (menu != null) {
            menu.showText(text);
        }
    }

    public void showMessage(NotificationType type) {
        switch (type) {
        case LOW_FUEL:
            showMessage("正在查找附近加油站");
            break;
        case NEARBY_SEARCH:
            showMessage("正在搜索附近");
            break;
        default:
            showMessage("正在识别");
            break;
        }
    }

    public void handleVoiceResults(List<String> results) {
        // Only the first result is used, trimmed. A null or empty list, or a blank first entry,
        // asks the user to repeat and starts no search.
        if (results == null || results.isEmpty() || results.get(0).trim().length() == 0) {
            showMessage("抱歉，没有听清，请再说一次");
            return;
        }
        // Voice searches clear gasSearch, so their results show as a plain list rather than
        // gas-station choices.
        gasSearch = false;
        search.searchDestination(voiceSearchType, results.get(0).trim());
    }

    public void onRecognitionEnded() {
        setBusy(false);
    }

    public void onSpeechFinished() {
        menu.showRecognizing();
    }

    public boolean isNavigating() {
        return NaviMapManager.getInstance().isNavigating();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void onNavigationStarted() {
        setBusy(false);
        menu.showNavigatingNotice();
    }

    private void startVoice(int type, String prompt) {
        // Ignored while busy. busy is set only when startRecognition returns 0, so a failed start
        // leaves voice search free.
        if (busy) {
            return;
        }
        voiceSearchType = type;
        if (VoiceTool.getInstance().startRecognition() == 0) {
            setBusy(true);
            menu.speak(prompt);
        } else {
            showMessage("语音识别启动失败");
        }
    }

    private void navigateToResult(int index) {
        // The index must fall within the stored list. With no result, or a shorter list, the
        // button does nothing.
        if (lastResult != null && lastResult.getPoiInfo() != null && index < lastResult.getPoiInfo().size()) {
            navigator.navigateToPoi(index, lastResult);
        }
    }

    // ---- SYNC proxy ----
    public void onOnHMIStatus(boolean hmiFull, boolean firstRun) {
        FordCommander.getInstance().setConnected(true);
        // Setup runs on the first HMI status only; every status marks the car as connected.
        if (firstRun) {
            menu.showMapMenu();
            menu.registerVoiceCommands();
            menu.subscribeFuelLevel();
            menu.subscribePresetButton();
        }
    }

    public void onOnCommand(int cmdID) {
        switch (cmdID) {
        // Commands 10002 and 10003 lead to shortcuts 1 and 2, the same as buttons 100 and 101.
        case 10002:
            navigator.navigateToShortcut(1);
            break;
        case 10003:
            navigator.navigateToShortcut(2);
            break;
        case 10004:
            startVoice(1, "请说出目的地");
            break;
        case 10005:
            startVoice(2, "请说出要找的地点");
            break;
        case 10006:
            NaviMapManager.getInstance().quitNavi(context);
            break;
        default:
            break;
        }
    }

    public void onOnButtonPress(int id) {
        switch (id) {
        case 100:
            navigator.navigateToShortcut(1);
            break;
        case 101:
            navigator.navigateToShortcut(2);
            break;
        case 102:
        case 209:
            startVoice(1, "请说出目的地");
            break;
        case 103:
            startVoice(2, "请说出要找的地点");
            break;
        case 200:
            gasSearch = true;
            search.searchGasStations();
            break;
        case 202:
        case 203:
        case 204:
            // Two button ranges map onto result indexes 0 to 2. For example, 203 and 215 both
            // navigate to the second result.
            navigateToResult(id - 202);
            break;
        case 214:
        case 215:
        case 216:
            navigateToResult(id - 214);
            break;
        case 206:
            NaviMapManager.getInstance().quitNavi(context);
            break;
        case 210:
            // Dials the first result's phone, or passes null when there is no result or it is
            // empty.
            phoneCaller.dial(lastResult != null && lastResult.getPoiInfo() != null
                    && !lastResult.getPoiInfo().isEmpty() ? lastResult.getPoiInfo().get(0).phone : null);
            break;
        default:
            // Any unhandled button clears busy, which also frees voice search.
            setBusy(false);
            break;
        }
    }

    public void onOnAudioPassThru(byte[] data) {
        VoiceTool.getInstance().feedAudio(data);
    }

    public void onPerformAudioPassThruResponse(boolean success) {
        // Speaking is finished only if recognition was started; otherwise the response does
        // nothing.
        if (VoiceTool.getInstance().isStarted()) {
            VoiceTool.getInstance().finishSpeaking();
        }
    }

    public void onOnVehicleData(boolean fuelLow) {
        // The fuel reminder is not shown while a recognition is in progress.
        if (fuelLow && !busy) {
            menu.showFuelReminder();
        }
    }

    public void onProxyClosed(String info) {
        FordCommander.getInstance().setConnected(false);
    }

    /** Search results (type 1: place list) for the car unit, while it is connected. */
    @Override
    public void update(Observable observable, Object data) {
        // Only an Integer 1 notification is handled, and only after start has run and while the
        // car is connected. Anything else is dropped.
        if (menu == null || !FordCommander.getInstance().isConnected() || !(data instanceof Integer)
                || (Integer) data != 1) {
            return;
        }
        // If the result is not a PlaceResult, lastResult keeps its previous value.
        Object r = SearchResultFacade.getInstance().getResult(1, 1);
        if (!(r instanceof PlaceResult)) {
            return;
        }
        lastResult = (PlaceResult) r;
        ArrayList<PlaceResult.PlaceItem> items = lastResult.getPoiInfo();
        if (gasSearch && items != null && !items.isEmpty()) {
            // At most three names. With two items, names[2] stays null and the spoken text names
            // two, e.g. "第1个，A，第2个，B，".
            String[] names = new String[3];
            StringBuilder speak = new StringBuilder();
            for (int i = 0; i < 3 && i < items.size(); i++) {
                names[i] = items.get(i).name;
                speak.append("第" + (i + 1) + "个，" + items.get(i).name + "，");
            }
            menu.showGasStationChoices(names, speak.toString());
        } else {
            // Voice searches, and gas searches with no items, go here; items may be null.
            menu.showSearchResults(items);
        }
    }
}
