/*
 * Keeps one shared controller for a location-sharing activity feature. It holds the current
 * activity id, nickname, participant list, destination point and own position. Most methods put
 * request fields into a Bundle, pass it to a ShareLocationManager call, and parse the JSON reply
 * from the "ret" key with a parser class. queryShareStatus turns an activity's detail into a state
 * and role, and getEventList applies it to every listed activity. fetchLabel merges own position
 * and creator into the label JSON and stores destPoint, labelData and userInfos, which
 * getMapBound, getUserName and calcDistance read later. init should run first so that deviceId and
 * activityId are set.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.object.ChatMessage;
import com.baidu.baidumaps.sharelocation.object.Partner;
import com.baidu.baidumaps.sharelocation.object.UserInfo;
import com.baidu.baidumaps.sharelocation.object.SessionRequestBuilder;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityDetailParser;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityInfoParser;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityListParser;
import com.baidu.baidumaps.sharelocation.object.parser.AlertParser;
import com.baidu.baidumaps.sharelocation.object.parser.InviteesResultParser;
import com.baidu.baidumaps.sharelocation.object.parser.SessionListParser;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.object.response.ActivityLabelInfo;
import com.baidu.baidumaps.sharelocation.object.response.ActivityItem;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.DnsInfo;
import com.baidu.baidumaps.sharelocation.object.response.EventList;
import com.baidu.baidumaps.sharelocation.object.response.ContactInfo2;
import com.baidu.baidumaps.sharelocation.object.response.ContactList;
import com.baidu.baidumaps.sharelocation.object.response.MessageList;
import com.baidu.baidumaps.sharelocation.object.response.MessageInfo;
import com.baidu.baidumaps.sharelocation.object.response.UrsInfo;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.sharelocation.widget.InputDialogBuilder;
import com.baidu.baidumaps.sharelocation.widget.ShareBubble.ShareType;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.device.DeviceCapabilities;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.MapController;
import com.baidu.platform.comapi.map.MarkerOverlay;
import com.baidu.platform.comapi.map.ShareLocationOverlay;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.tools.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller reaches this one object through getInstance, so its fields carry over from one
 * activity to the next until init, setActivity or a label fetch overwrites them.
 */
public class ShareLocationController {

    /**
     * Label-building modes read by processLabel. Types 1 and 3 (3 is also MODE_THREE) rebuild the
     * participant list from own entry and creator. Type 2 appends own entry to the server's list.
     * Types 4 to 6 take neither branch and end up with an empty participant array.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;

    /**
     * Minimum gap between GPS tips: 1000*60*60*24*14 = 1,209,600,000 ms. shouldShowGpsTip compares
     * it with the time stored by showGpsTipDialog.
     */
    public static final long GPS_TIP_INTERVAL_MS = 1000L*60*60*24*14; // 2 weeks
    /**
     * Of these only MODE_THREE is read here, in processLabel, where it matches the same value as
     * TYPE_THREE.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ShareLocationController instance = null;

    /**
     * The device's cuid, filled in by init. It is written as "id" into the own-position JSON, so
     * it stays null until init runs.
     */
    public String deviceId;

    /**
     * Id of the current activity, sent as "aid" by most requests. init overwrites it only when the
     * start bundle carries an "aid", so a missing key keeps the previous activity.
     */
    private String activityId;

    /**
     * While this is null, getItems returns no messages. It is filled from account info or by
     * setNickname.
     */
    private String nickname;

    /**
     * Highest chat key issued or seen. nextKeyValue pre-increments it, and buildListItem raises it
     * to the keys of own messages, so a new key is larger than any key already shown.
     */
    private int keyCounter;

    /**
     * Label JSON cached by the last fetchLabel. It is null until a fetch succeeds, and again after
     * a merge fails.
     */
    private String label;

    /**
     * Written only through setActivity, together with the activity id.
     */
    public int shareState = 0;

    /**
     * Whether the last processLabel found a destination with both coordinates non-zero. It
     * controls whether "dnsinfo" stays in the label.
     */
    public boolean hasDns = false;

    /**
     * Participants parsed from the last merged label, including own entry and creator where added.
     * getUserName searches this list.
     */
    List<UrsInfo> userInfos = new ArrayList<UrsInfo>();

    ActivityLabelInfo labelInfo = null;

    /**
     * Static destination point. processLabel updates it only when the destination is valid, so an
     * invalid one leaves the previous coordinates in place. calcDistance uses it for destination
     * distances.
     */
    public static Point destPoint = new Point();

    /**
     * Own position with coordinates truncated to int, set by buildMyInfoJson and updateMyLocation.
     * It serves as the origin for distances to other participants.
     */
    public Point myPoint = new Point();

    /**
     * Own position JSON kept by updateMyLocation. processLabel uses it in preference to a fresh
     * location fix.
     */
    public JSONObject myJson = null;

    /**
     * The merged label parsed back into objects. getMapBound computes bounds from it. It starts as
     * an empty instance rather than null.
     */
    ActivityLabelInfo labelData = new ActivityLabelInfo();

    MapController mapController = null;

    public boolean thirdEntry = false;//是否第三方入口

    public boolean firstCreate = false;

    /**
     * Zero until markRefreshTime runs, so getRemainingTime is far negative before the first
     * refresh.
     */
    private long lastRefreshTime = 0;

    private static final String TAG = ShareLocationController.class.getSimpleName();

    /**
     * Refresh throttle window of 30,000 ms, used by getRemainingTime.
     */
    private final int refreshIntervalMs = 30 * 1000;

    /**
     * Becomes true when getEventList finds an ongoing activity. getEventList is the only writer
     * and only ever sets it to true, so it stays true for the life of the shared instance.
     */
    private boolean ongoingFlag = false;

