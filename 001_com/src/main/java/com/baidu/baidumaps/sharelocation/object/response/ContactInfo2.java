/*
 * Holds one contact's id, name and phone number, which cannot change after construction. The
 * constructor checks none of them, so any of them may be null.
 */
package com.baidu.baidumaps.sharelocation.object.response;

import com.baidu.mapframework.util.json.ResponseModel;

/**
 * Store the contact info.
 */
public class ContactInfo2 implements ResponseModel{
    public final String contactId;
    public final String contactName;
    /**
     * Phone number of a contact.
     */
    public final String contactPhone;

    public ContactInfo2(String contactId, String contactName, String contactPhone) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
    }

}
