/*
 * Shows the detail screen for one place held by a PoiResultController and routes taps to searches,
 * page launches, dialing, sharing, favoriting and error reports. The lifecycle sets the order of
 * steps. onAttach hands the activity to the controller, and onCreateView inflates and binds views.
 * onViewCreated registers this page as the controller's observer, reads arguments, posts the view
 * fill to run later and builds the animations. onResume and onPause attach and detach the
 * controller from SearchResultFacade, and the controller reports back through update. Back
 * navigation plays a slide whose end closes the page through its task.
 */
package com.baidu.baidumaps.poi.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.common.widget.ErrorReportDialog;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.controller.PoiResultController;
import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResponse;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.parser.BusResult;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.parser.RouteSegment.StopInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Observable;

/**
 * poi详情页
 *
 */
@PageTask(taskName="com.baidu.baidumaps.MapsActivity")
public class PoiNormalDetailPage extends BasePage {

    /**
     * Public tag constant; nothing in this class reads it.
     */
    public static final String ACTIVITY_TAG          = "PoiDetailActivity";

    /**
     * Constant true, so every branch guarded by it always runs; setting it false would skip
     * argument parsing, the street and "there is" rows, animations and facade registration.
     */
    private static final boolean ENABLED_FLAG       = true;

    /**
     * Kept until onDestroyView nulls it; populateViews, the animations and every listener lookup
     * go through this tree.
     */
    private View rootView;

    /**
     * Shared state: getPoiData supplies the place read by almost every method, and as an
     * Observable it delivers results to update.
     */
    private PoiResultController detailModel     = new PoiResultController();

    private TextView favoriteText               = null;
    private TextView itemTitleText              = null;
    private TextView addressText                = null;
    private TextView mapButton                  = null;
    private ImageView backButton                = null;
    private RelativeLayout streetscapeLayout    = null;
    private RelativeLayout thereIsLayout        = null;
    private TextView thereIsText                = null;

    /**
     * Created on the first report that has a uid and reused for later reports.
     */
    private ErrorReportDialog bugReportDialog = null;
    /**
     * Played on back navigation; its end listener closes the page. It is built only when
     * animations are enabled, so otherwise it stays null and goBack2 closes at once.
     */
    private Animation slideInAnimation = null;
    /**
     * Played on entry unless the page is reached by navigating back.
     */
    private Animation slideOutAnimation = null;

    /**
     * Pixel offset read from the "animposition" argument; with the default 0 both translations
     * stay at 0 and nothing visibly moves.
     */
    private int animPosition = 0;

