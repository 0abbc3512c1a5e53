/*
 * Shows chosen contacts as a horizontal strip of avatar-and-name views inside the given scroll
 * view. addItem checks a contact, inflates its view, tags the view with the contact and inserts it
 * into the container, keying it by phonebookId in itemViews. removeItem and getItems use that same
 * map. Every item shares one click listener, which passes the tagged contact to the
 * OnFriendClickListener set by setListener. The methods that change or read the items are
 * synchronized on the instance.
 */
package com.baidu.baidumaps.sharelocation.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.sharelocation.object.ContactItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BottomFriendList {
    

    private static final String TAG = BottomFriendList.class.getSimpleName();
    
    public interface OnFriendClickListener {
        public void onFriendClick(ContactItem item);
    }

    private static final int MAX_VISIBLE_ITEMS = 3; //最大几个

    private HorizontalScrollView scrollView;
    private LinearLayout container;
    private LayoutInflater inflater;



    /**
     * Maps phonebookId to its inflated item view. Its size is the item count, and its keys are
     * what canAddItem uses to reject duplicates.
     */
    private HashMap<String, View> itemViews;

    private OnFriendClickListener listener;
    private View.OnClickListener itemClickListener;


    public BottomFriendList(HorizontalScrollView horizontalScrollView) {
        this.scrollView = horizontalScrollView;
        inflater = (LayoutInflater) BaiduMapApplication.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemViews = new HashMap<String, View>();

        // Must run before any addItem, because canAddItem and addItem read container and
        // itemClickListener.
        initViews();
    }

    /**
     * 此处添加item
     *
     * @param friendItem
     * @return 是否添加成功
     */
    public synchronized boolean addItem(ContactItem friendItem) {
        if (!canAddItem(friendItem)) {
            return false;
        }

        View item = createItemView(friendItem);
        item.setOnClickListener(itemClickListener);
        item.setTag(friendItem);
        itemViews.put(friendItem.phonebookId, item);
        // Inserting at childCount - 1 keeps the container's last existing child at the end. With 3
        // children, for example, the new item goes to index 2, ahead of the trailing one.
        // canAddItem rejects an empty container, so the index never becomes -1.
        container.addView(item, container.getChildCount() - 1);

        // Scrolls to the right end so that the item just added is visible.
        scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        return true;
    }

    /**
     * 从内存中删除item
     *
     * @param friendItem
     */
    public synchronized void removeItem(ContactItem friendItem) {

        // A contact with a null id could never have been added, so there is nothing to remove.
        if (friendItem.phonebookId != null) {
            container.removeView(itemViews.get(friendItem.phonebookId));
            itemViews.remove(friendItem.phonebookId);
        }

        itemViews.get(null);
    }

    public synchronized int getItemCount() {
        return itemViews.size();
    }

    /**
     * The order follows HashMap iteration over the ids, not the order in which items were added.
     * Only views whose tag is a ContactItem are included.
     */
    public synchronized List<ContactItem> getItems() {
        List<ContactItem> items = new LinkedList<ContactItem>();
        for (String key : itemViews.keySet()) {
            View view = itemViews.get(key);
            if (view != null && view.getTag() instanceof ContactItem) {
                items.add((ContactItem) view.getTag());
            }
        }
        return items;
    }

    public void setListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // The given scroll view must contain a LinearLayout with the bottom_list id. Every add and
        // count check dereferences this container.
        container = (LinearLayout) scrollView.findViewById(R.id.bottom_list);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may still be null before setListener is called. In that case a
                // click does nothing.
                if (listener != null && view.getTag() != null && view.getTag() instanceof ContactItem) {
                    listener.onFriendClick((ContactItem) view.getTag());
                }
            }
        };

    }

    /**
     * Lets a contact in only if it has an id and a name, its id is not already shown, and the
     * container already has at least one child. That last check is what addItem's insertion index
     * relies on.
     */
    private boolean canAddItem(ContactItem friendItem) {
        //id为空
        if (friendItem.phonebookId == null) {
            return false;
        }
        //名称为空
        if (friendItem.displayName == null) {
            return false;
        }
        //重复
        if (itemViews.containsKey(friendItem.phonebookId)) {
            return false;
        }
        //容器为空
        if (container.getChildCount() == 0) {
            return false;
        }
        return true;
    }

    private View createItemView(ContactItem friendItem) {
        View item = inflater.inflate(R.layout.contact_bottom_item, null);
        AsyncImageView avatar = (AsyncImageView) item.findViewById(R.id.avatar);
        // A null or empty photo URL clears the image and shows the default chat_photo2 drawable as
        // the background instead.
        if (friendItem.photoUrl == null || friendItem.photoUrl.length() == 0) {
            avatar.setImageUrl((String) null);
            avatar.setBackgroundResource(R.drawable.chat_photo2);
        } else {
            avatar.setImageUrl(friendItem.photoUrl);
        }

        TextView name = (TextView) item.findViewById(R.id.name);
        name.setText(shortenName(friendItem.displayName));

        return item;
    }
    
    private String shortenName(String contactName) {
        // Names longer than three characters are cut to their first two characters plus an
        // ellipsis, so "Alexander" becomes "Al…", while "Ann" stays as it is.
        if (contactName.length() > 3) {
            contactName = contactName.substring(0, 2) + '\u2026';
        }
        return contactName;
    }
    
}
