/*
 * Screen for downloading, installing and switching to the separate speech service app. A numeric
 * state from TtsServiceUtils.getTtsState drives both click handling and updateView. 0 is not
 * downloaded, 1 is download stopped, 2 is downloading and 3 is downloaded; 4 to 7 show the reset
 * button, enabled for 4 and 6 and disabled for 5 and 7. Download callbacks reach downloadListener
 * and are posted to handler, which updates the views. A package receiver redraws the screen when
 * that app is installed or removed.
 */
package com.baidu.navi.tts.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.ui.NavBaseActivity;
import com.baidu.navi.ui.widget.NavAlertDialog;
import com.baidu.navi.util.DialogHelper;
import com.baidu.navi.util.NaviSettings;
import com.baidu.navi.util.NetworkUtil;

import java.io.File;
import java.text.DecimalFormat;

public class LYTTSDownloadActivity extends NavBaseActivity implements
        View.OnClickListener {
    /**
     * Created in initViews. It is attached to a download already running at that point, or passed
     * in by startDownload.
     */
    DownloadManager.DownloadListener2 downloadListener = null;

    TextView statusText;
    ProgressBar progressBar;
    View downloadLayout, backButton, resumeButton;

    LYTTSPackageReceiver packageReceiver;
    Dialog dialog;
    /**
     * Created on the activity's thread, so messages posted from download callbacks are handled
     * there and may touch views. What 1 carries the percentage in arg1, and what 2 reports a
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onDownloadProgress(msg.arg1);
                    break;
                case 2:
                    // On failure the task is cancelled and the view is rebuilt from the stored
                    // state.
                    DownloadManager.getInstance().cancelDownload(
                            TtsServiceUtils.TTS_SERVICE_URL);
                    updateView(-1, -1);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_tts_download);
        initViews();
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerPackageReceiver();
    }

    private void registerPackageReceiver() {
        packageReceiver = new LYTTSPackageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so a filter without this scheme would
        // match none of them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        registerReceiver(packageReceiver, intentFilter);
    }

    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }

    public void initViews() {
        this.statusText = (TextView) findViewById(R.id.nav_tts_download_status);
        this.progressBar = (ProgressBar) findViewById(R.id.nav_tts_download_pb);
        this.downloadLayout = findViewById(R.id.nav_tts_download_ll);

        this.backButton = findViewById(R.id.nav_settings_back);

        TextView topTitle = (TextView) findViewById(R.id.nav_settings_top_title);
        int titleId = R.string.nav_settings_tts_title;
        topTitle.setText(titleId);

        this.resumeButton = findViewById(R.id.nav_tts_download_resume);

        // Used only for display; the #.00 pattern shows it as 4.86M. A value below 1 would lose
        // its leading zero, so 0.5 would show as .50M.
        double size = 4.859219551086426;
        TextView sizeText = (TextView) findViewById(R.id.nav_tts_download_size);
        if (size > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            sizeText
                    .setText(decimalFormat.format(size) + "M");
        }
        this.backButton.setOnClickListener(this);
        this.downloadLayout.setOnClickListener(this);
        this.resumeButton.setOnClickListener(this);

        // Both callbacks only post to handler and never touch views directly.
        this.downloadListener = new DownloadManager.DownloadListener2() {

            @Override
            public void onProgress(int progress) {
                handler.sendMessage(handler.obtainMessage(
                        1, progress, 0));
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(2);
            }
        };

        // 如果正在下载,添加监听器
        if (TtsServiceUtils.getTtsState() == 2) {
            // Reattaches progress updates to a download started before this screen opened.
            DownloadManager.getInstance().addListener(
                    TtsServiceUtils.TTS_SERVICE_URL, this.downloadListener);
        }

        // Passing -1 makes updateView read the current state.
        updateView(-1, -1);
    }

    @Override
    public void onClick(View v) {
        if (v == this.downloadLayout) {
            int stat = TtsServiceUtils.getTtsState();
            switch (stat) {
                case 0:
                    // Cases 0 and 1 differ only in the statistics event. Both need mounted storage
                    // and a network, then start at once on network type code 1 and ask first on
                    // any other network.
                    if (!TtsServiceUtils.isExternalStorageMounted()) {
                        DialogHelper.showToast(getApplicationContext(),
                                getString(R.string.nav_tts_sdcard_not_mounted));
                        break;
                    }
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        DialogHelper.showToast(getApplicationContext(),
                                getString(R.string.nav_tts_network_not_available));
                        break;
                    }

                    int netWorkCode = Integer
                            .parseInt(NetworkUtil.getNetworkTypeCode(this));

                    if (1 == netWorkCode) {
                        startDownload();
                        // The view switches to downloading right away, without waiting for the
                        // first progress message.
                        updateView(2, -1);
                    } else {
                        // 如果当前网络不是Wi-Fi,则弹出对话框
                        showWifiWarning();
                    }
                    // Recorded once the checks pass, whether the download started or only the
                    // warning was shown.
                    NaviStatistics.recordBehaviour("navi_tts_download_start");
                    break;
                case 1:
                    if (!TtsServiceUtils.isExternalStorageMounted()) {
                        DialogHelper.showToast(getApplicationContext(),
                                getString(R.string.nav_tts_sdcard_not_mounted));
                        break;
                    }
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        DialogHelper.showToast(getApplicationContext(),
                                getString(R.string.nav_tts_network_not_available));
                        break;
                    }

                    int netWorkCode2 = Integer
                            .parseInt(NetworkUtil.getNetworkTypeCode(this));

                    if (1 == netWorkCode2) {
                        startDownload();
                        updateView(2, -1);
                    } else {
                        // 如果当前网络不是Wi-Fi,则弹出对话框
                        showWifiWarning();
                    }
                    NaviStatistics
                            .recordBehaviour("navi_tts_download_continue");
                    break;
                case 2:
                    // Pausing cancels the task; removing queued progress messages keeps a late one
                    // from switching the view back to downloading.
                    cancelDownload();
                    updateView(1, -1);
                    handler.removeMessages(1);
                    NaviStatistics.recordBehaviour("navi_tts_download_pause");
                    break;
                case 3: {
                    // 安装
                    NaviStatistics.recordBehaviour("navi_tts_download_install");
                    String path = TtsServiceUtils.getApkPath();
                    // An empty path is reported as unmounted storage, the same message
                    // startDownload uses.
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Hands the downloaded package to the system installer; a finished install
                        // reaches LYTTSPackageReceiver as a package-added broadcast.
                        intent.setDataAndType(Uri.fromFile(new File(path)),
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                    } else {
                        DialogHelper.showToast(getApplicationContext(),
                                getString(R.string.nav_tts_sdcard_not_mounted));
                    }

                    break;
                }
                // States 5 and 7 both turn the setting on, but move the view to different states,
                // 4 and 6.
                case 5:
                    // 启用LYTTS
                    NaviSettings.setUseLyTts(this, true);
                    updateView(4, -1);
                    // 统计
                    NaviStatistics.recordBehaviour("navi_tts_download_enable");
                    DialogHelper.showToast(getApplicationContext(), getString(R.string.nav_tip_tts_use_lytts));
                    break;
                case 7:
                    NaviSettings.setUseLyTts(this, true);
                    updateView(6, -1);
                    DialogHelper.showToast(getApplicationContext(), getString(R.string.nav_tip_tts_use_lytts));
                    break;

            }
        } else if (v == this.backButton) {
            NaviStatistics.recordBehaviour("navi_tts_download_back");
            goBack();
        } else if (v == this.resumeButton) {
            // Turns the setting off, then redraws from the stored state.
            NaviSettings.setUseLyTts(this, false);
            updateView(-1, -1);
            NaviStatistics.recordBehaviour("navi_tts_download_reset");
            DialogHelper.showToast(getApplicationContext(), getString(R.string.nav_tip_tts_use_default));
        }
    }

    private void showWifiWarning() {
        // The dialog is built once and reused; a later call only reshows it if it is hidden.
        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
        } else {
            NavAlertDialog builder = new NavAlertDialog(this);
            builder.setTitle(R.string.nav_title_warnning);
            builder.setMessage(String.format(
                    getString(R.string.nav_off_map_tip_download), "Wi-Fi"));
            // Confirming starts the download on the current network; the cancel listener does
            // nothing further.
            builder.setPositiveButton(R.string.nav_dialog_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                            updateView(2,
                                    -1);
                        }
                    });
            builder.setNegativeButton(R.string.nav_dialog_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * stat -1 means use the stored state. progress -1 means measure the temp file against the
     * 5095261 constant, and any negative result shows as 0.
     */
    private void updateView(int stat, int progress) {
        if (stat == -1) {
            stat = TtsServiceUtils.getTtsState();
        }
        switch (stat) {
            case 3:
                this.statusText.setText(R.string.nav_tts_downloaded);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.GONE);
                break;
            case 2:
                if (progress == -1) {
                    progress = TtsServiceUtils.getDownloadProgress(
                            TtsServiceUtils.getTempApkPath(),
                            5095261L);
                }
                if (progress < 0) {
                    progress = 0;
                }
                this.statusText.setText(getString(R.string.nav_tts_downloading, progress));
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(progress);
                this.resumeButton.setVisibility(View.GONE);
                break;
            case 1:
                if (progress == -1) {
                    progress = TtsServiceUtils.getDownloadProgress(
                            TtsServiceUtils.getTempApkPath(),
                            5095261L);
                }
                if (progress < 0) {
                    progress = 0;
                }
                this.statusText.setText(getString(R.string.nav_tts_download_stop, progress));
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(progress);
                this.resumeButton.setVisibility(View.GONE);
                break;
            case 0:
                this.statusText.setText(R.string.nav_tts_click_download);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.GONE);
                break;
            case 4:
                this.statusText.setText(R.string.nav_tts_effective_nexttime);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.VISIBLE);
                this.resumeButton.setEnabled(true);
                break;
            case 5:
                this.statusText.setText(R.string.nav_tts_click_to_use);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.VISIBLE);
                this.resumeButton.setEnabled(false);
                break;
            case 6:
                this.statusText.setText(R.string.nav_tts_using_lytts);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.VISIBLE);
                this.resumeButton.setEnabled(true);
                break;
            case 7:
                this.statusText.setText(R.string.nav_tts_ejtts_nexttime);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.resumeButton.setVisibility(View.VISIBLE);
                this.resumeButton.setEnabled(false);
                break;
            // Unknown states change only the text, leaving the bar and the button as they were.
            default:
                this.statusText.setText(R.string.nav_tts_click_download);
                break;
        }
    }

    /**
     * Progress of 100 or more counts as complete: the view shows downloaded and the finished task
     * is removed from the manager.
     */
    public void onDownloadProgress(int progress) {
        if (progress < 100) {
            updateView(2, progress);
        } else {
            // 下载完毕
            NaviStatistics.recordBehaviour("navi_tts_download_finish");
            updateView(3, progress);
            DownloadManager.getInstance().removeTask(
                    TtsServiceUtils.TTS_SERVICE_URL);
        }
    }

    private void startDownload() {
        // Downloads to getApkPath, the same path case 3 installs from. An empty path is treated as
        // missing storage, so the screen is redrawn from the stored state.
        String path = TtsServiceUtils.getApkPath();
        if (!TextUtils.isEmpty(path)) {
            DownloadManager.getInstance().startDownload(
                    TtsServiceUtils.TTS_SERVICE_URL,
                    5095261L,
                    path,
                    this.downloadListener);
        } else {
            DialogHelper.showToast(getApplicationContext(),
                    getString(R.string.nav_tts_sdcard_not_mounted));
            updateView(-1, -1);
        }
    }

    private void cancelDownload() {
        DownloadManager.getInstance().cancelDownload(
                TtsServiceUtils.TTS_SERVICE_URL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the listener whether or not it was ever attached, then unregisters the package
        // receiver.
        if (this.downloadListener != null) {
            DownloadManager.getInstance().removeListener(
                    TtsServiceUtils.TTS_SERVICE_URL, this.downloadListener);
        }
        unregisterPackageReceiver();
    }

    public class LYTTSPackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // getDataString returns the package URI, such as package:name, so the name is matched
            // with contains rather than equals.
            String packageName = intent.getDataString();
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
                return;
            }
            if (packageName.contains("com.baidu.navonline.ttsservice")) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // A new install shows state 4 directly instead of reading the stored state.
                    updateView(4, -1);
                    DialogHelper.showToast(context, getString(R.string.nav_tts_valid_next_time));
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // The setting is cleared before redrawing, so updateView reads the state after
                    // that change.
                    NaviSettings.disableUseLyTts(BaiduMapApplication.getInstance());
                    updateView(-1, -1);
                }
            }
        }

    }
}
