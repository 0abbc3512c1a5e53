// Shadow for the native location-sharing engine and a stand-in for its share server: it keeps the
// account (device id, nickname), the shares (theme, destination, end time, creator, members and their
// positions, invitees, chat) and the alerts it raised, in a JSON file under the cache path the engine is
// initialised with, and answers each call from them. Replies go into the caller's Bundle under "ret";
// results of the asynchronous requests arrive as engine message 65306 (arg1 result code, arg2 request
// id 620 create, 621 modify, 622 respond, 627 nickname; arg1 4 / 5 / 6 = alert index of an updated share /
// chat message / a member who joined). A respond or chat request may come from another member's phone (its
// "deviceid" and "nick"): its result goes to that phone, and this device, when in the share, is told with
// arg1 8 = alert index of an alert (text, alerttype 6 joined / 5 chat message).
package com.baidu.platform.comjni.map.sharelocation;

import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.platform.comapi.util.ParcelItem;
import com.baidu.platform.comjni.engine.MessageProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(JNIShareLocation.class)
public class ShadowJNIShareLocation {
    private static final int MESSAGE = 65306;
    private static final String INVITE_URL = "baidumap://map/locshare/invite?aid=";
    private File file;
    private JSONObject data;

    @Implementation
    protected int Create() {
        return 1;
    }

    @Implementation
    protected boolean Init(int handle, String path) {
        file = new File(path, "sharelocation.json");
        try {
            data = file.isFile() ? new JSONObject(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)) : new JSONObject();
        } catch (Exception e) {
            data = new JSONObject();
        }
        for (String key : new String[]{"activities", "alerts"}) {
            if (data.optJSONArray(key) == null) {
                put(data, key, new JSONArray());
            }
        }
        if (data.optJSONObject("account") == null) {
            put(data, "account", new JSONObject());
        }
        return true;
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // a cache that can't be written keeps the shares for this run only
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject account() {
        return data.optJSONObject("account");
    }

