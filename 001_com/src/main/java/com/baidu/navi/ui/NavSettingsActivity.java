/*
 * Builds a settings screen for navigation preferences, with one in-memory SettingItem per row in
 * items, indexed by the ITEM_* constants. onCreate fills items from NaviSettings through
 * initItems, then initViews binds the check icons and subtitles and draws each row through
 * updateItem. A click on a toggle row flips its checked flag, and applyItemSetting then saves it
 * to NaviSettings, passes it to NavEngine or another manager, records a statistics event and
 * redraws the row. The day/night and voice rows open single-choice dialogs instead, and choosing
 * safe voice mode checks the four speak-notify rows while any other voice mode unchecks them.
 */
package com.baidu.navi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.tts.download.LYTTSDownloadActivity;
import com.baidu.navi.ui.widget.NavAlertDialog;
import com.baidu.navi.util.NaviSettings;

/**
 * One listener serves every row and the back button; onClick dispatches on the clicked view's id.
 */
public class NavSettingsActivity extends NavBaseActivity implements View.OnClickListener {
    /**
     * Sizes items, checkBoxes and subtitles, so every ITEM_* index below must stay under this
     * count.
     */
    private static final int ITEM_COUNT = 10;
    private SettingItem[] items = new SettingItem[ITEM_COUNT];

    /**
     * Each ITEM_* value indexes items, checkBoxes and subtitles together, so a row's model, icon
     * and subtitle share one slot.
     */
    private static final int ITEM_DISCLAIMER = 0;
    private static final int ITEM_ORIENTATION = 1;
    private static final int ITEM_ALWAYS_LIGHT = 2;
    private static final int ITEM_DAYNIGHT = 3;
    private static final int ITEM_VOICE_MODE = 4;
    private static final int ITEM_SPEED = 5;
    private static final int ITEM_CAMERA = 6;
    private static final int ITEM_ROUTE_CONDITION = 7;
    private static final int ITEM_STRAIGHT = 8;
    private static final int ITEM_NEWTTS = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 根据用户设置读取横屏和竖屏
        if (!NaviSettings
                .isLandscapeEnabled(this)) {
            // Portrait is forced only when landscape is off; otherwise the requested orientation
            // is left as it is here.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.nav_settings);

        // initItems must run before initViews, because initViews ends by calling updateItem on
        // every index, and updateItem reads items.
        initItems();

        initViews();
    }

    /**
     * Fills every slot of items from NaviSettings; the day/night and voice rows keep their chosen
     * index in mode, and the others keep checked.
     */
    private void initItems() {
        SettingItem item = null;
        // disclaimer
        boolean naviFlag = NaviSettings.isFirstUse(getApplicationContext());
        item = new SettingItem();
        item.toggle = true;
        item.checked = naviFlag;
        items[ITEM_DISCLAIMER] = item;

        // screen orientation
        item = new SettingItem();
        item.toggle = true;
        item.checked = NaviSettings
                .isLandscapeEnabled(getApplicationContext());
        items[ITEM_ORIENTATION] = item;

        // screen settings
        item = new SettingItem();
        item.toggle = true;
        item.checked = NaviSettings.isAlwaysBright(getApplicationContext());
        items[ITEM_ALWAYS_LIGHT] = item;

        // day & night mode
        item = new SettingItem();
        item.toggle = false;
        item.mode = NaviSettings.getDayAndNightMode(getApplicationContext());
        items[ITEM_DAYNIGHT] = item;

        // voice mode
        item = new SettingItem();
        item.toggle = false;
        item.mode = NaviSettings.getVoiceMode(getApplicationContext());
        items[ITEM_VOICE_MODE] = item;

        // over speed guide
        item = new SettingItem();
        item.toggle = true;
        // This row and the next three store the opposite of the shown check state, so isOverSpeed
        // true leaves the row unchecked; applyItemSetting and syncLinkedItems invert the flag
        // again when saving.
        item.checked = NaviSettings.isOverSpeed(getApplicationContext()) ? false : true;
        items[ITEM_SPEED] = item;

        // camera speak notify
        item = new SettingItem();
        item.toggle = true;
        item.checked = NaviSettings.isCameraSpeakNotify(getApplicationContext()) ? false : true;
        items[ITEM_CAMERA] = item;

        // route condition notify
        item = new SettingItem();
        item.toggle = true;
        item.checked = NaviSettings.isRouteCondition(getApplicationContext()) ? false : true;
        items[ITEM_ROUTE_CONDITION] = item;

        // straight guide notify
        item = new SettingItem();
        item.toggle = true;
        item.checked = NaviSettings.isStraight(getApplicationContext()) ? false : true;
        items[ITEM_STRAIGHT] = item;

        // new TTS download
        item = new SettingItem();
        // The new TTS row only opens another screen, so its fields stay at their defaults and
        // updateItem draws nothing for it.
        item.toggle = false;
        items[ITEM_NEWTTS] = item;
    }