    /**
     * Both dialogs are held so that showing a new one can first dismiss the previous one.
     */
    private Dialog gpsDialog;

    private Dialog nicknameDialog;

    /**
     * 单例模式
     */
    public static ShareLocationController getInstance() {
        // Created on first call without any locking; every later call returns the same object with
        // whatever state it has accumulated.
        if (instance == null) {
            instance = new ShareLocationController();
        }
        return instance;
    }

    /**
     * 私有构造
     */
    private ShareLocationController() {

    }

    /**
     * 初始化
     *
     * @param bundle 启动参数
     */
    public void init(Bundle bundle, MapController mapcontroller) {
        // Cached here because the own-position JSON and the join requests are built from this
        // field.
        deviceId = DeviceInfo.getInstance().getCuid();
        String id = bundle.getString("aid");
        if (id != null) {
            activityId = id;
        }
        // Bundle.getBoolean returns false when the key is absent, so a plain start counts as
        // neither a third-party entry nor a first creation.
        thirdEntry = bundle.getBoolean("thirdentry");//第三方入口
        firstCreate = bundle.getBoolean("firstcreate");
        mapController = mapcontroller;

        // Loads the nickname from the account info. A missing nick keeps whatever nickname was set
        // before.
        loadNickname();
    }

    private void loadNickname() {
        // getAccountInfo makes a startShare call, so init performs one manager request.
        UserInfo uinfo = getAccountInfo();
        if (uinfo != null && uinfo.getNick() != null) {
            this.nickname = uinfo.getNick();
        }
    }

    public String getActivityId() {

        return activityId;
    }

    public boolean isThirdEntry() {
        return thirdEntry;
    }

    /**
     * 删除活动
     */
    public boolean removeActivity() {

        Bundle param = new Bundle();

        param.putString("aid", this.activityId);

        // Sends only the current "aid" and returns the manager's boolean unchanged.
        return ShareLocationManager.getInstance().sendTrackInfo(param);
    }

    public Bundle createActivityBundle(ActivityItem eventListActivitiesType) {

        // Wraps the item's aid in a new Bundle, in the same "aid" key that the request methods
        // use.
        String eventId = eventListActivitiesType.aid;

        Bundle arg = new Bundle();

        if (arg != null) {
            arg.putString("aid", eventId);
        }

        return arg;
    }

    public void setActivity(String activityid, int shareState) {
        this.activityId = activityid;

        this.shareState = shareState;
    }

    public ShareStatus getShareStatus() {
        // Performs a fresh detail request for the current activity on every call.
        return queryShareStatus(this.activityId);
    }

    /**
     * Derives state (0 waiting/joining, 1 ongoing, 2 ended) and location (1 owner, 2 other) from
     * the activity detail. Example: status 1, end time in the future, isJoin 1, creator is this
     * device, partNum 1 gives location 1 and state 0. A status other than 1 or 2 leaves state at
     * its default of 0.
     */
    private ShareStatus queryShareStatus(String aId) {
        ShareStatus ret = new ShareStatus();

        // One ShareLocationManager request per call; a failed request or bad JSON yields null
        // info.
        ret.info = fetchShareInfo(aId);

        if (ret.info != null) { // 活动存在

            if (isSelf(ret.info.ancestorDeviceId)) {
                ret.location = 1; // 是主
            } else {
                ret.location = 2; // 是从
            }

            if (ret.info.status == 1) { // 正常进行中

                boolean isInPartners = (ret.info.isJoin == 1);

                // tsEnd goes through ShareUtils.toMillis before the wall-clock comparison. An end
                // time exactly equal to now already counts as expired.
                if (ShareUtils.toMillis(ret.info.tsEnd)
                        <= System.currentTimeMillis()) { // 已过期

                    ret.state = 2; // 已经结束

                } else if (isInPartners) { // 在参与成员中

                    // The owner alone in the activity (partNum 0 or 1) is still waiting. Any
                    // member in an activity with more participants counts as ongoing.
                    if (isSelf(ret.info.ancestorDeviceId)
                            && ret.info.partNum <= 1) { // 是自己的活动，并且自己是唯一的参与方
                        ret.state = 0; // 等待对方加入

                    } else {
                        ret.state = 1; // 已有多个参与方，进行中
                    }

                } else { // 不在参与成员中

                    // A device that is not in the member list is treated as non-owner, even if it
                    // created the activity.
                    ret.location = 2; // 是从
                    ret.state = 0; // 加入过程中
                }

            } else if (ret.info.status == 2) {
                // Copying the status sets state to 2 here.
                ret.state = ret.info.status; // 已结束
            }

        } else { // 活动不存在
            // When the detail cannot be fetched, the activity is treated as one still being joined
            // by a non-owner.
            ret.location = 2; // 是从
            ret.state = 0; // 加入过程中
        }

        return ret;
    }

    public Partner[] fetchPartners(String aId) {

        // Returns null when the request fails, when "ret" is null or empty, or when the JSON is
        // malformed; the JSONException is swallowed.
        Partner[] es = null;

        Bundle params = new Bundle();

        params.putString("aid", aId);

        if (ShareLocationManager.getInstance().sendPositionInfo(params)) {

            String json = params.getString("ret");

            if (json != null && !json.equals("")) {
                try {
                    es = Partner.parseList(new JSONObject(json));
                } catch (JSONException e) {

                }
            }
        }

        return es;
    }

    public boolean hasPartners(String aId) {
        // Issues one position request; a null result and an empty array both give false.
        Partner[] partner = fetchPartners(aId);
        return partner != null && partner.length >= 1;
    }

