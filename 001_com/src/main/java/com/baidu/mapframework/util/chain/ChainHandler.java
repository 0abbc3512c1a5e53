/*
 * One step of a handler chain; returning true stops dispatch.
 */
package com.baidu.mapframework.util.chain;

/**
 * 责任链模式下的具体命令接口
 */

public interface ChainHandler<T> {

	boolean handle(T obj);

}
