/*
 * Plain feedback entry with public fields. Strings start empty and ints start at 0 unless the
 * five-argument constructor sets all of them.
 */
package com.baidu.mapframework.util.json.model;

import com.baidu.mapframework.util.json.ResponseModel;

public class FeedbackItem implements ResponseModel {
    public String description = "";
    public int pay = 0;
    public int type = 0;
    public String id = "";
    public String uid = "";

    public FeedbackItem() {

    }

    public FeedbackItem(String des, int pay, int type, String id, String uid) {
        this.description = des;
        this.pay = pay;
        this.type = type;
        this.id = id;
        this.uid = uid;
    }
}