    /**
     * initViews fills only the slots of check-icon rows; the day/night, voice and new TTS slots
     * stay null.
     */
    ImageView checkBoxes[] = new ImageView[ITEM_COUNT];
    /**
     * Only the day/night and voice slots are filled; the rest stay null.
     */
    TextView subtitles[] = new TextView[ITEM_COUNT];
    private void initViews() {
        checkBoxes[ITEM_DISCLAIMER] = (ImageView)findViewById(R.id.nav_settings_disclaimer_cb);
        checkBoxes[ITEM_ORIENTATION] = (ImageView)findViewById(R.id.nav_settings_orientation_cb);
        checkBoxes[ITEM_ALWAYS_LIGHT] = (ImageView)findViewById(R.id.nav_settings_always_light_cb);

        checkBoxes[ITEM_SPEED] = (ImageView)findViewById(R.id.nav_settings_speed_cb);
        checkBoxes[ITEM_CAMERA] = (ImageView)findViewById(R.id.nav_settings_camera_cb);
        checkBoxes[ITEM_ROUTE_CONDITION] = (ImageView)findViewById(R.id.nav_settings_routecondition_cb);
        checkBoxes[ITEM_STRAIGHT] = (ImageView)findViewById(R.id.nav_settings_straight_cb);

        subtitles[ITEM_DAYNIGHT] = (TextView)findViewById(R.id.nav_settings_mode_subtitle);
        subtitles[ITEM_VOICE_MODE] = (TextView)findViewById(R.id.nav_settings_voice_mode_subtitle);

        findViewById(R.id.nav_settings_disclaimer).setOnClickListener(this);
        findViewById(R.id.nav_settings_orientation).setOnClickListener(this);
        findViewById(R.id.nav_settings_always_light).setOnClickListener(this);
        findViewById(R.id.nav_settings_daynight_mode).setOnClickListener(this);
        findViewById(R.id.nav_settings_voice_mode).setOnClickListener(this);

        findViewById(R.id.nav_settings_speed).setOnClickListener(this);
        findViewById(R.id.nav_settings_camera).setOnClickListener(this);
        findViewById(R.id.nav_settings_routecondition).setOnClickListener(this);
        findViewById(R.id.nav_settings_straight).setOnClickListener(this);

        findViewById(R.id.nav_settings_newtts).setOnClickListener(this);

        findViewById(R.id.nav_settings_back).setOnClickListener(this);

        // Draws the first state of every row; indexes with no view fall through to updateItem's
        // default case.
        for (int i = 0; i < ITEM_COUNT; i++) {
            updateItem(i);
        }
    }

