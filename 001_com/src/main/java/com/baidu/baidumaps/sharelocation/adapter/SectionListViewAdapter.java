/*
 * Binds ContactItem rows into one inflated layout that shows either a section title or a contact
 * row. It keeps each row's checked flag, the BottomFriendList and an optional position-to-checked
 * map in step. Changes come from two sides, list taps through onItemClick and bottom-bar taps
 * through onFriendClick, and both end in toggle, which redraws and reports the new count as text.
 * Search-result taps tick the matching full-list entry through ContactManager and post a message
 * to the handler. setBottomController and setListView must be called before any tap, since toggle
 * and onItemClick use those fields directly.
 */
package com.baidu.baidumaps.sharelocation.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.controller.BottomFriendList;
import com.baidu.baidumaps.sharelocation.controller.ContactManager;
import com.baidu.baidumaps.sharelocation.object.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact picker rows: letter sections, recents, the WeChat entry, contacts and search results.
 * Ticking a row adds it to the bottom bar; tapping a bottom item unticks it again.
 */
public class SectionListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        BottomFriendList.OnFriendClickListener {

    public interface CountListener {
        void onCountChanged(String count);
    }

    public interface ContactSelectListener {
        void onSelectionChanged();
    }

    private final Context context;
    private ArrayList<ContactItem> data = new ArrayList<ContactItem>();
    /**
     * Owner-supplied record of checked state, keyed by the position passed to toggle; while it is
     * null, nothing is recorded.
     */
    private HashMap<Integer, Boolean> checkedMap;
    private BottomFriendList bottomController;
    private CountListener countListener;
    private ContactSelectListener selectListener;
    private int maxSelectable = Integer.MAX_VALUE;
    private ListView listView;
    /**
     * Receives message what 1 after a search-result tap, with arg1 set to the full-list position,
     * or a negative value when the contact was not found.
     */
    private Handler handler;

    public SectionListViewAdapter(Context context) {
        this.context = context;
    }

    public void setBottomController(BottomFriendList bottomController) {
        this.bottomController = bottomController;
        // Registers this adapter so taps in the bottom bar come back through onFriendClick.
        bottomController.setListener(this);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public void setSelectListener(ContactSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setMaxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnItemClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }

    public void setData(ArrayList<ContactItem> data) {
        // A null list becomes an empty one, so getCount and getView never meet null.
        this.data = data == null ? new ArrayList<ContactItem>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section rows are disabled, so they take no clicks.
        return data.get(position).type != ContactItem.SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sharelocation_contact_item, parent, false);
        }
        ContactItem item = data.get(position);
        boolean section = item.type == ContactItem.SECTION;
        TextView sectionText = (TextView) convertView.findViewById(R.id.section);
        View row = convertView.findViewById(R.id.contact_row);
        // Both parts get their visibility on every bind, because a recycled view may last have
        // shown the other kind of row.
        sectionText.setVisibility(section ? View.VISIBLE : View.GONE);
        row.setVisibility(section ? View.GONE : View.VISIBLE);
        if (section) {
            sectionText.setText(item.groupName);
        } else {
            ((TextView) convertView.findViewById(R.id.name)).setText(item.displayName);
            ((TextView) convertView.findViewById(R.id.phone)).setText(item.phoneNumber);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
            check.setVisibility(item.type == ContactItem.WEIXIN ? View.GONE : View.VISIBLE);
            check.setChecked(item.checked);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views; subtracting them gives the data index, and taps on
        // headers or footers fall outside data and are ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || position >= data.size()) {
            return;
        }
        ContactItem item = data.get(position);
        if (item.type == ContactItem.WEIXIN) {
            if (selectListener != null) {
                selectListener.onSelectionChanged();
            }
            return;
        }
        if (item.type == ContactItem.RESULT) {
            // A search result ticks its entry in the full list and asks the page to go back there.
            int displayPosition = ContactManager.getInstance().findPosition(item.phonebookId);
            if (displayPosition >= 0) {
                toggle(ContactManager.getInstance().displayList.get(displayPosition), displayPosition);
            }
            if (handler != null) {
                Message msg = Message.obtain(handler, 1);
                msg.arg1 = displayPosition;
                handler.sendMessage(msg);
            }
            return;
        }
        if (item.type != ContactItem.SECTION) {
            toggle(item, position);
        }
    }

    @Override
    public void onFriendClick(ContactItem item) {
        // ContactItem does not override equals, so indexOf finds only this same object; if it is
        // not in the current data the index is -1 and checkedMap is left alone.
        toggle(item, data.indexOf(item));
    }

    private void toggle(ContactItem item, int position) {
        // With maxSelectable 30 and a bar already holding 30 items, ticking leaves the item
        // unchecked and adds nothing; unticking always works.
        if (item.checked) {
            item.checked = false;
            bottomController.removeItem(item);
        } else if (bottomController.getItemCount() < maxSelectable && bottomController.addItem(item)) {
            item.checked = true;
        }
        // The map is written even when a tick was refused, and then it records false.
        if (checkedMap != null && position >= 0) {
            checkedMap.put(position, item.checked);
        }
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(String.valueOf(bottomController.getItemCount()));
        }
    }
}
