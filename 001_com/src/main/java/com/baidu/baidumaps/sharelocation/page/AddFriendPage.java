/*
 * Runs the screen where a user picks phone contacts to invite into a location-sharing gathering,
 * either adding them to an existing activity or creating a new one, and optionally sending the
 * invite through WeChat. onViewCreated reads the destination, member count, activity id, share URL
 * and preselected contacts from the arguments. initViews then wires the contact list, search box,
 * index bar and bottom selection strip, and starts a background thread whose completion reaches
 * the UI through uiHandler. The share button and the adapter's selection callback both lead, after
 * a nickname check, to createActivity or sendParticipants. Their results come back as
 * MessageEvents to update() while the page is resumed, and update() then opens the shared map,
 * goes back, or launches the WeChat invite depending on the inviting and hasActivity flags.
 */
package com.baidu.baidumaps.sharelocation.page;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.util.ThreadManager;
import com.baidu.baidumaps.share.WechatShareManager;
import com.baidu.baidumaps.sharelocation.ShareLocConstants;
import com.baidu.baidumaps.sharelocation.adapter.SectionListViewAdapter;
import com.baidu.baidumaps.sharelocation.controller.BottomFriendList;
import com.baidu.baidumaps.sharelocation.controller.ContactFilter;
import com.baidu.baidumaps.sharelocation.controller.ContactManager;
import com.baidu.baidumaps.sharelocation.controller.ProtocolDialogHelper;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationSession;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.object.ContactInfo;
import com.baidu.baidumaps.sharelocation.object.ContactItem;
import com.baidu.baidumaps.sharelocation.object.DestinationInfo;
import com.baidu.baidumaps.sharelocation.object.Partner;
import com.baidu.baidumaps.sharelocation.object.SessionRequestBuilder;
import com.baidu.baidumaps.sharelocation.object.UserInfo;
import com.baidu.baidumaps.sharelocation.object.parser.ActivityDetailParser;
import com.baidu.baidumaps.sharelocation.object.parser.AlertParser;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.baidumaps.sharelocation.widget.InputDialogBuilder;
import com.baidu.baidumaps.sharelocation.widget.SlidingBar;
import com.baidu.baidumaps.sharelocation.widget.dialog.AddFriendCancelListener;
import com.baidu.baidumaps.sharelocation.widget.dialog.MapCancelListener;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.common.util.ThumbnailLoadTask;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 邀请好友加入聚会页面
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class AddFriendPage extends ShareLoactionBasePage implements
        TextWatcher, View.OnClickListener, Observer {
    /**
     * Replaced each time initViews runs, so it is always the handler of this page's most
     * recently created view.
     */
    private Handler uiHandler;
    /**
     * Lifetime passed to SessionRequestBuilder.setDuration in createActivity; 7200 seconds is two
     * hours.
     */
    public static final int DEFAULT_EXPIRE_SECONDS = 7200;
    /**
     * Values for the static sLoadState. initViews resets it to STATE_IDLE just before starting the
     * loader thread. onContactsLoaded turns STATE_LOADING into STATE_DONE and otherwise does the
     * full contact load.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    public static final int SOURCE_CONTACTS = 1;
    public static final int SOURCE_FRIENDS = 2;
    public static final int SOURCE_GROUP = 3;
    public static final int SOURCE_RECENT = 4;
    public static final int REQUEST_PICK_CONTACTS = 100;
    public static final int REQUEST_PICK_FRIENDS = 101;
    public static final String TAG = AddFriendPage.class.getSimpleName();

    /**
     * Bundle keys for the request built by loginAccount: the device id, AccountUtils.cachedBduss
     * and the chosen nickname.
     */
    private static final String CUID_KEY = "cuid";
    private static final String BDUSS_KEY = "bduss";
    private static final String NICK_KEY = "nick";
    /**
     * Static, so it is shared by every instance of this page and outlives any one of them; see
     * STATE_IDLE for how it changes.
     */
    public static int sLoadState = 0;
    /**
     * Holds the destination, share URL, contact lists and overlay flag. It is created lazily in
     * onViewCreated and kept if the view is recreated on the same instance, but initViews replaces
     * its contact lists each time.
     */
    private PageState state;
    /* 标题部分 */
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    /* 主体部分 */
    private EditText searchEditText;
    private ListView listView = null;
    private ContactFilter contactFilter;
    private View headerView = null;
    private SectionListViewAdapter adapter = null;
    private SlidingBar slidingBar = null;
    private HorizontalScrollView bottomScroll = null;
    private BottomFriendList bottomController = null;
    /**
     * Created in initViews; it enables the share button only while the adapter reports a non-zero
     * selection count.
     */
    private SectionListViewAdapter.CountListener countListener = null;
    private Button shareButton = null;
    private LinearLayout bottomContainer = null;
    private ShareClickListener shareClickListener = new ShareClickListener();

    /**
     * Used to add sideLetterView as its own window above the page in initViews and to remove it
     * again in onDestroyView.
     */
    private WindowManager windowManager;
    private TextView sideLetterView;

    /**
     * Filled from the group-info reply in update() during the invite flow and then passed to
     * shareActivityInvite. If that request or its parsing fails, it keeps its earlier value, and a
     * null value makes shareActivityInvite report a network error and close the page.
     */
    private String shareUrl = null;
    /**
     * Built once by showNicknameDialog and reused on later calls; onDestroyView dismisses it if it
     * is still showing.
     */
    public Dialog nickDialog = null;
    /**
     * Set by adapterListener and cleared by the share button and after the invite is launched. In
     * update(), it decides whether a 620 success opens the WeChat invite (true) or the shared map
     * (false).
     */
    public boolean inviting = false;
    public ImageView bottomFrame = null;
    public TextView emptyView;
    /**
     * How many more members may be selected. readArguments sets it to MAX_ACTIVITY_MEMBERS minus
     * the count already in the activity, and initViews passes it to the adapter as its maximum
     * selectable count.
     */
    public int remainingSlots = ShareLocConstants.MAX_ACTIVITY_MEMBERS;

    /**
     * True when the arguments say an activity already exists. In that case, selections are added
     * to activityId through sendParticipants instead of creating a new activity, and a WeChat
     * failure does not quit the activity.
     */
    public boolean hasActivity = false;
    /**
     * Nickname used by createActivity when event 627 succeeds. It is set from getNickname in
     * hideKeyboard or from the trimmed input of the nickname dialog.
     */
    public String userName = null;
    /**
     * Id of the current activity. It comes from the arguments when hasActivity is true, and
     * otherwise is parsed from the stopShare reply in update(). When it is null, sendParticipants,
     * quitActivity and isActivityJoined return false without sending anything.
     */
    public String activityId = null;
    public int selectedIndex = -1;
    /**
     * List position to scroll to once the full list is shown again; -1 means none. Message 1 sets
     * it from arg1, message 2 schedules message 4, and message 4 scrolls and resets it to -1.
     */
    public int scrollTargetPosition = -1;
    //目的地刚刚设置过，设置一次提示Toast
    public boolean destinationJustSet = false;
    /**
     * Set by showNoContacts. It keeps onResume and onConfigurationChanged from showing the index
     * bar over an empty page.
     */
    public boolean noContacts = false;

    private Thread loadThread = null;
    /**
     * True while search results from ContactManager.resultList are shown (message 3); message 2
     * clears it. onBackClicked uses it to leave search before leaving the page.
     */
    public boolean searchMode = false;
    public int listState = 0;
    /**
     * Window soft-input mode saved in onCreateView so onDestroyView can restore it; -1 means
     * nothing was saved.
     */
    private int savedSoftInputMode = -1;

    /**
     * Action names sent to StatisticsManager at the matching user steps.
     */
    public static String STAT_SHARE_CLICK = "fir_share";
    public static String STAT_WEIXIN = "fir_wei";
    public static String STAT_WEIXIN_SHOW = "fir_wei_show";
    public static String STAT_WEIXIN_BACK = "fir_wei_back";
    public static String STAT_NICK_SHOW = "nick_show";
    public static String STAT_NICK_SET_OK = "nick_set_y";
    public static String STAT_NICK_SET_CANCEL = "nick_set_c";
    public static String STAT_FRIEND_SHOW = "fir_show";
    public static String STAT_ADDR_NO_PERMISSION = "fir_addr_n";
    /**
     * 当用户选定微信好友之后回调
     */
    private SectionListViewAdapter.ContactSelectListener adapterListener = new SectionListViewAdapter.ContactSelectListener() {

        // Runs when the adapter reports a selection through this listener. With an existing
        // activity, it shares the URL from the arguments right away. Otherwise it starts the
        // create flow, asking for a nickname first if none is set. inviting stays true, so the 620
        // success branch in update() opens the WeChat invite rather than the map.
        @Override
        public void onSelectionChanged() {
            StatisticsManager.getInstance().sendStatAction(STAT_WEIXIN);
            inviting = true;
            if (hasActivity) {
                String url = state.shareType;
                shareActivityInvite(url);
            } else {
                String name = getNickname();


                if (name == null || name.length() == 0) {
                    showNicknameDialog();
                } else {
                    hideKeyboard();
                }
            }
        }

    };

    /**
     * 微信分享
     */

    public void shareActivityInvite(String mUrl) {
        // A null URL means no share link was obtained, so the user sees a network-error toast and
        // the page goes back. Otherwise the WeChat reply handler decides what comes next. On
        // success, an existing activity just goes back, and a new one either submits the
        // bottom-strip contacts or opens the map. On any other code, a newly created activity is
        // left through quitActivity.
        if (mUrl == null) {
            Toast.makeText(BaiduMapApplication.getInstance(), "网络异常，分享失败",
                    Toast.LENGTH_LONG).show();
            getPageNavigator().goBack();
        } else {
            IWXAPIEventHandler response = new IWXAPIEventHandler() {

                @Override
                public void onReq(final BaseReq paramWXBaseReq) {

                }

                @Override
                public void onResp(final BaseResp resp) {
                    // errCode 0 is the success code of the WeChat SDK reply. A new activity with
                    // contacts in the bottom strip sends them as participants; one with none opens
                    // the map directly.
                    if (resp.errCode == 0) {
                        StatisticsManager.getInstance().sendStatAction(STAT_WEIXIN_BACK);
                        if (hasActivity) {
                            getPageNavigator().goBack();
                        } else if (bottomController != null
                                && bottomController.getItemCount() > 0) {
                            sendParticipants();
                        } else {
                            openSharelocationMap(activityId);
                        }
                    } else if (resp.errCode == -2) {
                        if (!hasActivity) {
                            quitActivity();
                        }
                    } else {
                        if (!hasActivity) {
                            quitActivity();
                        }
                    }
                }
            };
            // The title and text depend on whether a destination was set. For example, with
            // nickname N and destination P, the title reads 来自N的聚会邀请 and the text names P and
            // embeds the URL. The nickname is inserted as is, so a null nickname prints as null.
            String mTitle = null;
            String mContent = "位置共享：" + mUrl;
            String name = getNickname();
            if (state.destName != null && state.destName.length() > 0) {
                mContent = "我（" + name + "）" + "想邀请你前往" + state.destName
                        + "参加聚会，赶紧点击" + mUrl + "回应吧！";
                mTitle = "来自" + name + "的聚会邀请";
            } else {
                mContent = "我（" + name + "）" + "想邀请你共享位置，赶紧点击" + mUrl
                        + "回应吧！";
                mTitle = "来自" + name + "的位置共享邀请";
            }
            //微信分享
            WechatShareManager.getInstance().shareWebpage(mTitle, mContent,
                    mContent, response, mUrl);
        }
    }

    private boolean isActivityJoined() {
        // Returns false without asking the controller when no activity id is known; the
        // controller's answer is returned otherwise.
        if (activityId == null) {
            return false;
        }
        return ShareLocationController.getInstance().checkActivity(
                activityId);
    }

    private boolean sendParticipants() {
        // Builds a session update for activityId that adds every contact in the bottom strip as a
        // participant, then commits it. It returns false without committing when there is no
        // activity id or the strip is empty, and otherwise returns what commitChanges returns. The
        // share button goes back at once on false.
        ShareLocationSession session = new ShareLocationSession();
        if (activityId != null) {
            session.init(activityId);
            List<ContactItem> mList = null;
            if (bottomController != null)
                mList = bottomController.getItems();
            if (mList == null || mList.size() == 0)
                return false;
            for (int i = 0; i < mList.size(); i++) {
                ContactItem info = mList.get(i);
                // Each partner carries only the display name, phone number and phonebook id; the
                // first two constructor arguments are null and the last is -1.
                Partner partner = new Partner(null, null, info.displayName, -1);
                partner.setPhone(info.phoneNumber);
                partner.setId(info.phonebookId);
                session.putParam("participants", partner);
            }
            return session.commitChanges();
        } else {
            return false;
        }
    }

    /**
     * Records the page-shown statistic once per creation of the page instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatisticsManager.getInstance().sendStatAction(STAT_FRIEND_SHOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saves the current soft-input mode, then forces adjust-pan with the keyboard hidden, so
        // the search box does not open the keyboard on entry. onDestroyView puts the saved mode
        // back.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (params != null) {
            savedSoftInputMode = params.softInputMode;
        }
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return inflater.inflate(R.layout.sharelocation_addfriend, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments arrive nested under one bundle key. With no arguments, or no nested bundle,
        // the destination is reset to an empty name at 0,0, which createActivity then sends.
        Bundle bundle = this.getArguments();
        if (state == null) {
            state = new PageState();
        }
        if (bundle != null) {
            readArguments(bundle.getBundle("com.baidu.BaiduMap.ADDFREIND_BUNDLE"));
        } else {
            resetState();
        }
        this.initViews(view);
    }

    /**
     * Clears the destination to an empty name at 0,0. createActivity then uses the shared-location
     * subject instead of the gathering one, and the WeChat text drops the destination.
     */
    private void resetState() {
        if (state != null) {
            state.destName = "";
            state.destX = 0;
            state.destY = 0;
            destinationJustSet = false;
        }
    }

    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            resetState();
        } else {
            // A parcelled destination fills in the name and coordinates and arms the one-time
            // toast; without one, the destination is cleared.
            DestinationInfo desInfo = new DestinationInfo();
            desInfo = bundle
                    .getParcelable("destination_info");
            if (desInfo != null) {
                state.destName = desInfo.startName;
                state.destX = desInfo.point.x;
                state.destY = desInfo.point.y;
                destinationJustSet = true;//说明是刚刚设置过目的地
            } else {
                resetState();
            }
            // Free slots are derived from how many members the activity already has. For example,
            // if MAX_ACTIVITY_MEMBERS were 10 and KEY_COUNT 3, remainingSlots would be 7. A
            // missing count reads as 0 and leaves the full maximum.
            int realnum = bundle.getInt(ShareLocConstants.KEY_COUNT, 0);
            remainingSlots = ShareLocConstants.MAX_ACTIVITY_MEMBERS - realnum;
            hasActivity = bundle.getBoolean(ShareLocConstants.KEY_FLAG,
                    false);
            if (hasActivity) {
                // activityId is taken from the arguments only for an existing activity; a new
                // activity gets its id later from the reply handled in update().
                activityId = bundle.getString(ShareLocConstants.KEY_AID);
            }
            // The URL that adapterListener shares for an existing activity.
            state.shareType = bundle.getString(ShareLocConstants.KEY_URL);

            // Preselected contacts are handed to ContactManager. After the load,
            // restoreSelectedContacts puts ContactManager.matchedContacts into the bottom strip.
            state.selectedContacts = bundle
                    .getParcelableArrayList(ShareLocConstants.KEY_CONTACTS);

            ContactManager.getInstance()
                    .setFriendContacts(state.selectedContacts);
        }
    }

    private void backToPrevious() {
        // Goes back with the contacts now in the bottom strip, or null when there are none. The
        // caller's tagRequest is copied into the result, and getInt makes it 0 when the arguments
        // lack it.
        Bundle bundle = new Bundle();
        ArrayList<ContactInfo> checkedMembers = buildContactInfos();
        bundle.putParcelableArrayList(ShareLocConstants.KEY_CONTACTS,
                checkedMembers);
        Bundle mArgument = getArguments();
        if (mArgument != null) {
            int request = mArgument.getInt("tagRequest");
            bundle.putInt("tagRequest", request);
        }
        getPageNavigator().goBack(bundle);
    }

    private ArrayList<ContactInfo> buildContactInfos() {
        // Returns null rather than an empty list when nothing is selected, so backToPrevious
        // passes null under KEY_CONTACTS.
        if (bottomController == null || bottomController.getItemCount() == 0)
            return null;
        List<ContactItem> contactItems = bottomController.getItems();
        ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
        for (int i = 0; i < contactItems.size(); i++) {
            ContactItem item = contactItems.get(i);
            ContactInfo cInfo = new ContactInfo();
            cInfo.setName(item.displayName);
            cInfo.setId(item.phonebookId);
            cInfo.setPhone(item.phoneNumber);
            contactInfos.add(cInfo);
        }
        return contactInfos;
    }

    /**
     * 把之前选中的联系人加入底部列表
     */
    private void restoreSelectedContacts() {
        // Copies the contacts ContactManager holds in matchedContacts into the bottom strip. It
        // runs from refreshContacts after the load, and onDestroyView clears matchedContacts when
        // the view goes away.
        ArrayList<ContactItem> selectItems = ContactManager.getInstance().matchedContacts;
        if (null != bottomController && null != selectItems && selectItems.size() > 0) {
            for (int i = 0; i < selectItems.size(); i++) {
                bottomController.addItem(selectItems.get(i));
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private void initViews(View mainView) {
        // The title bar's right button is hidden, yet its layout is still set to a 24dp square
        // centred vertically. The right margin of 20 is in pixels because it is not converted.
        View mView = mainView.findViewById(R.id.title_bar);
        titleText = (TextView) mView.findViewById(R.id.title);
        leftButton = (Button) mView.findViewById(R.id.title_btn_left);
        rightButton = (Button) mView.findViewById(R.id.title_btn_right);
        rightButton.setVisibility(View.GONE);
        titleText.setText(R.string.add_fri);
        leftButton.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton
                .getLayoutParams();
        int dimens = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24,
                getResources().getDisplayMetrics());
        params.height = dimens;
        params.width = dimens;
        params.topMargin = 0;
        params.rightMargin = 20;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButton.requestLayout();

        listView = (ListView) mainView.findViewById(R.id.ListView_frilsadd);
        slidingBar = (SlidingBar) mainView.findViewById(R.id.sideBar);
        bottomScroll = (HorizontalScrollView) mainView
                .findViewById(R.id.bottom_list_container);
        bottomContainer = (LinearLayout) mainView
                .findViewById(R.id.bottom_container);
        // The bottom strip holds the chosen contacts. It is handed to the adapter, and
        // sendParticipants, createActivity, buildContactInfos and refreshContacts read it.
        bottomController = new BottomFriendList(bottomScroll);

        bottomFrame = (ImageView) mainView.findViewById(R.id.bottom_frame);

        // The share button starts disabled with the grey background; countListener and
        // refreshContacts enable it once at least one contact is selected.
        shareButton = (Button) mainView.findViewById(R.id.btn_share);
        shareButton.setBackgroundResource(R.drawable.btn_dialog_cancel_normal);
        shareButton.setClickable(false);
        shareButton.setEnabled(false);

        // count is a decimal string from the adapter; null or "0" disables the button. For
        // example, "3" gives the text shared_btn_dex(3), a blue enabled button and the with-person
        // frame image. A non-numeric count would throw from Integer.valueOf.
        countListener = new SectionListViewAdapter.CountListener() {

            @Override
            public void onCountChanged(String count) {
                String message = getString(R.string.shared_btn_dex);
                if (null != count)
                    message = message + "(" + count + ")";
                int num = 0;
                if (null != count) {
                    num = Integer.valueOf(count);
                }
                if (0 == num) {
                    shareButton
                            .setBackgroundResource(R.drawable.btn_dialog_cancel_normal);
                    shareButton.setClickable(false);
                    shareButton.setEnabled(false);
                    bottomFrame.setImageResource(R.drawable.contact_frame_noperson);

                } else {
                    shareButton
                            .setBackgroundResource(R.drawable.btn_title_blue);
                    shareButton.setEnabled(true);
                    shareButton.setClickable(true);
                    bottomFrame.setImageResource(R.drawable.contact_fram_haveperson);
                }

                shareButton.setText(message);
            }

        };
        shareButton.setOnClickListener(shareClickListener);

        // Fresh lists are created on each view creation; refreshContacts fills friendList from
        // ContactManager.displayList.
        state.friendList = new ArrayList<ContactItem>();
        state.friendsSnapshot = new ArrayList<ContactItem>();

        // The search box lives in a list header, so it scrolls with the contacts; showNoContacts
        // removes this header and the box with it.
        headerView = LayoutInflater.from(BaiduMapApplication.getInstance()).inflate(
                R.layout.addfriend_listview_header, null);
        listView.addHeaderView(headerView);

        // Each text change reaches contactFilter.filter through afterTextChanged.
        searchEditText = (EditText) headerView.findViewById(R.id.editText1);
        searchEditText.addTextChangedListener(this);

        adapter = new SectionListViewAdapter(
                BaiduMapApplication.getInstance());
        adapter.setBottomController(bottomController);
        adapter.setCountListener(countListener);
        adapter.setSelectListener(adapterListener);
        adapter.setMaxSelectable(remainingSlots);
        listView.setAdapter(adapter);

        adapter.setListView(listView);
        slidingBar.setListView(listView);

        emptyView = (TextView) mainView.findViewById(R.id.empty_text);

        // The filter wraps the adapter and is given uiHandler further down, as the adapter is.
        contactFilter = new ContactFilter(adapter);

        // The index bar's letter overlay is inflated from the application context, starts
        // invisible and is added as a separate window later, in the posted runnable.
        windowManager = (WindowManager) getActivity().getSystemService("window");
        LayoutInflater mInflate = (LayoutInflater) BaiduMapApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sideLetterView = (TextView) mInflate.inflate(R.layout.list_position,
                null);
        sideLetterView.setVisibility(View.INVISIBLE);
        int textsize = ThumbnailLoadTask
                .dpToPx(BaiduMapApplication.getInstance(), 10.0F);
        slidingBar.setTextSize(textsize);
        slidingBar.setOverlayView(sideLetterView);

        // Handles the UI-thread messages: -255 after the background load, 1 to clear the search
        // and remember a scroll target, 2 to show the full list, 3 to show search results and 4 to
        // scroll. The adapter and contactFilter also receive this handler, so they can send these
        // codes.
        uiHandler = new Handler() {
            @SuppressLint("UseSparseArrays")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == -255) {
                    refreshContacts();
                } else if (msg.what == 1) {
                    // Clearing the text fires afterTextChanged, which runs the filter again with
                    // an empty constraint; the soft keyboard is then hidden from the search box's
                    // window.
                    if (null != searchEditText) {
                        searchEditText.setText("");
                        scrollTargetPosition = msg.arg1;
                        InputMethodManager imm = (InputMethodManager) BaiduMapApplication.getInstance()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                } else if (msg.what == 2) {
                    if (null != adapter) {
                        // Shows the full display list and restores the index bar only in portrait,
                        // matching onConfigurationChanged; the bottom strip reappears.
                        adapter.setData(ContactManager.getInstance().displayList);
                    }

                    if (slidingBar != null && BaiduMapApplication.getInstance().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        slidingBar.setVisibility(View.VISIBLE);
                    }
                    if (bottomContainer != null) {
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                    searchMode = false;
                    //刷新listView之后的滚动
                    if (scrollTargetPosition >= 0) {
                        // The scroll is posted as message 4, 150 ms after setData, rather than
                        // done here; message 4 then clears scrollTargetPosition.
                        Message scrollMsg = Message.obtain();
                        scrollMsg.what = 4;
                        uiHandler.sendMessageDelayed(scrollMsg, 150);
                    }
                } else if (msg.what == 3) {
                    if (null != adapter) {
                        // Search results are copied into a new list before setData, so the adapter
                        // does not hold ContactManager.resultList itself. The index bar and bottom
                        // strip are hidden while searching.
                        ArrayList<ContactItem> mSearchdata = new ArrayList<ContactItem>();
                        mSearchdata.addAll(ContactManager.getInstance().resultList);
                        adapter.setData(mSearchdata);
                    }

                    if (slidingBar != null)
                        slidingBar.setVisibility(View.GONE);
                    if (bottomContainer != null)
                        bottomContainer.setVisibility(View.GONE);
                    searchMode = true;

                } else if (msg.what == 4) {
                    //scroll to the right position
                    listView.setSelectionFromTop(scrollTargetPosition, 0);
                    scrollTargetPosition = -1;
                }
            }

        };

        adapter.setHandler(uiHandler);
        contactFilter.setHandler(uiHandler);
        // Adding the overlay window is posted, so it runs after this setup returns and only while
        // the activity is alive. overlayAdded guards against adding the same view twice, and
        // onDestroyView removes it and clears the flag. The window is neither focusable nor
        // touchable, so touches pass through to the page.
        uiHandler.post(new Runnable() {
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (!state.overlayAdded) {
                        state.overlayAdded = true;
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, // 不可触摸
                                PixelFormat.TRANSLUCENT);

                        windowManager.addView(sideLetterView, lp);
                    }
                }
            }
        });

        // A cancellable progress dialog covers the contact load; refreshContacts dismisses it.
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            ProgressDialogHelper.showDialogWithCancel(getActivity(),
                    getActivity().getString(R.string.shared_title),
                    getActivity().getString(R.string.shared_loadfriend),
                    new AddFriendCancelListener());
        }

        // Contacts load off the UI thread, and the thread then posts -255 so refreshContacts runs
        // on the handler's thread. uiHandler is read when the message is sent, so the message goes
        // to the handler of the most recently created view.
        loadThread = new Thread() {

            @Override
            public void run() {
                loadContacts(BaiduMapApplication.getInstance());
                Message msg = Message.obtain();
                msg.what = -255;
                msg.arg1 = 0;
                msg.arg2 = 0;
                uiHandler.sendMessage(msg);

                sLoadState = STATE_FAILED;
            }

        };
        // Setting STATE_IDLE before start means onContactsLoaded takes its full-load branch,
        // unless other code sets STATE_LOADING in between.
        sLoadState = STATE_IDLE;
        loadThread.start();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The index bar is shown only in portrait and only when contacts exist, and its 10dp text
        // size is reapplied after the change; landscape hides it.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && slidingBar != null && !noContacts) {
            slidingBar.setVisibility(View.VISIBLE);
            int textsize = ThumbnailLoadTask
                    .dpToPx(BaiduMapApplication.getInstance(), 10.0F);
            slidingBar.setTextSize(textsize);
            slidingBar.invalidate();
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && slidingBar != null && !noContacts) {
            slidingBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void refreshContacts() {
        // Runs on the UI thread after the background load. It rebuilds ContactManager's display
        // list, mirrors it in friendList and shares the checked-state map with the adapter. It
        // then restores earlier selections into the bottom strip.
        state.friendList.clear();
        ContactManager.getInstance().rebuildDisplayList();
        state.friendList.clear();
        state.friendList.addAll(ContactManager.getInstance().displayList);
        state.checkedMap = ContactManager.getInstance().getCheckedStates();
        state.friendsSnapshot.clear();

        adapter.setCheckedMap(state.checkedMap);
        adapter.setData(ContactManager.getInstance().displayList);
        restoreSelectedContacts();

        // The share button is set here from the bottom strip's count, the same way countListener
        // does it. For example, 2 restored contacts give an enabled button labelled
        // shared_btn_dex(2).
        if (null != bottomController && bottomController.getItemCount() > 0) {
            shareButton.setBackgroundResource(R.drawable.btn_title_blue);
            shareButton.setEnabled(true);
            shareButton.setClickable(true);
            bottomFrame.setImageResource(R.drawable.contact_fram_haveperson);
            String count = String.valueOf(bottomController.getItemCount());

            String message = getString(R.string.shared_btn_dex);
            if (null != count)
                message = message + "(" + count + ")";

            shareButton.setText(message);
        }
        // The loading dialog from initViews ends here, whatever the outcome below.
        ProgressDialogHelper.dismissDialog();

        // A finished query with contactsLoaded false is treated as denied permission: a toast, the
        // permission text and a statistic follow. Otherwise an empty phone book gets its own text.
        // Both cases hide the list through showNoContacts.
        if (ContactManager.getInstance().queryDone
                && !ContactManager.contactsLoaded) {
            Toast.makeText(BaiduMapApplication.getInstance().getApplicationContext(),
                    "获取手机通讯录的权限已经被系统禁止，请打开授权，以获得通讯录",
                    Toast.LENGTH_LONG).show();

            emptyView
                    .setText(getString(R.string.shared_nopermission_des));
            //统计
            StatisticsManager.getInstance().sendStatAction(STAT_ADDR_NO_PERMISSION);
            showNoContacts();
        } else if (ContactManager.getInstance().isEmptyOfContacts()) {
            emptyView
                    .setText(getString(R.string.shared_nocontact_des));
            showNoContacts();
        }
    }

    private void showNoContacts() {
        // Removing the header also removes the search box. noContacts keeps the index bar hidden
        // on later resumes and rotations.
        emptyView.setVisibility(View.VISIBLE);
        slidingBar.setVisibility(View.GONE);
        listView.removeHeaderView(headerView);
        noContacts = true;
    }

    public void loadContacts(Context ctx) {
        // Runs on the loader thread: it resets the recent list, adds the WeChat entry, loads
        // recent contacts, and then loads the phone book through onContactsLoaded.
        ContactManager.getInstance().clearRecentList();
        ContactManager.getInstance().addWeixinEntry(ctx);
        ContactManager.getInstance().loadRecentContacts();

        onContactsLoaded(ctx);
    }

    public void onContactsLoaded(Context ctx) {
        // If STATE_LOADING is already set, this call only marks the load done; otherwise it loads
        // contacts and updates their selection in ContactManager.
        if (sLoadState == STATE_LOADING) {
            sLoadState = STATE_DONE;
        } else {
            ContactManager.getInstance().loadContacts();
            ContactManager.getInstance().updateContactSelection();
        }
    }

    public boolean quitActivity() {
        // Leaves activityId by sending op "out" through sendRouteInfo and returns its result; it
        // returns false without sending when no id is known. The progress dialog is shown only
        // while the page is attached and not being removed.
        if (activityId == null) {
            return false;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !isRemoving()) {
            ProgressDialogHelper.showDialogWithCancel(getActivity(), "",
                    getActivity().getString(R.string.shareactivity_weixin_loaing),
                    new AddFriendCancelListener());
        }

        Bundle req = new Bundle();
        req.putString("aid", activityId);
        req.putString("op", "out");
        boolean retMsg = ShareLocationManager.getInstance().sendRouteInfo(req);
        return retMsg;
    }

    /**
     * update() is registered only between onResume and onPause, so events that arrive while the
     * page is paused are not handled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        ShareMessageHub.getInstance().deleteObserver(this);


    }

    /**
     * Registers for events, then sets the index bar for the current orientation; in portrait it
     * stays hidden when there are no contacts. The destination toast shows once.
     */
    @Override
    public void onResume() {
        super.onResume();

        ShareMessageHub.getInstance().addObserver(this);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slidingBar.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT && !noContacts) {
            slidingBar.setVisibility(View.VISIBLE);
        }

        //目的地刚刚设置过，设置一次提示
        if (destinationJustSet) {
            Toast.makeText(BaiduMapApplication.getInstance(), "目的地设置成功，请选择好友",
                    Toast.LENGTH_LONG).show();
            destinationJustSet = false;
        }
    }

    /**
     * Undoes the view setup: restores the keyboard mode, closes the nickname dialog, removes the
     * overlay window, and clears the selected-contact lists in state and in ContactManager.
     */
    @Override
    public void onDestroyView() {
        //恢复键盘
        if (savedSoftInputMode >= 0) {
            getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
        }

        if (nickDialog != null && nickDialog.isShowing()) {
            nickDialog.dismiss();
        }
        if (windowManager != null && sideLetterView != null) {
            // removeView throws if the view is not attached, for example when the posted runnable
            // never ran; the exception is printed, and overlayAdded is reset either way.
            try {
                windowManager.removeView(sideLetterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (state != null) {
                state.overlayAdded = false;
            }
        }

        if (state != null && state.selectedContacts != null) {
            state.selectedContacts.clear();
        }
        if (ContactManager.getInstance().matchedContacts != null) {
            ContactManager.getInstance().matchedContacts.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the device id, AccountUtils.cachedBduss and the nickname to
     * ShareLocationManager.loginAccount and returns its result.
     */
    private boolean loginAccount(String name) {
        Bundle req = new Bundle();
        req.putString(CUID_KEY, DeviceInfo.getInstance().getCuid());
        req.putString(BDUSS_KEY, AccountUtils.cachedBduss);
        req.putString(NICK_KEY, name);
        return ShareLocationManager.getInstance().loginAccount(req);
    }

    public void setNickname(final String couname) {
        // Without a ready SIM, only a network-error toast is shown. Otherwise the dialog text says
        // modifying when a nickname already exists and setting when none does, and then
        // loginAccount is called; its return value is not used.
        if (!NetworkUtils.isSimReady(BaiduMapApplication.getInstance())) {
            Toast.makeText(
                    BaiduMapApplication.getInstance(),
                    BaiduMapApplication.getInstance().getString(
                            R.string.sharelocation_network_error),
                    Toast.LENGTH_LONG).show();
        } else {

            String deName = getNickname();
            if (deName != null) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ProgressDialogHelper
                            .showDialogWithCancel(getActivity(), "", getActivity()
                                            .getString(R.string.modifying_nickname),
                                    new MapCancelListener());
                }
            } else {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ProgressDialogHelper
                            .showDialogWithCancel(getActivity(), "", getActivity()
                                            .getString(R.string.shared_nick_setting),
                                    new MapCancelListener());
                }
            }
            loginAccount(couname);
        }
    }

    /**
     * Called through the hub with a MessageEvent whose lParam picks the case and whose wParam is
     * the result code. Any other object just dismisses the progress dialog, and unknown ids are
     * ignored.
     */
    @Override
    public void update(Observable observable, Object object) {
        MessageEvent event = null;
        if (object instanceof MessageEvent) {
            event = (MessageEvent) object;
        }
        if (null != event) {
            int messageId = event.lParam;
            int errCode = event.wParam;
            switch (messageId) {
                case 620:
                    if (errCode == 0) {
                        // stopShare is called with type "created" and param 0; on success its
                        // reply comes back in the same bundle under "ret", and AlertParser reads
                        // the aid from it.
                        Bundle req = new Bundle();
                        req.putString("type", "created");
                        req.putInt("param", 0);

                        boolean retMsg = ShareLocationManager.getInstance().stopShare(
                                req);

                        // Invite path: after the aid is parsed, sendGroupInfo fetches the activity
                        // details, whose url becomes shareUrl for the WeChat invite. A parsing
                        // failure leaves activityId or shareUrl at their earlier values.
                        if (inviting) {//分享邀请流程
                            if (retMsg) {
                                String jsonString = req.getString("ret");
                                try {
                                    JSONObject json = new JSONObject(jsonString);
                                    AlertParser parser = new AlertParser();
                                    AlertInfo info = parser.parse(json);
                                    activityId = info.aid;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("aid", activityId);

                                if (ShareLocationManager.getInstance().sendGroupInfo(bundle)) {
                                    try {
                                        String result = bundle.getString("ret");
                                        JSONObject rsp = new JSONObject(result);
                                        ActivityDetailParser parser = new ActivityDetailParser();
                                        BasicInfo info = parser.parse(rsp);
                                        shareUrl = info.url;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            ProgressDialogHelper.dismissDialog();
                            shareActivityInvite(shareUrl);//弹出微信分享
                            inviting = false;
                        } else {//第一次创建聚会流程
                            // Create path: the new aid, or the earlier one if parsing failed, is
                            // used to open the shared map after a success toast.
                            if (retMsg) {
                                String jsonString = req.getString("ret");
                                try {
                                    JSONObject json = new JSONObject(jsonString);
                                    AlertParser parser = new AlertParser();
                                    AlertInfo info = parser.parse(json);
                                    activityId = info.aid;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ProgressDialogHelper.dismissDialog();
                            Toast.makeText(BaiduMapApplication.getInstance(),
                                    BaiduMapApplication.getInstance().getString(
                                            R.string.shared_createactivity_sus),
                                    Toast.LENGTH_LONG).show();

                            openSharelocationMap(activityId);
                        }

                    } else if (1 == errCode) {
                        // Code 1 only closes the progress dialog and shows the creation-failure
                        // toast.
                        ProgressDialogHelper.dismissDialog();
                        Toast.makeText(BaiduMapApplication.getInstance(),
                                BaiduMapApplication.getInstance().getString(
                                        R.string.shared_createactivity_fail),
                                Toast.LENGTH_LONG).show();

                    } else if (2 == errCode) {
                        // Code 2 shows the network-error text when the SIM is not ready, and the
                        // generic creation-failure text otherwise.
                        ProgressDialogHelper.dismissDialog();
                        String message;
                        if (!NetworkUtils
                                .isSimReady(BaiduMapApplication.getInstance())) {
                            message = BaiduMapApplication.getInstance()
                                    .getString(
                                            R.string.sharelocation_network_error);
                        } else {
                            message = BaiduMapApplication.getInstance()
                                    .getString(
                                            R.string.shared_createactivity_fail);
                        }
                        Toast.makeText(BaiduMapApplication.getInstance(),
                                message, Toast.LENGTH_LONG).show();
                    } else if (9 == errCode) {
                        // Code 9 shows the activity-limit message and leaves the page.
                        ProgressDialogHelper.dismissDialog();
                        String message = BaiduMapApplication.getInstance().getString(
                                R.string.shared_activitymax_error);
                        Toast.makeText(BaiduMapApplication.getInstance(),
                                message, Toast.LENGTH_LONG).show();
                        getPageNavigator().goBack();
                    } else if (1000 == errCode) {
                        // Code 1000 shows the protocol dialog, but only while the activity is
                        // alive.
                        ProgressDialogHelper.dismissDialog();
                        FragmentActivity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ProtocolDialogHelper protocolDialogHelper = new ProtocolDialogHelper(activity);
                            protocolDialogHelper.showProtocolDialog();
                        }
                    }
                    break;
                case 621:

                    // The dialog is dismissed before any code is checked. Success clears
                    // hasActivity and returns to the previous page for an existing activity, or
                    // opens the map for a new one. Codes 1 and 2 show a failure toast, and other
                    // codes show nothing.
                    ProgressDialogHelper.dismissDialog();
                    if (errCode == 0) {
                        MessageToast.show(
                                BaiduMapApplication.getInstance(),
                                BaiduMapApplication.getInstance().getString(
                                        R.string.shared_sendsms_sus));

                        if (hasActivity) {
                            hasActivity = false;
                            backToPrevious();
                        } else {
                            openSharelocationMap(activityId);
                        }
                    } else if (errCode == 1 || errCode == 2) {
                        String message = BaiduMapApplication.getInstance().getString(
                                R.string.shared_createactivity_fail);
                        MessageToast.show(
                                BaiduMapApplication.getInstance(),
                                message);
                    }
                    break;
                case 622:
                    ProgressDialogHelper.dismissDialog();
                    // Both 0 and 1 call isActivityJoined, whose result is not used here.
                    if (errCode == 0) {
                        isActivityJoined();
                    } else if (errCode == 1) {
                        isActivityJoined();
                    } else if (1000 == errCode) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            ProtocolDialogHelper protocolDialogHelper = new ProtocolDialogHelper(activity);
                            protocolDialogHelper.showProtocolDialog();
                        }
                    }
                    break;
                case 627:
                    // Success continues with createActivity using userName, which hideKeyboard or
                    // the nickname dialog set, so the progress dialog stays up. Codes 1 and 2 end
                    // it with a nickname error, or with a network error when the SIM is not ready.
                    if (errCode == 0) {
                        createActivity(userName);
                    } else if (1 == errCode) {
                        ProgressDialogHelper.dismissDialog();
                        String message = BaiduMapApplication.getInstance().getString(
                                R.string.shared_nickname_error);
                        Toast.makeText(BaiduMapApplication.getInstance(),
                                message, Toast.LENGTH_LONG).show();
                    } else if (2 == errCode) {
                        ProgressDialogHelper.dismissDialog();
                        String message;
                        if (!NetworkUtils
                                .isSimReady(BaiduMapApplication.getInstance())) {
                            message = BaiduMapApplication.getInstance()
                                    .getString(
                                            R.string.sharelocation_network_error);
                        } else {
                            message = BaiduMapApplication.getInstance()
                                    .getString(
                                            R.string.shared_nickname_error);
                        }
                        Toast.makeText(BaiduMapApplication.getInstance(),
                                message, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        } else {
            ProgressDialogHelper.dismissDialog();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including the setText("") from message 1 and from onBackClicked, runs the
        // filter again.
        contactFilter.filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void onBackClicked() {
        // Back first leaves search mode when a non-empty query is showing: the full list is
        // restored, message 2 is dispatched synchronously on this thread, and the query is
        // cleared. Only otherwise does it leave the page.
        if (null != searchEditText) {
            String constraint = searchEditText.getText().toString();
            if (null != constraint && constraint.length() > 0 && searchMode
                    && !constraint.equals("")) {
                //退出搜索结果集显示模式
                if (null != adapter) {
                    adapter.setData(ContactManager.getInstance().displayList);
                }
                Message msg = Message.obtain();
                msg.what = 2;
                uiHandler.dispatchMessage(msg);
                searchEditText.setText("");
            } else {
                getPageNavigator().goBack();
            }
        } else {
            getPageNavigator().goBack();
        }
    }

    /**
     * Only the title's left button is handled, and it acts as back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                onBackClicked();
                break;
            default:
                break;
        }
    }

    /**
     * 建立活动
     *
     * @param nick
     */
    public void createActivity(String nick) {
        // Builds the creation request from the bottom-strip contacts, the destination and the
        // current location. destX goes in as longitude and destY as latitude; with no destination,
        // both are 0 and the name is empty. Without an available location, the progress dialog is
        // closed, a no-GPS toast is shown, and nothing is sent.
        List<ContactItem> contactItems = bottomController.getItems();
        String deviceId = DeviceInfo.getInstance().getCuid();
        SessionRequestBuilder info = new SessionRequestBuilder(deviceId, nick);
        if (null != contactItems && contactItems.size() > 0) {
            for (int i = 0; i < contactItems.size(); i++) {
                ContactItem item = contactItems.get(i);
                info.addParticipant(item.phonebookId, item.displayName, item.phoneNumber);
            }

        }
        // set destination
        info.setDestDesc(state.destName);
        LocationManager2.LocationInfo locationInfo = new LocationManager2.LocationInfo();
        locationInfo.latitude = state.destY;
        locationInfo.longitude = state.destX;
        info.setDestLoc(locationInfo);

        if (!LocationManager2.getInstance().isLocationAvailable()) {
            ProgressDialogHelper.dismissDialog();
            Toast.makeText(BaiduMapApplication.getInstance(), BaiduMapApplication
                    .getInstance().getString(R.string.sharelocation_nogps_des), Toast.LENGTH_LONG).show();
        } else {
            // An empty destination name gives the shared-location subject instead of the gathering
            // one. The request, with DEFAULT_EXPIRE_SECONDS and the cached BDUSS, goes to
            // ShareLocationController.removeUser on a bounded background executor, so this method
            // returns before that call finishes.
            info.setAnceLoc(LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null));
            String subject;
            if (state.destName != null && state.destName.length() > 0) {
                subject = nick + "发起的聚会邀请";
            } else {
                subject = nick + "发起的共享位置邀请";
            }
            info.setTheme(subject);
            info.setDuration(AddFriendPage.DEFAULT_EXPIRE_SECONDS);
            info.setBduss(AccountUtils.cachedBduss);
            ThreadManager.getInstance().executeBounded(new Runnable() {
                @Override
                public void run() {
                    ShareLocationController.getInstance().removeUser(info);
                }
            });

        }
    }


    /**
     * 打开位置共享会话地图
     *
     * @param aid
     */
    private void openSharelocationMap(final String aid) {
        // Opens the shared map for aid with firstcreate set to true. This page and the destination
        // page are first removed from the page history, and nothing starts if the activity is
        // gone.
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        bundle.putBoolean("firstcreate", true);
        HistoryRecord addFriendHome = new HistoryRecord(MapsActivity.class.getName(), AddFriendPage.class.getName());
        HistoryRecord destiHome = new HistoryRecord(MapsActivity.class.getName(), DestinationSelectPage.class.getName());
        TaskManagers.get().removeRecord(addFriendHome);
        TaskManagers.get().removeRecord(destiHome);
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            TaskManagers.get().startPage(activity, SharelocationMapPage.class.getName(), bundle);
        }
    }

    public void hideKeyboard() {
        // The soft keyboard is not touched here. Without a SIM, it shows a network-error toast.
        // Otherwise it stores the nickname in userName and, if that is not blank, shows a progress
        // dialog worded for an invite or a plain send and calls createActivity. A blank nickname
        // does nothing.
        if (!NetworkUtils.isSimReady(BaiduMapApplication
                .getInstance())) {
            Toast.makeText(
                    BaiduMapApplication.getInstance(),
                    BaiduMapApplication.getInstance().getString(
                            R.string.sharelocation_network_error),
                    Toast.LENGTH_LONG).show();
        } else {
            String name = getNickname();
            userName = name;
            if (name != null && name.trim().length() != 0
                    && !name.equals("")) {
                String message = "";
                if (inviting) {
                    message = BaiduMapApplication.getInstance().getString(
                            R.string.shareactivity_weixin_loaing);
                } else {
                    message = BaiduMapApplication.getInstance().getString(
                            R.string.shared_sending);
                }

                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {

                    ProgressDialogHelper.showDialogWithCancel(getActivity(), "", message,
                            new MapCancelListener());
                }

                createActivity(name);
            }
        }
    }

    public void showNicknameDialog() {
        // The dialog is created once and reused. Confirm trims the input into userName and, if it
        // is non-empty, dismisses the dialog and calls setNickname; empty input shows a toast and
        // leaves the dialog up. Cancel here only records a statistic.
        if (nickDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                InputDialogBuilder builder = new InputDialogBuilder();
                nickDialog = builder
                        .setTitle(
                                getResources().getString(
                                        R.string.modify_nickname))
                        .setDescription(
                                getResources().getString(
                                        R.string.you_can_change_name))
                        .setHint(
                                getResources().getString(
                                        R.string.new_nickname))
                        .setListener(
                                new InputDialogBuilder.InputDialogListener() {

                                    @Override
                                    public void onCancel(final Dialog dialog) {
                                        StatisticsManager.getInstance().putParam("cat", "发送邀请");
                                        StatisticsManager.getInstance().sendStatAction(STAT_NICK_SET_CANCEL);
                                    }

                                    @Override
                                    public void onConfirm(final Dialog dialog, String input) {
                                        StatisticsManager.getInstance().putParam("cat", "发送邀请");
                                        StatisticsManager.getInstance().sendStatAction(STAT_NICK_SET_OK);
                                        // A null input leaves the earlier userName in place, so it
                                        // may still pass the check below.
                                        if (input != null) {
                                            userName = input.trim();
                                        }
                                        if (userName != null && userName.length() > 0) {
                                            nickDialog.dismiss();
                                            setNickname(userName);
                                        } else {
                                            Toast.makeText(
                                                    BaiduMapApplication.getInstance(),
                                                    BaiduMapApplication
                                                            .getInstance()
                                                            .getString(
                                                                    R.string.shared_nickname_setting),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }).setErrorText("昵称中不能含有特殊字符及空格")
                        .createDialog(activity);
            }
        }

        // The show statistic is sent on every call, just before the dialog is shown.
        StatisticsManager.getInstance().putParam("cat", "发送邀请");
        StatisticsManager.getInstance().sendStatAction(STAT_NICK_SHOW);
        nickDialog.show();
    }

    /**
     * 获取昵称
     *
     * @return
     */
    private String getNickname() {
        // Returns the nickname from the controller's account info, or null when there is no
        // account info or no nickname. An empty string is returned as is, and callers treat it
        // like a missing nickname.
        String nickname = null;
        UserInfo accInfo = ShareLocationController.getInstance()
                .getAccountInfo();

        if (accInfo != null) {
            if (accInfo.getNick() != null) {
                nickname = accInfo.getNick();
            }
        }
        return nickname;
    }

    private final class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With an existing activity, the contacts are added through sendParticipants, and the
            // page goes back at once if nothing could be sent. Without one, a nickname is required
            // before hideKeyboard creates the activity. inviting is cleared, so a later 620
            // success opens the map rather than WeChat.
            StatisticsManager.getInstance().sendStatAction(STAT_SHARE_CLICK);
            inviting = false;
            if (hasActivity) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ProgressDialogHelper.showDialogWithCancel(getActivity(), "", getString(
                            R.string.shared_sending), new AddFriendCancelListener());
                }
                boolean isSended = sendParticipants();
                if (!isSended) {
                    getPageNavigator().goBack();
                }
            } else {
                String name = getNickname();
                if (name == null || name.length() == 0 || name.equals("")) {
                    showNicknameDialog();
                } else {
                    hideKeyboard();
                }
            }
        }

    }

    /**
     * Page data kept on the instance across view recreation; the page sets its public fields
     * directly.
     */
    static class PageState {
        public boolean inviteSent;
        /**
         * True while sideLetterView is attached to the window manager; guards the add in
         * initViews.
         */
        public boolean overlayAdded;
        /**
         * Share URL from the arguments, which adapterListener uses for an existing activity.
         */
        public String shareType;
        /**
         * Contacts passed in by the caller and handed to ContactManager; onDestroyView clears the
         * list.
         */
        public ArrayList<ContactInfo> selectedContacts;
        // 选中状态列表
        public HashMap<Integer, Boolean> checkedMap;
        /**
         * Destination coordinates; createActivity uses destX as longitude and destY as latitude,
         * and resetState sets both to 0.
         */
        public int destX = 0;
        public int destY = 0;
        public String lastName = null;
        //目的地
        public String destName = null;
        // 联系人列表
        public ArrayList<ContactItem> friendList = null;
        //轻量级快照列表
        public ArrayList<ContactItem> friendsSnapshot = null;
        public char sectionChar = 0;
    }
}
