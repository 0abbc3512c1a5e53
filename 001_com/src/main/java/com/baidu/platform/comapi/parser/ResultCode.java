/*
 * Integer result codes; several names share a value, e.g. CODE_INVALID and CODE_UNKNOWN are both
 * -1.
 */
package com.baidu.platform.comapi.parser;

public interface ResultCode {
  int CODE_INVALID = -1;
  int CODE_UNKNOWN = -1;
  int CODE_OK = 0;
  int CODE_ONE = 1;
  int CODE_TWO_ALT = 2;
  int CODE_TWO = 2;
  int CODE_THREE_ALT = 3;
  int CODE_THREE = 3;
  int CODE_FOUR = 4;
  int CODE_FIVE = 5;
  int CODE_SIX_ALT = 6;
  int CODE_SIX = 6;
}