    /**
     * Redraws one row: check rows use items[index].checked, while the two mode rows read
     * NaviSettings again instead of items.
     */
    private void updateItem(int index) {
        switch (index) {
            case ITEM_DISCLAIMER:
            case ITEM_ORIENTATION:
            case ITEM_ALWAYS_LIGHT:
            case ITEM_SPEED:
            case ITEM_CAMERA:
            case ITEM_ROUTE_CONDITION:
            case ITEM_STRAIGHT:
                updateCheckIcon(index);
                break;

            case ITEM_DAYNIGHT :
                updateDaynightText();
                break;

            case ITEM_VOICE_MODE :
                updateVoiceModeText();
                break;

            default:
                break;
        }
    }

    private void updateVoiceModeText() {
        int naviMode = NaviSettings.getVoiceMode(getApplicationContext());
        int strId = 0;
        // The stored value is the dialog index, in the order 0 safe, 1 simple, 2 quiet that
        // showVoiceModeDialog lists.
        switch (naviMode) {
            // 安全
            case 0:
                strId = R.string.nav_settings_voice_mode_safe;
                break;

                // 简洁
            case 1:
                strId = R.string.nav_settings_voice_mode_simple;
                break;

                // 静音
            case 2:
                strId = R.string.nav_settings_voice_mode_quiet;
                break;

            default:
                break;
        }
        subtitles[ITEM_VOICE_MODE].setText(strId);
    }

    /**
     * Maps the stored mode 0, 1, 2 to auto, day, night, the same order as the choices in
     * showDaynightDialog.
     */
    private void updateDaynightText() {
        int naviMode = NaviSettings.getDayAndNightMode(getApplicationContext());
        int strId = 0;
        if (naviMode == 0) {
            strId = R.string.menu_app_navi_auto;
        } else if (1 == naviMode) {
            strId = R.string.menu_app_navi_day;
        } else if (2 == naviMode) {
            strId = R.string.menu_app_navi_night;
        }

        subtitles[ITEM_DAYNIGHT].setText(strId);
    }

    @Override
    public void onClick(View v) {
        // Returns early on a null view so v.getId() is never called on it.
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.nav_settings_disclaimer:
                // Toggle rows flip the in-memory flag first; applyItemSetting then saves and
                // redraws from that new value, so the order matters.
                toggleItem(ITEM_DISCLAIMER);
                applyItemSetting(ITEM_DISCLAIMER);
                break;

            case R.id.nav_settings_orientation:
                toggleItem(ITEM_ORIENTATION);
                applyItemSetting(ITEM_ORIENTATION);
                break;


            case R.id.nav_settings_always_light:
                toggleItem(ITEM_ALWAYS_LIGHT);
                applyItemSetting(ITEM_ALWAYS_LIGHT);
                break;

            // Mode rows open a dialog, and their state changes only when a choice is picked.
            case R.id.nav_settings_daynight_mode:
                showDaynightDialog();
                break;

            case R.id.nav_settings_voice_mode:
                showVoiceModeDialog();
                break;

            case R.id.nav_settings_speed:
                toggleItem(ITEM_SPEED);
                applyItemSetting(ITEM_SPEED);
                break;

            case R.id.nav_settings_camera:
                toggleItem(ITEM_CAMERA);
                applyItemSetting(ITEM_CAMERA);
                break;

            case R.id.nav_settings_routecondition:
                toggleItem(ITEM_ROUTE_CONDITION);
                applyItemSetting(ITEM_ROUTE_CONDITION);
                break;

            case R.id.nav_settings_straight:
                toggleItem(ITEM_STRAIGHT);
                applyItemSetting(ITEM_STRAIGHT);
                break;

            case R.id.nav_settings_newtts:
                NaviStatistics.recordBehaviour("navi_setting_tts_download");
                // Only records the event and opens the download screen; nothing in items changes.
                launchActivity(new Intent(this, LYTTSDownloadActivity.class));
                break;

            case R.id.nav_settings_back:
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Opens a single-choice dialog with the stored voice mode preselected; a pick saves it, passes
     * it to NavEngine, resyncs the four speak-notify rows, redraws the subtitle and closes.
     */
    private void showVoiceModeDialog() {
        NaviStatistics.recordBehaviour("navi_setting_speak_mode");
        int voiceMode = NaviSettings.getVoiceMode(getApplicationContext());
        final String[] choices = new String[]{
                getResources().getString(R.string.nav_settings_voice_mode_safe),
                getResources().getString(R.string.nav_settings_voice_mode_simple),
                getResources().getString(R.string.nav_settings_voice_mode_quiet)
        };

        NavAlertDialog builder = new NavAlertDialog(this);
        builder.setTitle(getResources().getString(R.string.nav_settings_voice_mode_title))
                .setSingleChoiceItems(choices, voiceMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The index i is saved unchanged, so the choices must stay in the order
                        // updateVoiceModeText expects.
                        NaviSettings.setVoiceMode(getApplicationContext(), i);
                        NavEngine.getInstance().setVoiceMode(i);

                        switch (i) {
                            case 0:
                                NaviStatistics.recordBehaviour("navi_setting_speak_mode_safe");
                                items[ITEM_VOICE_MODE].mode = 0;
                                // Picking index 0 calls syncLinkedItems(true), which checks the
                                // four rows and saves false in each inverted flag and in
                                // NavEngine.
                                syncLinkedItems(true);
                                break;

                            case 1:
                                NaviStatistics.recordBehaviour("navi_setting_speak_mode_simple");
                                items[ITEM_VOICE_MODE].mode = 1;
                                // Simple and quiet both uncheck the four notify rows, saving true
                                // in each inverted flag.
                                syncLinkedItems(false);
                                break;

                            case 2:
                                NaviStatistics.recordBehaviour("navi_setting_speak_mode_nosound");
                                items[ITEM_VOICE_MODE].mode = 2;
                                syncLinkedItems(false);
                                break;

                            default:
                                break;
                        }

                        // applyItemSetting has no case for the voice row, so this call only
                        // redraws its subtitle through updateItem.
                        applyItemSetting(ITEM_VOICE_MODE);
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dlg_cancel), null)
                .create()
                .show();
    }

