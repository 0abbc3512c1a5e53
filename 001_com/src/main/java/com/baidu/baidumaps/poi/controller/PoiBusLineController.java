/*
 * Runs the bus line detail screen: it keeps the line's state in a StateHolder, runs a one-minute
 * RtdReminder that asks the user whether to refresh the line, and starts the follow-up searches
 * and pages. toggleTimer starts or stops the reminder from the isCancelled and isResultReady
 * flags. Each reminder cancels the timer and shows a dialog whose BusLineDialogListener either
 * reschedules the timer, stops it, or requests the line again. setActivity must be called first,
 * because the dialogs, the progress dialog and the map page all use hostActivity.
 */
package com.baidu.baidumaps.poi.controller;

import com.baidu.mapframework.location.LocationListener2;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.common.util.RtdReminder;
import com.baidu.baidumaps.poi.adapter.PoiLineDetailAdapter;
import com.baidu.baidumaps.poi.page.BusLineMapPage;
import com.baidu.baidumaps.poi.state.StateHolder;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.mapframework.app.mvc.BaseController;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.query.CityUidSearchTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.query.UidQueryTask;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.parser.TransitDetail;

import java.util.ArrayList;

/**
 * 公交线路详情的控制类，负责定时刷新与页面切换。
 */
public class PoiBusLineController extends BaseController implements RtdReminder.ReminderCallback {

    /*当前状态的属性*/
    private StateHolder lineData = new StateHolder();

    /*当前宿主Activity*/
    private FragmentActivity hostActivity = null;

    /*设置宿主Activity,负责弹窗*/
    public void setActivity(FragmentActivity activity) {
        hostActivity = activity;
    }

    /*获取当前的标识属性*/
    public StateHolder getBusLineData() {
        return lineData;
    }

    private void readLineArgs(Bundle args) {
        // Reads the stored result for type code 12. When it is absent, only the result is cleared
        // and the Bundle is not read, so the other fields keep their previous values.
        Object result = SearchResultFacade.getInstance().getResult(12, 1);
        if (result == null) {
            lineData.result = null;
            return;
        }
        lineData.result = (TransitDetail) result;
        lineData.lineType = args.getInt("poitype");
        lineData.index = args.getInt("poiindex");
        lineData.locX = args.getInt("LocX");
        lineData.locY = args.getInt("LocY");
        lineData.cityId = args.getInt("CityId");
        lineData.searchKey = args.getString("SearchKey");
        // isAccFlags changes only when the Bundle has AccFlag: 0 gives false and any other value
        // gives true. Without the key the old value stays.
        if (args.containsKey("AccFlag")) {
            if (args.getInt("AccFlag") == 0) {
                lineData.isAccFlags = false;
            } else {
                lineData.isAccFlags = true;
            }
        }
    }

    /**
     * 返回下一趟车信息
     * 60秒以下，按1分钟显示
     */
    public String formatNextTripText(int seconds) {
        String text = null;
        // Zero or negative input gives null. Below 3600 the value is shown in whole minutes
        // rounded down, with anything under 60 shown as 1; from 3600 on it is whole hours. For
        // example, 59 gives 1, 150 gives 2 minutes, and 7300 gives 2 hours. The number sits in a
        // red font tag, so the caller must render the text as HTML.
        if (seconds <= 0) {
            return null;
        } else if (seconds < 3600) {
            if (seconds < 60) {
                text = "\u4e0b\u4e00\u73ed<font color=\"#ff0000\"> 1 </font>\u5206\u949f";
            } else {
                text = "\u4e0b\u4e00\u73ed<font color=\"#ff0000\"> " + (seconds / 60)
                        + " </font>\u5206\u949f";
            }
        } else {
            text = "\u4e0b\u4e00\u73ed<font color=\"#ff0000\"> " + (seconds / 3600)
                    + " </font>\u5c0f\u65f6";
        }
        return text;
    }

    /**
     * Created lazily by startTimer and set back to null by stopTimer, so null means no reminder
     * exists.
     */
    private RtdReminder refreshTimer = null;

    /*激活定时器*/
    private void startTimer() {
        // A new reminder fires every 60000 ms. An existing one is scheduled again if it was
        // cancelled, as onRemind does while its dialog is open, and is reset otherwise.
        if (refreshTimer == null) {
            refreshTimer = new RtdReminder(BaiduMapApplication.getInstance().getApplicationContext(),
                    this, 60 * 1000L);
            refreshTimer.start();
        } else {
            if (refreshTimer.isCancelled()) {
                refreshTimer.schedule();
            } else {
                refreshTimer.reset();
            }
        }
    }

