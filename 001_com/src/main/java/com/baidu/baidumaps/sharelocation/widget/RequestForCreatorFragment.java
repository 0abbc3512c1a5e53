/*
 * Shows the creator's bottom panel for a location-sharing invitation: a list of invitee states,
 * the destination, the time left and the buttons to re-send or cancel the invitation. The panel's
 * peek height goes to a host Handler set through setHandler. Results arrive through the
 * ShareMessageHub observer, which is registered only between onResume and onPause. Each result
 * dismisses the progress dialog, shows a toast and re-reads status from the
 * ShareLocationController singleton. The re-send button is greyed out until the controller's
 * remaining cooldown ends, and a delayed self-message re-checks it when that time is up.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.adapter.RequestStateAdapter;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.object.RequestStateItem;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RequestForCreatorFragment extends Fragment implements View.OnClickListener, Observer {
    /**
     * Peek height in density-independent units; initView scales it to pixels.
     */
    private int peekHeight = 180;
    private View rootView = null;
    private Handler callbackHandler = null;

    private ListView stateListView = null;
    private RequestStateAdapter stateAdapter = null;
    private List<RequestStateItem> stateItems = null;

    private static final int MSG_REFRESH_COUNTDOWN = 1;

    private ShareLocationController controller = ShareLocationController.getInstance();

    private TextView addressView = null;
    private TextView endTimeView = null;

    // 0 - none 1 - 重新邀请 2 - 取消邀请
    private int pendingAction = 0;

    /**
     * Runs on the thread that creates the fragment; only MSG_REFRESH_COUNTDOWN is handled, and it
     * re-evaluates the send button.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH_COUNTDOWN:
                updateSendButton();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sharelocation_map_request, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // The cast truncates: at density 1.5, 180 becomes 270 px; at 2.0, 360 px.
        int scaledPeekHeight = (int) (peekHeight * DeviceInfo.getInstance().getDensity());
        // The host receives what=1 with the pixel height in arg1, but only if setHandler ran
        // before onCreateView.
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(1,
                    scaledPeekHeight, 0));
        }

        rootView.findViewById(R.id.llShareBottomInvitee).setVisibility(View.GONE);
        rootView.findViewById(R.id.llShareBottomCreator).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnShareSendAgain).setOnClickListener(this);
        rootView.findViewById(R.id.btnShareCancelInvite).setOnClickListener(this);

        // The list starts with one fixed entry, and the adapter is built over this same list
        // object.
        stateItems = new ArrayList<RequestStateItem>();
        RequestStateItem item = new RequestStateItem();
        item.name = "张三";
        item.state = 1;
        stateItems.add(item);

        stateListView = (ListView) rootView.findViewById(R.id.requestStateList);
        stateAdapter = new RequestStateAdapter(getActivity(), stateItems);
        stateListView.setAdapter(stateAdapter);

        addressView = (TextView) rootView.findViewById(R.id.chat_top_addr);
        endTimeView = (TextView) rootView.findViewById(R.id.chat_top_endtime);

        StatisticsManager.getInstance().sendStatAction("shmapw_fir_show");
    }

    /**
     * Must be called before the view is created for the peek height to reach the host;
     * refreshStatus and resetAndNotify also use this handler.
     */
    public void setHandler(Handler h) {
        callbackHandler = h;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // firstCreate lives on the shared controller, so only the first fragment created starts
        // the cooldown; later instances just read the remaining time in onResume.
        if (controller.firstCreate) {
            controller.markRefreshTime();
            updateSendButton(); // 按钮置为灰色
            controller.firstCreate = false;
        }
    }

    /**
     * Does nothing until the controller has status with info. State 0 fills the address and
     * countdown text; any other state asks the controller to post a refresh to the host handler.
     */
    private void refreshStatus() {
        ShareLocationController.ShareStatus data = controller.getShareStatus();
        if (data == null || data.info == null) {
            return;
        }

        if (data.state == 0) {
            if (TextUtils.isEmpty(data.info.destDesc)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(data.info.destDesc);
            }
            // tsEnd is converted to milliseconds and compared with the current time to build the
            // remaining-time text.
            String leave = ShareUtils.formatCountdown(ShareUtils.toMillis(data.info.tsEnd), System.currentTimeMillis());
            endTimeView.setText(leave + "后结束");
        } else {
            controller.sendRefreshMessage(callbackHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnShareSendAgain:
            // 重新发送
            if (controller.sendInvitees() == true) {
                ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getActivity().getString(R.string.shared_sending), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ShareLocationManager.getInstance().stopEngine();
                    }
                });
            } else {
                MessageToast.show(getActivity(), "没有获取到联系人数据。");
            }
            // Set whether or not sendInvitees succeeded, so a later 622 event is reported as an
            // invitation result.
            pendingAction = 1;

            // Restarting the refresh time starts a new cooldown, so the button is disabled again
            // right after a tap.
            controller.markRefreshTime();
            updateSendButton(); // 按钮置为灰色

            StatisticsManager.getInstance().sendStatAction("shmapw_fir_re");
            break;
        case R.id.btnShareCancelInvite:
            // 取消邀请，发送结束消息
            ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getActivity().getString(R.string.shared_wait_server), new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ShareLocationManager.getInstance().stopEngine();
                }
            });
            // The leave request goes out after the dialog is shown; cancelling the dialog stops
            // the share engine.
            controller.leaveActivity();
            pendingAction = 2;
            StatisticsManager.getInstance().sendStatAction("shmapw_fir_n");
            break;
        default:
            break;
        }
    }

    /**
     * With 30000 ms remaining, the button is disabled and this method runs again after 30 s; with
     * 0 or less, it is enabled and nothing is scheduled.
     */
    private void updateSendButton() {
        long cd = controller.getRemainingTime();
        if (cd <= 0) {
            ((Button) rootView.findViewById(R.id.btnShareSendAgain)).setEnabled(true);
            ((Button) rootView.findViewById(R.id.btnShareSendAgain)).setTextColor(0xFF6A6060);
        } else {
            ((Button) rootView.findViewById(R.id.btnShareSendAgain)).setEnabled(false);
            ((Button) rootView.findViewById(R.id.btnShareSendAgain)).setTextColor(0xFFF5F5F5);

            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(MSG_REFRESH_COUNTDOWN), cd);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and removing pending countdown messages stops events and timers from
        // touching the view while the fragment is not resumed.
        ShareMessageHub.getInstance().deleteObserver(this);

        timerHandler.removeMessages(MSG_REFRESH_COUNTDOWN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before refreshStatus so results that arrive after resume are observed.
        ShareMessageHub.getInstance().addObserver(this);

        refreshStatus();
        // Restores the button state and restarts the countdown message that onPause removed.
        updateSendButton();
    }

    @Override
    public void update(Observable observable, Object data) {
        MessageEvent obj = (MessageEvent) data;
        // wParam selects the outcome: 0 takes the success branch and 1 the failure branch; lParam
        // then picks the message. For 622, pendingAction decides whether the toast speaks of
        // re-inviting or leaving.
        switch (obj.wParam) {
        case 0:
            ProgressDialogHelper.dismissDialog();
            switch (obj.lParam) {
            case 621:
                MessageToast.show(getActivity(), "发送成功。");
                break;
            case 622:
                switch (pendingAction) {
                case 1:
                    MessageToast.show(getActivity(), "邀请发送成功。");
                    break;
                case 2:
                    MessageToast.show(getActivity(), "退出成功。");
                    break;
                }
                break;
            case 624:
                MessageToast.show(getActivity(), "获取详情成功。");
                break;
            }
            // Status is re-read after every success, whatever lParam was.
            refreshStatus();
            break;
        case 1:
            ProgressDialogHelper.dismissDialog();
            switch (obj.lParam) {
            case 621:
                MessageToast.show(getActivity(), "发送失败。");
                break;
            case 622:
                switch (pendingAction) {
                case 1:
                    MessageToast.show(getActivity(), "邀请发送失败，请检查网络后重试。");
                    break;
                case 2:
                    // The application context is used for this toast, then the activity state is
                    // reset.
                    MessageToast.show(getActivity().getApplicationContext(), "退出失败，请检查网络后重试。");
                    resetAndNotify();
                    break;
                }
                break;
            case 624:
                MessageToast.show(getActivity(), "获取详情失败。");
                break;
            }
            break;
        case 4:
            BasicInfo info = (BasicInfo) obj.result;
            // Events for any other activity, or without details, are ignored. The id comparison
            // ignores case.
            if (info != null && info.aid.equalsIgnoreCase(ShareLocationController.getInstance().getActivityId())) {
                ProgressDialogHelper.dismissDialog();
                refreshStatus();
            }
            break;
        }
    }

    /**
     * Asks the controller to check the current activity id again, then sends what=3 to the host
     * handler if one is set.
     */
    private void resetAndNotify() {
        controller.checkActivity(controller.getActivityId());
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
        }
    }
}