    /**
     * Follows the voice dialog's pattern for the day/night mode, with index 0 auto, 1 day and 2
     * night.
     */
    private void showDaynightDialog() {
        NaviStatistics.recordBehaviour("navi_settingpage_daynight_click");
        int naviMode = NaviSettings.getDayAndNightMode(getApplicationContext());

        final String[] choices = new String[]{
                getResources().getString(R.string.menu_app_navi_auto),
                getResources().getString(R.string.menu_app_navi_day),
                getResources().getString(R.string.menu_app_navi_night)
        };

        NavAlertDialog builder = new NavAlertDialog(this);
        builder.setTitle(getResources().getString(R.string.menu_app_navi_modeswitch))
                .setSingleChoiceItems(choices, naviMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the switch, so the picked index is stored even if no case
                        // below matches it.
                        NaviSettings.setDayAndNightMode(getApplicationContext(), which);

                        switch (which) {
                            // 自动模式
                            case 0:
                                NaviStatistics.recordBehaviour("navi_settingpage_daynight_auto");
                                // Auto checks the day/night state at once and then starts the
                                // timer; the day and night choices stop that timer.
                                NaviGuideManager.getInstance().checkDayNight();
                                NaviGuideManager.getInstance().startDayNightTimer();
                                items[ITEM_DAYNIGHT].mode = 0;
                                break;

                            // 日间模式
                            case 1:
                                NaviGuideManager.getInstance().stopDayNightTimer();
                                NaviStatistics.recordBehaviour("navi_settingpage_daynight_day");
                                // The engine style is set directly only while
                                // NaviState.dayNightChecked is false; when it is true no style
                                // call is made here.
                                if (!NaviGuideManager.NaviState.dayNightChecked) {
                                    NavEngine.getInstance().setStyleMode(2);
                                }
                                items[ITEM_DAYNIGHT].mode = 1;
                                break;

                            // 夜间模式
                            case 2:
                                NaviGuideManager.getInstance().stopDayNightTimer();
                                NaviStatistics.recordBehaviour("navi_settingpage_daynight_night");
                                if (!NaviGuideManager.NaviState.dayNightChecked) {
                                    NavEngine.getInstance().setStyleMode(3);
                                }
                                items[ITEM_DAYNIGHT].mode = 2;
                                break;

                            default:
                                break;
                        }

                        // No applyItemSetting case covers this row either, so this only refreshes
                        // the subtitle.
                        applyItemSetting(ITEM_DAYNIGHT);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dlg_cancel), null)
                .create()
                .show();
    }

    /**
     * Used only for check rows; mode rows never read checked.
     */
    private void toggleItem(int index) {
        items[index].checked = !items[index].checked;
    }

    /**
     * Sets the flag without saving or redrawing, so the caller must do both, as syncLinkedItems
     * does.
     */
    private void setItemChecked(int index, boolean check) {
        items[index].checked = check;
    }

    /**
     * Saves items[index], passes it to the component that uses it, records a statistics event,
     * then redraws the row; call it only after changing items[index].
     */
    private void applyItemSetting(int index) {
        switch (index) {
            case ITEM_DISCLAIMER:
                NaviSettings.setFirstUse(getApplicationContext(), items[index].checked);
                if (items[index].checked) {
                    NaviStatistics.recordBehaviour("navi_settingpage_declaration_open");
                } else {
                    NaviStatistics.recordBehaviour("navi_settingpage_declaration_close");
                }
                break;

            case ITEM_ORIENTATION:
                // Checked means landscape is enabled: the screen then asks for
                // NaviActivity.landscapeOrientation, and otherwise for portrait.
                boolean lockScreen = items[index].checked;
                if (lockScreen) {
                    NaviStatistics.recordBehaviour("navi_setting_orientation_change_close");
                } else {
                    NaviStatistics.recordBehaviour("navi_setting_orientation_change_open");
                }
                NaviSettings.setLandscapeEnabled(getApplicationContext().getApplicationContext(), lockScreen);
                setRequestedOrientation(lockScreen ? NaviActivity.landscapeOrientation : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // 给别的页面发送屏幕切换的广播
                Intent intent = new Intent("com.baidu.navi.orientation_changed_action");
                // The broadcast goes out after this screen has requested its own new orientation.
                sendBroadcast(intent);
                break;

            case ITEM_ALWAYS_LIGHT:
                // The saved flag and the NaviMapManager screen-on call both follow the new check
                // state.
                boolean m_navwakeLock = items[index].checked;
                NaviSettings.setAlwaysBright(getApplicationContext(), m_navwakeLock);
                if (m_navwakeLock) {
                    NaviStatistics.recordBehaviour("navi_settingpage_screen_open");
                    NaviMapManager.setScreenAlwaysOn(true);
                } else {
                    NaviStatistics.recordBehaviour("navi_settingpage_screen_close");
                    NaviMapManager.setScreenAlwaysOn(false);
                }
                break;

            // 超速提醒
            case ITEM_SPEED:
                // Inverts the check state back to the stored flag: checked true saves false, and
                // NavEngine setting 2 gets the same value.
                boolean isSpeed = items[index].checked ? false : true;
                NaviSettings.setOverSpeed(getApplicationContext(), isSpeed);
                NavEngine.getInstance().changeSpeakNotifySetting(2, isSpeed);
                if (isSpeed) {
                    NaviStatistics.recordBehaviour("navi_setting_overspeed_close");
                } else {
                    NaviStatistics.recordBehaviour("navi_setting_overspeed_open");
                }
                break;

            // 摄像头语音提醒
            case ITEM_CAMERA:
                boolean isCamera = items[index].checked ? false : true;
                NaviSettings.setCameraSpeakNotify(getApplicationContext(), isCamera);
                // The camera row drives two engine settings, 4 and 3, with one value.
                NavEngine.getInstance().changeSpeakNotifySetting(4, isCamera);
                NavEngine.getInstance().changeSpeakNotifySetting(3, isCamera);
                if (isCamera) {
                    NaviStatistics.recordBehaviour("navi_setting_eleceye_voice_close");
                } else {
                    NaviStatistics.recordBehaviour("navi_setting_eleceye_voice_open");
                }
                break;

            // 路况播报
            case ITEM_ROUTE_CONDITION:
                // Same inversion as the speed row, passed to NavEngine setting 16.
                boolean isRoute = items[index].checked ? false : true;
                if (isRoute) {
                    NaviStatistics.recordBehaviour("navi_setting_road_condition_close");
                } else {
                    NaviStatistics.recordBehaviour("navi_setting_road_condition_open");
                }
                NaviSettings.setRouteCondition(getApplicationContext(), isRoute);
                NavEngine.getInstance().changeSpeakNotifySetting(16, isRoute);
                break;

            case ITEM_STRAIGHT:
                // Same inversion, passed to NavEngine setting 17.
                boolean isStraight = items[index].checked ? false : true;
                if (isStraight) {
                    NaviStatistics.recordBehaviour("navi_setting_straight_close");
                } else {
                    NaviStatistics.recordBehaviour("navi_setting_straight_open");
                }
                NaviSettings.setStraight(getApplicationContext(), isStraight);
                NavEngine.getInstance().changeSpeakNotifySetting(17, isStraight);
                break;

            default:
                break;
        }

        // Every index, even one with no case above, ends here, so callers get the redraw without
        // calling updateItem themselves.
        updateItem(index);
    }

    /**
     * Reads checkBoxes[index], so only indexes bound in initViews may reach here; updateItem sends
     * only those.
     */
    private void updateCheckIcon(int index) {
        if (items[index].checked) {
            checkBoxes[index].setImageResource(R.drawable.nav_checkin_icon);
        } else {
            checkBoxes[index].setImageResource(R.drawable.nav_checkout_icon);
        }
    }

    /**
     * Gives the speed, camera, route and straight rows one check state, in items, NaviSettings and
     * NavEngine, and redraws each; for example, checked false saves true in every inverted flag.
     */
    private void syncLinkedItems(boolean checked) {
        // 开启安全模式，则默认开启
        boolean isSpeed = checked ? false : true;

        setItemChecked(ITEM_SPEED, checked);
        NaviSettings.setOverSpeed(getApplicationContext(), isSpeed);
        NavEngine.getInstance().changeSpeakNotifySetting(2, isSpeed);
        updateItem(ITEM_SPEED);

        setItemChecked(ITEM_CAMERA, checked);
        // isSpeed is reused for all four rows because each of them stores the inverse of checked.
        NaviSettings.setCameraSpeakNotify(getApplicationContext(), isSpeed);
        NavEngine.getInstance().changeSpeakNotifySetting(4, isSpeed);
        NavEngine.getInstance().changeSpeakNotifySetting(3, isSpeed);
        updateItem(ITEM_CAMERA);

        setItemChecked(ITEM_ROUTE_CONDITION, checked);
        NaviSettings.setRouteCondition(getApplicationContext(), isSpeed);
        NavEngine.getInstance().changeSpeakNotifySetting(16, isSpeed);
        updateItem(ITEM_ROUTE_CONDITION);

        setItemChecked(ITEM_STRAIGHT, checked);
        NaviSettings.setStraight(getApplicationContext(), isSpeed);
        NavEngine.getInstance().changeSpeakNotifySetting(17, isSpeed);
        updateItem(ITEM_STRAIGHT);
    }

    /**
     * Per-row model: checked holds the state of icon rows, and mode holds the picked index of
     * dialog rows.
     */
    private class SettingItem {
        boolean toggle;
        boolean checked;
        int mode;
    }
}
