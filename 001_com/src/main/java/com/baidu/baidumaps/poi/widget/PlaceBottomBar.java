/*
 * Builds a bottom action bar for a place detail view with comment, favorite, error report and
 * photo upload buttons. The POI data arrives through setDataHoler or setDataJson, and the actions
 * read it. Favorite toggles and comment uploads run on AsyncTasks. Their results go to an optional
 * Handler, tagged FAV_SUBMIT_RESULT or COMMENT_SUBMIT_RESULT, and to toasts. The comment panel is
 * an inline layout with a three-way rating, a text field and a per-capita pay field. Confirming it
 * either submits at once or, when no account is logged in, starts login and relies on a later
 * setCommentLayout call to finish or restore the comment.
 */
package com.baidu.baidumaps.poi.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.network.PoiCommentService;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.common.util.PicUploadLauncher;
import com.baidu.baidumaps.poi.model.PoiDetailInfo;
import com.baidu.baidumaps.poi.model.PoiStateUtils;
import com.baidu.baidumaps.poi.launch.PoiStateParser;
import com.baidu.baidumaps.poi.page.PoiErrorReportPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.util.AccountUtils;
import com.baidu.mapframework.util.json.model.FeedbackItem;
import com.baidu.mapframework.util.json.model.SubmitFeedbackResponse;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceBottomBar extends LinearLayout {
	/**
	 * Current POI state, null until a setter runs or after setDataJson fails to parse. The
	 * favorite and photo handlers read it unchecked, so it must be set before those buttons are
	 * used.
	 */
	private PoiDetailInfo stateHolder = null;
	/**
	 * 接收评论和收藏提交结果的Handler
	 */
	private Handler mHandler = null;

	/**评论UI相关参数*/
	private RelativeLayout mCommentLayout = null; //评论布局
	private TextView mPoiName = null;//评论点名
	private EditText mCommentInputEt = null;//评论输入框
	/**回调标识，标识是否从登录页回调回来*/
	private boolean mIsBackFromLogin = false;

	/**
	 * Rating buttons: each container holds an image and a title, and the rating listeners restyle
	 * all three together.
	 */
	private LinearLayout mSatisfyBtnContainer= null;
	private LinearLayout mJustsoBtnContainer = null;
	private LinearLayout mUnsatisfyBtnContainer = null;
	private LinearLayout mConfirmContainer = null;
	private LinearLayout mCancelBtnContainer = null;

	private ImageView mSatisfyImg = null;
	private ImageView mJustsoImg = null;
	private ImageView mUnsatisfyImg = null;
	private TextView mSatisfyTitle = null;
	private TextView mJustsoTitle = null;
	private TextView mUnsatisfyTitle = null;


	/**0x01 不满意 0x03 刚刚好 0x05超赞*/
	private int mRecType = 5;
	//评论提交结果
	public static final int COMMENT_SUBMIT_RESULT = 1;
	//收藏提交结果
	public static final int FAV_SUBMIT_RESULT = 2;

	//人均消费输入框
	private EditText mPayEt = null;

	//收藏按钮
	private Button mFavorButton = null;

	//评论提交标志，从登录回调回来后据此重新提交登录前保存的数据
	private boolean mIsCommentSubmit = false;
	//评论登陆前保存的评论数据
	private String mCommentContent = "";

	private static final boolean USER_LOG = true;
	/**
	 * Action keys sent to StatisticsManager when the comment button, the comment confirm and the
	 * comment cancel are clicked.
	 */
	public static final String COMMENT_BTN_CLICK = "cmt_btn_clk";
	public static final String SUBMIT_COMMENT_BTN_CLICK = "ugc_comment_submit_click";
	public static final String CANCEL_COMMENT_BTN_CLICK = "ugc_comment_out_click";

	/**
	 * Inflates the bar layout into this view with attachToRoot true, so ensureUI can find the
	 * children through this view's own findViewById.
	 */
	public PlaceBottomBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.poi_place_bottom_bar,this, true);
		ensureUI();
	}

	public PlaceBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.poi_place_bottom_bar,this,true);
		ensureUI();
	}

	/**
	 * Wires the comment panel first, then the four action buttons, which share
	 * onButtonClickListener and are told apart by view id.
	 */
	private void ensureUI() {
		ensureCommentSubmitUI();
		mFavorButton = (Button) findViewById(R.id.btn_poidetail_place_fav);
		findViewById(R.id.btn_poidetail_place_comment).setOnClickListener(onButtonClickListener);
		findViewById(R.id.btn_poidetail_place_fav).setOnClickListener(onButtonClickListener);
		findViewById(R.id.btn_poidetail_place_correct).setOnClickListener(onButtonClickListener);
		findViewById(R.id.btn_poidetail_place_photo).setOnClickListener(onButtonClickListener);
	}

	/**
	 * Stores the holder as given; unlike setDataJson, it does not refresh the favorite state.
	 */
	public void setDataHoler(PoiDetailInfo holder) {
		stateHolder = holder;
	}

	/**
	 * Parses a JSON string into the POI state. Malformed JSON leaves stateHolder null, and
	 * updateFavoriteState is still called with that null.
	 */
	public void setDataJson(String JsonObject) {
		try {
			stateHolder = new PoiStateParser().parseStateHolder(new JSONObject(JsonObject));
		} catch (JSONException e) {
			stateHolder = null;
			e.printStackTrace();
		}
		PoiStateUtils.updateFavoriteState(stateHolder);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_poidetail_place_comment:
					StatisticsManager.getInstance().sendStatAction(COMMENT_BTN_CLICK);
					//显示评论页面
					showCommentLayout();
					break;
				// The icon is drawn from the current state before the background toggle starts;
				// showFavSyncResult redraws it once the toggle returns.
				case R.id.btn_poidetail_place_fav:
					//收藏变更图标
					updateFavorButton();
					//收藏同步后端
					executeBackSyncFav();
					//统计
					if(stateHolder.busLineResult != null && (stateHolder.busLineResult.type == 1 || stateHolder.busLineResult.type == 3)){
						StatisticsManager.getInstance().sendStatAction("poidetail_favorite_click");
					}else {
						StatisticsManager.getInstance().sendStatAction("poidetail_fav_click");
					}
					break;
				case R.id.btn_poidetail_place_correct:
					forwardToUIDlgPoiErrorReport();
					break;
				case R.id.btn_poidetail_place_photo:
					openPicUploadComponent();
					break;
				default:
					break;
			}
		}
	};



	/**
	 * 提交评论
	 */
	private void submitComment() {
		// Gathers the text, pay and rating, starts the upload, then closes the panel and keyboard.
		// Any exception lands in the catch before executeSubmitComment runs, so nothing is sent
		// and only the failure toast appears. For example, a pay value of 99999999999 overflows
		// int and makes Integer.valueOf throw.
		try {
			if (mCommentInputEt == null || mCommentLayout == null) {
				return;
			}

			// Empty input becomes an empty string, and that empty comment is still submitted.
			mCommentContent = mCommentInputEt.getText().toString();
			if (mCommentContent != null && mCommentContent.length() > 0) {
				mCommentContent = mCommentInputEt.getText().toString();
			} else {
				mCommentContent = "";
			}
			// Pay stays 0 when the field is missing or empty.
			int pay = 0;
			if (mPayEt != null && mPayEt.getText().toString().length() > 0) {
				pay = Integer.valueOf(mPayEt.getText().toString());
			}

			executeSubmitComment(mCommentContent, pay, mRecType);

			if (mCommentLayout != null) {
				mCommentLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (mCommentInputEt != null) {
					imm.hideSoftInputFromWindow(
							mCommentInputEt.getWindowToken(), 0);
				}
				if (mPayEt != null) {
					imm.hideSoftInputFromWindow(mPayEt.getWindowToken(),
							0);
				}
			}
			// The pending-submit flag is cleared on both success and failure, so setCommentLayout
			// will not resubmit.
			mIsCommentSubmit = false;
		} catch (Exception e) {
			mIsCommentSubmit = false;
			Toast.makeText(
					SdkBootstrap.getContext(),
					SdkBootstrap.getContext().getResources().getString(R.string.sumbit_fail_des),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 评论提交UI控件初始化
	 */
	private void ensureCommentSubmitUI() {
		// Looks up the comment panel's views. The three rating containers get listeners without
		// null checks, so they must exist in the layout, while confirm and cancel are optional.
		mConfirmContainer = (LinearLayout) findViewById(R.id.confirm_container);
		mCancelBtnContainer = (LinearLayout) findViewById(R.id.cancel_ccontainer);
		mCommentLayout = (RelativeLayout) findViewById(R.id.poiCommentInput);
		mPoiName = (TextView) findViewById(R.id.place_name);

		mCommentInputEt = (EditText) findViewById(R.id.add_comment_et);
		mPayEt = (EditText) findViewById(R.id.avgpay_input_et);
		mSatisfyBtnContainer = (LinearLayout) findViewById(R.id.satisfy_btn_container);
		mJustsoBtnContainer = (LinearLayout) findViewById(R.id.justso_btn_container);
		mUnsatisfyBtnContainer = (LinearLayout) findViewById(R.id.unsatisfy_btn_container);
		mSatisfyImg = (ImageView) findViewById(R.id.satisfy_img);
		mJustsoImg = (ImageView) findViewById(R.id.justso_img);
		mUnsatisfyImg = (ImageView) findViewById(R.id.unsatisfy_img);
		mSatisfyTitle = (TextView) findViewById(R.id.satisfy_title);
		mJustsoTitle = (TextView) findViewById(R.id.justso_title);
		mUnsatisfyTitle = (TextView) findViewById(R.id.unsatisfy_title);

		// Each rating listener highlights its own icon, title and background and resets the other
		// two. It then records the rating: satisfy 5, just-so 3, unsatisfy 1.
		mSatisfyBtnContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSatisfyImg.setImageResource(R.drawable.icon_satisfy_press);
				mSatisfyTitle.setTextColor(Color.WHITE);
				mSatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_press_left);
				mJustsoImg.setImageResource(R.drawable.icon_general);
				mJustsoTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mJustsoBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_middle);
				mUnsatisfyImg.setImageResource(R.drawable.icon_unsatisfy);
				mUnsatisfyTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mUnsatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_right);
				mRecType = 5;
			}
		});

		mJustsoBtnContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSatisfyImg.setImageResource(R.drawable.icon_satisfy);
				mSatisfyTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mSatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_left);
				mJustsoImg.setImageResource(R.drawable.icon_general_press);
				mJustsoTitle.setTextColor(Color.WHITE);
				mJustsoBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_press_middle);
				mUnsatisfyImg.setImageResource(R.drawable.icon_unsatisfy);
				mUnsatisfyTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mUnsatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_right);
				mRecType = 3;
			}
		});
		mUnsatisfyBtnContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSatisfyImg.setImageResource(R.drawable.icon_satisfy);
				mSatisfyTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mSatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_left);
				mJustsoImg.setImageResource(R.drawable.icon_general);
				mJustsoTitle.setTextColor(getResources().getColor(
						R.color.comment_title_color));
				mJustsoBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_normal_middle);
				mUnsatisfyImg.setImageResource(R.drawable.icon_unsatisfy_press);
				mUnsatisfyTitle.setTextColor(Color.WHITE);
				mUnsatisfyBtnContainer
						.setBackgroundResource(R.drawable.select_recomment_press_right);
				mRecType = 1;
			}
		});
		// Starts with satisfy highlighted and mRecType 5, the same default that
		// setCommentDefaultStatus restores each time the panel is shown.
		mSatisfyImg.setImageResource(R.drawable.icon_satisfy_press);
		mSatisfyTitle.setTextColor(Color.WHITE);
		mSatisfyBtnContainer
				.setBackgroundResource(R.drawable.select_recomment_press_left);
		mRecType = 5;

		if (mCancelBtnContainer != null) {
			// Cancel hides the keyboard for both inputs and then the panel, leaving the typed text
			// in place; the next showCommentLayout clears it.
			mCancelBtnContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().sendStatAction(CANCEL_COMMENT_BTN_CLICK);

					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mCommentInputEt.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(mPayEt.getWindowToken(), 0);
					mCommentLayout.setVisibility(View.GONE);

				}
			});
		}

		if (mConfirmContainer != null) {
			mConfirmContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().sendStatAction(SUBMIT_COMMENT_BTN_CLICK);
					// Marks a submit as pending before the login check, so setCommentLayout can
					// tell a confirm apart from a plain return.
					mIsCommentSubmit = true;
					if (BDAccountManager.getInstance().isLogin()) {
						submitComment();
					} else {
						AccountUtils.BdussCallback bdMapTokenCallBack = new AccountUtils.BdussCallback();
						// Login is requested only when TaskManagers has a context, which is cast
						// to Activity. Without one nothing happens and mIsBackFromLogin stays
						// false, so a later setCommentLayout drops the pending submit.
						if (TaskManagers.get().getContext() != null) {
							BDAccountManager.getInstance().getAuthTokenAsync(
									bdMapTokenCallBack,
									(Activity) TaskManagers.get().getContext(),
									LoginActivity.class);
							// Tells setCommentLayout that its next call follows a login attempt.
							mIsBackFromLogin = true;
						}
					}
				}
			});
		}
	}

	/**
	 * 评论相关UI初始化
	 */
	private void setCommentDefaultStatus() {
		// Resets the rating to satisfy (5) when its views exist and empties both inputs. The panel
		// is titled with the POI name only when one is set; a missing or empty name leaves the
		// previous title.
		if (mSatisfyImg != null && mSatisfyTitle != null
				&& mSatisfyBtnContainer != null) {

			mSatisfyImg.setImageResource(R.drawable.icon_satisfy_press);
			mSatisfyTitle.setTextColor(Color.WHITE);
			mSatisfyBtnContainer.setBackgroundResource(R.drawable.select_recomment_press_left);
			mJustsoImg.setImageResource(R.drawable.icon_general);
			mJustsoTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
			mJustsoBtnContainer.setBackgroundResource(R.drawable.select_recomment_normal_middle);
			mUnsatisfyImg.setImageResource(R.drawable.icon_unsatisfy);
			mUnsatisfyTitle.setTextColor(getResources().getColor(R.color.comment_title_color));
			mUnsatisfyBtnContainer.setBackgroundResource(R.drawable.select_recomment_normal_right);
			mRecType = 5;
		}


		if (mPayEt != null) {
			mPayEt.setText("");
		}

		if (mCommentInputEt != null) {
			mCommentInputEt.setText("");
		}

		if (stateHolder != null
				&& stateHolder.busLineResult != null
				&& stateHolder.busLineResult.name != null
				&& stateHolder.busLineResult.name.length() > 0
				&& mPoiName != null) {

			mPoiName.setText(stateHolder.busLineResult.name);
		}

	}

	/**
	 * Finishes a confirm that went through login. If login succeeded, the comment is submitted. If
	 * not, and the panel is hidden, the panel is reopened with mCommentContent refilled when
	 * non-empty. Both flags are cleared afterwards in every case, so each confirm is replayed at
	 * most once, and a call with nothing pending only resets them.
	 */
	public void setCommentLayout() {
		if (mIsBackFromLogin && BDAccountManager.getInstance().isLogin() && mIsCommentSubmit) {
			submitComment();
		}

		if (mIsBackFromLogin && !BDAccountManager.getInstance().isLogin() && mIsCommentSubmit) {
			if (mCommentLayout != null && !mCommentLayout.isShown()) {
				mCommentLayout.setVisibility(View.VISIBLE);
				if(mSatisfyImg != null) {
					mSatisfyImg.requestFocus();
				}
				if (mCommentInputEt != null
						&& mCommentContent.length() > 0) {
						mCommentInputEt.setText(mCommentContent);
					}
			}
		}

		mIsBackFromLogin = false;
		mIsCommentSubmit = false;

	}

	/**
	 * 根据不同的收藏状态更新收藏按钮
	 */
	public void updateFavorButton() {
		// Shows the selected favorite icon only when commentCount equals 1, and the normal icon
		// otherwise. setBounds is needed because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws with the drawable's own bounds.
		if (stateHolder.commentCount == 1) {
			Drawable favoButton =
					SdkBootstrap.getContext().getResources().getDrawable(R.drawable.icon_favorite_select);
			favoButton.setBounds(
					0,
					0,
					favoButton.getMinimumWidth(),
					favoButton.getMinimumHeight());
			mFavorButton.setCompoundDrawables(favoButton, null, null, null);
		} else {
			Drawable favoButton =
					SdkBootstrap.getContext().getResources().getDrawable(R.drawable.icon_favorite_normal);
			favoButton.setBounds(
					0,
					0,
					favoButton.getMinimumWidth(),
					favoButton.getMinimumHeight());
			mFavorButton.setCompoundDrawables(favoButton, null, null, null);
		}
	}

	/**
	 * 评论是否显示中
	 */
	public boolean isCommentShow() {
		// isShown also requires every ancestor to be visible, so this is false while the bar
		// itself is hidden.
		return mCommentLayout != null && mCommentLayout.isShown();
	}

	/**
	 * 显示评论界面
	 */
	public void showCommentLayout() {
		// Does nothing unless both the panel and the satisfy icon were found. Focus goes to the
		// icon rather than the text field, and the panel is then reset to its defaults.
		if (mCommentLayout != null && mSatisfyImg != null) {
			mCommentLayout.setVisibility(View.VISIBLE);
			mSatisfyImg.requestFocus();
			setCommentDefaultStatus();
		}
	}

	/**
	 * 隐藏评论界面
	 */
	public void hideCommentLayout() {
		// Hides the panel and dismisses the soft keyboard using both input fields' window tokens,
		// so whichever field holds it is covered.
		mCommentLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mCommentInputEt != null) {
			imm.hideSoftInputFromWindow(mCommentInputEt.getWindowToken(), 0);
		}
		if (mPayEt != null) {
			imm.hideSoftInputFromWindow(mPayEt.getWindowToken(), 0);
		}
	}

	/**
	 * 跳转纠错界面
	 */
	public boolean forwardToUIDlgPoiErrorReport() {
		// Returns true only when a POI uid is available and the report page was started; otherwise
		// it only sends the statistic and returns false. The bundle carries the report URL and
		// post data from ListScrollHelper, POI fields, device details, and
		// AccountUtils.cachedBduss under passport_uid.
		StatisticsManager.getInstance().sendStatAction("poidetail_problem_report");
		boolean res = false;
		if (stateHolder != null
				&& stateHolder.busLineResult != null
				&& stateHolder.busLineResult.uid != null) {
			String url = ListScrollHelper.getErrorReportUrl(stateHolder.busLineResult.uid);
			String postData = ListScrollHelper.getPostData();

			Bundle bundle = new Bundle();
			bundle.putString("title", getContext().getString(R.string.poi_bug_report));
			bundle.putString("url", url);
			bundle.putString("post_data", postData);
			bundle.putString("poiname", stateHolder.busLineResult.name);
			bundle.putString("poiaddress", stateHolder.busLineResult.desc);
			bundle.putString("poitel", stateHolder.busLineResult.address);
			bundle.putString("mobile_cuid", DeviceInfo.getInstance().getCuid());
			bundle.putString("mobile_type", DeviceInfo.getInstance().getMbModel());
			bundle.putString("mobile_version", DeviceInfo.getInstance().getSoftVersion());
			bundle.putString("mobile_os", DeviceInfo.getInstance().getOsVersion());
			bundle.putString("passport_uid", AccountUtils.cachedBduss);
			bundle.putString("uid", stateHolder.busLineResult.uid);

			TaskManagers.get().startPage(getContext(), PoiErrorReportPage.class.getName(), bundle);
			res = true;
		}
		return res;
	}

	/**
	 * 打开照片上传组件界面
	 */
	public void openPicUploadComponent() {
		// Launches the upload only for a POI with a uid. The address passed comes from stateHolder
		// itself, not from busLineResult.
		if (stateHolder.busLineResult != null && stateHolder.busLineResult.uid != null) {
			PicUploadLauncher.launch(stateHolder.busLineResult.uid, stateHolder.address);
		}
	}

	/**
	 *
	 * 通过异步后台线程收藏此POI,并同步后端
	 *
	 */
	public void executeBackSyncFav() {
		// A new task is created for each call because an AsyncTask instance can execute only once.
		FavSyncTask favSyncTask = new FavSyncTask();
		favSyncTask.execute();
	}

	private class FavSyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... voids) {
			return loadFavSyncMessage(voids);
		}

		@Override
		protected void onPostExecute(String s) {
			showFavSyncResult(s);
		}

		protected String loadFavSyncMessage(Void... params) {
			// Runs off the main thread and returns the message from toggling the favorite, which
			// may be empty.
			String retmsg = PoiStateUtils.toggleFavorite(stateHolder, getContext());
			return retmsg;
		}

		protected void showFavSyncResult(String retmsg) {
			// Runs on the main thread: forwards the message to the handler, shows it as a toast
			// when non-empty, then redraws the icon from the toggled state.
			Message msg = new Message();
			msg.what = FAV_SUBMIT_RESULT;
			msg.obj = retmsg;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			if (!TextUtils.isEmpty(retmsg)
					&& getContext() != null) {
				MessageToast.show(getContext().getApplicationContext(), retmsg);
			}

			updateFavorButton();

		}
	}

	private class SubmitCommentTask extends AsyncTask<FeedbackItem, Void, SubmitFeedbackResponse> {

		@Override
		protected SubmitFeedbackResponse doInBackground(FeedbackItem... feedbackItems) {
			return submitInBackground(feedbackItems);
		}

		@Override
		protected void onPostExecute(SubmitFeedbackResponse submitFeedbackResponse) {
			handleSubmitResult(submitFeedbackResponse);
		}

		/**
		 * Posts only the first FeedbackItem; executeSubmitComment always passes exactly one.
		 */
		protected SubmitFeedbackResponse submitInBackground(FeedbackItem... params) {
			PoiCommentService mPoiCommenServiceManager =
					new PoiCommentService(getContext().getApplicationContext());
			SubmitFeedbackResponse submitFeedbackResponse =
					mPoiCommenServiceManager.postComment("111", params[0]);
			return submitFeedbackResponse;
		}

		/**
		 * The handler receives the raw response, possibly null, before the toast is chosen.
		 */
		protected void handleSubmitResult(SubmitFeedbackResponse submitFeedbackResponse) {
			Message msg = new Message();
			msg.what = COMMENT_SUBMIT_RESULT;
			msg.obj = submitFeedbackResponse;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}

			showFeedbackResult(submitFeedbackResponse);

		}
	}

	/**
	 * Builds a FeedbackItem from the POI uid, the comment, the cached account value, the rating
	 * and the pay, then starts the upload. With stateHolder null the id stays unset; with
	 * stateHolder set, busLineResult must be non-null.
	 */
	private void executeSubmitComment(String comment, int pay, int rectype) {
		// 点评逻辑处理
		SubmitCommentTask submitFeedbackTask = new SubmitCommentTask();
		FeedbackItem feedbackItem = new FeedbackItem();
		if (stateHolder != null) {
			feedbackItem.id = stateHolder.busLineResult.uid;
		}

		feedbackItem.description = comment;
		feedbackItem.uid = AccountUtils.cachedBduss;
		feedbackItem.type = rectype;
		feedbackItem.pay = pay;
		submitFeedbackTask.execute(feedbackItem);
	}

	private void showFeedbackResult(SubmitFeedbackResponse submitFeedbackResponse) {
		// A null response, or an errorCode outside the listed cases, shows the generic failure
		// string. Code 0 shows success, and each other listed code selects its own string
		// resource; for example, errorCode 21025 picks short_commentlength_des.
		if (submitFeedbackResponse != null) {
			int status = submitFeedbackResponse.result.errorCode;
			switch (status) {
				case 0:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.sumbit_sucessfull_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21012:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.samecomment_fail_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21011:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.reply_selfcomment_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21021:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.fanzuobi_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21025:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.short_commentlength_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21035:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.long_commentlength_des),
							Toast.LENGTH_LONG).show();
					break;
				case 21036:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.comment_zuobi_des),
							Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.login_fail_des),
							Toast.LENGTH_LONG).show();
					break;
				case -1:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.bduid_fail_des),
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(
							SdkBootstrap.getContext(),
							SdkBootstrap.getContext().getResources().getString(R.string.sumbit_fail_des),
							Toast.LENGTH_LONG).show();
					break;
			}
		} else {
			Toast.makeText(
					SdkBootstrap.getContext(),
					SdkBootstrap.getContext().getResources().getString(R.string.sumbit_fail_des),
					Toast.LENGTH_LONG).show();
		}
	}

}
