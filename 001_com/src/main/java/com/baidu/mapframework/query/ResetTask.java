/*
 * Tells SearchManager to cancel its search and always reports true, ignoring any outcome of the
 * cancel.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.SearchManager;

/**
 * 取消检索
 *
 */
public class ResetTask extends SearchWrapper {
    
    @Override
    boolean search() {
        SearchManager.getInstance().cancelSearch();
        return true;
    }
}
