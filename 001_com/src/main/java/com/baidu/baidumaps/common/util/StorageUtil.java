/*
 * Maps the external storage state to one of the STATE_ codes and checks whether its free space
 * covers a requested size. checkSpace first calls getStorageState and reads StatFs for the
 * external storage directory only when the state is STATE_OK. Any other state is returned
 * unchanged.
 */
package com.baidu.baidumaps.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    public static final String TAG = "StorageCheck";
    
    public static final int STATE_OK = 0;
    public static final int STATE_LOW_SPACE = 1;
    public static final int STATE_UNKNOWN = 2;
    public static final int STATE_UNAVAILABLE = 3;
    public static final int STATE_CHECKING = 4;
    
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes, added as a reserve when checkSpace is called with
     * bBuffer set.
     */
    public static final int MIN_FREE_SIZE = 15 * 1024 * 1024;
    public static final int THRESHOLD_SIZE = 20 * 1024 * 1024;

    public static int checkSpace(int sizeInByte, boolean bBuffer) {
    	int state= getStorageState();
        // 检测SD卡
        if (state == STATE_OK) {
        	StatFs sfs = getStatFs();
        	// Block size times available blocks, held in long. Example: 4096 * 1,000,000 =
        	// 4,096,000,000 bytes, which would overflow an int.
        	long freeSize = sfs.getBlockSize();
        	long freeBlock = sfs.getAvailableBlocks();
        	
        	freeSize *= freeBlock;
        	
            // The right side is summed as int and then widened. Example: a 10 MiB request with the
            // buffer needs 25 MiB, which is 26,214,400 bytes, free.
            if (freeSize < sizeInByte + (bBuffer ? MIN_FREE_SIZE : 0)) {
                // 空间不足
                state = STATE_LOW_SPACE;
            }
        }
        
        return state;
    }
    
    public static int getStorageState() {
    	// 检测SD卡
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_BAD_REMOVAL.equals(state)) {
    		// 非正常拔出
        	return STATE_UNKNOWN;
        } else if (Environment.MEDIA_CHECKING.equals(state)) {
        	// 检测中
        	return STATE_CHECKING;
        } else if (Environment.MEDIA_MOUNTED.equals(state)) {
        	// 存在且可读写  
        	return STATE_OK;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	// 存在且只读 
        	return STATE_UNKNOWN;
        } else if (Environment.MEDIA_NOFS.equals(state)) {
        	// 未格式化
        	return STATE_UNKNOWN;
        } else if (Environment.MEDIA_REMOVED.equals(state)) {
        	// 已拔出
        	return STATE_UNAVAILABLE;
        } else if (Environment.MEDIA_SHARED.equals(state)) {
        	// 映射
        	return STATE_UNAVAILABLE;
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(state)) {
        	// 不能挂
        	return STATE_UNKNOWN;
        } else if (Environment.MEDIA_UNMOUNTED.equals(state)) {
        	// 未挂
        	return STATE_UNAVAILABLE;
        }
        else {
        	// Any state not listed above, including null, counts as available.
        	return STATE_OK;
        }
    }
    
    public static StatFs getStatFs() {
    	File path = Environment.getExternalStorageDirectory();
        return new StatFs(path.getPath());
    }
}
