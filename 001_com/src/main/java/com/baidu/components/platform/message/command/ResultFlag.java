/*
 * Declares a single readiness check, isReady, for implementing types.
 */
package com.baidu.components.platform.message.command;

public interface ResultFlag {

    boolean isReady();
}
