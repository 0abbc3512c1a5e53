/*
 * Map item wrapping a File given at construction and returned by getFile.
 */
package com.baidu.baidumaps.common.event;

import com.baidu.mapframework.common.overlay.BaseMapItem;

import java.io.File;

public class FileEvent extends BaseMapItem {

    private File file;

    public FileEvent(File mFile) {
        file = mFile;
    }

    public File getFile() {
        return file;
    }

}
