package com.baidu.baidumaps.sharelocation.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.adapter.RequestStateAdapter;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.object.RequestStateItem;
import com.baidu.baidumaps.sharelocation.object.UserInfo;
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

/**
 * Bottom panel shown to an invitee, with accept, refuse and reply-later buttons. It observes
 * ShareMessageHub only while resumed. Unlike the creator panel, it does not refresh in onResume.
 */
public class RequestForInviteeFragment extends Fragment implements View.OnClickListener, Observer {
    private int peekHeight = 180;
    private View rootView = null;
    private Handler callbackHandler = null;
    Dialog loadingDialog = null;
    private TextView addressView = null;
    private TextView endTimeView = null;

    private ListView stateListView = null;
    private RequestStateAdapter stateAdapter = null;
    private List<RequestStateItem> stateItems = null;

    private ShareLocationController controller = ShareLocationController.getInstance();

    // 0 - none 1 - 接受邀请 2 - 拒绝邀请 3 - 稍后回复
    private int pendingAction = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sharelocation_map_request, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // Density scaling, as in the creator panel. For example, 180 at density 1.5 gives 270,
        // sent to the host as arg1 of what 1.
        int scaledPeekHeight = (int) (peekHeight * DeviceInfo.getInstance().getDensity());
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(1,
                    scaledPeekHeight, 0));
        }

        // The list starts empty. refreshStatus fills it.
        stateItems = new ArrayList<RequestStateItem>();

        stateListView = (ListView) rootView.findViewById(R.id.requestStateList);
        stateAdapter = new RequestStateAdapter(getActivity(), stateItems);
        stateListView.setAdapter(stateAdapter);

        rootView.findViewById(R.id.llShareBottomInvitee).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.llShareBottomCreator).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnShareAccept).setOnClickListener(this);
        rootView.findViewById(R.id.btnShareRefuse).setOnClickListener(this);
        rootView.findViewById(R.id.btnShareIgnore).setOnClickListener(this);

        addressView = (TextView) rootView.findViewById(R.id.chat_top_addr);
        endTimeView = (TextView) rootView.findViewById(R.id.chat_top_endtime);

        StatisticsManager.getInstance().sendStatAction("shmapw_myshow");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a third entry with no cached share info, the activity is removed and a loading dialog
        // waits. Only a matching event 4 or 6, or cancelling the dialog, dismisses it.
        if (controller.isThirdEntry()) {
            BasicInfo info = controller.getCurrentShareInfo();
            if (info == null) {
                controller.removeActivity();
                ProgressDialogHelper.showDialogWithCancel(getActivity(), null, "正在获取数据",
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ShareLocationManager.getInstance().stopEngine();
                            }
                        });
            } else {
                refreshStatus();
            }
        } else {
            refreshStatus();
        }
    }

    /**
     * With no status or no info, the host gets what 3 and the views stay unchanged. Otherwise the
     * views and the single list row are rebuilt, and the controller refresh is always requested.
     */
    private void refreshStatus() {
        ShareLocationController.ShareStatus data = controller.getShareStatus();
        if (data == null || data.info == null) {
            if (callbackHandler != null) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
            }
            return;
        }

        // 显示活动信息
        if (TextUtils.isEmpty(data.info.destDesc)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(data.info.destDesc);
        }
        String leave = ShareUtils.formatCountdown(ShareUtils.toMillis(data.info.tsEnd), System.currentTimeMillis());
        endTimeView.setText(leave + "后结束");

        // Clearing first keeps exactly one row, the inviter of type 2, however often this runs.
        stateItems.clear();
        RequestStateItem item = new RequestStateItem();
        item.name = data.info.ancestorNick;
        item.state = 2;
        stateItems.add(item);
        stateAdapter.notifyDataSetChanged();

        controller.sendRefreshMessage(callbackHandler);
    }

    public void setHandler(Handler h) {
        callbackHandler = h;
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareMessageHub.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShareMessageHub.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Closes the nickname dialog before the view goes away, because it was shown against this
        // fragment's activity.
        controller.dismissNicknameDialog();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnShareRefuse:
            ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getActivity().getString(R.string.shared_wait_server), new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ShareLocationManager.getInstance().stopEngine();
                }
            });
            controller.declineActivity();
            pendingAction = 2;

            StatisticsManager.getInstance().sendStatAction("shmapw_myin_n");
            break;
        case R.id.btnShareAccept:
            UserInfo info = controller.getAccountInfo();
            // With no account info or no nick, the nickname dialog is shown instead of joining.
            // pendingAction becomes 1 on both paths.
            if (info == null || info.getNick() == null) {
                // 显示昵称输入对话框
                controller.showNicknameDialog(getActivity(), callbackHandler);
            } else {
                ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getActivity().getString(R.string.shared_wait_server), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ShareLocationManager.getInstance().stopEngine();
                    }
                });
                controller.joinActivity();
            }
            pendingAction = 1;

            StatisticsManager.getInstance().sendStatAction("shmapw_myin_y");
            break;
        case R.id.btnShareIgnore:
            // Reply-later makes no server call. The host is told with what 3 right away.
            if (callbackHandler != null) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
            }
            pendingAction = 3;

            StatisticsManager.getInstance().putParam("cat", "稍后回复");
            StatisticsManager.getInstance().sendStatAction("shmapw_myin_w");
            break;
        default:
            break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        MessageEvent obj = (MessageEvent) data;
        // With wParam 0, only lParam 622, 624 and 627 dismiss the progress dialog. wParam 1 always
        // dismisses it.
        switch (obj.wParam) {
        case 0:
            switch (obj.lParam) {
            case 622:
                ProgressDialogHelper.dismissDialog();
                switch (pendingAction) {
                case 1:
                    MessageToast.show(getActivity(), "接受邀请成功。");
                    break;
                case 2:
                    // A refused invitation resets on success and also on failure.
                    resetAndNotify();
                    break;
                case 3:
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
                    }
                    break;
                }
                break;
            case 624:
                ProgressDialogHelper.dismissDialog();
                MessageToast.show(getActivity(), "获取详情成功。");
                break;
            case 627:
                ProgressDialogHelper.dismissDialog();
                MessageToast.show(getActivity(), "更新成功。");

                // After a 627 success, a loading dialog is shown and joinActivity is called.
                ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getActivity().getString(R.string.onloading), new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ShareLocationManager.getInstance().stopEngine();
                    }
                });
                ShareLocationController.getInstance().joinActivity();
                break;
            }
            break;
        case 1:
            ProgressDialogHelper.dismissDialog();

            switch (obj.lParam) {
            case 622:
                switch (pendingAction) {
                case 1:
                    // After a failed accept, the server state is re-queried before the host is
                    // told with what 3.
                    controller.checkActivity(controller.getActivityId()); // 接收失败，重新获取服务器端状态
                    MessageToast.show(getActivity().getApplicationContext(), "接受邀请失败。");
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
                    }
                    break;
                case 2:
                    resetAndNotify(); // 拒绝失败，直接退场
                    break;
                case 3:
                    if (callbackHandler != null) {
                        callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
                    }
                    break;
                }
                break;
            case 624:
                MessageToast.show(getActivity().getApplicationContext(), "服务响应失败，请稍后重试。");
                if (callbackHandler != null) {
                    callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
                }
                break;
            case 627:
                MessageToast.show(getActivity(), "更新信息失败。");
                break;
            }
            break;
        case 2:
            MessageToast.show(getActivity().getApplicationContext(), "网络未连接，请检查网络后重试。");
            if (callbackHandler != null) {
                callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
            }
            break;
        case 4:
            // Any exception while reading or comparing the activity id is printed and the event is
            // dropped.
            try {
                BasicInfo info = (BasicInfo) obj.result;
                String activityId = info.aid;
                if (activityId.equalsIgnoreCase(ShareLocationController.getInstance().getActivityId())) {
                    ProgressDialogHelper.dismissDialog();
                    refreshStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 6:
            // Only dismisses the dialog for the current activity. It does not refresh.
            AlertInfo currentActivity = (AlertInfo) obj.result;
            if (controller.getActivityId().equalsIgnoreCase(currentActivity.aid)) {
                ProgressDialogHelper.dismissDialog();
            }
            break;
        case 9:
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(getActivity().getApplicationContext(), "已达活动上限（最多可同时存在15个进行中活动）。");
            break;
        case 10:
            ProgressDialogHelper.dismissDialog();
            MessageToast.show(getActivity().getApplicationContext(), "活动已结束。");
            // The activity has ended, so the server state is re-queried and the host is told with
            // what 3.
            resetAndNotify();
            break;
        }
    }

    /**
     * Shared by the refuse outcomes and by event 10.
     */
    private void resetAndNotify() {
        controller.checkActivity(controller.getActivityId()); // 重新获取服务器端状态
        if (callbackHandler != null) {
            callbackHandler.sendMessage(callbackHandler.obtainMessage(3, 0, 0));
        }
    }
}
