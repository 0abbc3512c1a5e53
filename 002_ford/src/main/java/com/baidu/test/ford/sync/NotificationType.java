/*
 * Lists three kinds of notification; the constants carry no fields or behavior.
 */
package com.baidu.test.ford.sync;

public enum NotificationType {
    /** 低油量提示 */
    LOW_FUEL,
    /** 语音识别结果 */
    VOICE_RESULT,
    NEARBY_SEARCH,
}
