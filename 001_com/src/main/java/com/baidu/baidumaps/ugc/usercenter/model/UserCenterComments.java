/*
 * Collects comment entries in a list. The count field is not kept in step automatically; it
 * changes only when refreshCount runs.
 */
package com.baidu.baidumaps.ugc.usercenter.model;

import java.util.ArrayList;

import com.baidu.mapframework.util.json.ResponseModel;

public class UserCenterComments implements ResponseModel {

    public int count;
    
    /**
     * 返回评论列表
     */
    private ArrayList<UserCenterCommentsList> comments = new ArrayList<>();

    /**
     * 刷新评论数
     */
    public int refreshCount() {
        // Call this after adding entries, since the add methods leave count stale: two addComment
        // calls followed by this give 2.
        count = comments.size();
        return count;
    }

    /**
     * 增加评论列表
     */
    public void addComment(UserCenterCommentsList comment) {
        comments.add(comment);
    }

    /**
     * 获取评论列表
     */
    public ArrayList<UserCenterCommentsList> getComments() {
        return comments;
    }

    public void addAllComments(UserCenterComments comments) {
        // Appends the other object's entries after the current ones; the other object's count is
        // not used.
        this.comments.addAll(comments.getComments());
    }
}
