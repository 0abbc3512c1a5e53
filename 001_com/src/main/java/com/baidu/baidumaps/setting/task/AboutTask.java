/*
 * Shows the About screen and wires its actions. onCreate creates and initialises an UpdateManager,
 * then initViews builds the layout. Build and OEM numbers, the public-testing note and the update
 * button each appear only when their config check allows it. The update, share and terms buttons
 * each send a statistics action before acting. The update manager observes only between onResume
 * and onPause and is released in onDestroy. The back key and the title bar's left button both call
 * goBack.
 */
package com.baidu.baidumaps.setting.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.template.VersionDownloadDialog;
import com.baidu.baidumaps.setting.update.UpdateManager;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.common.customize.config.BuildVisibilityConfig;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

public class AboutTask extends BaseTask implements TitleBar.TitleBarListener {
    private Button backButton;
    private Button checkUpdateButton = null;
    private Button recommendButton = null;
    private Button serviceTermsButton = null;
    private UpdateManager updateManager;
    private Context context = null;
    private View rootView = null;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onPause, onResume, onDestroy and checkUpdateListener all use updateManager without a
        // null check, so it must exist before initViews runs and before the first lifecycle
        // callback.
        if (updateManager == null) {
            updateManager = new UpdateManager(this, false);
            updateManager.init();
        }
        initViews();
    }

    private void initViews() {
        // shareListener starts its chooser through this field, so it has to be set before any
        // button can be clicked.
        context = this;
        rootView = View.inflate(context, R.layout.set_about, null);
        setContentView(rootView);
        titleBar = (TitleBar)rootView.findViewById(R.id.title_bar);
        titleBar.setTitle("关于");
        titleBar.setRightVisible(false);
        titleBar.setTitleBarListener(this);
        checkUpdateButton = (Button) rootView.findViewById(R.id.check_version_update);
        if (!FeatureConfig.isUpdateEnabled(this)) {
            checkUpdateButton.setVisibility(View.GONE);
        }
        if (BuildVisibilityConfig.isBuildNumberVisible(this)) {
            LinearLayout layLayout = (LinearLayout) findViewById(R.id.build_num_layout);
            layLayout.setVisibility(View.VISIBLE);
            String buildNum = BuildVisibilityConfig.getBuildNumber(this);
            // TextUtils.isEmpty also treats null as empty. When the number is empty, the layout
            // stays visible with whatever text the XML defines.
            if (buildNum != null && !TextUtils.isEmpty(buildNum)) {
                TextView buildNumText = (TextView) findViewById(R.id.build_num);
                buildNumText.setText(buildNum);
            }
        }
        if (BuildVisibilityConfig.isOemNumberVisible(this)) {
            LinearLayout layLayout = (LinearLayout) findViewById(R.id.oem_num_layout);
            layLayout.setVisibility(View.VISIBLE);
            String oemNum = BuildVisibilityConfig.getOemNumber(this);
            if (oemNum != null && !TextUtils.isEmpty(oemNum)) {
                TextView buildNumText = (TextView) findViewById(R.id.oem_num);
                buildNumText.setText(oemNum);
            }
        }
        if (BuildVisibilityConfig.isPublicTesting(this)) {
            View publicTestDesc = findViewById(R.id.public_testing_desc);
            publicTestDesc.setVisibility(View.VISIBLE);
        }
        recommendButton = (Button) rootView.findViewById(R.id.recommend_to_friends);
        serviceTermsButton = (Button) rootView.findViewById(R.id.service_terms);
        checkUpdateButton.setOnClickListener(checkUpdateListener);
        recommendButton.setOnClickListener(shareListener);
        serviceTermsButton.setOnClickListener(termsListener);
        final TextView versionView = (TextView) findViewById(R.id.set_about_version);
        versionView.setText("Android版本-" + DeviceInfo.getInstance().getSoftVersion());
    }

    /**
     * This listener and the two below are field initialisers, so they exist before onCreate, when
     * initViews attaches them.
     */
    View.OnClickListener checkUpdateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().sendStatAction("about_update");
            // If an earlier check left a confirm dialog pending (dialogShowing true), the dialog
            // is shown again and the flag cleared. Otherwise a new check starts behind a progress
            // dialog whose cancel goes to updateManager.cancelListener.
            if (VersionDownloadDialog.confirmDialog != null
                    && VersionDownloadDialog.dialogShowing == true) {
                updateManager.showDownloadDialog(false, false);
                VersionDownloadDialog.confirmDialog.show();
                VersionDownloadDialog.dialogShowing = false;
            } else {
                updateManager.installUpdate();
                ProgressDialogHelper.showDialogWithCancel(AboutTask.this,
                        null, "检查更新...", updateManager.cancelListener);
            }
        }
    };

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().sendStatAction("about_share");
            // ACTION_SEND with text/plain lets any text-sharing app receive the subject and body.
            // The chooser title comes from a string resource.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "推荐示例手机地图");
            intent.putExtra(Intent.EXTRA_TEXT, "我正在用示例手机地图，很方便啊，推荐推荐，点这里可以下载：http://mobile-maps.example/map");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.remcommend_friends)));
        }
    };

    View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.getInstance().sendStatAction("about_terms_and_condition");
            Intent intent = new Intent();
            // This explicit intent opens the service-terms screen inside the app.
            intent.setClass(AboutTask.this, ServiceItemsTask.class);
            startActivity(intent);
        }
    };



    @Override
    protected void onPause() {
        super.onPause();
        // This is paired with startObserving in onResume, so the update manager observes only
        // while the screen is in the foreground.
        updateManager.stopObserving();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs only here, once the task is finished with the manager.
        updateManager.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateManager.startObserving();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and routed to goBack. Other keys return false without
        // calling super.onKeyDown.
        boolean rtn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                rtn = true;
                break;
            default:
                break;
        }

        return rtn;
    }

    @Override
    public void onLeftClick(View v) {
        goBack();
    }

    @Override
    public void onRightClick(View v) {

    }

}