    /**
     * Posted from onViewCreated so populateViews runs on a later pass of the main thread;
     * onDestroyView removes it so a queued run cannot touch a nulled rootView.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            populateViews();
        }

    };

    /**
     * One listener shared by every clickable view, dispatching on view id; bindViews attaches it
     * to two layouts and populateViews to the rest.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_topbar_left_back:
            {
                // Calls goBack directly, so the top back button closes without the slide that
                // onBackPressed plays through goBack2.
                goBack();
                StatisticsManager.getInstance().sendStatAction("poidetail_backbutton_click");
            }
                break;
            // The top map text and the header both lead to openMapPage.
            case R.id.tv_topbar_right_map:
            case R.id.poidetail_normal_head:
            {
                openMapPage();
            }
                break;
            case R.id.cafe_container:
            {
                // Each category container passes its own fixed keyword to the controller's search;
                // only the literal differs between these cases.
                detailModel.search("\u7f8e\u98df");
            }
                break;
            case R.id.snake_container:
            {
                detailModel.search("\u5c0f\u5403");
            }
                break;
            case R.id.hotel_container:
            {
                detailModel.search("\u9152\u5e97");
            }
                break;
            case R.id.busstation_container:
            {
                detailModel.search("\u516c\u4ea4\u7ad9");
            }
                break;
            case R.id.more_container:
            {
                PoiStateUtils.openPoiScenesPage(getActivity());
            }
                break;
            case R.id.btn_poidetail_nearby:
            {
                // The target page is named by a string, so renaming that class breaks this tap
                // only at runtime.
                Bundle bundle = PoiStateUtils.buildPoiBundle(detailModel.getPoiData(), getActivity());
                TaskManagers.get().startPage(getActivity(), "com.baidu.baidumaps.nearby.NearbyPage", bundle);
                StatisticsManager.getInstance().sendStatAction("poidetail_nearbybutton_click");
            }
                break;
            case R.id.btn_poidetail_phone:
            {
                // The number dialed is the result's address field; populateViews hides this button
                // when that field is empty, and the check here repeats the guard.
                BusResult phoneDetail = detailModel.getPoiData().busLineResult;
                if (phoneDetail != null && !TextUtils.isEmpty(phoneDetail.address)) {
                    PoiStateUtils.dialTel(getActivity(), phoneDetail.address);
                }
            }
                break;
            case R.id.btn_poidetail_nav:
            {
                // Builds the route bundle from the current place with 1 as the second argument and
                // opens the route search page by name.
                Bundle  bundle = PoiStateUtils.buildRouteSearchBundle(detailModel.getPoiData(), 1, getActivity());
                TaskManagers.get().startPage(getActivity(), "com.baidu.baidumaps.route.page.RouteSearchPage", bundle);
                StatisticsManager.getInstance().sendStatAction("poideatil_gobutton_click");
            }
                break;
            case R.id.poidetail_normal_streetscape_layout:
            {
                detailModel.openStreetScape();
            }
                break;
            case R.id.poidetail_normal_thereis_layout:
            {
                detailModel.showPoiChoices();
            }
                break;
            case R.id.btn_poidetail_normal_share:
            {
                PoiStateUtils.sharePoi(detailModel.getPoiData(), getActivity());
            }
                break;
            case R.id.btn_poidetail_normal_fav:
            {
                // The icon is refreshed from the current commentCount before the controller task
                // starts; when the task reports, update case 2 refreshes it again.
                updateFavoriteIcon();
                detailModel.startSearchTask("");
                // Picks the statistic key from the result's total: 1 or 3 sends one key, any other
                // total or a null result sends the other.
                if (detailModel.getPoiData().busLineResult != null && (detailModel.getPoiData().busLineResult.total == 1 || detailModel.getPoiData().busLineResult.total == 3)) {
                    StatisticsManager.getInstance().sendStatAction("poidetail_favorite_click");
                } else {
                    StatisticsManager.getInstance().sendStatAction("poidetail_fav_click");
                }
            }
                break;
            case R.id.btn_poidetail_normal_correct:
            {
                // The return value is ignored; without a uid only the statistic is sent and no
                // dialog appears.
                reportProblem();
            }
                break;
            }
        }

    };

    /**
     * The data is cast to Message, so any other object throws ClassCastException; what values
     * other than 1 and 2 are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        Message msg = (Message) data;
        switch (msg.what) {
        case 1: {
            // feedback submission result
            if(getActivity() != null){
                SubmitFeedbackResponse feedback = (SubmitFeedbackResponse) msg.obj;
                if (feedback != null) {
                    // Each listed error code shows its own string resource and an unlisted code
                    // shows the generic failure text; a null response also gets that generic text.
                    int errorcode = feedback.result.errorCode;
                    switch (errorcode) {
                    case -1:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.bduid_fail_des), Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.sumbit_sucessfull_des), Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.login_fail_des), Toast.LENGTH_LONG).show();
                        break;
                    case 21011:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.reply_selfcomment_des), Toast.LENGTH_LONG).show();
                        break;
                    case 21012:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.samecomment_fail_des), Toast.LENGTH_LONG).show();
                        break;
                    case 21021:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.fanzuobi_des), Toast.LENGTH_LONG).show();
                        break;
                    case 21025:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.short_commentlength_des), Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 21035:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.long_commentlength_des), Toast.LENGTH_LONG).show();
                        break;
                    case 21036:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.comment_zuobi_des), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.sumbit_fail_des), Toast.LENGTH_LONG).show();
                        break;
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.sumbit_fail_des), Toast.LENGTH_LONG).show();
                }
            }
        }
            break;
        case 2:
        {
            // favorite operation result
            String messageString = (String)msg.obj;
            // A null message or a detached page shows nothing and leaves the icon as it was.
            if (messageString != null && getActivity() != null) {
                MessageToast.show(getActivity().getApplicationContext(), messageString);
                PoiStateUtils.getFavoritePoiName(detailModel.getPoiData(), getActivity());
                // Re-reads commentCount so the icon matches the data after the favorite operation.
                updateFavoriteIcon();
            }
        }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates only when no tree is kept; since onDestroyView nulls rootView, reuse applies
        // only if onCreateView runs again before that. bindViews re-runs either way.
        if (rootView == null) {
            rootView = inflater.inflate(com.baidu.BaiduMap.fute.R.layout.poidetail_normal, container, false);
        }

        bindViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Counterpart of onResume: the controller follows search results only while this page is
        // in the foreground.
        SearchResultFacade.getInstance().removeObserver(detailModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Counterpart of deleteObserver in onDestroyView.
        detailModel.addObserver(this);
        Bundle bundle = getPageArguments();

        if (ENABLED_FLAG) {
            if (null != bundle) {
                // Arguments are read before the post and before setupAnimations, so populateViews
                // sees the loaded place and the animations see animPosition.
                parseArguments(bundle);
            }
        }
        rootView.post(updateRunnable);

        if (ENABLED_FLAG) {
            // Must follow parseArguments because animPosition is fixed into the animations when
            // they are built.
            setupAnimations();
        }
    }

    /**
     * Both animations move only on Y over 500 ms: slideIn goes from 0 to animPosition pixels,
     * slideOut from animPosition back to 0. With animPosition 300, entry slides the view up 300 px
     * into place, and back slides it down 300 px before closing.
     */
    private void setupAnimations() {
        if (AppPrefs.getInstance().isAnimationEnabled()) {     
            slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, animPosition);
            slideInAnimation.setDuration(500L);
            
            slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,
                    0f, Animation.ABSOLUTE, animPosition, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            slideOutAnimation.setDuration(500L);
            // Entry slide is skipped when the page is shown again through back navigation.
            if (!isNavigateBack())
            {
                rootView.startAnimation(slideOutAnimation);
            }
                
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page leaves only after the back slide ends, so goBack2 returns before
                    // the page has actually closed.
                    getTask().goBack(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ENABLED_FLAG) {
            SearchResultFacade.getInstance().addObserver(detailModel);
        }
    }

