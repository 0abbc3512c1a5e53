/*
 * Builds and holds the contact lists shown when picking friends to share a location with.
 * loadContacts reads phone rows from the Android contacts data provider and keeps only numbers
 * that pass isMobileNumber. It appends section headers and contact entries to contactList, either
 * straight from the provider's sort_key or by grouping pinyin first letters in contactMap and
 * emitting the groups in key order. loadRecentContacts fills recentList from ids reported by
 * ShareLocationManager. rebuildDisplayList merges both lists into displayList and records each
 * row's id and position in indexList, which the lookups, updateResultList and getCheckedStates
 * read, so it must run again after either list changes.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.util.PinyinConverter;
import com.baidu.baidumaps.share.WechatShareManager;
import com.baidu.baidumaps.sharelocation.object.ContactInfo;
import com.baidu.baidumaps.sharelocation.object.ContactItem;
import com.baidu.baidumaps.sharelocation.page.AddFriendPage;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.ParcelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactManager {

	/**
	 * Pairs a displayList row index with the phonebookId of the item at that row; only
	 * rebuildDisplayList creates these.
	 */
	class IdPosition {
		String phonebookId;
		int position;
	}

	private static final String TAG = ContactManager.class.getSimpleName();
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * manager.
	 */
	private static volatile ContactManager instance = null;

	public Context context;
	public HashMap<String, ArrayList<ContactItem>> contactMap;
	/**
	 * Static, but the private constructor assigns it, so it holds the list of the one instance
	 * that getInstance creates.
	 */
	public  static ArrayList<ContactItem> contactList;
	public  ArrayList<ContactItem> resultList;
	public  ArrayList<ContactItem> recentList;
	public  ArrayList<ContactItem> matchedContacts;
	public ArrayList<ContactInfo> friendContacts;
	public ArrayList<String> recentIds;
	public ArrayList<ContactItem> pendingList;
	public ArrayList<ContactItem> displayList;
	public ArrayList<IdPosition> indexList;
	public  HashMap<Integer, Boolean> checkedStates;

	/**
	 * Appended to the ids of recent entries so they differ from the same contact's row in
	 * contactList; "42" becomes "42-recent", and updateContactSelection appends it again when
	 * matching.
	 */
	public static String recentSuffix = "-recent";
	public static String photoPrefix = "photo";
	public static  boolean contactsLoaded = false;
	public static boolean dataLoaded = false;

	/**
	 * Maps a contact id to the data row ids seen for it; loadContacts adds to it for every row it
	 * visits, including rows it later skips as non-mobile.
	 */
	public static   Map<Integer,LinkedList<Integer>> contactDataIds = new HashMap<Integer, LinkedList<Integer>>();
	/**
	 * Set by queryPhonesByIds once at least one recent row has been added; loadRecentContacts uses
	 * it to drop an empty header.
	 */
	public boolean hasRecent = false;
	/**
	 * Set only when a query returns a cursor with one column or fewer.
	 */
	public boolean queryDone = false;


	/**
	 * Only contactList, resultList, indexList and displayList start non-null; the other lists are
	 * created lazily by the methods that fill them.
	 */
	private ContactManager() {
		contactMap = null;
		contactList = new ArrayList<ContactItem>();
		resultList = new ArrayList<ContactItem>();
		recentList = null;
		matchedContacts = null;
		friendContacts = null;
		recentIds = null;
		pendingList = null;
		indexList = new ArrayList<IdPosition>();
		checkedStates = null;
		displayList = new ArrayList<ContactItem>();
	}

	public static ContactManager getInstance() {
		if (instance == null) {
			synchronized (ContactManager.class) {
				if (instance == null) {
					instance = new ContactManager();
				}
			}
		}
		return instance;
	}

	public void setFriendContacts(ArrayList<ContactInfo> friends) {
		friendContacts = friends;
	}

	/**
	 * Scans indexList and returns the first matching position, or -1 for a null id or no match;
	 * with ids ["1-recent", "7"] at rows 0 and 1, findPosition("7") gives 1.
	 */
	public int findPosition(String id) {
		int fPosition = -1;
		if (indexList == null || id == null) {
			return fPosition;
		}
		for (int i = 0; i < indexList.size(); ++i) {
			IdPosition idp = indexList.get(i);
			String ID = idp.phonebookId;
			if (ID != null && ID.equals(id)) {
				fPosition = idp.position;
				return fPosition;
			}
		}
		return fPosition;
	}

	/**
	 * Reverse of findPosition; returns null when no entry has that position.
	 */
	public String findIdByPosition(int position) {
		String id = null;
		if (indexList != null) {
			for (int i = 0; i < indexList.size(); ++i) {
				IdPosition idp = indexList.get(i);
				int pos = idp.position;
				if (position == pos) {
					return idp.phonebookId;
				}
			}
		}
		return id;
	}

	/**
	 * True when contactList is null or holds no CONTACT item, for example when it holds only
	 * section headers.
	 */
	public boolean isEmptyOfContacts() {
		boolean empty = true;
		if (contactList == null) {
			return empty;
		}
		for (int i = 0; i < contactList.size(); ++i) {
			ContactItem content = contactList.get(i);
			if (content.type == ContactItem.CONTACT) {
				empty = false;
				break;
			}
		}
		return empty;
	}

	/**
	 * Adds the recent-contacts header to recentList first, then one RECENT row per matching data
	 * row; if none was added, the header is removed again as the last element.
	 */
	public void loadRecentContacts() {
		recentIds = getRecentIds();
		if (recentIds == null || recentIds.size() == 0) {
			return;
		}
		Context context = BaiduMapApplication.getInstance()
				.getApplicationContext();
		String des = context.getString(R.string.recent_contact);
		hasRecent = false;
		addEntry(ContactItem.SECTION, des, "", null, "", "", false);
		String input = "";
		for (int i = 0; i < recentIds.size(); ++i) {
			// Only all-digit ids go into the SQL IN list, so ["12", "ab", "34"] becomes "(12,34)".
			if (TextUtils.isDigitsOnly(recentIds.get(i))) {
				input += recentIds.get(i) + ",";
			}
		}
		if (input.endsWith(",")) {
			input = input.substring(0, input.length() - 1);
		}
		input = "(" + input + ")";
		queryPhonesByIds(input);
		if (hasRecent == false) {
			int index = recentList.size() - 1;
			recentList.remove(index);
		}
	}

	/**
	 * Runs a "_id in (...)" selection against the Data table and adds each named row as a RECENT
	 * entry with the recent suffix on its id.
	 */
	private void queryPhonesByIds(String input) {
		String where = "_id in " + input;
		Cursor phones = null;

		try {
			phones = queryContacts(where, null);

			if (phones == null) {
				return;
			}
			// A cursor with one column or fewer counts as a failed query; that is the only path
			// that sets queryDone.
			if (phones.getColumnCount() > 1) {
				while (phones.moveToNext()) {
					String phonebookId = phones.getString(phones.getColumnIndex(Contacts._ID));
					phonebookId += recentSuffix;
					String name = phones.getString(phones
							.getColumnIndex(Contacts.DISPLAY_NAME));

					String photoId = phones.getString(phones
							.getColumnIndex(Contacts.PHOTO_ID));
					String phone = phones.getString(phones
							.getColumnIndex(Data.DATA1));
					String mimeType = phones.getString(phones.getColumnIndex(Data.MIMETYPE));
					if(Phone.CONTENT_ITEM_TYPE.equals(mimeType)){
						if( !TextUtils.isEmpty(phone) ){
							// Removes dashes and spaces, so " 138-0013 8000 " becomes
							// "13800138000".
							phone = phone.trim().replaceAll("-", "").trim().replaceAll(" ", "");

						}
					}
					// a recent entry without a name ends the query
					if (name == null ) {
						try {
							phones.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					hasRecent = true;
					addEntry(ContactItem.RECENT, name, phone, photoId,
							phonebookId, "",false);
				}
				// Returns after the rows are used up; the finally block still closes the cursor.
				return;
			}
			queryDone = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phones != null) {
				try {
					phones.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Queries ContactsContract.Data with the columns the loaders read by name; where and sortOrder
	 * may be null for all rows and the default order.
	 */
	private Cursor queryContacts(String where, String sortOrder) {
		Cursor cursor = null;

		Uri uri = ContactsContract.Data.CONTENT_URI;
		cursor = BaiduMapApplication.getInstance().getContentResolver().query(
				uri,
				new String[]{
						Contacts._ID,
						Contacts.DISPLAY_NAME,
						Contacts.PHOTO_ID, Phone.NUMBER,
						Data.MIMETYPE,
						"sort_key",
						Data.CONTACT_ID,
				},
				where, null, sortOrder);

		return cursor;
	}

	/**
	 * Always clears resultList first, then copies each found displayList item as a RESULT entry
	 * with groupName and sortWord null. Ids are matched as plain digit strings, so they find
	 * contact rows but never "-recent" rows, and ids missing from indexList are skipped.
	 */
	public void updateResultList(List<Integer> idList) {

		if (resultList == null) {
			resultList = new ArrayList<ContactItem>();
		}

		resultList.clear();

		if (idList == null || idList.size() == 0 || displayList == null
			|| displayList.size() == 0 || indexList == null) {
			return;
		}

		for (int i = 0; i < idList.size(); ++i) {
			Integer findId = idList.get(i);
			String findname = findId.toString();
			Integer position = findPosition(findname);
			if (position != -1) {
				ContactItem item = displayList.get(position);
				ContactItem temp = new ContactItem();
				temp.checked = item.checked;
				temp.photoUrl = item.photoUrl;
				temp.phonebookId = item.phonebookId;
				temp.phoneNumber = item.phoneNumber;
				temp.type = ContactItem.RESULT;
				temp.displayName = item.displayName;
				temp.groupName = null;
				temp.sortWord = null;
				resultList.add(temp);
			}
		}
	}

	public synchronized void clearRecentList() {
		if (recentList != null) {
			recentList.clear();
		}
	}

	public synchronized void clearContactList() {
		if (contactList != null) {
			contactList.clear();
		}
	}

	/**
	 * Asks ShareLocationManager to fill a Bundle and reads the "id" string from each ParcelItem
	 * under "recentcontacts"; every failure path returns an empty list, never null.
	 */
	public ArrayList<String> getRecentIds() {
		ArrayList<String> contacts = new ArrayList<String>();
		ShareLocationManager lbs = ShareLocationManager.getInstance();
		if (lbs != null) {
			Bundle bundle = new Bundle();
			boolean ok = lbs.sendLogInfo(bundle);
			if (ok && !bundle.isEmpty()) {
				String key = "recentcontacts";
				ParcelItem[] item = (ParcelItem[]) bundle
						.getParcelableArray(key);
				if (item != null) {
					for (ParcelItem i : item) {
						Bundle b = i.getBundle();
						if (b != null) {
							try {
								contacts.add(b.getString("id"));
							} catch (NumberFormatException e) {

							}
						}
					}
				}
			}
		}
		return contacts;
	}

	/**
	 * Adds a WEIXIN row to recentList only when WeChat sharing is supported, and records a
	 * statistics action. addEntry loads the label itself for this type, so a null context still
	 * gives the row a name.
	 */
	public void addWeixinEntry(Context context) {
		String name = null;
		if (WechatShareManager.getInstance().isAppSupported()) {
			if (context != null) {
				name = context.getString(R.string.sharelocation_weixin_des);
			}
			StatisticsManager.getInstance().sendStatAction(
					AddFriendPage.STAT_WEIXIN_SHOW);
			addEntry(ContactItem.WEIXIN, name, "", null, "", "",false);

		}
	}

	// 判断名字是否全部由中文字符组成
	public boolean isChineseName(String name) {
		// The * quantifier lets an empty string match as well.
		String regex = "^[\\u4e00-\\u9fa5]*$";
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(name).matches();
	}

	/**
	 * Returns the first character as an uppercase ASCII letter, or "" when it is not a letter; an
	 * all-Chinese name is converted to pinyin first. "z" gives "Z" and "5" gives "". An empty
	 * argument makes charAt throw.
	 */
	public String getFirstLetter(String SectionName) {
		String realLetter = "";
		String tmpSectionName = SectionName;
		// 首字母转为大写输出
		if (isChineseName(SectionName)) {
			tmpSectionName = PinyinConverter.convert(tmpSectionName);
		}
		char c = tmpSectionName.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			realLetter = String.valueOf(c);
			realLetter = realLetter.toUpperCase();
		}
		return realLetter;
	}

	public void clearPending() {
		if (pendingList == null) {
			pendingList = new ArrayList<ContactItem>();
		}
		pendingList.clear();
	}

	/**
	 * Clears and reuses the same map on each call, so a map returned earlier changes too; keys are
	 * displayList row indexes.
	 */
	public HashMap<Integer, Boolean> getCheckedStates() {
		if (checkedStates == null) {
			checkedStates = new HashMap<Integer, Boolean>();
		}
		checkedStates.clear();
		if (displayList != null) {
			for (int i = 0; i < displayList.size(); ++i) {
				checkedStates.put(i, displayList.get(i).checked);
			}
		}
		return checkedStates;
	}

	/**
	 * Puts recent rows first, then contact rows. When contactList starts with an unlettered header
	 * (groupName ""), that leading block is moved behind the lettered sections. indexList is
	 * rebuilt last because every row position may have shifted.
	 */
	public void rebuildDisplayList() {
		if (displayList != null) {
			displayList.clear();
		}
		if (this.recentList != null) {
			displayList.addAll(this.recentList);
		}
		ContactItem content = null;

		// A list that holds only headers is emptied so no bare section is shown.
		if (isEmptyOfContacts() && contactList != null) {
			contactList.clear();
		}
		if (contactList != null && contactList.size() > 0) {
			content = contactList.get(0);
		}
		if (content != null && content.type == ContactItem.SECTION
				&& content.groupName != null && content.groupName.equals("")) {
			ArrayList<ContactItem> array = new ArrayList<ContactItem>();
			array.add(content);
			int i;
			int index = contactList.size(); // no lettered section: the whole list is the unlettered block
			for (i = 1; i < contactList.size(); ++i) {
				content = contactList.get(i);
				if (content.type == ContactItem.SECTION) {
					index = i;
					break;
				}
				array.add(content);
			}
			// For contactList ["" header, a, b, "A" header, c], index is 3: displayList gets
			// copies of the "A" header and c, then the "" header, a and b.
			for (i = index; i < contactList.size(); ++i) {
				content = contactList.get(i);
				ContactItem temp = content.copy(content);
				displayList.add(temp);
			}
			displayList.addAll(array);
			for (i = index; i < array.size(); ++i) {
				content = array.get(i);
				ContactItem temp = content.copy(content);
				displayList.add(temp);
			}
		} else if (contactList != null) {
			displayList.addAll(contactList);
		}
		if (indexList != null) {
			indexList.clear();
		}
		if (displayList != null) {
			for (int i = 0; i < displayList.size(); ++i) {
				ContactItem item = displayList.get(i);
				IdPosition temp = new IdPosition();
				temp.position = i;
				temp.phonebookId = item.phonebookId;
				indexList.add(temp);
			}
		}
	}

	public boolean isValidEntry(String id, String name, String number) {
		if (id != null && id.length() != 0 && name != null
				&& name.length() != 0 && number != null && number.length() == 0) {
		}
		return false;
	}

	/**
	 * Builds one item and appends it to contactList when contact is true, otherwise to recentList.
	 * For CONTACT or RECENT rows with a photo id, photoUrl becomes "photo:" plus the phone number,
	 * for example "photo:13800138000".
	 */
	private void addEntry(int type, String displaName, String phoneNumber,
			String id, String phonebookId, String sortWord,boolean contact) {

		if (id != null
				&& (type == ContactItem.CONTACT || type == ContactItem.RECENT)) {
			//是否是联系人消息，如果是的话，把photo：+联系人手机做ID当做头像
			id = photoPrefix + ":" + phoneNumber;
		}

		ContactItem contend = new ContactItem();
		contend.type = type;
		if (type == ContactItem.SECTION) {
			contend.groupName = displaName;
			contend.displayName = "";
		} else if (type == ContactItem.WEIXIN) {
			contend.groupName = "";
			Context context = BaiduMapApplication.getInstance()
					.getApplicationContext();
			String name = context.getString(R.string.sharelocation_weixin_des);
			contend.displayName = name;
		}
		else {
			contend.groupName = "";
			contend.displayName = displaName;
		}

		// Rows with no id, such as headers, get the current time in milliseconds; two rows made in
		// the same millisecond share an id, and findPosition returns the first of them.
		if (TextUtils.isEmpty(phonebookId)) {
			phonebookId = String.valueOf(System.currentTimeMillis());
		}
		contend.phonebookId = phonebookId;
		contend.photoUrl = id;
		contend.phoneNumber = phoneNumber;
		contend.checked = isValidEntry(contend.phonebookId,
				contend.displayName, contend.phoneNumber);
		contend.sortWord = sortWord;

		if (contact) {
			if (contactList == null) {
				contactList = new ArrayList<ContactItem>();
			}
			// When a header follows another header, the earlier one had no contacts under it and
			// is dropped, so "A" followed directly by "B" leaves only "B".
			int length = contactList.size();
			if (length > 0) {
				ContactItem temp = contactList.get(length - 1);
				if (temp.type == ContactItem.SECTION
						&& contend.type == ContactItem.SECTION) {
					contactList.remove(length - 1);
				}
			}
			contactList.add(contend);
		} else {
			if (recentList == null) {
				recentList = new ArrayList<ContactItem>();
			}
			recentList.add(contend);
		}
	}

	/**
	 * Sets the load state to 2, which differs from the value 1 that the loading loops test, and
	 * closes the progress dialog.
	 */
	public void cancelLoading() {
		AddFriendPage.sLoadState = 2;
		ProgressDialogHelper.dismissDialog();
	}

	/**
	 * With no friends, clears every contact check and leaves recent checks unchanged. Otherwise it
	 * marks contact rows whose id equals a friend id and collects them in matchedContacts, and
	 * marks recent rows whose id equals that friend id plus the recent suffix. Checks set earlier
	 * are not cleared on this path.
	 */
	public void updateContactSelection() {
		if (friendContacts == null || friendContacts.size() == 0) {
			for (int j = 0; j < contactList.size(); ++j) {
				ContactItem contactItem = contactList.get(j);
				contactItem.checked = false;
			}
			return;
		}
		if (matchedContacts == null) {
			matchedContacts = new ArrayList<ContactItem>();
		} else {
			matchedContacts.clear();
		}
		for (int i = 0; i < friendContacts.size(); ++i) {

			ContactInfo info = friendContacts.get(i);
			String id = info.getId();
			for (int j = 0; j < contactList.size(); ++j) {
				ContactItem contactItem = contactList.get(j);

				if (contactItem.phonebookId != null && id != null
						&& contactItem.phonebookId.equals(id)) {
					contactItem.checked = true;
					matchedContacts.add(contactItem);
					break;
				}
			}
			if (recentList != null && recentList.size() > 0) {
				for (int k = 0; k < recentList.size(); ++k) {
					ContactItem contact = recentList.get(k);
					String y = id + ContactManager.recentSuffix;
					if (contact.phonebookId != null && id != null
							&& contact.phonebookId.equals(y)) {
						contact.checked = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * 加载通讯录信息
	 */
	public void loadContacts() {
		// Only contactList is cleared; contactMap and contactDataIds keep what they already hold.
		contactList.clear();
		Cursor phones = null;
		String name = null;
		String phone = null;
		String sortWord = "";
		String photoId = null;
		String phonebookId = null;
		String lastLetter = "";
		String firstLetter = "";

		boolean hasSortKey = false;

		// The first query sorts by display name; only when it throws is the query repeated with
		// sort_key, and hasSortKey then selects the inline-section path.
		try {
			phones = queryContacts(null, Phone.DISPLAY_NAME);
			hasSortKey = false;
		} catch (Exception e) {
			phones = queryContacts(null, "sort_key");
			hasSortKey = true;
		}

		try {
			if (phones != null && phones.getColumnCount() <= 1) {
				queryDone = true;
				return;
			}

			if (phones != null && phones.moveToFirst()) {

				// The first header comes from the first row's sort_key letter, or is blank. On the
				// pinyin path sortWord stays "", so a blank header is added, and the first header
				// from addSectionedContacts replaces it under the header-after-header rule.
				if (hasSortKey) {
					sortWord = phones.getString(phones
							.getColumnIndex("sort_key"));
				}
				if (!TextUtils.isEmpty(sortWord)) {
					String letter = sortWord.substring(0, 1).toUpperCase();
					lastLetter = getFirstLetter(letter);
					addEntry(ContactItem.SECTION, lastLetter, "", null, "", letter, true);
				}else{
					lastLetter = "";
					addEntry(ContactItem.SECTION, "", "", null,"", "", true);
				}

				do {
					// Checked on each row so loading can stop between rows.
					if (AddFriendPage.sLoadState == 1) {
						cancelLoading();
						return;
					}
					String data = phones.getString(phones
							.getColumnIndex(Data.DATA1));
					String mimeType = phones.getString(phones
							.getColumnIndex(Data.MIMETYPE));


					// The id kept is the data row _id, not the contact id, so a contact with two
					// mobile numbers gives two entries.
					phonebookId = phones.getString(phones.getColumnIndex(Data._ID));
					Integer dataId = phones.getInt(phones.getColumnIndex(Data._ID));
					Integer cId = phones.getInt(phones.getColumnIndex(Data.CONTACT_ID));
					if( contactDataIds.containsKey(cId)){
						LinkedList<Integer> list = contactDataIds.get(cId);
						list.add(dataId);
					}else{
						LinkedList<Integer> list = new LinkedList<Integer>();
						list.add(dataId);
						contactDataIds.put(cId, list);
					}

					name = phones.getString(phones
							.getColumnIndex(Contacts.DISPLAY_NAME));
					photoId = phones.getString(phones
							.getColumnIndex(Contacts.PHOTO_ID));
					// Rows of other MIME types keep a null phone, which isMobileNumber rejects.
					phone = null;
					if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
						phone = data;
						if (phone != null) {
							phone = phone.trim()
									.replaceAll("-", "")
									.trim()
									.replaceAll(" ", "");
						}
					}
					if ( ! isMobileNumber(phone)){
						continue;
					}

					if (hasSortKey) {
						sortWord = phones.getString(phones
								.getColumnIndex("sort_key"));
						if (!TextUtils.isEmpty(sortWord)) {
							firstLetter = getFirstLetter(sortWord.substring(0, 1)
									.toUpperCase());
							// A header is added only when the letter changes; lastLetter is
							// updated even when sortWord is empty, and then it keeps the previous
							// firstLetter.
							if( ! TextUtils.equals(firstLetter,lastLetter)){
								addEntry(ContactItem.SECTION, firstLetter, "", null,"", firstLetter, true);
							}
						}
						lastLetter = firstLetter;
					}

					if (hasSortKey) {
						if (name != null && sortWord != null) {
							addEntry(ContactItem.CONTACT, name, phone,
									photoId, phonebookId, sortWord, true);
						}
					} else {
						addContact(name, phone, photoId, phonebookId);
					}
				}while (phones.moveToNext());

				// Emits the grouped contacts in key order and then drops the map, so the next load
				// starts a new one.
				if (!hasSortKey) {
					addSectionedContacts(getContactMap());
					setContactMap(null);
				}
			}
			// Also reached when the cursor is null or empty, but not after a cancel, because those
			// paths return first.
			contactsLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phones != null) {
				try {
					phones.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Cuts the text at its first '1' and requires 11 digits starting 13, 14, 15 or 18.
	 * "+8613800138000" becomes "13800138000" and passes; "17012345678" fails. Null, empty or
	 * '1'-less input gives false.
	 */
	public boolean isMobileNumber(String input)
	{
		boolean isBack = false;

		if(!TextUtils.isEmpty(input) && input.indexOf("1") >= 0)
		{
			input = input.substring(input.indexOf("1"));
			Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");

			Matcher m = p.matcher(input);
			isBack =  m.matches();
		}

		return isBack;
	}

	public HashMap<String, ArrayList<ContactItem>> getContactMap() {
		return contactMap;
	}

	public void setContactMap(HashMap<String, ArrayList<ContactItem>> map) {
		contactMap = map;
	}

	/**
	 * Groups a contact under the first character of its pinyin conversion; a name that converts to
	 * null or an empty string is dropped.
	 */
	public void addContact(String name, String phone, String photoId,
			String phonebookId) {
		if (contactMap == null) {
			contactMap = new HashMap<String, ArrayList<ContactItem>>();
		}
		String sortWord = PinyinConverter.convert(name);
		if (sortWord != null && sortWord.length() > 0) {
			String firstLetter = sortWord.substring(0, 1);
			ContactItem contract = new ContactItem();
			contract.checked = false;
			contract.photoUrl = photoId;
			contract.phonebookId = phonebookId;
			contract.phoneNumber = phone;
			contract.displayName = name;
			contract.sortWord = sortWord;
			contract.firstLetter = firstLetter;
			if (contactMap.containsKey(firstLetter)) {
				ArrayList<ContactItem> contracts = contactMap.get(firstLetter);
				contracts.add(contract);
			} else {
				ArrayList<ContactItem> contracts = new ArrayList<ContactItem>();
				contracts.add(contract);
				contactMap.put(firstLetter, contracts);
			}
		}
	}

	/**
	 * The TreeMap orders keys by natural String order, so digits sort before uppercase letters and
	 * uppercase before lowercase. Each group gets a header (a non-letter key gets a "" header),
	 * followed by its contacts. A null map makes the TreeMap constructor throw.
	 */
	public void addSectionedContacts(HashMap<String, ArrayList<ContactItem>> map) {
		TreeMap<String, ArrayList<ContactItem>> treemap = new TreeMap<String, ArrayList<ContactItem>>(
				map);
		Set<String> keyset = null;
		if (treemap != null) {
			keyset = treemap.keySet();
		}
		if (keyset != null) {
			for (Iterator<String> iter = keyset.iterator(); iter.hasNext();) {
				if (AddFriendPage.sLoadState == 1) {
					cancelLoading();
					return;
				}
				String key = iter.next();
				ArrayList<ContactItem> contracts = treemap.get(key);

				// Empty groups add no header.
				if (contracts == null || contracts.size() <= 0) {
					continue;
				}
				ContactItem mContract = contracts.get(0);
				char n = mContract.firstLetter.charAt(0);
				if ((n >= 'a' && n <= 'z') || (n >= 'A' && n <= 'Z')) {
					key = String.valueOf(n);
				} else {
					key = "";
				}
				addEntry(ContactItem.SECTION, key, null, null,"", null, true);
				if (contracts == null) {
					continue;
				}
				for (ContactItem contract : contracts) {
					if (AddFriendPage.sLoadState == 1) {
						cancelLoading();
						return;
					}
					char s = contract.firstLetter.charAt(0);
					if ((s >= 'a' && s <= 'z') || (s >= 'A' && s <= 'Z')) {
						addEntry(ContactItem.CONTACT, contract.displayName,
								contract.phoneNumber, contract.photoUrl,
								contract.phonebookId, contract.sortWord, true);
					} else {
						addEntry(ContactItem.CONTACT, contract.displayName,
								contract.phoneNumber, contract.photoUrl,
								contract.phonebookId, "", true);
					}
				}
			}
		}
	}
}
