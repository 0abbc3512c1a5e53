/*
 * Shows the details of a finished location share: the chat messages fetched with getItems(0, 49),
 * the destination address and end time, and buttons to share again or delete the share. Resend
 * rebuilds the invitee list from the controller and opens the next page. Delete runs on a
 * background task behind a cancelable progress dialog. While resumed, the fragment observes
 * ShareMessageHub and refreshes on its events. A host may pass a Handler through setHandler to
 * receive messages with what values 1 (list height in arg1), 3 (after delete) and 6 (after
 * resend).
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.adapter.ChatAdapter;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.ChatMessage;
import com.baidu.baidumaps.sharelocation.object.ContactInfo;
import com.baidu.baidumaps.sharelocation.object.DestinationInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.object.response.ContactInfo2;
import com.baidu.baidumaps.sharelocation.object.response.ContactList;
import com.baidu.baidumaps.sharelocation.page.AddFriendPage;
import com.baidu.baidumaps.sharelocation.page.DestinationSelectPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.util.time.TimeFormatter;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**
 * 位置共享详情界面
 *
 */
public class ShareLocFinishFragment extends Fragment implements
        View.OnClickListener, Observer {

    /**
     * Starts at 180. When the message list is empty it is scaled by screen density, so 180 × 2.0
     * gives 360. Once the list is shown it becomes half the display height. It reaches the host as
     * arg1 of message 1.
     */
    private int listHeight = 180;
    /**
     * Natural heights measured by measureLayouts and subtracted in computeListHeight; both stay 0
     * when the list is empty.
     */
    private int bottomLayoutHeight; // 底部布局
    private int topLayoutHeight; // 顶部布局
    private ListView stateListView;
    private View rootView = null;
    private Handler handler = null;
    ShareLocationController shareLocController = null;

    /**
     * Rebuilt on each resend click and passed as a parcelable list to the next page.
     */
    ArrayList<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
    DestinationInfo destinationInfo = new DestinationInfo();

    /**
     * Reread from the controller on every click, before the delete task receives it.
     */
    String shareLocId = null;

    private TextView addressView = null;
    private TextView endTimeView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareLocController = ShareLocationController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sharelocation_map_request,
                container, false);
        initViews();
        return rootView;
    }

    public void initViews() {
        stateListView = (ListView) rootView.findViewById(R.id.requestStateList);
        // Of the three bottom bars only the finished-state one is shown, and its two buttons are
        // routed to onClick.
        rootView.findViewById(R.id.llShareBottomInvitee)
                .setVisibility(View.GONE);
        rootView.findViewById(R.id.llShareBottomCreator).setVisibility(
                View.GONE);
        rootView.findViewById(R.id.llBottomFinishState).setVisibility(
                View.VISIBLE);

        rootView.findViewById(R.id.btnFinishStateInviteAgain)
                .setOnClickListener(this);
        rootView.findViewById(R.id.btnFinishStateInviteCancel)
                .setOnClickListener(this);

        addressView = (TextView) rootView.findViewById(R.id.chat_top_addr);
        endTimeView = (TextView) rootView
                .findViewById(R.id.chat_top_endtime);

        showRequestList();

        StatisticsManager.getInstance().sendStatAction("shmape_show");

    }

    /**
     * 显示消息列表
     */
    private void showRequestList() {
        // Only a non-empty result gets an adapter and layout measurement; null or empty hides the
        // list.
        List<ChatMessage> lists = ShareLocationController.getInstance()
                .getItems(0, 49);
        if (lists != null && lists.size() > 0) {
            stateListView.setVisibility(View.VISIBLE);
            ChatAdapter mAdapter = new ChatAdapter(getActivity(), lists);
            stateListView.setAdapter(mAdapter);
            measureLayouts();
        } else {
            // The compound assignment casts the scaled product back to int.
            listHeight *= DeviceInfo.getInstance().getDensity();
            stateListView.setVisibility(View.GONE);
        }
    }

    /**
     * The views are not laid out yet during onCreateView, so each is measured with UNSPECIFIED
     * specs to get its natural height without any parent limit.
     */
    private void measureLayouts() {
        LinearLayout bottom_ll = (LinearLayout) rootView
                .findViewById(R.id.llBottomFinishState);
        LinearLayout top_ll = (LinearLayout) rootView.findViewById(R.id.chat_top);

        bottom_ll.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        bottomLayoutHeight = bottom_ll.getMeasuredHeight();

        top_ll.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        topLayoutHeight = top_ll.getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        shareLocId = shareLocController.getActivityId();
        switch (v.getId()) {
            // 重发(重新分享)
            case R.id.btnFinishStateInviteAgain:

                // 目的地信息
                BasicInfo infoType = ShareLocationController.getInstance().getCurrentShareInfo();

                // Requires a current share from the controller, since its destDesc is read
                // directly.
                destinationInfo.address = infoType.destDesc;

                // A fresh list on each click keeps repeated clicks from accumulating contacts.
                selectedContacts = new ArrayList<ContactInfo>();
                ContactList inviteesType = ShareLocationController.getInstance().getInvitees();
                // 联系人
                if (inviteesType != null) {

                    ArrayList<ContactInfo2> invitees = inviteesType.contacts;

                    // Copies the name, id and phone of each invitee into ContactInfo objects, the
                    // type put in the bundles below.
                    for (int index = 0; index < invitees.size(); index++) {
                        ContactInfo2 invitee = invitees.get(index);
                        ContactInfo item = new ContactInfo();
                        item.setName(invitee.contactName);
                        item.setId(invitee.contactId);
                        item.setPhone(invitee.contactPhone);
                        selectedContacts.add(item);
                    }
                }

                // With a known destination, resend goes straight to destination selection. Either
                // way the contact list is nested under the next page's bundle key.
                if ((destinationInfo.address != null)
                        && !destinationInfo.address.equals("")) {

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Bundle mResultBundle = new Bundle();
                        mResultBundle
                                .putParcelableArrayList(
                                        ShareLocConstants.KEY_CONTACTS,
                                        selectedContacts);
                        mResultBundle
                                .putParcelable("destination_info", destinationInfo);
                        Bundle arguments = new Bundle();
                        arguments.putString("tagAction",
                                "com.baidu.BaiduMap.DS_ACTION_NEW_ACTIVITY");
                        arguments.putBundle("com.baidu.BaiduMap.DESTINATION_SELECT_BUNDLE",
                                mResultBundle);
                        // startPage needs the attached activity, so nothing opens while the
                        // fragment is detached; the stat and handler message below still run.
                        TaskManagers.get().startPage(activity,
                                DestinationSelectPage.class.getName(),
                                arguments);
                    }

                } else {

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Bundle mResultBundle = new Bundle();
                        mResultBundle
                                .putParcelableArrayList(
                                        ShareLocConstants.KEY_CONTACTS,
                                        selectedContacts);

                        Bundle arguments = new Bundle();
                        arguments
                                .putBundle(
                                        "com.baidu.BaiduMap.ADDFREIND_BUNDLE",
                                        mResultBundle);

                        TaskManagers.get().startPage(activity,
                                AddFriendPage.class.getName(), arguments);
                    }
                }

                StatisticsManager.getInstance().sendStatAction("shmape_send");

                // Message 6 is sent after either branch, even when no page was opened.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(
                            6, 0, 0));
                }

                break;

            // 清空(删除共享)
            case R.id.btnFinishStateInviteCancel:
                // The id is wrapped in a String array, which the raw task's varargs receives as
                // its params array itself, so doInBackground can cast it back to String[].
                new DeleteShareTask().execute(new String[]{shareLocId});
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 清除观察者
        ShareMessageHub.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the list before observing, so the host gets the height message on every resume.
        // update is only called between here and onPause, while the fragment is attached.
        updateListHeight();

        // 添加观察者
        ShareMessageHub.getInstance().addObserver(this);
    }

    private void updateListHeight() {
        if (stateListView.getVisibility() == View.VISIBLE) {
            // computeListHeight mutates this params object, and setting it back makes the list lay
            // out again with the new height.
            ViewGroup.LayoutParams params = stateListView.getLayoutParams();
            // listHeight takes the returned half-display height, not the list's own height.
            listHeight = computeListHeight(params);
            stateListView.setLayoutParams(params);
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    1, listHeight, 0));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-measures only while the list is shown; a hidden list keeps its density-scaled height
        // and sends no update from here.
        if (stateListView.getVisibility() == View.VISIBLE) {
            updateListHeight();
        }
    }

    /**
     * Needs an attached activity. Example: a display height of 1920 in portrait gives 960. With
     * bottom 150 and top 100 the list gets 960 - 150 - 100 - 8 = 702, and 960 is returned.
     * Landscape subtracts 3 instead of 8.
     */
    private int computeListHeight(ViewGroup.LayoutParams params) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int height = display.getHeight() / 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = height - bottomLayoutHeight - topLayoutHeight - 8;
        } else {
            params.height = height - bottomLayoutHeight - topLayoutHeight - 3;
        }
        return height;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has created addressView and endTimeView, which refreshInfo
        // writes to.
        refreshInfo();
    }

    private void refreshInfo() {
        ShareLocationController.ShareStatus data = shareLocController.getShareStatus();
        // Nothing changes when the controller has no status or info, so the layout's text stays as
        // it is.
        if (data != null && data.info != null) {
            // A null or empty destination hides the address line.
            if (TextUtils.isEmpty(data.info.destDesc)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(data.info.destDesc);
            }
            TimeZone timeZone = TimeZone.getDefault();
            // tsEnd is treated as seconds. The 1000L literal makes the multiplication long even if
            // tsEnd is an int; 1,700,000,000 × 1000 would otherwise overflow the int range.
            long timesta = data.info.tsEnd * 1000L;
            String time = TimeFormatter.fromTimestamp(timesta, timeZone).format("结束于MM-DD hh:mm");
            endTimeView.setText(time);
        }
    }

    /**
     * 设置UI更新的Handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The hub must pass a MessageEvent as data, or this cast throws. Observable calls this
        // method on the notifying thread, and the method touches views and dialogs.
        MessageEvent obj = (MessageEvent) data;
        switch (obj.wParam) {
            // 请求成功
            case 0:
                // Every handled result closes the progress dialog. lParam only picks the toast
                // text, and unlisted codes show none.
                ProgressDialogHelper.dismissDialog();
                switch (obj.lParam) {
                    case 622:
                        MessageToast.show(getActivity(),
                                "\u54cd\u5e94\u6210\u529f\u3002");
                        break;
                    case 624:
                        MessageToast.show(getActivity(),
                                "\u83b7\u53d6\u8be6\u60c5\u6210\u529f\u3002");
                        break;
                    case 627:
                        MessageToast.show(getActivity(),
                                "\u66f4\u65b0\u6210\u529f\u3002");
                        break;
                    default:
                        break;
                }
                // Only success and refresh events reload the address and end time; failures leave
                // them unchanged.
                refreshInfo();
                break;

            // 请求失败
            case 1:
                ProgressDialogHelper.dismissDialog();
                switch (obj.lParam) {
                    case 622:
                        MessageToast.show(getActivity(),
                                "\u54cd\u5e94\u6d3b\u52a8\u5931\u8d25\u3002");
                        break;
                    case 624:
                        MessageToast.show(getActivity(),
                                "\u83b7\u53d6\u8be6\u60c5\u5931\u8d25\u3002");
                        break;
                    case 627:
                        MessageToast.show(getActivity(),
                                "\u66f4\u65b0\u4fe1\u606f\u5931\u8d25\u3002");
                        break;
                    default:
                        break;
                }
                break;
            // 刷新
            case 4:
                ProgressDialogHelper.dismissDialog();
                refreshInfo();
            default:
                break;
        }
    }

    /**
     * 异步删除共享
     *
     */
    private final class DeleteShareTask extends AsyncTask {

        /**
         * Runs on a worker thread and returns the controller's Boolean for the given share id.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return deleteShare((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the main thread, the Object result is cast to Boolean and unboxed in
            // showDeleteResult.
            showDeleteResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work. It records the stat and shows a
            // progress dialog whose cancel calls only stopEngine; cancelling the dialog does not
            // cancel this task.
            StatisticsManager.getInstance().sendStatAction("shmape_del");
            ProgressDialogHelper.showDialogWithCancel(getActivity(), "",
                    getActivity().getString(R.string.onloading),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ShareLocationManager.getInstance().stopEngine();
                        }
                    });
        }

        protected Boolean deleteShare(String... params) {
            return ShareLocationController.getInstance().checkActivity(
                    params[0]);
        }

        /**
         * Toasts only while attached, but always dismisses the progress dialog and sends message 3
         * when a handler is set.
         */
        protected void showDeleteResult(Boolean result) {
            if (result) {
                if (getActivity() != null) {
                    MessageToast.show(getActivity(),
                            "\u5220\u9664\u6210\u529f");
                }
            } else {
                if (getActivity() != null) {
                    MessageToast.show(getActivity(),
                            "\u5220\u9664\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                }
            }
            ProgressDialogHelper.dismissDialog();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        3, 0, 0));
            }
        }
    }
}
