/*
 * An empty class with no fields or methods.
 */
package com.baidu.mapframework.app.fpstack;

public class FpStackPlaceholder {
}
