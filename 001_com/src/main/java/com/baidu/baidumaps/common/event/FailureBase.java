/*
 * ResponseEvent subtype with no members, extended by FailureEvent and SearchFailure.
 */
package com.baidu.baidumaps.common.event;

public class FailureBase extends ResponseEvent {
}
