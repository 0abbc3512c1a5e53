/*
 * Sorts list records by the localPath of the DownloadTaskInfo each one holds under the key
 * "userdat", using the default-locale Collator so paths order by locale rules rather than by raw
 * char codes.
 */
package com.baidu.navi.download.ui;

import com.baidu.navi.download.task.DownloadTaskInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

class LocaleNameComparator implements Comparator {
	
	Collator collator = Collator.getInstance();
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareRecords((HashMap<String, Object>) lhs, 
				(HashMap<String, Object>) rhs);
	}
	
	public int compareRecords(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
		
		// Both records must hold a DownloadTaskInfo under this key, because a missing entry reads
		// as null and the field access below then throws NullPointerException.
		DownloadTaskInfo dti0 = (DownloadTaskInfo) arg0.get("userdat");
		DownloadTaskInfo dti1 = (DownloadTaskInfo) arg1.get("userdat");
		
		return collator.compare(dti0.localPath, dti1.localPath);
	}

}
