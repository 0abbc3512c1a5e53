/*
 * Wraps one location-sharing activity identified by aid. init loads its details, and edits are
 * staged in pendingParams through putParam, removeParam and mergeParams until commitChanges sends
 * them. Every request goes through the share manager singleton with a Bundle, and the JSON
 * response is read from its "ret" entry. init should run first, since every request sends the
 * stored aid, which is null until then. putParam compares values against the details loaded by
 * init, while commitChanges reloads the details and sends only staged keys that map to known
 * fields.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.baidu.baidumaps.sharelocation.object.Partner;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityDetailParser;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;

public class ShareLocationSession {

    private String aid;

    /**
     * Staged edits keyed by field name; participants get numbered keys such as participants0 and
     * participants1.
     */
    private HashMap<String, Object> pendingParams = new HashMap<String, Object>();

    /**
     * Grows with each staged participant and is never reset, so participant keys stay unique for
     * the whole session.
     */
    private int participantCounter = 0;

    /**
     * Details loaded by init; when that load failed this is null, and putParam then skips its
     * unchanged-value checks.
     */
    private BasicInfo activityInfo;
    private ShareLocationManager service;

    public ShareLocationSession() {
        service = ShareLocationManager.getInstance();
    }

    /**
     * Throws IllegalArgumentException for a null or empty aid.
     */
    public void init(String aid) {

        if (TextUtils.isEmpty(aid)) {
            throw new IllegalArgumentException("aid is empty!");
        }
        this.aid = aid;
        this.activityInfo = fetchActivity();
    }

    /**
     * Returns null when the service call fails or the response cannot be parsed; the exception is
     * swallowed.
     */
    public BasicInfo fetchActivity() {
        Bundle params = new Bundle();
        params.putString("aid", aid);

        boolean ret = service.sendGroupInfo(params);
        if (ret) {
            try {
                JSONObject json = new JSONObject(params.getString("ret"));
                BasicInfo info = new ActivityDetailParser().parse(json);
                return info;
            } catch (Exception e) {
            }

        }
        return null;
    }

    public boolean quitActivity() {
        Bundle params = new Bundle();
        params.putString("aid", aid);
        params.putString("op", "out");
        return service.sendRouteInfo(params);
    }

    public boolean isParticipant() {
        Bundle params = new Bundle();
        params.putString("aid", aid);
        return service.cancelShare(params);
    }

    public void disconnect() {
        service.stopEngine();
    }

    /**
     * Returns an empty list for an empty response and null when the call fails or parsing throws.
     * The parsed array is copied into an ArrayList, so callers can add or remove partners.
     */
    public ArrayList<Partner> fetchPartners() {
        Bundle params = new Bundle();
        params.putString("aid", aid);
        boolean ret = service.sendPositionInfo(params);
        try {
            if (ret) {
                String jsonStr = params.getString("ret");

                if (TextUtils.isEmpty(jsonStr)) {
                    return new ArrayList<Partner>();
                }
                JSONObject json = new JSONObject(jsonStr);
                ArrayList<Partner> list = new ArrayList<Partner>(Arrays.asList(Partner.parseList(json)));
                return list;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null keys or values are ignored, and so is a value equal to the cached one. Duration is
     * given in milliseconds and compared with tsEnd - tsStart (seconds, 7200 when zero) in ms.
     */
    public void putParam(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        if (activityInfo != null && "theme".equals(key)) {
            if (value.equals(activityInfo.theme)) {
                return;
            }
        } else if (activityInfo != null && "destloc".equals(key)) {
            if (value.equals(activityInfo.destLoc)) {
                return;
            }
        } else if (activityInfo != null && "destdesc".equals(key)) {
            if (value.equals(activityInfo.destDesc)) {
                return;
            }
        } else if (activityInfo != null && "duration".equals(key)) {
            // Example: tsStart 1000 and tsEnd 4600 give 3600 s, so a staged 3600000L counts as
            // unchanged. equals also needs a Long, so an Integer value never matches.
            int duration = activityInfo.tsEnd - activityInfo.tsStart;
            if (duration==0){
                duration=7200;
            }
            if (value.equals(Long.valueOf(duration) * 1000)) {
                return;
            }
        } else if ("participants".equals(key)) {
            // Each participant gets a fresh key, so several can be staged without overwriting each
            // other; this branch runs even when activityInfo is null.
            key="participants"+participantCounter++;
        }

        pendingParams.put(key, value);
    }

    public void removeParam(String key) {
        // aid and readflag cannot be removed; other keys, numbered participant keys included, are
        // removed by their exact name.
        if (!"aid".equals(key) && !"readflag".equals(key)) {
            pendingParams.remove(key);
        }
    }

    /**
     * Reloads the activity for its current aid, readflag and start time, then turns staged entries
     * into request fields. Participants become Bundles with id, name and phone, text fields are
     * copied, and duration becomes the seconds from tsStart to now plus the staged duration.
     * Unknown keys are skipped. Returns false if the reload fails or if no field beyond aid and
     * readflag was added. Staged entries stay in place after the commit.
     */
    public boolean commitChanges() {

        BasicInfo basicInfo = fetchActivity();
        if (basicInfo == null) {
            return false;
        }
        Bundle params = new Bundle();
        params.putString("aid", basicInfo.aid);
        params.putInt("readflag", basicInfo.readFlag);
        ArrayList<Bundle> participants = new ArrayList<Bundle>();

        for (Map.Entry<String, Object> items : pendingParams.entrySet()) {
            String key = items.getKey();

            if (key == null) {
                continue;
            }
            if (key.startsWith("participants")) {
                // Staged participant values must be Partner objects; a partner with no id, nick or
                // phone adds nothing.
                Partner partner = (Partner) items.getValue();
                Bundle bundle = new Bundle();
                String id = partner.getId();
                if (!TextUtils.isEmpty(id)) {
                    bundle.putString("id", id);
                }
                String nick = partner.getNick();
                if (!TextUtils.isEmpty(nick)) {
                    bundle.putString("name", nick);
                }
                String phone = partner.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    bundle.putString("phone", phone);
                }
                if (!bundle.isEmpty()) {
                    participants.add(bundle);
                }
            } else if ("theme".equals(key) || "destloc".equals(key) || "destdesc".equals(key)) {
                params.putString(key, (String) items.getValue());
            } else if ("duration".equals(key)) {
                int orig = basicInfo.tsStart;
                long duration = (Long) items.getValue();
                // Example: now 1000000000000 ms plus a duration of 3600000 ms gives ts 1000003600
                // s; with tsStart 1000000000 the value sent is 3600.
                long ts = (System.currentTimeMillis() + duration) / 1000;
                long dur = ts - orig;
                params.putInt(key, (int) dur);
            }
        }
        if (participants.size()>0){
            Bundle[] participantsArray = participants
                    .toArray(new Bundle[participants.size()]);
            System.out.println(Arrays.toString(participantsArray));
            params.putParcelableArray("participants", participantsArray);
        }
        boolean commitSuccess = false;
        // aid and readflag always fill two entries, so a size above 2 means at least one change is
        // present.
        if (params.size() > 2) {
            commitSuccess = service.sendLocationPoint(params);
        }

        return commitSuccess;
    }

    /**
     * Returns the live map, so changes made by the caller affect what commitChanges sends.
     */
    public HashMap<String, Object> getParams() {
        return pendingParams;
    }

    /**
     * Adds only keys that are not already staged, so existing staged values win over incoming
     * ones.
     */
    public void mergeParams(HashMap<String, Object> modifyItems) {
        Set<java.util.Map.Entry<String, Object>> entrySet = modifyItems.entrySet();
        for (java.util.Iterator<java.util.Map.Entry<String, Object>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            java.util.Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            if (!pendingParams.containsKey(key)) {
                pendingParams.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
