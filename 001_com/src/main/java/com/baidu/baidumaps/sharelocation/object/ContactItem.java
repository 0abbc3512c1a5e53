package com.baidu.baidumaps.sharelocation.object;

/**
 * One row of the contact picker: a letter section, a recent contact, the WeChat entry, a phone
 * book contact or a search result.
 */
public class ContactItem {
    public static final int SECTION = 0;
    public static final int CONTACT = 1;
    public static final int RECENT = 2;
    public static final int WEIXIN = 3;
    public static final int RESULT = 4;

    public int type;
    public String groupName;
    public String displayName;
    public String phonebookId;
    public String photoUrl;
    public String phoneNumber;
    public boolean checked;
    public String sortWord;
    public String firstLetter;

    public ContactItem copy(ContactItem src) {
        ContactItem item = new ContactItem();
        item.type = src.type;
        item.groupName = src.groupName;
        item.displayName = src.displayName;
        item.phonebookId = src.phonebookId;
        item.photoUrl = src.photoUrl;
        item.phoneNumber = src.phoneNumber;
        item.checked = src.checked;
        item.sortWord = src.sortWord;
        item.firstLetter = src.firstLetter;
        return item;
    }
}
