/*
 * Carries one contact's name, id and phone between pages as a Parcelable.
 */
package com.baidu.baidumaps.sharelocation.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen contact handed between the share-location pages in bundles.
 */
public class ContactInfo implements Parcelable {
    private String name;
    private String id;
    private String phone;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order name, id, phone, and createFromParcel must read them in
        // that same order because Parcel returns strings by position; null strings come back as
        // null.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(phone);
    }

    /**
     * Required by Parcelable so Android can rebuild instances from a bundle.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            ContactInfo info = new ContactInfo();
            info.name = in.readString();
            info.id = in.readString();
            info.phone = in.readString();
            return info;
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
