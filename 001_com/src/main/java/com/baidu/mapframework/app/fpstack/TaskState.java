/*
 * Parcelable snapshot of a task: its history records and the current record. The constructor must
 * read in the order writeToParcel writes, records first and then current.
 */
package com.baidu.mapframework.app.fpstack;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskState implements Parcelable {
    HistoryRecord[] records;
    HistoryRecord current;

    public TaskState() {

    }

    public TaskState(Parcel in) {
        records = in.createTypedArray(HistoryRecord.CREATOR);
        // TaskState's class loader is used to resolve the class of the parcelled current record.
        current = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(records, flags);
        dest.writeParcelable(current, flags);
    }

    public static final Creator<TaskState> CREATOR =
            new Creator<TaskState>() {
                @Override
                public TaskState createFromParcel(Parcel in) {
                    return new TaskState(in);
                }

                @Override
                public TaskState[] newArray(int size) {
                    return new TaskState[size];
                }
            };
}
