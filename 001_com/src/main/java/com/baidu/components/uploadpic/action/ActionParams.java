package com.baidu.components.uploadpic.action;

/** Extra data handed to ActionCallback with a result; nothing is carried yet. */
public class ActionParams {
}
