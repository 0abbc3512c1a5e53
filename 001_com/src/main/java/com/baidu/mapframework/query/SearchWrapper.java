/*
 * Base type whose package-private search() each query wrapper implements.
 */
package com.baidu.mapframework.query;

public abstract class SearchWrapper {

    abstract boolean search();
}
