/*
 * Lets a signed-in user rate a place with one of three options, write a comment and an optional
 * average pay, and post them in the background. A confirm click sets pendingSubmit and then either
 * submits at once or starts an asynchronous login and sets pendingLogin. On the next onResume,
 * checkPendingSubmit submits if the login succeeded or shows the input again if it did not, then
 * clears both flags. The submit task posts its response to resultHandler, which shows a message
 * chosen by the error code and dismisses the progress dialog. The rating, comment text and pay are
 * kept in SharedPrefs, loaded in onCreate and saved on submit and on cancel.
 */
package com.baidu.baidumaps.poi.page;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.network.PoiCommentService;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.util.json.model.FeedbackItem;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResponse;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.HashMap;

/**
 * Page for writing a comment on a place.
 */
@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PlaceCommentEditPage extends BasePage {
    /**
     * Kept across onCreateView calls so the same layout is reused; onDestroyView clears it so the
     * next call inflates a fresh one.
     */
    private View rootView;

    /**
     * resultHandler acts only on this what value; other messages are ignored.
     */
    private static final int MSG_SUBMIT_RESULT = 1;

    public static final String ICAME_CLICK_EVENT = "ugc_icame_click";
    public static final String SUBMIT_CLICK_EVENT = "ugc_comment_submit_click";
    public static final String COMMENT_OUT_CLICK_EVENT = "ugc_comment_out_click";
    private static final boolean ENABLED = true;
    /**
     * SharedPrefs keys for the last rating, comment text and pay, written by savePreferences and
     * read back by loadPreferences.
     */
    private static final String KEY_LAST_RECOMMEND_TYPE = "last_recommend_type";
    private static final String KEY_LAST_COMMENT_CONTENT = "last_comment_content";
    private static final String KEY_LAST_AVE_PAY = "last_ave_pay";

    private SharedPrefs prefs;

    /**
     * Argument values set by parseArguments; within this page uid goes into the submitted item and
     * poiName into the title view.
     */
    class PlaceInfo {
        public String placeName;
        public String uid;
        public String tel;
        public int locX;
        public int locY;
        public String qid;
        public String url;
        public String placeTitle;
        public String poiName;
    }

    private PlaceInfo placeInfo;
    /**
     * Query-string pairs of the placedeepurl argument, rebuilt on each parseArguments call.
     */
    private HashMap<String, String> extraParams = new HashMap<String, String>();
    private RelativeLayout commentInputLayout = null;
    private TextView placeNameView = null;
    private EditText commentEdit = null;
    /**
     * Set when confirm starts a login because the user is signed out; checkPendingSubmit reads and
     * clears it on resume.
     */
    private boolean pendingLogin = false;
    private LinearLayout satisfyContainer = null;
    private LinearLayout justSoContainer = null;
    private LinearLayout unsatisfyContainer = null;
    private LinearLayout confirmContainer = null;
    private LinearLayout cancelContainer = null;
    private ImageView satisfyImage = null;
    private ImageView justSoImage = null;
    private ImageView unsatisfyImage = null;
    private TextView satisfyTitle = null;
    private TextView justSoTitle = null;
    private TextView unsatisfyTitle = null;
    /**
     * Set on each confirm click and cleared by submitComment or checkPendingSubmit; together with
     * pendingLogin it marks a submit that is waiting on login.
     */
    private boolean pendingSubmit = false;
    /**
     * Text taken by submitComment; checkPendingSubmit writes it back into the edit box when it
     * shows the input again and the text is non-empty.
     */
    private String commentText = "";
    private EditText avgPayEdit = null;
    /**
     * Rating sent as the item type: 5 for the satisfy option, 3 for justSo, 1 for unsatisfy.
     */
    private int recommendType = 5;
    private int avgPay = 0;
    /**
     * Comment text persisted through the preferences and refreshed by readInputs.
     */
    private String commentContent = "";

    /**
     * Raw AsyncTask: the network post runs in doInBackground and the response is handed on to
     * resultHandler.
     */
    private class CommentSubmitTask extends AsyncTask {
        @Override
        protected Object doInBackground(final Object... os) {
            // execute receives a FeedbackItem[] as the whole varargs array, so os is that array
            // and the cast holds.
            return sendComment((FeedbackItem[]) os);
        }

        @Override
        protected void onPostExecute(final Object o) {
            handleResult((SubmitFeedbackResponse) o);
        }

        /**
         * Builds a PoiCommentService on the page's activity and posts only the first item.
         */
        protected SubmitFeedbackResponse sendComment(FeedbackItem... arg0) {
            PoiCommentService manager = new PoiCommentService(getActivity());
            SubmitFeedbackResponse result = manager.postComment("111", arg0[0]);
            return result;
        }

        protected void handleResult(final SubmitFeedbackResponse result) {
            // Queues the response as a MSG_SUBMIT_RESULT message, so it is handled on the
            // handler's thread after the current callback returns; a null response is passed on as
            // is.
            Message.obtain(resultHandler, MSG_SUBMIT_RESULT, result).sendToTarget();
        }
    }

    /**
     * Stored values win, and each current value serves as the default when its key is missing.
     */
    private void loadPreferences() {
        recommendType = prefs.getInt(KEY_LAST_RECOMMEND_TYPE, recommendType);
        avgPay = prefs.getInt(KEY_LAST_AVE_PAY, avgPay);
        commentContent = prefs.getString(KEY_LAST_COMMENT_CONTENT, commentContent);
    }

    /**
     * Writes whatever readInputs last captured; called after a submit and on cancel.
     */
    private void savePreferences() {
        prefs.putInt(KEY_LAST_RECOMMEND_TYPE, recommendType);
        prefs.putInt(KEY_LAST_AVE_PAY, avgPay);
        prefs.putString(KEY_LAST_COMMENT_CONTENT, commentContent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before any view exists; the rating read here is later reset to 5
        // when the views are bound.
        prefs = SharedPrefs.getDefault(getActivity());
        loadPreferences();
        placeInfo = new PlaceInfo();
        Bundle bundle = this.getArguments();
        // Without arguments placeInfo keeps null fields, so the title stays as the layout sets it
        // and the submitted item id is null.
        if (bundle != null) {
            parseArguments(bundle);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reuses the view kept from an earlier call; bindViews still runs every time so the fields
        // and listeners point at the current view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.comment_edit_activity, container, false);
        }

        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selects the satisfy option again once the view is attached, whatever rating was stored.
        selectRecommendType(5);
    }

    /**
     * Copies the edit boxes into the persisted fields: pay text 35 gives 35, and a blank pay box
     * gives 0.
     */
    private void readInputs() {
        if (commentEdit != null) {
            commentContent = commentEdit.getText().toString();
        }
        if (avgPayEdit != null && avgPayEdit.getText().toString().length() > 0) {
            avgPay = Integer.valueOf(avgPayEdit.getText().toString());
        } else {
            avgPay = 0;
        }

    }

    private void submitComment() {
        // Any exception, such as a non-numeric pay, ends this method with a failure message. If it
        // is thrown before execute, nothing is sent and the input stays visible.
        try {
            // Both views must be bound; otherwise the method does nothing.
            if (commentEdit != null && commentInputLayout != null) {
                commentText = commentEdit.getText().toString();
                FeedbackItem data = new FeedbackItem();
                if (placeInfo != null) {
                    data.id = placeInfo.uid;
                }
                if (commentText != null && commentText.length() > 0) {
                    data.description = commentText;
                } else {
                    data.description = "";
                }
                // The item's uid carries the cached login token, while its id carries the place
                // uid.
                data.uid = AccountUtils.cachedBduss;
                data.type = recommendType;
                if (avgPayEdit != null && avgPayEdit.getText().toString().length() > 0) {
                    data.pay = Integer.valueOf(avgPayEdit.getText().toString());
                } else {
                    data.pay = 0;
                }

                // The task runs the post off the main thread, and the input is hidden right after
                // it is queued, without waiting for the result.
                new CommentSubmitTask().execute(new FeedbackItem[]{data});
                if (commentInputLayout != null) {
                    commentInputLayout.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (commentEdit != null) {
                        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                    }
                    if (avgPayEdit != null) {
                        imm.hideSoftInputFromWindow(avgPayEdit.getWindowToken(), 0);
                    }
                }
                // Clears the pending flag so checkPendingSubmit does not resend, then persists the
                // inputs, which the hidden views still hold.
                pendingSubmit = false;
                readInputs();
                savePreferences();
            }
        } catch (Exception ex) {
            MessageToast.show(getActivity(), R.string.sumbit_fail_des);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming after the login screen is how a deferred submit gets completed.
        checkPendingSubmit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces onCreateView to inflate anew after the view is torn down.
        rootView = null;
    }

    /***
     * After returning from login, submits the pending comment or shows the input again.
     */
    private void checkPendingSubmit() {
        // Signed in after a login attempt: send the waiting comment now.
        if (pendingLogin && BDAccountManager.getInstance().isLogin() && pendingSubmit) {
            submitComment();
        }

        // Still signed out: bring back a hidden input, focus the first rating and restore the last
        // captured text.
        if (pendingLogin && !BDAccountManager.getInstance().isLogin() && pendingSubmit
                && commentInputLayout != null && !commentInputLayout.isShown()) {
            commentInputLayout.setVisibility(View.VISIBLE);
            if (satisfyImage != null) {
                satisfyImage.requestFocus();
            }
            if (commentEdit != null && commentText.length() > 0) {
                commentEdit.setText(commentText);
            }
        }

        // Both flags are cleared in every case, so a later resume never repeats the submit or the
        // re-show; a new confirm click is needed.
        pendingLogin = false;
        pendingSubmit = false;
    }

    private void setupViews() {
        bindViews(rootView);
    }

    private void bindViews(View mView) {
        // With no root view a detached copy of the layout is inflated, so the bound fields point
        // at views that are not on screen.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.comment_edit_activity, null);
        }
        confirmContainer = (LinearLayout) mView.findViewById(R.id.confirm_container);
        cancelContainer = (LinearLayout) mView.findViewById(R.id.cancel_ccontainer);
        commentInputLayout = (RelativeLayout) mView.findViewById(R.id.poiCommentInput);
        placeNameView = (TextView) mView.findViewById(R.id.place_name);
        commentEdit = (EditText) mView.findViewById(R.id.add_comment_et);
        avgPayEdit = (EditText) mView.findViewById(R.id.avgpay_input_et);

        satisfyContainer = (LinearLayout) mView.findViewById(R.id.satisfy_btn_container);
        justSoContainer = (LinearLayout) mView.findViewById(R.id.justso_btn_container);
        unsatisfyContainer = (LinearLayout) mView.findViewById(R.id.unsatisfy_btn_container);
        satisfyImage = (ImageView) mView.findViewById(R.id.satisfy_img);
        justSoImage = (ImageView) mView.findViewById(R.id.justso_img);
        unsatisfyImage = (ImageView) mView.findViewById(R.id.unsatisfy_img);
        satisfyTitle = (TextView) mView.findViewById(R.id.satisfy_title);
        justSoTitle = (TextView) mView.findViewById(R.id.justso_title);
        unsatisfyTitle = (TextView) mView.findViewById(R.id.unsatisfy_title);

        // Each rating button below sets its own pressed look, resets the other two and stores 5, 3
        // or 1 in recommendType.
        satisfyImage.requestFocus();

        satisfyContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                satisfyImage.setImageResource(R.drawable.icon_satisfy_press);
                satisfyTitle.setTextColor(Color.WHITE);
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_press_left);
                justSoImage.setImageResource(R.drawable.icon_general);
                justSoTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_normal_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy);
                unsatisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_right);
                recommendType = 5;
            }
        });

        justSoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                satisfyImage.setImageResource(R.drawable.icon_satisfy);
                satisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_left);
                justSoImage.setImageResource(R.drawable.icon_general_press);
                justSoTitle.setTextColor(Color.WHITE);
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_press_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy);
                unsatisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_right);
                recommendType = 3;
            }
        });

        unsatisfyContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                satisfyImage.setImageResource(R.drawable.icon_satisfy);
                satisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_left);
                justSoImage.setImageResource(R.drawable.icon_general);
                justSoTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_normal_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy_press);
                unsatisfyTitle.setTextColor(Color.WHITE);
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_press_right);
                recommendType = 1;

            }
        });

        // Starts with satisfy pressed and recommendType 5; the other two buttons keep their layout
        // look.
        satisfyImage.setImageResource(R.drawable.icon_satisfy_press);
        satisfyTitle.setTextColor(Color.WHITE);
        satisfyContainer.setBackgroundResource(R.drawable.select_recomment_press_left);
        recommendType = 5;

        // The title shows poi_name only when it is non-empty; placename is not used for it.
        if (placeInfo != null && placeInfo.poiName != null && placeInfo.poiName.length() > 0) {
            placeNameView.setText(placeInfo.poiName);
        }

        if (cancelContainer != null) {
            cancelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel saves the current inputs as a submit does, hides the keyboard for
                    // both edit boxes and leaves the page without sending.
                    StatisticsManager.getInstance().sendStatAction(COMMENT_OUT_CLICK_EVENT);
                    readInputs();
                    savePreferences();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0); // 强制隐藏键盘
                    imm.hideSoftInputFromWindow(avgPayEdit.getWindowToken(), 0); // 强制隐藏键盘
                    commentInputLayout.setVisibility(View.GONE);
                    goBack();
                }
            });
        }

        if (confirmContainer != null) {
            confirmContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().sendStatAction(SUBMIT_CLICK_EVENT);

                    // Marked pending before the login check so that, if login is needed,
                    // checkPendingSubmit knows to finish the submit on resume.
                    pendingSubmit = true;

                    if (BDAccountManager.getInstance().isLogin()) {
                        submitComment();
                    } else {
                        // Starts the login screen asynchronously; pendingLogin tells
                        // checkPendingSubmit that the next resume may be the return from it.
                        AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
                        BDAccountManager.getInstance().getAuthTokenAsync(bdMapTokenCallBack,
                                getActivity(), LoginActivity.class);
                        pendingLogin = true;
                    }
                }
            });
        }
    }


    /**
     * Mirrors the three click handlers: 3 and 1 pick their buttons, and any other value falls to
     * the satisfy look with 5, so selectRecommendType(2) ends with recommendType 5.
     */
    private void selectRecommendType(int rectype) {
        switch (rectype) {
            case 3:
                satisfyImage.setImageResource(R.drawable.icon_satisfy);
                satisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_left);
                justSoImage.setImageResource(R.drawable.icon_general_press);
                justSoTitle.setTextColor(Color.WHITE);
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_press_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy);
                unsatisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_right);
                recommendType = 3;
                break;
            case 1:
                satisfyImage.setImageResource(R.drawable.icon_satisfy);
                satisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_left);
                justSoImage.setImageResource(R.drawable.icon_general);
                justSoTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_normal_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy_press);
                unsatisfyTitle.setTextColor(Color.WHITE);
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_press_right);
                recommendType = 1;

                break;
            default:

                satisfyImage.setImageResource(R.drawable.icon_satisfy_press);
                satisfyTitle.setTextColor(Color.WHITE);
                satisfyContainer.setBackgroundResource(R.drawable.select_recomment_press_left);
                justSoImage.setImageResource(R.drawable.icon_general);
                justSoTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                justSoContainer.setBackgroundResource(R.drawable.select_recomment_normal_middle);
                unsatisfyImage.setImageResource(R.drawable.icon_unsatisfy);
                unsatisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
                unsatisfyContainer.setBackgroundResource(R.drawable.select_recomment_normal_right);
                recommendType = 5;

                break;
        }
    }



    /**
     * Parses arguments.
     */
    private void parseArguments(Bundle bundle) {
        // Requires a placedeepurl argument, since lastIndexOf is called on it directly.
        String url = bundle.getString("placedeepurl");

        placeInfo.placeName = bundle.getString("placename");
        placeInfo.poiName = bundle.getString("poi_name");
        placeInfo.uid = bundle.getString("uid");
        placeInfo.tel = bundle.getString("tel");

        // getInt returns 0 for a missing coordinate.
        placeInfo.locX = bundle.getInt("LocX");
        placeInfo.locY = bundle.getInt("LocY");

        extraParams.clear();

        // Only the text after the last ? is parsed as the query.
        int pos = url.lastIndexOf('?');

        if (pos != -1) {
            String param = url.substring(pos + 1);

            if (param != null) {
                String[] params = param.split("&");

                for (int i = 0; i < params.length; i++) {
                    // A pair needs exactly one =. For a query x=1&y=2&z&k=a=b only x and y are
                    // kept, since z splits into one part and k=a=b into three; x= also gives one
                    // part because split drops trailing empty strings.
                    String[] t = params[i].split("=");

                    if (t != null && t.length == 2) {
                        extraParams.put(t[0], t[1]);
                    }
                }
            }

            if (url.startsWith("file://")) {
                url = url.substring(0, pos);
            }
        }

        placeInfo.url = url;

        placeInfo.placeTitle = bundle.getString("PlaceTitle");
    }

    /**
     * Handles the result message.
     */
    private final Handler resultHandler = new Handler() {

        // The handler is bound to the looper of the thread that builds the page, so the toasts run
        // there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUBMIT_RESULT:
                    SubmitFeedbackResponse feedback = (SubmitFeedbackResponse) msg.obj;
                    if (feedback != null) {
                        // Each listed error code shows its own message string; any other code, and
                        // a null response, show the generic failure message.
                        int errorcode = feedback.result.errorCode;
                        switch (errorcode) {
                            case 0:
                                MessageToast.show(getActivity(), R.string.sumbit_sucessfull_des);
                                break;
                            case 21035:
                                MessageToast.show(getActivity(), R.string.long_commentlength_des);
                                break;
                            case 21025:
                                MessageToast.show(getActivity(), R.string.short_commentlength_des);
                                break;
                            case 21012:
                                MessageToast.show(getActivity(), R.string.samecomment_fail_des);
                                break;
                            case 3:
                                MessageToast.show(getActivity(), R.string.login_fail_des);
                                break;
                            case 21011:
                                MessageToast.show(getActivity(), R.string.reply_selfcomment_des);
                                break;
                            case 21036:
                                MessageToast.show(getActivity(), R.string.comment_zuobi_des);
                                break;
                            case 21021:
                                MessageToast.show(getActivity(), R.string.fanzuobi_des);
                                break;
                            case -1:
                                MessageToast.show(getActivity(), R.string.bduid_fail_des);
                                break;
                            default:
                                MessageToast.show(getActivity(), R.string.sumbit_fail_des);
                                break;
                        }
                    } else {
                        MessageToast.show(getActivity(), R.string.sumbit_fail_des);
                    }
                    // The progress dialog is dismissed after every result, whatever the code.
                    ProgressDialogHelper.dismissDialog();
                    break;
                default:
                    break;
            }
        }

    };
}