    private String me() {
        return account().optString("deviceid");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void post(int code, int request) {
        save();
        MessageProxy.post(MESSAGE, code, request);
    }

    private JSONObject find(String aid) {
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; aid != null && i < all.length(); i++) {
            if (aid.equals(all.optJSONObject(i).optString("aid"))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject partner(JSONObject act, String deviceId) {
        JSONArray partners = act.optJSONArray("partners");
        for (int i = 0; i < partners.length(); i++) {
            if (deviceId.equals(partners.optJSONObject(i).optString("deviceid"))) {
                return partners.optJSONObject(i);
            }
        }
        return null;
    }

    /** An ended share: closed by its creator or past its end time. */
    private static boolean ended(JSONObject act) {
        return act.optInt("status") == 2 || act.optLong("ts_end") <= now();
    }

    private int alert(String aid, String type, JSONObject session) {
        JSONArray alerts = data.optJSONArray("alerts");
        JSONObject alert = new JSONObject();
        put(alert, "aid", aid);
        put(alert, "alert", type);
        put(alert, "alerttype", type);
        put(alert, "url", INVITE_URL + aid);
        put(alert, "session", session != null ? session : new JSONObject());
        alerts.put(alert);
        return alerts.length() - 1;
    }

    /** Another member's doing in a share this device is in: an alert with the text and type, as engine message 8. */
    private void alertMe(JSONObject act, String who, String text, String type) {
        if (!who.equals(me()) && partner(act, me()) != null) {
            int index = alert(act.optString("aid"), type, null);
            put(data.optJSONArray("alerts").optJSONObject(index), "alert", text);
            post(8, index);
        }
    }

    private void addInvitees(JSONObject act, Bundle params) {
        Parcelable[] people = params.getParcelableArray("participants");
        JSONArray invitees = act.optJSONArray("invitees");
        for (int i = 0; people != null && i < people.length; i++) {
            Bundle p = people[i] instanceof Bundle ? (Bundle) people[i] : ((ParcelItem) people[i]).getBundle();
            JSONObject invitee = new JSONObject();
            put(invitee, "id", p.getString("id", ""));
            put(invitee, "name", p.getString("name", ""));
            put(invitee, "phone", p.getString("phone", ""));
            invitees.put(invitee);
        }
    }

    @Implementation
    protected boolean UpdateAccountCfg(int handle, Bundle params) {
        String nick = params.getString("nick");
        if (nick == null || nick.trim().isEmpty()) {
            post(1, 627);
            return true;
        }
        put(account(), "deviceid", params.getString("cuid", me()));
        put(account(), "bduss", params.getString("bduss", ""));
        put(account(), "nick", nick);
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject self = partner(all.optJSONObject(i), me());
            if (self != null) {
                put(self, "nick", nick);
            }
        }
        post(0, 627);
        return true;
    }

    @Implementation
    protected boolean GetAccoutCfg(int handle, Bundle params) {
        JSONObject account = account();
        if (!account.has("nick")) {
            return true;
        }
        params.putString("deviceid", account.optString("deviceid"));
        params.putString("bduss", account.optString("bduss"));
        params.putString("loc", account.optString("loc"));
        params.putString("phonenum", account.optString("phonenum"));
        params.putString("nick", account.optString("nick"));
        return true;
    }

    @Implementation
    protected boolean UpdateLocation(int handle, Bundle params) {
        String loc = params.getString("loc");
        if (loc == null) {
            return false;
        }
        put(account(), "loc", loc);
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; i < all.length(); i++) {
            JSONObject self = partner(all.optJSONObject(i), me());
            if (self != null && !ended(all.optJSONObject(i))) {
                put(self, "loc", loc);
            }
        }
        save();
        return true;
    }

    @Implementation
    protected boolean GetRecentContacts(int handle, Bundle params) {
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<String>();
        JSONArray all = data.optJSONArray("activities");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONArray invitees = all.optJSONObject(i).optJSONArray("invitees");
            for (int j = 0; j < invitees.length(); j++) {
                ids.add(invitees.optJSONObject(j).optString("id"));
            }
        }
        ParcelItem[] items = new ParcelItem[ids.size()];
        int n = 0;
        for (String id : ids) {
            Bundle b = new Bundle();
            b.putString("id", id);
            items[n] = new ParcelItem();
            items[n++].setBundle(b);
        }
        params.putParcelableArray("recentcontacts", items);
        return true;
    }

    @Implementation
    protected boolean SyncActivites(int handle) {
        return account().has("nick");
    }

    @Implementation
    protected boolean CreateActivity(int handle, Bundle params) {
        if (params.getString("nick", "").isEmpty()) {
            post(1, 620);
            return true;
        }
        long start = now();
        JSONObject act = new JSONObject();
        String aid = Long.toHexString(System.nanoTime());
        put(act, "aid", aid);
        put(act, "theme", params.getString("theme", ""));
        put(act, "status", 1);
        put(act, "destloc", params.getString("destloc", ""));
        put(act, "destdesc", params.getString("destdesc", ""));
        put(act, "hint", "");
        put(act, "ts_start", start);
        put(act, "ts_end", start + params.getInt("duration"));
        put(act, "readflag", 0);
        put(act, "url", INVITE_URL + aid);
        JSONObject ancestor = new JSONObject();
        put(ancestor, "deviceid", params.getString("deviceid", me()));
        put(ancestor, "nick", params.getString("nick"));
        put(ancestor, "loc", params.getString("anceloc", account().optString("loc")));
        put(act, "ancestor", ancestor);
        JSONArray partners = new JSONArray();
        JSONObject creator = new JSONObject();
        put(creator, "deviceid", ancestor.optString("deviceid"));
        put(creator, "nick", ancestor.optString("nick"));
        put(creator, "loc", ancestor.optString("loc"));
        put(creator, "status", 1);
        put(creator, "uindex", 0);
        put(creator, "ts", start);
        partners.put(creator);
        put(act, "partners", partners);
        put(act, "invitees", new JSONArray());
        put(act, "sessions", new JSONArray());
        addInvitees(act, params);
        data.optJSONArray("activities").put(act);
        put(data, "created", alert(aid, "created", null));
        post(0, 620);
        return true;
    }

