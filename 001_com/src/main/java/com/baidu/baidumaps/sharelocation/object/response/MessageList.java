/*
 * Wraps a public message list that stays null until a caller assigns it.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

import java.util.ArrayList;

/**
 * The list of messages.
 */
public class MessageList implements ResponseModel{
    public ArrayList<MessageInfo> messages;
}
