/*
 * Class with no members and no declared parent type.
 */
package com.baidu.baidumaps.common.event;

public class ModelBase {
}
