package com.baidu.mapframework.util.async;

/**
 * States of an AsyncCommand, in the order they are passed; AsyncCommand compares them by order.
 */
public enum CommandState {
    INIT, BEFORE, RUN, AFTER, INTERRUPT, END
}
