/*
 * Passes a single uid to SearchManager.searchDetailsByStruid when search() runs and returns its
 * result. No map state is used.
 */
package com.baidu.mapframework.query;

import com.baidu.platform.comapi.parser.SearchManager;

public class UidTask extends SearchWrapper {
    private String uid;

    public UidTask(String uid) {
        this.uid = uid;
    }

    @Override
    boolean search() {
        return SearchManager.getInstance().searchDetailsByStruid(uid);
    }

}