    @Override
    public String getPageName() {
        return "PoiNDPG";
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        Bundle bundle = getPageArguments();
        if (bundle != null) {
            // Runs on every setArguments; a missing "FromMap" key yields false. openMapPage reads
            // this flag to decide between going back and opening a map page.
            detailModel.getPoiData().favorite = bundle.getBoolean("FromMap");
        }
    }

    /**
     * Copies the bundle into the shared place data; a missing "animposition" leaves animPosition
     * at 0.
     */
    public void parseArguments(Bundle bundle) {
        PoiStateUtils.readArguments(bundle, detailModel.getPoiData());
        animPosition = bundle.getInt("animposition");

    }
    
    /**
     * Only looks up and stores views; it must run before populateViews, which dereferences these
     * fields. Each cast must match the layout's view type or a ClassCastException follows.
     */
    private void bindViews() {
        itemTitleText               = (TextView)        rootView.findViewById(R.id.tv_poidetail_itemtitle);
        addressText                 = (TextView)        rootView.findViewById(R.id.tv_poidetail_address);
        mapButton                   = (TextView)        rootView.findViewById(R.id.tv_topbar_right_map);
        backButton                  = (ImageView)       rootView.findViewById(R.id.iv_topbar_left_back);
        streetscapeLayout           = (RelativeLayout)  rootView.findViewById(R.id.poidetail_normal_streetscape_layout);
        streetscapeLayout.setOnClickListener(clickListener);
        thereIsLayout               = (RelativeLayout)  rootView.findViewById(R.id.poidetail_normal_thereis_layout);
        thereIsLayout.setOnClickListener(clickListener);
        thereIsText                 = (TextView)        rootView.findViewById(R.id.poidetail_normal_thereis);
        favoriteText                = (TextView)        rootView.findViewById(R.id.txt_poidetail_normal_fav);

    }

