/*
 * Builds the AR overlay view and relays frame and orientation events to the UI thread. An
 * AbsoluteLayout root holds the popup container run by PopupManager, beneath an inflated
 * RotateLayout with the sand table, back button, progress and toast panels and the labels.
 * dispatchMessage may rotate the layout and popups, then posts every message to a PopupHandler.
 * That handler marks the overlay initialized on the constructor's -4092 message and treats any
 * other message as a request to re-place the popups.
 */
package com.baidu.ar.gui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.ar.scene.Updatable;
import com.baidu.ar.system.ArConfig;
import com.baidu.ar.system.ArSetup;
import com.baidu.baidumaps.ar.ARTask;
import com.baidu.baidumaps.ar.SandTableView;

public class ArOverlay implements Updatable {
    /**
     * Starts at -1, outside the codes 0 to 3, so the first orientation that dispatchMessage picks
     * is always applied.
     */
    int orientation = -1;
    View rootView = null;
    Context context = null;
    Handler handler = null;

    public TextView nameText = null;
    public TextView meterText = null;// 屏幕中的距离

    public SandTableView sandTable = null;
    public ImageButton backButton = null;
    RotateLayout rotateLayout = null;

    public PopupManager popupManager = null;

    public RelativeLayout progressLayout = null;
    RelativeLayout toastLayout = null;

    /**
     * Set true by PopupHandler when the constructor's -4092 message is handled; until then
     * dispatchMessage skips orientation changes.
     */
    public boolean initialized = false;

    public void showToast() {
        toastLayout.setVisibility(View.VISIBLE);
    }

    public void hideToast() {
        toastLayout.setVisibility(View.INVISIBLE);
    }

    public ArSetup setup;
    AbsoluteLayout popupContainer;

    public View getView() {
        return rootView;
    }

    /**
     * The config is cast to ArSetup, and its context must be an ARTask for back clicks to work.
     * The popup container is added first, so popups draw beneath the rotating controls.
     */
    public ArOverlay(ArConfig setup) {
        super();
        this.setup = (ArSetup) setup;
        context = this.setup.context;

        rootView = new AbsoluteLayout(context);
        popupContainer = new AbsoluteLayout(context);
        ((ViewGroup) rootView).addView(popupContainer);
        popupManager = new PopupManager(context, popupContainer);

        rotateLayout = (RotateLayout) View.inflate(context,
                R.layout.defaultarlayout, null);
        ((ViewGroup) rootView).addView(rotateLayout);

        sandTable = (SandTableView) rotateLayout.findViewById(R.id.imageView);

        backButton = (ImageButton) rotateLayout.findViewById(R.id.btn_ar_back);

        progressLayout = (RelativeLayout) rotateLayout
                .findViewById(R.id.processdlg_ly);
        progressLayout.setVisibility(View.INVISIBLE);

        popupManager.setProgressLayout(progressLayout);

        toastLayout = (RelativeLayout) rotateLayout
                .findViewById(R.id.ar_toast_ly);
        hideToast();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ARTask) context).onBackRequested();
            }
        });

        meterText = (TextView) rotateLayout.findViewById(R.id.text_view_meter);
        meterText.setVisibility(View.INVISIBLE);

        nameText = (TextView) rotateLayout.findViewById(R.id.text_view_name);

        // Created last, on the looper of the constructor's thread, so -4092 is the first message
        // it receives.
        handler = new PopupHandler(this);
        dispatchMessage(-4092, 0, 0);

    }

    /**
     * Posts message 0, which PopupHandler treats as a popup refresh, and returns true whatever
     * timeDelta is.
     */
    @Override
    public boolean update(float timeDelta) {

        dispatchMessage(0, 0, 0);
        return true;
    }

    /**
     * For message -4096, lparam is read as a tilt in degrees and the sign of wparam as the
     * sideways direction. The chosen code goes to the layout and every popup only when it changes.
     * Every message is then posted, so orientation events also refresh the popups.
     */
    public void dispatchMessage(int message, int wparam, int lparam) {

        if (message == -4096 && initialized) {
            // Java's remainder keeps the sign: 400 becomes 40 and -400 becomes -40.
            lparam = lparam % 360;
            if (lparam > 45) { // 正常
                if (orientation != 1) {
                    orientation = 1;
                    rotateLayout.changeOrientation(orientation);
                    popupManager.setPopupOrientation(orientation);
                }
            } else if (lparam <= 45 && lparam >= -45) { // 水平
                // Sideways codes are only chosen on SDK 14 and below. Example: lparam 30 with
                // wparam -2 gives code 2, with wparam 5 gives code 0, and with wparam 0 changes
                // nothing.
                if (android.os.Build.VERSION.SDK_INT <= 14) {
                    // sdk<=14, 判断横向
                    if ((orientation != 2) && (wparam < 0)) {
                        orientation = 2;
                        rotateLayout.changeOrientation(orientation);
                        popupManager.setPopupOrientation(orientation);
                    } else if ((orientation != 0) && (wparam > 0)) {
                        orientation = 0;
                        rotateLayout.changeOrientation(orientation);
                        popupManager.setPopupOrientation(orientation);
                    }
                }
            } else if ((lparam < -45) && (Build.VERSION.SDK_INT <= 14)) { // 倒置屏幕
                if (orientation != 3) {
                    orientation = 3;
                    rotateLayout.changeOrientation(orientation);
                    popupManager.setPopupOrientation(orientation);
                }
            }
        }
        // handler is null only until the constructor assigns it.
        if (handler != null) {
            Message msg = handler.obtainMessage(message, wparam, lparam);
            handler.sendMessage(msg);
        }
    }

}
