/*
 * Builds a UserCenterResponse from the reply's top-level keys. Each section is created only when
 * its key holds a JSON object, or an array for "comments"; otherwise its field is not assigned.
 * Each comment is turned by parseComment into a list entry carrying the author, the place titles
 * and the shares.
 */
package com.baidu.baidumaps.ugc.usercenter.model.parser;

import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapIndex;
import com.baidu.baidumaps.ugc.usercenter.model.ThemeMapWrapper;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterCommentTitle;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterComments;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterCommentsList;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterCommentsListShare;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterPageInfo;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterResponse;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterUserInfo;
import com.baidu.baidumaps.ugc.usercenter.model.UserCenterUserProfile;
import com.baidu.mapframework.util.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the user-centre reply: error code, profile, theme map index, footmarks (comments with
 * their shares) and paging.
 */
public class PoiResponseHandler implements JsonParser<UserCenterResponse> {

    @Override
    public UserCenterResponse parse(JSONObject json) throws JSONException {
        UserCenterResponse response = new UserCenterResponse();
        JSONObject result = json.optJSONObject("result");
        // Without a "result" object the error code is 0, the same value as an explicit zero.
        response.errorCode = result == null ? 0 : result.optInt("error");
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            response.profile = new UserCenterUserProfile();
            response.profile.nickname = user.optString("nick");
            response.profile.avatarUrl = user.optString("headpic");
            response.profile.signature = user.optString("sign");
        }
        // Only the index is read from "theme"; the wrapper and index objects are built here so
        // callers reach it as themeMap.data.index.
        JSONObject theme = json.optJSONObject("theme");
        if (theme != null) {
            response.themeMap = new ThemeMapWrapper();
            response.themeMap.data = new ThemeMapIndex();
            response.themeMap.data.index = theme.optInt("index");
        }
        JSONObject page = json.optJSONObject("page");
        if (page != null) {
            response.pageInfo = new UserCenterPageInfo();
            response.pageInfo.pageNumber = page.optInt("pn");
            response.pageInfo.cursor = page.optString("cursor");
            response.pageInfo.total = page.optInt("total");
        }
        JSONArray comments = json.optJSONArray("comments");
        // An empty array still creates an empty comments object, unlike a missing key.
        if (comments != null) {
            response.comments = new UserCenterComments();
            for (int i = 0; i < comments.length(); i++) {
                // A comment entry that is not an object throws and fails the whole reply, while a
                // bad share entry below is only skipped.
                response.comments.addComment(parseComment(comments.getJSONObject(i)));
            }
            // Called once, after every comment has been added.
            response.comments.refreshCount();
        }
        return response;
    }

    /**
     * Reads one comment entry: its author, text, time, price and recommendation type, the place
     * name and address as the title texts, then the shares in array order.
     */
    private UserCenterCommentsList parseComment(JSONObject obj) {
        UserCenterCommentsList item = new UserCenterCommentsList();
        JSONObject user = obj.optJSONObject("user");
        // The user info is always created, even without "user", because the comment text, time and
        // price are kept on it as well.
        item.user = new UserCenterUserInfo();
        if (user != null) {
            item.user.userId = user.optString("uid");
            item.user.avatarUrl = user.optString("headpic");
            item.user.nickname = user.optString("nick");
            item.user.level = user.optInt("level");
        }
        item.user.comment = obj.optString("content");
        // An absent time reads as "0" rather than an empty string.
        item.user.time = obj.optString("time", "0");
        item.user.price = obj.optInt("price");
        item.user.recomType = obj.optString("recom_type");
        item.title = new UserCenterCommentTitle();
        item.title.mainText = obj.optString("name");
        item.title.subText = obj.optString("addr");
        JSONArray shares = obj.optJSONArray("shares");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            // Entries that are not objects are skipped, so the share count can be lower than the
            // array length.
            JSONObject s = shares.optJSONObject(i);
            if (s == null) {
                continue;
            }
            UserCenterCommentsListShare share = new UserCenterCommentsListShare();
            share.recommendation = s.optString("recom");
            share.recommendationNote = s.optString("recom_desc");
            share.content = s.optString("content");
            share.imageUrl = s.optString("image");
            item.addShare(share);
        }
        return item;
    }
}