    /**
     * 获取背景边框资源
     */
    public int getStateDrawable(int state) {
        // Maps ShareStatus.state to a background. Any value other than 0, 1 or 2 falls back to the
        // light blue default, the same as state 0.
        int resId = R.drawable.textview_round_bg_light_blue;
        switch (state) {
            case 0:
                resId = R.drawable.textview_round_bg_light_blue;
                break;
            case 1:
                resId = R.drawable.textview_round_bg_kelly;
                break;
            case 2:
                resId = R.drawable.textview_round_bg_gray;
                break;
        }
        return resId;
    }

    /**
     * 判断设备号是否与本机cuid相同
     *
     * @param deviceId 设备号
     */
    public boolean isSelf(String deviceId) {
        // Case-insensitive comparison with the current cuid. A null or empty id never counts as
        // self.
        return !TextUtils.isEmpty(deviceId)
               && deviceId.equalsIgnoreCase(DeviceInfo.getInstance().getCuid());
    }

    /**
     * 获取进行中活动状态标志
     */
    public boolean hasOngoing() {
        return ongoingFlag;
    }

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn() {
        // Reports the manager's running flag, not an account check made here.
        return ShareLocationManager.getInstance().isRunning();
    }

    /**
     * 获取活动列表
     */
    public EventList getEventList() {

        // Returns null when the session request fails or when parsing throws, including when "ret"
        // is null, since every exception is caught.
        EventList eventListType = null;

        Bundle arg = new Bundle();

        if (ShareLocationManager.getInstance().sendSessionInfo(arg)) {

            try {

                java.lang.String result = arg.getString("ret");

                JSONObject object = new JSONObject(result);

                eventListType = new ActivityListParser().parse(object);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (eventListType == null) {
            return eventListType;
        }

        if (eventListType.getEvents() != null && eventListType.getEvents().size() > 0) {
            ArrayList<ActivityItem> activitiesTypes = eventListType.getEvents();
            ArrayList<ActivityItem> endedList = new ArrayList<ActivityItem>();
            ArrayList<ActivityItem> onGoingList = new ArrayList<ActivityItem>();
            for (ActivityItem actType : activitiesTypes) {

                // Each listed activity triggers its own detail request, so a list of N activities
                // costs N+1 requests.
                ShareStatus state = queryShareStatus(actType.aid);

                actType.state = state.state;
                // partNum is copied only when the detail fetch succeeded; otherwise the item keeps
                // its parsed value.
                if (state.info != null) actType.partNum = state.info.partNum;

                switch (state.state) {
                    case 1:
                        // The countdown runs from the end time to now and becomes status text such
                        // as "<countdown>后结束".
                        String showTime =
                                ShareUtils.formatCountdown(ShareUtils.toMillis(actType.tsEnd),
                                        System.currentTimeMillis());
                        actType.statusText = showTime + "后结束";
                        onGoingList.add(actType);
                        ongoingFlag = true;
                        break;
                    case 2:
                        actType.statusText = "已结束";
                        endedList.add(actType);
                        break;
                    case 0:
                        // Owners see that they are waiting for the other side to accept; others
                        // see that they are waiting to join. Waiting items go into the same group
                        // as ongoing ones.
                        if (state.location == 1) {
                            actType.statusText = "等待对方接受";
                        } else {
                            actType.statusText = "等待你加入";
                        }
                        onGoingList.add(actType);
                        break;
                }
            }
            // The list is rebuilt in place: ongoing and waiting activities first, then ended ones.
            // Each group is sorted by ActivityItem's own ordering.
            activitiesTypes.clear();
            if (onGoingList != null) {
                Collections.sort(onGoingList);
                activitiesTypes.addAll(onGoingList);
            }
            if (endedList != null) {
                Collections.sort(endedList);
                activitiesTypes.addAll(endedList);
            }
        }

        return eventListType;
    }

    /**
     * 获取活动详情
     */
    public BasicInfo fetchShareInfo(String aid) {

        // The detail reply comes back in the same Bundle under "ret" and is parsed by
        // ActivityDetailParser. A failed request leaves the result null.
        Bundle act = new Bundle();

        act.putString("aid", aid);

        boolean ret = ShareLocationManager.getInstance().sendGroupInfo(act);

        BasicInfo info = null;

        if (ret) {
            try {

                info = new ActivityDetailParser().parse(new JSONObject(act.getString("ret")));

            } catch (JSONException e) {
                // Malformed JSON is logged and the method returns null, which callers treat as an
                // activity that does not exist.
                e.printStackTrace();
            }
        }

        return info;
    }

    public BasicInfo getCurrentShareInfo() {
        // Detail of the current activity; like fetchShareInfo, this is a new request each time.
        return fetchShareInfo(this.activityId);
    }

    public boolean removeUser(SessionRequestBuilder info) {

        // Passes the builder's built request to requestLocation and returns the manager's result.
        return ShareLocationManager.getInstance().requestLocation(info.build());
    }

    public boolean markRead(String aid, int flag) {

        // Sends "aid" and "readflag" through sendMemberInfo. markCurrentRead passes 1 and
        // hasUnreadUpdate passes 0.
        Bundle data = new Bundle();

        ShareLocationManager shareLocation = ShareLocationManager.getInstance();

        // Returns false without sending when the manager instance is null.
        if (shareLocation == null) {
            return false;
        }

        data.putString("aid", aid);
        data.putInt("readflag", flag);

        return shareLocation.sendMemberInfo(data);
    }

    public boolean markCurrentRead() {
        return markRead(getActivityId(), 1);
    }

    /**
     * Fetches an "updated" alert with lparam. If the alert names an activity that still exists,
     * has not ended (status not 2) and has readFlag 1, it calls markRead(aid, 0) and returns that
     * call's result; otherwise it returns false.
     */
    public boolean hasUnreadUpdate(int lparam) {

        AlertInfo messageBody = ShareLocationController.getInstance().fetchMessage("updated", lparam);

        if (messageBody != null) {

            String aid = messageBody.aid;

            if (!TextUtils.isEmpty(aid)) {

                BasicInfo info = fetchShareInfo(aid);

                if (info != null && info.status != 2 && info.readFlag == 1) { // 活动仍然存在且有效，且未读

                    return markRead(aid, 0);
                }
            }
        }

        return false;
    }

    /**
     * 获取用户登陆信息
     */
    public UserInfo getAccountInfo() {

        // startShare fills the Bundle with account fields. A failed call or an empty Bundle gives
        // null instead of an empty UserInfo.
        Bundle account = new Bundle();

        ShareLocationManager shareLocation = ShareLocationManager.getInstance();

        if (shareLocation != null && shareLocation.startShare(account) && !account.isEmpty()) {

            return new UserInfo(account);
        }

        return null;
    }

    /**
     *  消息通知
     */
    public AlertInfo fetchMessage(String type, int param) {

        // Sends "type" and "param" through stopShare and parses the reply with AlertParser.
        // Malformed JSON is swallowed and gives null.
        AlertInfo message = null;

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("param", param);

        if (ShareLocationManager.getInstance().stopShare(bundle)) {
            try {

                message = new AlertParser().parse(new JSONObject(bundle.getString("ret")));

            } catch (JSONException e) {

            }
        }

        return message;
    }

    /**
     * 检查活动状态
     */
    public boolean checkActivity(String eventId) {

        Bundle arg = new Bundle();

        arg.putString("aid", eventId);

        // Sends the given aid through cancelShare and returns only the manager's boolean.
        return ShareLocationManager.getInstance().cancelShare(arg);
    }

    /**
     * 获取指定区间的消息列表
     */
    public List<ChatMessage> getItems(int sindex, int eindex) {

        // Requests the messages between sindex and eindex of the current activity. The result is
        // never null: a failed request, a null nickname or bad JSON all give an empty list.
        Bundle bundle = new Bundle();

        bundle.putString("aid", this.activityId);

        bundle.putInt("sindex", sindex);
        bundle.putInt("eindex", eindex);


        boolean m1;
        List<ChatMessage> returns = new ArrayList<ChatMessage>();

        m1 = ShareLocationManager.getInstance().sendStatusInfo(bundle);

        try {

            // 接下来处理返回消息列表逻辑
            if (m1 && nickname != null) {

                SessionListParser parser = new SessionListParser();

                MessageList object = parser.parse(new JSONObject(bundle.getString("ret")));

                if (object.messages != null) {
                    // 逆序获取
                    for (int i = object.messages.size() - 1; i >= 0; i--) {
                        if (i < 0) {
                            continue;
                        }
                        MessageInfo next = object.messages.get(i);

                        ChatMessage item = buildListItem(next);

                        // Entries with unhandled types, and own messages whose key cannot be
                        // parsed, come back null and are left out.
                        if (item != null) {
                            returns.add(item);
                        }
                    }

                }
            }
        } catch (JSONException e) {
        }

        return returns;
    }

    public int nextKeyValue() {
        // Pre-increment, so the first call returns 1 unless buildListItem has already raised the
        // counter; after an own message with key 15, the next call returns 16.
        return ++keyCounter;
    }

    /**
     * Types 11–13 and 21–23 become ChatMessages carrying only sender and timestamp. Type 31 is a
     * text message. Any other type returns null.
     */
    private ChatMessage buildListItem(MessageInfo next) {

        ChatMessage item = null;

        switch (next.type) {

            case 11:
            case 12:
            case 13:
            case 21:
            case 22:
            case 23:
                item = new ChatMessage(next.deviceId, next.nick, next.timestamp);
                break;
            case 31:
                if (isSelf(next.deviceId)) { // 自己发送的，isMe = false
                    try {
                        // Parses the key after its first two characters; a key whose text past
                        // those is "15" gives 15. A short, null or non-numeric key throws, the
                        // exception is swallowed, and the message is dropped.
                        int key = Integer.valueOf(next.key.substring(2));
                        if (key > keyCounter) {
                            keyCounter = key;
                        }
                        item =
                                new ChatMessage(next.deviceId, next.nick, next.message, false, next.timestamp,
                                        key);
                    } catch (Exception e) {
                    }

                } else {
                    // Messages from other devices are built without a key, so they never affect
                    // keyCounter.
                    item =
                            new ChatMessage(next.deviceId, next.nick, next.message, true, next.timestamp);
                }


                break;
        }

        return item;

    }

    public String getLabel() {
        // Returns the cached label from the last fetchLabel, or null if none succeeded.
        if (this.label != null) {
            return this.label;
        } else {
            return null;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Requests the current activity's label, merges it through processLabel and caches the result.
     * When the request succeeds but the merge fails, the cached label is overwritten with null.
     */
    public String fetchLabel(int type) {
        String s = null;
        Bundle bundle = new Bundle();
        bundle.putString("aid", this.activityId);

        //获取返回结果
        if (ShareLocationManager.getInstance().sendNoticeInfo(bundle)) {
            String label = bundle.getString("ret");

            //整合json标注数据
            this.label = processLabel(label, type);

            if (this.label != null) {
                s = this.label;
            }
        }
        return s;
    }

    /**
     * 设置标注数据
     */
    public String processLabel(String label, int type) {
        // Parses the label, keeps its first destination, and rebuilds "ursinfo" according to type.
        // It then drops "dnsinfo" when the destination is invalid and parses the result again into
        // labelData. It returns the merged JSON text, or null on any exception. An empty
        // destination list also throws at get(0) and ends in null.
        String jsonrst = null;
        try {
            JSONObject object = new JSONObject(label);
            ActivityLabelInfo labelType = new ActivityInfoParser().parse(object);
            DnsInfo dnsinfoType = labelType.getDnsList().get(0);
            // A destination counts only when both x and y are non-zero; destPoint changes only in
            // that case.
            hasDns = isValidDns(dnsinfoType);
            // 目的地坐标
            if (hasDns) {
                destPoint.x = dnsinfoType.x;
                destPoint.y = dnsinfoType.y;
            }
            // A position set by updateMyLocation takes priority. Without it a fresh fix is used,
            // and without location no own entry is added at all.
            JSONObject jsonMe = getMyJson();
            if (jsonMe == null) {
                jsonMe = this.buildMyInfoJson();
            }

            // 构造创建者信息
            JSONArray partArray = new JSONArray();
            // Type 3 enters this branch because it equals MODE_THREE, and gets own entry only;
            // type 1 also gets the creator.
            if (type == TYPE_ONE || type == MODE_THREE) {
                JSONObject jsonCreater = this.buildCreatorJson();
                if (object.has("ursinfo")) {
                    object.remove("ursinfo");
                }

                // The label's aid is forced to the current activity id.
                object.put("aid", this.activityId);
                String meId = "";
                if (jsonMe != null) {
                    partArray.put(jsonMe);
                    meId = jsonMe.getString("id");
                }
                // The creator is appended only when its id differs, ignoring case, from own id, so
                // an owner is not listed twice. buildCreatorJson still runs for type 3 and issues
                // a detail request.
                if (jsonCreater != null && (type != MODE_THREE)) {
                    if (!jsonCreater.getString("id").equalsIgnoreCase(meId)) {
                        partArray.put(jsonCreater);
                    }
                }



            } else if (type == TYPE_TWO) {
                // Type 2 keeps the server's participant list and appends own entry at the end.
                if (object.has("ursinfo")) {
                    partArray = object.getJSONArray("ursinfo");
                }
                if (partArray == null) {
                    partArray = new JSONArray();
                }

                if (jsonMe != null) {
                    partArray.put(jsonMe);
                }

                if (object.has("ursinfo")) {
                    object.remove("ursinfo");
                }
            }
            // Replaces any existing "ursinfo"; types outside 1–3 leave partArray empty, so the
            // label carries no participants.
            object.put("ursinfo", partArray);

            if (!hasDns) {
                // Without a valid destination the overlay JSON carries no destination at all.
                object.remove("dnsinfo");//去掉DNS串
            }
            jsonrst = object.toString();
            // The merged JSON is parsed again, so labelData and userInfos include the own entry
            // and creator added above.
            labelData = new ActivityInfoParser().parse(object);

            if (labelData.getUrsList() != null) {
                userInfos = labelData.getUrsList();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            // hasDns and destPoint may already have been updated when a later step throws;
            // labelData and userInfos keep their previous values.
            jsonrst = null;
        }
        return jsonrst;
    }

    /**
     * 目的地合法性判断
     */
    private boolean isValidDns(DnsInfo dnsinfoType) {
        // Example: x 0 and y 5 is invalid; only a point with both coordinates non-zero passes.
        return dnsinfoType.x != 0 && dnsinfoType.y != 0;
    }

    /**
     * 获取创建者信息
     */
    private JSONObject buildCreatorJson() throws JSONException {
        // Builds the creator's participant entry from the activity detail, or returns null when
        // the detail fetch fails. ancestorLoc is split on the comma and stripped of its
        // parentheses, so "(100,200)" gives ptx 100.0 and pty 200.0. A malformed value throws, and
        // processLabel's catch turns that into a null label.
        BasicInfo acType = fetchShareInfo(this.activityId);
        JSONObject jsonCreater;
        if (acType == null) {
            jsonCreater = null;
        } else {
            jsonCreater = new JSONObject();
            jsonCreater.put("id", acType.ancestorDeviceId);
            String[] coords = acType.ancestorLoc.split(",");
            coords[0] = coords[0].replace("(", "");
            coords[1] = coords[1].replace(")", "");
            jsonCreater.put("name", acType.ancestorNick);
            jsonCreater.put("ptx", Double.parseDouble(coords[0]));
            jsonCreater.put("pty", Double.parseDouble(coords[1]));
            jsonCreater.put("ts", acType.tsStart);
        }

        return jsonCreater;
    }

    /**
     * 获取标注范围和中心点
     */
    public MapBound getMapBound() {
        // Collects "x,y" strings for every participant and then every destination in labelData,
        // and hands them to ShareUtils.computeBounds. Before any label merge, labelData is the
        // empty instance from field initialisation.
        MapBound mapBound = null;
        if (labelData != null) {
            ArrayList<DnsInfo> dnsinfoTypes = labelData.getDnsList();
            ArrayList<UrsInfo> userInfos = labelData.getUrsList();
            ArrayList<String> pointList = new ArrayList<>();
            for (int i = 0; i < userInfos.size(); i++) {
                pointList.add(userInfos.get(i).x + "," + userInfos.get(i).y);
            }
            for (int i = 0; i < dnsinfoTypes.size(); i++) {
                pointList.add(dnsinfoTypes.get(i).x + "," + dnsinfoTypes.get(i).y);
            }
            mapBound = ShareUtils.computeBounds(pointList);

            return mapBound;
        }
        return mapBound;
    }

    /**
     * 地图显示标注
     */
    public void showLabelOnMap(int type) {
        // The marker overlay is hidden whether or not the label fetch succeeds. A null label
        // leaves the share overlay untouched.
        final String label = fetchLabel(type);
        if (MarkerOverlay.getInstance().isVisible()) {
            MarkerOverlay.getInstance().setVisible(false);

        }
        if (label != null) {
            ShareLocationOverlay.getInstance()
                    .setJsonData(label);
            ShareLocationOverlay.getInstance().setVisible(true);
            ShareLocationOverlay.getInstance().refresh();

        }


    }


    /**
     * 获取Label对象
     */
    public ActivityLabelInfo fetchLabelType() {

        // Parses the raw label without merging own or creator entries. It leaves label, labelData,
        // destPoint and userInfos unchanged and returns null on failure.
        ActivityLabelInfo type = null;
        Bundle bundle = new Bundle();
        bundle.putString("aid", this.activityId);

        //获取返回结果
        if (ShareLocationManager.getInstance().sendNoticeInfo(bundle)) {
            String label = bundle.getString("ret");
            try {
                JSONObject jsonObject = new JSONObject(label);
                type = new ActivityInfoParser().parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return type;

    }

    public JSONObject buildMyInfoJson() {
        // Builds own participant entry with index 0 and name "我" from the current fix. It returns
        // null when location is unavailable or any step throws. As a side effect it updates
        // myPoint with coordinates truncated to int.
        JSONObject myinfo = new JSONObject();

        if (LocationManager2.getInstance().isLocationAvailable()) {
            try {//确保当前的状态可以获得定位
                myinfo.put("index", 0);
                myinfo.put("id", deviceId);
                myinfo.put("name", "我");
                myinfo.put("ptx", LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
                myinfo.put("pty", LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
                myPoint.x = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude;
                myPoint.y = (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude;
                // The timestamp is converted with ShareUtils.toSeconds; updateMyLocation instead
                // stores the caller's int as given.
                myinfo.put("ts", ShareUtils.toSeconds(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
                myinfo = null;

            }
        } else {
            myinfo = null;
        }
        return myinfo;
    }

    /**
     * Creates or updates the cached own entry that processLabel prefers over a fresh fix. The
     * coordinates are also truncated into myPoint, so 116.9 becomes 116. A JSON failure clears the
     * cache, and processLabel then falls back to buildMyInfoJson.
     */
    public void updateMyLocation(double ptx, double pty, int time) {
        try {
            if (myJson == null) {
                myJson = new JSONObject();
            }
            myJson.put("index", 0);
            myJson.put("id", deviceId);
            myJson.put("name", "我");
            myJson.put("ptx", ptx);
            myJson.put("pty", pty);
            myJson.put("ts", time);
            myPoint.x = (int) ptx;
            myPoint.y = (int) pty;
        } catch (JSONException e) {
            e.printStackTrace();
            myJson = null;
        }
    }

    public JSONObject getMyJson() {
        return myJson;
    }

    /**
     * 根据设备号、是否目的地和点击方式判断分享类型
     */
    public ShareType resolveShareType(String deviceid, boolean isdst, int press) {
        ShareType shareType;
        boolean isMe = isSelf(deviceid);
        if (press == 1) { //点击长按目的地/位置
            shareType = ShareType.SHARE_DESTINATION;
        } else if (isMe && isdst) {//自己的目的地
            shareType = ShareType.SHARE_DESTINATION_ME;
        } else if (isMe && !isdst) {//自己的位置
            shareType = ShareType.SHARE_LOCATION_ME;
        } else if (!isMe && isdst) {//别人的目的地
            shareType = ShareType.SHARE_DESTINATION_OTHER;
        } else if (!isMe && !isdst) {//别人的位置
            shareType = ShareType.SHARE_LOCATION_OTHER;
        } else {
            shareType = null;
        }
        return shareType;
    }

    /**
     * Searches the participants left by the last successful processLabel, so own entry appears
     * under the name "我".
     */
    public String getUserName(String deviceid) {
        Iterator<UrsInfo> iterator = this.userInfos.iterator();

        while (iterator.hasNext()) {
            UrsInfo usr = iterator.next();
            // Matches on id, ignoring case. Returns an empty string when no participant matches.
            if (usr.id.equalsIgnoreCase(deviceid)) {
                return usr.name;
            }
        }

        return "";
    }

    public boolean sendGossip(String gossip, int key) {

        Bundle bundle = new Bundle();
        // Sends the text, its key and the current aid through setSession and returns the manager's
        // result.
        bundle.putInt("key", key);
        bundle.putString("aid", getActivityId());
        bundle.putString("gossip", gossip);
        return ShareLocationManager.getInstance().setSession(bundle);
    }

    public boolean isServiceReady() {
        return ShareLocationManager.getInstance().isInitialized();
    }

    /**
     * Sends op "in" for the current activity. Own location is attached as "(lon,lat)" with each
     * value truncated to int, so 116.8, 39.9 becomes "(116,39)"; it is omitted when location is
     * unavailable.
     */
    public boolean joinActivity() {

        Bundle activityBundle = new Bundle();
        activityBundle.putString("aid", activityId);
        activityBundle.putString("op", "in");

        if (LocationManager2.getInstance().isLocationAvailable()) {
            LocationManager2.LocationInfo locData =
                    LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
            StringBuilder sb = new StringBuilder();
            sb.append("(").append((int) locData.longitude).append(",")
                    .append((int) locData.latitude).append(")");
            activityBundle.putString("loc", sb.toString());
        }

        return ShareLocationManager.getInstance().sendRouteInfo(activityBundle);
    }

    /**
     * Same request as joinActivity with op "no" and no location.
     */
    public boolean declineActivity() {

        Bundle activityBundle = new Bundle();
        activityBundle.putString("aid", activityId);
        activityBundle.putString("op", "no");

        return ShareLocationManager.getInstance().sendRouteInfo(activityBundle);
    }

    /**
     * Same request with op "later".
     */
    public boolean postponeActivity() {

        Bundle activityBundle = new Bundle();
        activityBundle.putString("aid", activityId);
        activityBundle.putString("op", "later");

        return ShareLocationManager.getInstance().sendRouteInfo(activityBundle);
    }

    /**
     * Same request with op "out".
     */
    public boolean leaveActivity() {

        Bundle activityBundle = new Bundle();
        activityBundle.putString("aid", activityId);
        activityBundle.putString("op", "out");

        return ShareLocationManager.getInstance().sendRouteInfo(activityBundle);
    }

    /**
     * 显示设置名字的弹窗
     *
     * @param context
     */
    public void showNicknameDialog(final FragmentActivity context, final Handler handler) {
        // Dismisses any earlier nickname dialog first, so only one is tracked at a time.
        dismissNicknameDialog();
        nicknameDialog = new InputDialogBuilder().setTitle(context.getResources().getString(R.string.tell_friends_name))
                .setDescription(context.getResources().getString(R.string.you_can_change_name))
                .setHint(context.getResources().getString(R.string.new_nickname))
                .setListener(new InputDialogBuilder.InputDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog, String input) {
                        // A cancellable loading dialog is shown before the nickname request;
                        // cancelling it calls stopEngine.
                        ProgressDialogHelper.showDialogWithCancel(context, "", context.getString(R.string.onloading), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ShareLocationManager.getInstance().stopEngine();
                            }
                        });
                        // The input is trimmed before use; nothing here rejects an empty name.
                        setNickname(context, input.trim());
                        dialog.dismiss();
                        StatisticsManager.getInstance().putParam("cat", " 接收邀请");
                        StatisticsManager.getInstance().sendStatAction("nick_set_y");
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                        StatisticsManager.getInstance().putParam("cat", " 接收邀请");
                        StatisticsManager.getInstance().sendStatAction("nick_set_c");
                    }
                }).createDialog(context);
        nicknameDialog.show();

        // The "nick_show" action is recorded each time the dialog appears, separately from the
        // confirm and cancel actions.
        StatisticsManager.getInstance().putParam("cat", " 接收邀请");
        StatisticsManager.getInstance().sendStatAction("nick_show");
    }

    public void dismissNicknameDialog() {
        // Clears the field after dismissing, so a second call passes null to dismissDialog.
        ShareLocConstants.dismissDialog(nicknameDialog);
        nicknameDialog = null;
    }

    /**
     * 设置昵称
     *
     * @param name 昵称
     * @return 操作是否成功
     */
    public boolean setNickname(Context context, String name) {

        boolean ret;
        Bundle nameBundle = new Bundle();

        nameBundle.putString("cuid", DeviceInfo.getInstance().getCuid());
        // Sends the cuid, the account value cached in AccountUtils and the new nick through
        // loginAccount.
        nameBundle.putString("bduss", AccountUtils.cachedBduss);

        // The nickname is stored locally before the request, so getNickname returns it, and
        // getItems works, even if loginAccount fails.
        this.nickname = name;

        nameBundle.putString("nick", this.nickname);

        ret = ShareLocationManager.getInstance().loginAccount(nameBundle);
        return ret;
    }

    public String getNickname() {
        return this.nickname;
    }

    /**
     * 发送刷新消息
     *
     * @param handler 主线程的handler
     */
    public void sendRefreshMessage(Handler handler) {
        if (handler != null) {
            // Posts a message with what = 2 and both args 0; the given handler must handle that
            // code. A null handler is skipped.
            Message message = handler.obtainMessage(2, 0, 0);
            handler.sendMessage(message);
        }
    }

    /**
     * 计算距离
     */
    public String calcDistance(Point pt, String deviceid, ShareType type) {
        // Destination types measure from destPoint, SHARE_LOCATION_OTHER measures from myPoint,
        // and SHARE_LOCATION_ME gives "". Any other type, including SHARE_DESTINATION, returns
        // null. If either point is (0,0), the distance is formatted as 0.
        String distanceString = null;
        Point dst = new Point();
        int distance;
        double fDistance;

        switch (type) {
            case SHARE_DESTINATION_ME:
            case SHARE_DESTINATION_OTHER:
                dst.x = destPoint.x;
                dst.y = destPoint.y;

                if ((pt.x == 0 && pt.y == 0) || (dst.x == 0 && dst.y == 0)) {
                    distance = 0;
                } else {
                    fDistance = GeoUtils.distance(dst, pt);
                    // The GeoUtils distance is truncated to an int before formatting, so 999.9
                    // becomes 999.
                    distance = (int) fDistance;
                }

                distanceString = formatDistance(distance);
                break;
            case SHARE_LOCATION_OTHER:

                dst.x = myPoint.x;
                dst.y = myPoint.y;

                if ((pt.x == 0 && pt.y == 0) || (dst.x == 0 && dst.y == 0)) {
                    distance = 0;
                } else {
                    // This uses GeoUtils.distance, as used for destinations.
                    fDistance = GeoUtils.distance(dst, pt);
                    distance = (int) fDistance;
                }
                distanceString = formatDistance(distance);
                break;
            case SHARE_LOCATION_ME:
                distanceString = "";
                break;
        }
        return distanceString;
    }

    /**
     * 根据距离单位进行格式化
     *
     * @param nDistance 距离原数据
     * @return 用于界面显示的字符串，有单位，形如"xx米"
     */
    public static String formatDistance(int nDistance) {
        // Examples: 57 gives "57米", 457 rounds down to "450米", 3000 gives "3公里", 3456 gives
        // "3.4公里", and 1050 gives "1.0公里". Negative values fall into the first branch.
        String strDistance = null;
        if (nDistance < 100) {
            strDistance = String.format("%d米", nDistance);
        } else if (nDistance < 1000) {
            strDistance = String.format("%d米", (nDistance / 10) * 10);
        } else if (nDistance >= 1000) {
            if (nDistance % 1000 == 0) {
                strDistance = String.format("%d公里", nDistance / 1000);
            } else {
                strDistance =
                        String.format("%d.%d公里", (nDistance / 1000),
                                (nDistance % 1000) / 100);
            }
        }
        return strDistance;
    }

    public boolean hasActivityId() {
        // False for both null and empty ids.
        return activityId != null && !activityId.equals("");
    }

    public ContactList fetchInvitees(String aId) {

        // Sends the aid through sendRangeInfo and parses the reply with InviteesResultParser. Any
        // exception gives null.
        ContactList inviteesType = null;
        Bundle InviteesInfo = new Bundle();
        InviteesInfo.putString("aid", aId);

        if (ShareLocationManager.getInstance().sendRangeInfo(InviteesInfo)) {
            try {

                java.lang.String result = InviteesInfo.getString("ret");
                JSONObject object = new JSONObject(result);
                inviteesType = new InviteesResultParser().parse(object);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        return inviteesType;
    }

    public ContactList getInvitees() {

        ContactList inviteesType = fetchInvitees(this.activityId);
        return inviteesType;
    }

    /**
     * Fetches the current activity's invitees and copies each contact's id, name and phone into a
     * Bundle. It sends them with readflag 1 through sendLocationPoint. It returns false without
     * sending when the fetch or the contact list is null; an empty contact list still sends an
     * empty array.
     */
    public boolean sendInvitees() {
        ContactList inviteesType = getInvitees();

        if (inviteesType != null && inviteesType.contacts != null) {
            ArrayList<ContactInfo2> invitees = inviteesType.contacts;
            ArrayList<Bundle> inviteeList = new ArrayList<Bundle>();

            for (ContactInfo2 inviteeType : invitees) {
                Bundle b = new Bundle();
                b.putString("id", inviteeType.contactId);
                b.putString("name", inviteeType.contactName);
                b.putString("phone", inviteeType.contactPhone);
                inviteeList.add(b);
            }

            Bundle[] participants = inviteeList.toArray(new Bundle[inviteeList.size()]);

            Bundle params = new Bundle();

            params.putString("aid", this.activityId);
            params.putInt("readflag", 1);
            params.putParcelableArray("participants", participants);

            return ShareLocationManager.getInstance().sendLocationPoint(params);
        } else {
            return false;
        }
    }

    public long getRemainingTime() {
        long now = System.currentTimeMillis();
        // Milliseconds left in the 30-second window; a refresh marked 12 s ago gives 18,000. The
        // value goes negative once the window has passed.
        return refreshIntervalMs - (now - lastRefreshTime);
    }

    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Returns true only when more than 14 days have passed since the stored tip time and GPS is
     * not enabled. A stored value of 0 means the first check passes the time test. A device
     * without GPS, or any exception while checking, counts as GPS off.
     */
    public boolean shouldShowGpsTip(Context context) {
        long lastTime =
                SharedPrefs.getDefault(context).getLong("shareloc_gps_tip_time", 0);
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime > GPS_TIP_INTERVAL_MS) {
            boolean isGPSOpen = false;
            if (DeviceCapabilities.hasGps) {
                try {
                    LocationManager locationManager =
                            (LocationManager) BaiduMapApplication.getInstance()
                                    .getApplicationContext()
                                    .getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null
                        && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        isGPSOpen = true;
                    }
                } catch (Exception e) {
                }
            }

            if (!isGPSOpen) {
                return true;
            }
        }
        return false;
    }

    public void showGpsTipDialog(final Context context) {
        dismissGpsDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Opens the system location settings on confirm; a failed startActivity is swallowed and
        // the statistic is still sent.
        builder.setMessage("您当前的定位稍有偏差，开启GPS可以让好友看到您更准确的位置。现在开启吗？");
        builder.setTitle("开启GPS");
        builder.setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent gpsIntent =
                            new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    context.startActivity(gpsIntent);
                } catch (Exception e) {
                }
                StatisticsManager.getInstance().sendStatAction("sh_gps_s");
            }
        });
        builder.setNegativeButton(("稍后开启"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsManager.getInstance().sendStatAction("sh_gps_c");
            }
        });
        // The dialog returned by show is kept so that dismissGpsDialog can close it.
        gpsDialog = builder.show();

        // The time is stored when the dialog appears, not when a button is pressed, so any display
        // starts a new 14-day wait.
        long nowTime = System.currentTimeMillis();
        SharedPrefs.getDefault(context)
                .putLong("shareloc_gps_tip_time", nowTime);

        StatisticsManager.getInstance().sendStatAction("sh_gps_pop");
    }

    public void dismissGpsDialog() {
        ShareLocConstants.dismissDialog(gpsDialog);
        gpsDialog = null;
    }

    public void sendLocationToMap(GeoPoint geoPt, Bundle extParams) {
        // Converts the E6 coordinates into a Point. "bt" equal to 2, with street view enabled,
        // adds "extf" = 1; getInt gives 0 when "bt" is missing. A reverse-geocode task is then
        // started.
        Point pt = new Point(geoPt.getLongitudeE6(), geoPt.getLatitudeE6());
        if (extParams != null && extParams.getInt("bt") == 2 && SchemeRouter.getInstance()
                .isStreetEnabled()) {
            extParams.putInt("extf", 1);
        }
        SearchRequestManager.getInstance().runReverseGeocode(new ReverseGeocodeTask(pt, extParams));
    }

    /**
     * Result of queryShareStatus. When info is null the detail could not be fetched, and state is
     * 0 with location 2.
     */
    public static class ShareStatus {
        // 0待定 1进行中 2已结束
        public int state;
        // 1主 2从
        public int location;
        public BasicInfo info;
    }
}
