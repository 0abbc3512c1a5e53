/*
 * Identifies one stack entry by task name and tag plus page name and tag, and can travel through a
 * Parcel. equals compares all four fields, while matches ignores both tags; neither treats two
 * null page names as a match.
 */
package com.baidu.mapframework.app.fpstack;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryRecord implements Parcelable {
    public String taskName;
    public String taskTag;
    public String pageName;
    public String pageTag;

    /**
     * Tags start as empty strings, so a record built here equals only records whose tags are also
     * empty.
     */
    public HistoryRecord(String taskClsName, String pageClsName) {
        this.taskName = taskClsName;
        this.pageName = pageClsName;
        this.taskTag = "";
        this.pageTag = "";
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other would swap values.
     */
    public HistoryRecord(Parcel in) {
        taskName = in.readString();
        taskTag = in.readString();
        pageName = in.readString();
        pageTag = in.readString();
    }

    @Override
    public String toString() {
        // Fields are joined with a single bar, e.g. task "T" with tag "" and page "P" with tag "a"
        // give "T|Pa".
        return String.format("%s%s|%s%s", taskName, taskTag, pageName, pageTag);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        HistoryRecord other = (HistoryRecord) object;
        boolean isMatchTask = false;
        isMatchTask = taskName.equals(other.taskName) && taskTag.equals(other.taskTag);
        boolean isMatchPage = false;
        if (null != other.pageName && null != pageName) {
            isMatchPage = pageName.equals(other.pageName) && pageTag
                    .equals(other.pageTag);
        }
        // Two distinct records whose page names are both null never compare equal, even when their
        // task fields match.
        if (null == other.pageName && null == pageName) {
            isMatchPage = false;
        }
        if (isMatchPage && isMatchTask) {
            return true;
        }
        return false;
    }

    /**
     * Like equals but ignores taskTag and pageTag, so the same task and page under different tags
     * still match.
     */
    public boolean matches(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        HistoryRecord other = (HistoryRecord) object;
        boolean isMatchTask = false;
        isMatchTask = taskName.equals(other.taskName);
        boolean isMatchPage = false;
        if (null != other.pageName && null != pageName) {
            isMatchPage = pageName.equals(other.pageName);
        }
        if (null == other.pageName && null == pageName) {
            isMatchPage = false;
        }
        if (isMatchPage && isMatchTask) {
            return true;
        }
        return false;
    }

    public static String objectIdString(Object object) {
        // A char plus a String concatenates, so a hash code of 255 yields "@ff".
        return '@' + Integer.toHexString(object.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskName);
        dest.writeString(taskTag);
        dest.writeString(pageName);
        dest.writeString(pageTag);
    }

    public static final Creator<HistoryRecord> CREATOR =
            new Creator<HistoryRecord>() {
                @Override
                public HistoryRecord createFromParcel(Parcel in) {
                    return new HistoryRecord(in);
                }

                @Override
                public HistoryRecord[] newArray(int size) {
                    return new HistoryRecord[size];
                }
            };
}
