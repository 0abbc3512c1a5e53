package com.baidu.mapframework.exception;

/**
 * Thrown when a page is started without a Context.
 */
public class ContextNullException extends Exception {
    public ContextNullException(String message) {
        super(message);
    }
}
