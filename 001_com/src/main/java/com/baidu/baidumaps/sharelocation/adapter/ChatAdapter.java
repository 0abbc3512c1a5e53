/*
 * Feeds a chat list in which each ChatMessage row is either a time-only divider or a message
 * bubble. Bubbles sit left or right according to isLeft and show an avatar, the text, an optional
 * timestamp and a send status. Binding has a side effect: getView sends any message still flagged
 * as sending through ShareLocationController and records whether it is in progress or in error.
 * Bubbles in error become clickable. A click stores the message in selectedItem and opens a
 * confirm dialog, whose positive button resends it. Long-pressing a text opens a context menu
 * titled after the current share, with a copy entry.
 */
package com.baidu.baidumaps.sharelocation.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.ChatMessage;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is its own listener for three roles: the retry dialog's positive button, clicks on
 * failed bubbles, and context menus on bubble text.
 */
public class ChatAdapter extends BaseAdapter implements DialogInterface.OnClickListener,
        View.OnClickListener, View.OnCreateContextMenuListener {
    private Context context;
    private List<ChatMessage> items;
    /**
     * This is loaded from resources on the first menu and overwritten by the share's theme or
     * inviter nick whenever share info exists. Otherwise it keeps its last value.
     */
    private String menuTitle;
    /**
     * The copy label is read from resources once and then cached.
     */
    private String copyLabel;
    /**
     * The bubble click handler writes this and the dialog handler reads it, so the dialog always
     * acts on the message clicked most recently.
     */
    private ChatMessage selectedItem;

    @Override
    public int getCount() {
        // A null or empty list gives zero rows. getItem and bindTime index items directly, so they
        // are reached only when rows exist.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    public List<ChatMessage> getItems() {
        // When the list is null, this returns a new empty list that is not stored, so adding to it
        // does not change the adapter.
        return (items == null) ? new ArrayList<ChatMessage>() : items;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ChatAdapter(Context pContext, List<ChatMessage> pItems) {
        super();
        this.context = pContext;
        // The list is kept by reference, so the caller's later changes show up after
        // notifyDataSetChanged.
        this.items = pItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHolder holder;
        // Views are inflated only for new rows. Recycled rows reuse the holder kept in the view
        // tag.
        if (convertView == null) {
            holder = new ChatHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sharelocation_chat_item, null);
            holder.leftAvatar = (Button) convertView
                    .findViewById(R.id.chat_user_img1);
            holder.rightAvatar = (Button) convertView
                    .findViewById(R.id.chat_user_img2);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.chat_content_tv);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.chat_time);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.chat_progessbar);
            holder.contentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chat_message_content);
            holder.errorIcon = (ImageView) convertView
                    .findViewById(R.id.chat_error);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }

        ChatMessage item = (ChatMessage) getItem(position);
        // A time-only row hides the bubble and shows item.text as a white-on-gray divider.
        if (item.isTimeOnly()) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.timeText.setBackgroundResource(R.drawable.textview_round_bg_gray);
            holder.timeText.setTextColor(Color.WHITE);
            holder.timeText.setText(item.text);
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            // This undoes the divider styling that a recycled time-only row may have left on
            // timeText.
            holder.timeText.setBackgroundDrawable(null);
            holder.timeText.setTextColor(Color.GRAY);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // This runs before binding so the status shown already reflects the send attempt.
            refreshSendingState(item);
            bindContent(position, holder, item);
        }
        return convertView;
    }

    /**
     * 重置发送状态至发送中
     * @param item Message
     */
    private void refreshSendingState(final ChatMessage item) {
        // The flag is cleared before sending, so redraws of the same row do not send the message
        // again. The return value of sendGossip then picks the in-progress or error status.
        if (item.isSending()) {
            item.setSending(false);
            boolean ok = ShareLocationController.getInstance().sendGossip(
                    item.text, item.key);
            if (ok) {
                item.setStatus(ChatMessage.Status.CHAT_IN_PROGRESS);
            } else {
                item.setStatus(ChatMessage.Status.CHAT_ERROR);
            }
        }
    }

    private void bindContent(int position, ChatHolder holder, ChatMessage item) {
        // onClick reads this position tag to find the clicked message.
        holder.contentText.setTag(position);
        bindBubble(holder, item);
        holder.contentText.setText(item.text);
        bindTime(position, holder, item);
    }

    private void bindTime(int position, ChatHolder holder, ChatMessage item) {
        // A timestamp appears on the first row, or when this item's time is at least 600 greater
        // than the previous item's. For example, 1000 then 1700 shows it, while 1000 then 1500
        // hides it.
        if (position == 0 || (item.time - items.get(position - 1).time >= 600)) {
            long millis = ShareUtils.toMillis(item.time);
            holder.timeText.setText(ShareUtils.formatChatTime(millis,
                    System.currentTimeMillis()));
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
    }

    private void bindBubble(ChatHolder holder, ChatMessage item) {
        // Incoming bubbles go on the left without a progress bar. Outgoing ones go on the right
        // with the bar shown, and applyStatus then corrects it.
        if (item.isLeft) {
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.leftAvatar.setText(item.nick);
            holder.leftAvatar.setCompoundDrawablesWithIntrinsicBounds(0,
                    item.getAvatarRes(), 0, 0);
            holder.rightAvatar.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            // setPadding takes pixels, so this 19 is not scaled by screen density.
            holder.contentLayout.setPadding(0, 0, 19, 0);
            holder.contentText
                    .setBackgroundResource(R.drawable.chat_bg_left);
        } else {
            holder.leftAvatar.setVisibility(View.GONE);
            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.rightAvatar.setCompoundDrawablesWithIntrinsicBounds(0,
                    item.getAvatarRes(), 0, 0);
            holder.rightAvatar.setText(item.nick);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.contentLayout.setPadding(19, 0, 0, 0);
            holder.contentText
                    .setBackgroundResource(R.drawable.chat_bg_right);
        }
        // Every bubble text, whatever its status, gets the context menu.
        holder.contentText.setOnCreateContextMenuListener(this);
        applyStatus(holder, item.getStatus());
    }

    private void applyStatus(ChatHolder holder, ChatMessage.Status status) {
        // Statuses other than the three cases below keep the visibilities that bindBubble set.
        switch (status) {
        case CHAT_IN_PROGRESS:
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.errorIcon.setVisibility(View.GONE);
            // Clearing the listener matters because a recycled view may still carry the click
            // listener from an earlier error row.
            holder.contentText.setOnClickListener(null);
            break;
        case CHAT_SUCCESS:
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.contentText.setOnClickListener(null);
            break;
        case CHAT_ERROR:
            holder.progressBar.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.VISIBLE);
            holder.contentText.setOnClickListener(this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position that bindContent set.
        int position = (Integer) v.getTag();
        selectedItem = items.get(position);
        // show dialog
        new AlertDialog.Builder(context)
                .setTitle(R.string.sharelocation_chat_resend)
                .setMessage(R.string.sharelocation_chat_suresend)
                .setCancelable(true)
                .setPositiveButton(R.string.dlg_ok, this)
                .setNeutralButton(R.string.dlg_cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The resend uses the message stored at click time. If sending fails, its status stays in
        // error and the dialog simply closes.
        ChatMessage temp = selectedItem;
        boolean ok = ShareLocationController.getInstance().sendGossip(
                temp.text, temp.key);
        if (ok) {
            // resend
            temp.setStatus(ChatMessage.Status.CHAT_IN_PROGRESS);
            // The refresh redraws the row, so the error icon gives way to the progress bar.
            notifyDataSetChanged();
        }
        dialog.dismiss();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Only TextViews get the menu. The title and label are resolved on each open because the
        // share info can change.
        if (v instanceof TextView) {
            if (menuTitle == null) {
                menuTitle = context.getString(R.string.fls_list_title);
            }
            ShareLocationController.ShareStatus stateObject = ShareLocationController.getInstance()
                    .getShareStatus();
            // With share info present, a null or empty theme gives a title of the inviter's nick
            // plus "发起的邀请". Otherwise the theme itself is the title.
            if (stateObject.info != null) {
                if (stateObject.info.theme == null
                        || stateObject.info.theme.equals("")) {
                    menuTitle = stateObject.info.ancestorNick + "发起的邀请";
                } else {
                    menuTitle = stateObject.info.theme;
                }
            }
            menu.setHeaderTitle(menuTitle);
            if (copyLabel == null) {
                copyLabel = context
                        .getString(R.string.sharelocation_chat_copy);
            }
            // The copy entry carries the bubble's text under the "data" extra of its Intent.
            Intent content = new Intent();
            content.putExtra("data", ((TextView) v).getText().toString());
            menu.add(copyLabel).setIntent(content);
        }
    }

    /**
     * This holds the row's views so getView can skip repeated findViewById calls on recycled rows.
     */
    static class ChatHolder {
        Button leftAvatar;
        TextView contentText;
        Button rightAvatar;
        TextView timeText;
        ProgressBar progressBar;
        ImageView errorIcon;
        RelativeLayout contentLayout;
    }

}