    @Implementation
    protected boolean ModifyActivity(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            post(1, 621);
            return true;
        }
        if (ended(act)) {
            post(10, 621);
            return true;
        }
        if (params.containsKey("theme")) {
            put(act, "theme", params.getString("theme"));
        }
        if (params.containsKey("destloc")) {
            put(act, "destloc", params.getString("destloc"));
            put(act, "destdesc", params.getString("destdesc", ""));
        }
        if (params.containsKey("duration")) {
            put(act, "ts_end", act.optLong("ts_start") + params.getInt("duration"));
        }
        addInvitees(act, params);
        put(act, "readflag", 1);
        int index = alert(act.optString("aid"), "updated", null);
        post(0, 621);
        post(4, index);
        return true;
    }

    @Implementation
    protected boolean RespondActivity(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null || ended(act)) {
            post(act == null ? 1 : 10, 622);
            return true;
        }
        String op = params.getString("op", "");
        String who = params.getString("deviceid", me());
        JSONObject self = partner(act, who);
        boolean joined = "in".equals(op) && self == null;
        if (joined) {
            self = new JSONObject();
            put(self, "deviceid", who);
            put(self, "nick", params.getString("nick", account().optString("nick")));
            put(self, "loc", params.getString("loc", account().optString("loc")));
            put(self, "status", 1);
            put(self, "uindex", act.optJSONArray("partners").length());
            put(self, "ts", now());
            act.optJSONArray("partners").put(self);
        } else if ("out".equals(op) && self != null) {
            if (who.equals(act.optJSONObject("ancestor").optString("deviceid"))) {
                put(act, "status", 2);
            }
            JSONArray partners = act.optJSONArray("partners");
            for (int i = partners.length() - 1; i >= 0; i--) {
                if (partners.optJSONObject(i) == self) {
                    partners.remove(i);
                }
            }
        }
        if (who.equals(me())) {
            post(0, 622);
        }
        if (joined) {
            // the members are told of the new one (session alert of the share)
            post(6, alert(act.optString("aid"), "updated", null));
            alertMe(act, who, self.optString("nick") + "加入了位置共享", "6");
        }
        return true;
    }

    @Implementation
    protected boolean RemoveActivity(int handle, Bundle params) {
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("aid").equals(params.getString("aid"))) {
                all.remove(i);
                save();
                return true;
            }
        }
        return false;
    }

    private JSONObject summary(JSONObject act) {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"aid", "theme", "destloc", "destdesc", "hint", "ts_start", "ts_end",
                "readflag", "url", "ancestor"}) {
            put(out, key, act.opt(key));
        }
        put(out, "status", ended(act) ? 2 : 1);
        put(out, "part_num", act.optJSONArray("partners").length());
        put(out, "isjoin", partner(act, me()) != null ? 1 : 0);
        return out;
    }

    @Implementation
    protected boolean GetActivities(int handle, Bundle params) {
        JSONArray list = new JSONArray();
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; i < all.length(); i++) {
            list.put(summary(all.optJSONObject(i)));
        }
        JSONObject ret = new JSONObject();
        put(ret, "activities", list);
        params.putString("ret", ret.toString());
        return true;
    }

    @Implementation
    protected boolean GetActivity(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        params.putString("ret", summary(act).toString());
        return true;
    }

    @Implementation
    protected boolean SetActivityStatus(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        put(act, "readflag", params.getInt("readflag"));
        save();
        return true;
    }

    @Implementation
    protected boolean AsyncActivity(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        post(4, alert(act.optString("aid"), "updated", null));
        return true;
    }

    @Implementation
    protected boolean GetActivitySession(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        JSONArray sessions = act.optJSONArray("sessions");
        JSONArray out = new JSONArray();
        int from = Math.max(0, params.getInt("sindex"));
        int to = Math.min(sessions.length() - 1, params.getInt("eindex"));
        for (int i = from; i <= to; i++) {
            out.put(sessions.optJSONObject(sessions.length() - 1 - i));
        }
        JSONObject ret = new JSONObject();
        put(ret, "sessionarray", out);
        params.putString("ret", ret.toString());
        return true;
    }

    @Implementation
    protected boolean CommitSessionText(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        String text = params.getString("gossip");
        String who = params.getString("deviceid", me());
        JSONObject session = new JSONObject();
        put(session, "count", 0);
        put(session, "key", params.getInt("key"));
        if (act == null || ended(act) || text == null || text.isEmpty()) {
            put(session, "status", 3);
        } else {
            JSONArray sessions = act.optJSONArray("sessions");
            JSONObject message = new JSONObject();
            put(message, "nick", params.getString("nick", account().optString("nick")));
            put(message, "msg", text);
            put(message, "ts", now());
            put(message, "status", 1);
            put(message, "deviceid", who);
            put(message, "index", sessions.length());
            put(message, "type", 31);
            put(message, "gid", "k_" + params.getInt("key"));
            sessions.put(message);
            put(session, "status", 1);
            if (!who.equals(me()) && partner(act, me()) != null) {
                // another member's message: this device pulls it (its send's result goes to that member)
                put(session, "key", 0);
                put(session, "count", 1);
                alertMe(act, who, message.optString("nick") + "：" + text, "5");
            }
        }
        if (who.equals(me()) || session.optInt("count") > 0) {
            post(5, alert(params.getString("aid"), "session", session));
        }
        return true;
    }

    @Implementation
    protected boolean GetActivityPartners(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        JSONObject ret = new JSONObject();
        put(ret, "partners", act.optJSONArray("partners"));
        params.putString("ret", ret.toString());
        return true;
    }

    @Implementation
    protected boolean GetActivityInvitees(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        JSONObject ret = new JSONObject();
        put(ret, "invitees", act.optJSONArray("invitees"));
        params.putString("ret", ret.toString());
        return true;
    }

    /** "(x,y)" as the two numbers, or null. */
    private static long[] point(String loc) {
        String[] xy = loc == null ? new String[0] : loc.replaceAll("[() ]", "").split(",");
        try {
            return xy.length == 2 ? new long[]{(long) Double.parseDouble(xy[0]), (long) Double.parseDouble(xy[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Implementation
    protected boolean GetActivityLabels(int handle, Bundle params) {
        JSONObject act = find(params.getString("aid"));
        if (act == null) {
            return false;
        }
        JSONObject ret = new JSONObject();
        put(ret, "aid", act.optString("aid"));
        JSONArray dns = new JSONArray();
        long[] dest = point(act.optString("destloc"));
        JSONObject d = new JSONObject();
        put(d, "ptx", dest == null ? 0 : dest[0]);
        put(d, "pty", dest == null ? 0 : dest[1]);
        put(d, "name", act.optString("destdesc"));
        dns.put(d);
        put(ret, "dnsinfo", dns);
        JSONArray urs = new JSONArray();
        JSONArray partners = act.optJSONArray("partners");
        for (int i = 0; i < partners.length(); i++) {
            JSONObject p = partners.optJSONObject(i);
            long[] at = point(p.optString("loc"));
            if (at == null) {
                continue;
            }
            JSONObject u = new JSONObject();
            put(u, "id", p.optString("deviceid"));
            put(u, "index", p.optInt("uindex"));
            put(u, "ts", p.optLong("ts"));
            put(u, "ptx", at[0]);
            put(u, "pty", at[1]);
            put(u, "name", p.optString("nick"));
            urs.put(u);
        }
        put(ret, "ursinfo", urs);
        params.putString("ret", ret.toString());
        return true;
    }

    @Implementation
    protected boolean GetActivityMsgBody(int handle, Bundle params) {
        String type = params.getString("type", "");
        JSONArray alerts = data.optJSONArray("alerts");
        int index = "created".equals(type) ? data.optInt("created", -1) : params.getInt("param", -1);
        if ("protocol".equals(type) || index < 0 || index >= alerts.length()) {
            return false;
        }
        params.putString("ret", alerts.optJSONObject(index).toString());
        return true;
    }

    /** Active while this device takes part in a share that has not ended. */
    @Implementation
    protected boolean IsActive(int handle) {
        JSONArray all = data.optJSONArray("activities");
        for (int i = 0; account().has("nick") && i < all.length(); i++) {
            if (!ended(all.optJSONObject(i)) && partner(all.optJSONObject(i), me()) != null) {
                return true;
            }
        }
        return false;
    }
}