    /*触发或取消定时器*/
    public void toggleTimer() {
        // Stops when the user declined an update or no result is ready; otherwise the reminder is
        // started or restarted.
        if (lineData.isCancelled || !lineData.isResultReady) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    /*取消定时器*/
    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.release();
            refreshTimer = null;
        }
    }

    /*定时提醒*/
    @Override
    public void onRemind(Context context) {
        // After the user chose cancel in an earlier dialog, a reminder stops the timer instead of
        // asking again. Otherwise the timer is cancelled while the dialog is open, so reminders do
        // not stack dialogs.
        if (lineData.isCancelled) {
            stopTimer();
        } else {
            refreshTimer.cancel();
            BusLineDialogListener listener = new BusLineDialogListener();
            AlertDialog dialog = new AlertDialog.Builder(hostActivity)
                    .setMessage("是否更新线路信息？")
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create();
            dialog.setOnDismissListener(listener);
            dialog.show();
        }
    }

    /**
     * 更新线路
     */
    protected void requestLineDetail() {
        // Nothing is sent without a result or with no details. Otherwise the first detail's
        // lineName is sent as the uid, with the city id as a string, after the progress dialog is
        // shown.
        if(lineData.result == null || lineData.result.getDetails() == null || lineData.result.getDetails().size() == 0){
            return;
        }

        String uid = lineData.result.getDetail(0).lineName;
        ProgressDialogHelper.showMessageDialog(hostActivity, null, "正在搜索您所需的信息...");
        SearchRequestManager.getInstance().runBusLineDetail(new CityUidSearchTask(String.valueOf(lineData.cityId), uid, null));
    }

    /**
     * 构建线路地图页面的参数
     */
    public Bundle buildLineBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromBusline", true);
        bundle.putInt("CityId", lineData.cityId);
        bundle.putString("SearchKey", lineData.searchKey);
        return bundle;
    }

    /**
     * 站点事件
     *
     * @param mListItemAdapter
     * @param arg2
     */
    public void onStationItemClick(PoiLineDetailAdapter mListItemAdapter,
                                   int arg2) {
        // The clicked position is shifted down by one before indexing the first detail's stations;
        // for example, position 3 queries station 2. The shifted index is also kept in lineData.
        lineData.index = arg2 - 1;
        TransitDetail.StationGroup line = lineData.result.getDetail(0);
        ArrayList<TransitDetail.StationGroup.StationPoint> stations = line.getStations();
        SearchRequestManager.getInstance().runPoiDetail(new UidQueryTask(stations.get(lineData.index).uid, null));
    }

    /**
     * 打开地铁界面(内部会选择城市)
     *
     * @param subwayfrom
     * @param cityId
     */
    public void openSubway(final int subwayfrom, int cityId, final Context mContext) {
        SubwayCities util = SubwayCities.getInstance();
        // With a subway, the current location is truncated to int and passed with zeroed poi
        // coordinates, and the page timer is started before SubwayTask is launched.
        if (util.hasSubway(String.valueOf(cityId))) {
            Bundle bundle = new Bundle();

            bundle.putInt("CityId", cityId);
            bundle.putInt("LocX", (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).longitude);
            bundle.putInt("LocY", (int) LocationManager2.getInstance()
                    .getLocation((LocationListener2.CoordType) null).latitude);
            bundle.putInt("poiX", 0);
            bundle.putInt("poiY", 0);
            bundle.putInt("SubwayFrom", subwayfrom);

            Intent intent = new Intent();
            intent.setClass(mContext, SubwayTask.class);
            intent.putExtra("com.baidu.BaiduMap.SEARCH_BUNDLE", bundle);
            PageTimerImpl.getInstance()
                    .onPageStart("SubwayPG", System.currentTimeMillis());
            TaskManagers.get().startIntent(mContext, intent);
        } else {
            // Without a subway a city picker is shown and the chosen city re-enters this method,
            // so picking another city without a subway opens the picker again.
            util.showCityPicker(mContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    openSubway(subwayfrom,
                            SubwayCities.getInstance().getCityCode(arg1), mContext);
                }
            });
        }
    }

    /**
     * 更新提示框的事件监听
     */
    class BusLineDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        /**
         * Set by either button. AlertDialog runs the click listener before it dismisses, so
         * onDismiss can tell a button press from a back press or outside touch. After OK,
         * requestLineDetail has already been sent when the timer is stopped.
         */
        private boolean confirmed;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // 用户未点击按钮时继续定时，否则停止定时器
            if (!confirmed) {
                refreshTimer.schedule();
            } else {
                stopTimer();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            confirmed = true;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                requestLineDetail();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // Makes the next toggleTimer call or reminder stop the timer.
                lineData.isCancelled = true;
            }
        }
    }

    public void openBusLineMap() {
        Bundle bundle = buildLineBundle();
        TaskManagers.get().startPage(hostActivity, BusLineMapPage.class.getName(), bundle);
    }
}