    private void populateViews() {
        // The place section is hidden on every fill.
        rootView.findViewById(R.id.ll_poidetail_place_layout).setVisibility(View.GONE);
        
        BusResult detail = detailModel.getPoiData().busLineResult;
        if (detail != null) {
            // Title rule: the category replaces the name only when commentCount is 1 and category
            // is non-empty; commentCount 1 with an empty category still shows detail.name.
            if (detailModel.getPoiData().commentCount == 1 && detailModel.getPoiData().category != null && detailModel.getPoiData().category.length() > 0){
                itemTitleText.setText(detailModel.getPoiData().category);
            } else {
                itemTitleText.setText(detail.name);
            }
            if (!TextUtils.isEmpty(detail.desc)) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(detail.desc);
            } else {
                addressText.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(detail.address)) {
                rootView.findViewById(R.id.btn_poidetail_phone).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.btn_poidetail_phone).setVisibility(View.VISIBLE);
            }
        }
        
        if (ENABLED_FLAG) {
            // The street row and the title's right icon show only when resultCount is exactly 1
            // and SchemeRouter reports street enabled; otherwise both are cleared.
            if (detailModel.getPoiData().resultCount == 1 && SchemeRouter.getInstance().isStreetEnabled()) {
                itemTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_map_icon_streetscape_normal, 0);
                streetscapeLayout.setVisibility(View.VISIBLE);
            } else {
                itemTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                streetscapeLayout.setVisibility(View.GONE);
            }
        }

        RouteSegment addrResult = detailModel.getPoiData().location;
        if (ENABLED_FLAG) {
            // The row becomes visible whenever the stops list is non-null, even if empty; in that
            // case the text is left as it was. Stops A, B, C give the prefix followed by "A;B;C;"
            // with a trailing separator.
            if (addrResult != null && addrResult.getStops() != null) {
                thereIsLayout.setVisibility(View.VISIBLE);
                ArrayList<StopInfo> pois = addrResult.getStops();
                if (pois != null && pois.size() > 0) {
                    StringBuffer sb = new StringBuffer(128);
                    sb.append("这里有 : ");
                    for (StopInfo poi : pois) {
                        sb.append(poi.name);
                        sb.append(';');
                    }
                    thereIsText.setText(sb.toString());
                }
            } else {
                thereIsLayout.setVisibility(View.GONE);
            }
        }

        // These listeners are attached here rather than in bindViews, so they are set again on
        // each fill.
        rootView.findViewById(R.id.tv_topbar_right_map).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_topbar_left_back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.poidetail_normal_head).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_nav).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_nearby).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_phone).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cafe_container).setOnClickListener(clickListener);
        rootView.findViewById(R.id.snake_container).setOnClickListener(clickListener);
        rootView.findViewById(R.id.hotel_container).setOnClickListener(clickListener);
        rootView.findViewById(R.id.busstation_container).setOnClickListener(clickListener);
        rootView.findViewById(R.id.more_container).setOnClickListener(clickListener);

        rootView.findViewById(R.id.btn_poidetail_normal_share).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_normal_fav).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_poidetail_normal_correct).setOnClickListener(clickListener);

        // Clears hasCoords on the shared place data every time the view is filled.
        detailModel.getPoiData().hasCoords = false;

        updateFavoriteIcon();

        // With a result present the correct button is always hidden, and its divider too when uid
        // is empty; with no result both keep their layout visibility.
        if (detailModel.getPoiData().busLineResult != null) {
            if (TextUtils.isEmpty(detailModel.getPoiData().busLineResult.uid)) {
                rootView.findViewById(R.id.split_poidetail_normal_correct).setVisibility(View.GONE);
            }

            rootView.findViewById(R.id.btn_poidetail_normal_correct).setVisibility(View.GONE);
        }
    }

    /**
     * commentCount 1 selects the selected icon and any other value the normal one; the same field
     * also chooses the title in populateViews.
     */
    private void updateFavoriteIcon() {
        if (detailModel.getPoiData().commentCount == 1) {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_select, 0, 0, 0);
        } else {
            favoriteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_normal, 0, 0, 0);
        }
    }

    private void openMapPage() {
        // When the flag set from "FromMap" is true the page returns instead of opening a new map
        // page; the statistic is sent in both cases.
        if (detailModel.getPoiData().favorite) {
            goBack();
        } else {
            Bundle bundle = PoiStateUtils.buildStateBundle(detailModel.getPoiData());
            TaskManagers.get().startPage(getActivity(), PoiDetailMapPage.class.getName(), bundle);
        }
        StatisticsManager.getInstance().sendStatAction("poidetail_map_show");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result with the current activity to the controller; this page does no
        // handling of its own.
        detailModel.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Returns true only when the dialog is shown, which needs non-null place data, result and uid.
     * An empty uid passes this null check, unlike the isEmpty test in populateViews.
     */
    private boolean reportProblem() {
        StatisticsManager.getInstance().sendStatAction("poidetail_problem_report");
        boolean result = false;
        if (detailModel.getPoiData() != null && detailModel.getPoiData().busLineResult != null
                && detailModel.getPoiData().busLineResult.uid != null) {
            String url = ListScrollHelper.getErrorReportUrl(detailModel.getPoiData().busLineResult.uid);
            String postdata = ListScrollHelper.getPostData();
            if (bugReportDialog == null) {
                bugReportDialog = new ErrorReportDialog(getActivity());
            }
            bugReportDialog.show(url, postdata);
            // The title is set after show, on the reused dialog as well.
            bugReportDialog.setTitle(R.string.poi_bug_report);
            result = true; 
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press; goBack2 decides whether to animate or close at once.
        goBack2(null);
        return true;
    }

    @Override
    public void goBack2(Bundle bundle) {
        // Animates only when the preference is on now and both rootView and slideInAnimation
        // exist. Since slideInAnimation is built only if the preference was on during setup,
        // turning it on later still closes at once through super.
        if (AppPrefs.getInstance().isAnimationEnabled()) {
            if (rootView != null && slideInAnimation != null) {
                rootView.startAnimation(slideInAnimation);
            } else {
                super.goBack2(bundle);
            }
        } else {
            super.goBack2(bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ENABLED_FLAG) {
            // Drops a pending fill before rootView is nulled, so a queued populateViews cannot run
            // against null.
            rootView.removeCallbacks(updateRunnable);
        }
        detailModel.deleteObserver(this);
        // Cleared so the next onCreateView inflates a fresh tree.
        rootView = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Gives the controller the activity before any view is created or click handled.
        detailModel.setActivity(getActivity());
    }

    @Override
    public boolean isPageStackable() {
        return false;
    }

    @Override
    public int[] getInsets() {
        // Returns four zero insets.
        return new int[4];
    }
}
