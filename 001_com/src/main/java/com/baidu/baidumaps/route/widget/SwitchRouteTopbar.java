/*
 * A route top bar with a back button, an options button and three mode icons. Tapping a mode icon
 * that is not already selected starts a route search through a RoutePlanObserver. The search
 * outcome comes back as messages to the inner TopbarHandler, which closes the progress dialog and
 * then either opens a result page or posts a RouteBundleHolder on EventBus. The shared flags
 * isReady and isSearching decide whether a new search may start and whether a result message is
 * acted on. The observer is registered when the view is attached to a window and unregistered when
 * it is detached.
 */
package com.baidu.baidumaps.route.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.page.RouteResultBusPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.baidumaps.route.result.RoutePlanObserver;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SwitchRouteTopbar extends RelativeLayout implements
		View.OnClickListener {
	
	/**
	 * fromPage is compared with STATE_THIRD to decide between opening a result page and posting an
	 * EventBus event; the other two constants are not read here.
	 */
	public class TopbarState{
		public static final int STATE_FIRST = 1;
		public static final int STATE_SECOND = 2;
		public static final int STATE_THIRD = 3;
	}

	private View rootView = null;
	
	/**
	 * One instance is reused for every EventBus post, with index and payload overwritten before
	 * each post, so an options post (index 1020) still carries the payload left by an earlier 1013
	 * post.
	 */
	private RouteBundleHolder routeEvent = new RouteBundleHolder();

	private Context context = null;
	private RoutePlanObserver routeController = null;

	/**
	 * Passed unchanged to every dispatchRoutePlan call; nothing in this class puts entries into
	 * it, so it stays empty.
	 */
	private HashMap<String,Object> params = new HashMap<String,Object>();

	private ImageView carIcon = null;
	private ImageView busIcon = null;
	private ImageView footIcon = null;
	private TextView searchText = null;
	private TextView optionsText = null;

	/**
	 * Changed only by setRoutePlan, and it is the value updateSelection highlights.
	 */
	private int currentPlan = 0; // 当前模式
	/**
	 * Cleared when a search starts; set again by cancel, failure or result messages, so a second
	 * tap while a search is pending is ignored.
	 */
	private boolean isReady = true; // 是否可以搜索的开关
	private TopbarHandler handler = new TopbarHandler();

	/**
	 * Read from index 0 of the styleable array, default 0; value 1 keeps options visible in bus
	 * mode, and value 3 (STATE_THIRD) sends car and foot results out on EventBus instead of
	 * opening a page.
	 */
	private int fromPage = 0;

	/**
	 * Result messages 1023 to 1025 are handled only while this is true, and handling clears it.
	 */
	private boolean isSearching = false;//是否正在搜索
	

	public SwitchRouteTopbar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		if (attrs != null) {
			// 初始化自定义属性
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					com.baidu.BaiduMap.res.ResourceIds.Styleable.SwitchRouteTopbar);
			fromPage = a.getInt(0, 0);
			a.recycle();
		}

		this.context = context;
		initViews();
	}


	public SwitchRouteTopbar(Context context) {
		// The one- and two-argument constructors chain into the three-argument one, so initViews
		// runs exactly once on every path.
		this(context, null);
	}

	public SwitchRouteTopbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {

		// Built with this view's handler so search callbacks are delivered to TopbarHandler on the
		// thread that created it.
		routeController = new RoutePlanObserver(handler);
		// Inflating with this view as root attaches the layout's children to this RelativeLayout
		// and returns the root, so rootView is this view.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.common_topbar_route, this);

		rootView.findViewById(R.id.iv_topbar_left_back).setOnClickListener(this);

		optionsText = (TextView) rootView.findViewById(R.id.iv_topbar_right_options);
		optionsText.setOnClickListener(this);

		searchText = (TextView)rootView.findViewById(R.id.iv_topbar_right_search);
		// The search text is hidden and gets no click listener.
		searchText.setVisibility(View.GONE);

		carIcon = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_car);
		carIcon.setOnClickListener(this);
		busIcon = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_bus);
		busIcon.setOnClickListener(this);
		footIcon = (ImageView) rootView.findViewById(R.id.iv_topbar_middle_foot);
		footIcon.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		routeController.register();
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		routeController.unregister();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_topbar_left_back:
			// 返回
			Bundle bundle = new Bundle();
			// The current route parameters from RouteStateManager go back under the key "param";
			// the cast requires the hosting context to be a BaseTask.
			bundle.putParcelable("param", RouteStateManager.getInstance().getRouteParam());
			((BaseTask) context).goBack(bundle);
			break;
		case R.id.iv_topbar_right_options:
			// 选项
			routeEvent.index = 1020;
			EventBus.getDefault().post(routeEvent);
			break;
		case R.id.iv_topbar_middle_car:
			// 选择自驾
			if (!carIcon.isSelected()) {
				startSearch(8);
			}
			break;
		case R.id.iv_topbar_middle_bus:
			// 选择公交
			if (!busIcon.isSelected()) {
				startSearch(10);
			}
			break;
		case R.id.iv_topbar_middle_foot:
			// 选择步行
			if (!footIcon.isSelected()) {
				startSearch(9);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置模式
	 * 
	 * @return void
	 */
	public void setRoutePlan(int routePlan) {
		// Selection is refreshed right away, so the icons and the options button match the given
		// plan.
		currentPlan = routePlan;
		updateSelection(currentPlan);

	}

	/**
	 * 开始搜索
	 * 
	 * @return void
	 */
	private void startSearch(int routePlan) {
		// While a search is pending, isReady is false and further calls return without doing
		// anything.
		if (isReady) {
			isSearching = true;
			// Highlighting follows currentPlan; the tapped mode reaches only the dispatch below.
			updateSelection(currentPlan);
			isReady = false;
			// The progress dialog is cancelable, and cancelListener runs on cancel; the cast
			// requires a FragmentActivity context.
			ProgressDialogHelper.showDialogWithCancel((FragmentActivity) context, null,
					"正在搜索您所需的信息...",  cancelListener);
			if (routePlan == 8) {
				routeController.dispatchRoutePlan(8,params);
			} else if (routePlan == 10) {
				routeController.dispatchRoutePlan(10,params);
			} else if (routePlan == 9) {
				routeController.dispatchRoutePlan(9,params);
			}
		}
	}

	/**
	 * 等待对话框取消响应
	 */
	private DialogInterface.OnCancelListener cancelListener = new
			DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Releasing the controller and setting isReady again lets the user start another
			// search right after cancelling.
			routeController.release();// 取消算路
			isReady = true;
			ProgressDialogHelper.dismissDialog();
		}
	};

	/**
	 * 更新切换模式
	 * 
	 * @return void
	 */
	private void updateSelection(int routePlan) {
		// All three icons are cleared first so that at most one is selected; a plan other than 8,
		// 10 or 9 leaves none selected and the options visibility unchanged.
		carIcon.setSelected(false);
		busIcon.setSelected(false);
		footIcon.setSelected(false);

		if (routePlan == 8) {
			carIcon.setSelected(true);
			optionsText.setVisibility(View.VISIBLE);
		} else if (routePlan == 10) {
			busIcon.setSelected(true);
			// Options are always visible for car, visible for bus only when fromPage is 1, and
			// INVISIBLE for foot, which keeps their layout space.
			if (1 == fromPage){
				optionsText.setVisibility(View.VISIBLE);
			}else{
				optionsText.setVisibility(View.INVISIBLE);
			}
		} else if (routePlan == 9) {
			footIcon.setSelected(true);
			optionsText.setVisibility(View.INVISIBLE);
		}
	}


	private void resetTaskState(){
		// Clears the TaskManagers history before a new result page is started.
		TaskManagers.get().resetHistory();
	}
	/*
	 * 处理异步回调结果
	 */
	private class TopbarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 1021 marks the bar busy; 0 and 1022 report failure, re-enable search and show a
			// toast; 1023, 1024 and 1025 carry results for the car (8), bus and foot (9) plans.
			int msgId = msg.what;
			switch (msgId) {
			case 1021:
				isReady = false;
				break;
			case 0:
				isReady = true;
				ProgressDialogHelper.dismissDialog();
				// The error text is looked up for RouteStateManager's default city id.
				MessageToast.show(context,
								SearchResultFacade.getInstance().getErrorMessage(RouteStateManager.getInstance().defaultCityId));
				break;
			case 1022:
				isReady = true;
				ProgressDialogHelper.dismissDialog();
				MessageToast.show(context, "搜索失败");
				break;
			case 1023:

				if (isSearching) {
					ProgressDialogHelper.dismissDialog();
					isSearching = false;
					isReady = true;
					// When fromPage is not STATE_THIRD, history is reset and
					// RouteResultDetailMapPage opens with result_type 8; when it is, an event with
					// index 1013 and payload 8 is posted instead.
					if(TopbarState.STATE_THIRD != fromPage){
						resetTaskState();
						Bundle bundle = new Bundle();
						bundle.putInt("result_type", 8);
						bundle.putInt("from_which_page", fromPage);
						TaskManagers.get().startPage(context,RouteResultDetailMapPage.class.getName(),bundle);
					}else {
						routeEvent.index = 1013;
						routeEvent.payload = 8;
						EventBus.getDefault().post(routeEvent);
					}
					
				}
				break;
			case 1024:

				if (isSearching) {
					ProgressDialogHelper.dismissDialog();
					isSearching = false;
					isReady = true;
					// Bus results always open RouteResultBusPage, whatever fromPage is, and pass
					// no result_type.
					resetTaskState();
					Bundle bundle = new Bundle();
					bundle.putInt("from_which_page", fromPage);
					TaskManagers.get().startPage(context, RouteResultBusPage.class.getName(),bundle);
				}
				break;
			case 1025:

				if (isSearching) {
					ProgressDialogHelper.dismissDialog();
					isSearching = false;
					isReady = true;
					if(TopbarState.STATE_THIRD != fromPage){
						resetTaskState();
						Bundle bundle = new Bundle();
						bundle.putInt("result_type", 9);
						bundle.putInt("from_which_page", fromPage);
						TaskManagers.get().startPage(context,RouteResultDetailMapPage.class.getName(),bundle);
					}else {
						routeEvent.index = 1013;
						routeEvent.payload = 9;
						EventBus.getDefault().post(routeEvent);
					}
				
				}
				break;
		
			}
		}
	}
}
