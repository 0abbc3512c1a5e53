/*
 * Drives the navigation map's view mode with a string-keyed state machine. init builds one table
 * per state that maps an action name to the next state name. runBaseMapStateMachine looks up the
 * action in the current state's table and records the move. It then calls the matching changeTo
 * method, which sets icons, panels, engine display style and map camera, and it updates the
 * remembered states used to come back from full view, node view and point selection. UI callbacks
 * such as onMapDragged, onCompassClick, onMapStatusChanged and the delayed auto-return task feed
 * actions in. setContext and then init must run before any transition, and after each successful
 * transition the chosen 2D or 3D mode is persisted through NaviSettings.
 */
package com.baidu.navi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.task.SelectPointTask;
import com.baidu.navi.NaviSession;
import com.baidu.navi.state.StateTransitionTable;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.NaviSettings;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.map.MapStatus;

import java.util.HashMap;
import java.util.List;

/**
 * Single shared instance. The current state and the remembered states are static fields, while
 * orientation, context, handler, zoom snapshot and bubble data belong to the instance.
 */
public class BaseMapStateMachine {
	private static final String TAG = BaseMapStateMachine.class.getSimpleName();

	/**
	 * Guards only the table lookup and the assignment of the current state in
	 * runBaseMapStateMachine; the changeTo and restore methods synchronize on the instance
	 * instead.
	 */
	private static final byte[] LOCK = new byte[0];
	/**
	 * volatile so that the double-checked read in getInstance sees a fully constructed object.
	 */
	private static volatile BaseMapStateMachine sInstance = null;

	/**
	 * Lazily creates the instance with double-checked locking. The first call also fixes which
	 * thread's looper mHandler binds to, because the handler is created during construction.
	 */
	public static BaseMapStateMachine getInstance() {
		if (BaseMapStateMachine.sInstance == null) {
			// The monitor is NaviGuideManager.class rather than LOCK, so construction contends
			// with any code that synchronizes on that class.
			synchronized (NaviGuideManager.class) {
				if (BaseMapStateMachine.sInstance == null)
					BaseMapStateMachine.sInstance = new BaseMapStateMachine();
			}
		}
		return BaseMapStateMachine.sInstance;
	}

	/**
	 * 数据结构： 状态机[状态](动作) = 下一个状态
	 */
	private static String mCurBaseMapViewState = "3D车头向上-导航态";
	/**
	 * Every assignment in runBaseMapStateMachine and in the restore helpers writes a navigation
	 * name (2D, 3D or full view). Browse and raster states are folded back to their navigation
	 * counterpart before being stored here.
	 */
	private static String mSavedState = mCurBaseMapViewState;
	/**
	 * Return target for the pseudo-state reached when leaving the node view or point selection. It
	 * is written by 2D, 3D and full-view transitions, and node view and point selection leave it
	 * alone.
	 */
	private static String mLastStateForNodeView;
	/**
	 * 2D or 3D mode to return to when leaving full view. Full-view transitions do not write it, so
	 * it still names the mode that was active before full view was entered.
	 */
	private static String mLastStateForFullView;
	/**
	 * Raster counterpart of mLastStateForNodeView, read by restoreRasterNodeView. init does not
	 * assign it.
	 */
	private static String mLastStateForNodeViewRaster;
	/**
	 * Raster counterpart of mLastStateForFullView. init seeds it with raster 3D navigation, and
	 * only raster 2D and 3D transitions (including restoreRasterFullView) change it.
	 */
	private static String mLastStateForFullViewRaster;
	/**
	 * Supplies orientation, settings and the activity for startSelectPoint. It must be set before
	 * init, restoreBaseMapState or any transition.
	 */
	private Context mContext;

	/**
	 * Configuration orientation at the latest init or transition: 1 is portrait and 2 is
	 * landscape, as in Android's Configuration constants. Any other value matches no branch, so no
	 * anchor or offset is applied for it.
	 */
	private int mOrientation;
	/**
	 * Orientation before the latest transition; it is used only to build the transition log line.
	 */
	private int mLastOrientation;

	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so the
	 * auto-return task runs on that thread.
	 */
	public final Handler mHandler = new Handler();
	/**
	 * Posted by scheduleAutoReturn when a browse state is entered. It sends '[自动回车位]', an action
	 * that only the browse tables map back to their navigation state.
	 */
	private Runnable mAutoReturnTask = new Runnable() {
		@Override
		public void run() {
			// Skipped unless the engine still reports browse status, so a late task does not force
			// a transition after browsing has ended.
			if (NavEngine.getInstance().isBrowseStatus()) {
				runBaseMapStateMachine("[自动回车位]");
			}
		}
	};

	/**
	 * Stores the context that every other method reads; call it before init.
	 */
	public void setContext(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Re-applies the saved mode to the map without running the machine: it refreshes orientation
	 * and calls the matching changeTo method. The current and remembered state fields are not
	 * touched. Any other saved value, including a browse name, applies nothing.
	 */
	public void restoreBaseMapState() {
		mOrientation = mContext.getResources().getConfiguration().orientation;
		if ("2D正北-导航态".equals(mSavedState)) {
			changeToNorth2DState();
		} else if ("3D车头向上-导航态".equals(mSavedState)) {
			changeToCar3DState();
		} else if ("一键全览".equals(mSavedState)) {
			changeToFullViewState();
		}
	}

	/**
	 * 把保存的状态写入设置：浏览态按对应的导航态保存，一键全览按3D车头向上-导航态保存
	 */
	public void applySavedState() {
		// Browse names fold to their navigation name and full view is stored as 3D heading-up, so
		// whatever is written is one of two navigation states. Example: '一键全览' writes
		// '3D车头向上-导航态'. A value matching no branch writes nothing.
		if (mSavedState.equals("2D正北-导航态") || mSavedState.equals("2D正北-浏览态")) {
			NaviSettings.setBasemapState(mContext, "2D正北-导航态");
		} else if (mSavedState.equals("3D车头向上-导航态") || mSavedState.equals("3D车头向上-浏览态")) {
			NaviSettings.setBasemapState(mContext, "3D车头向上-导航态");
		} else if (mSavedState.equals("一键全览") || mSavedState.equals("一键全览-浏览态")) {
			NaviSettings.setBasemapState(mContext, "3D车头向上-导航态");
		}
	}

	public String getCurBaseMapViewState() {
		return mCurBaseMapViewState;
	}

	public String getSavedState() {
		return mSavedState;
	}

	/**
	 * Mode number derived from the current state: 2 for the node-view page, 3 for point selection,
	 * and 1 for every other state, raster and full view included. onMapStatusChanged and
	 * onCompassClick branch on this number.
	 */
	public int getViewMode() {
		return "分段浏览页".equals(mCurBaseMapViewState) ? 2
				: "地图选点".equals(mCurBaseMapViewState) ? 3
						: 1;
	}

	/**
	 * 初始化状态机，记录初始状态
	 */
	public void init() {
		// Both orientation fields start equal, so the first transition's log shows no rotation.
		// mContext must already be set.
		mOrientation = mContext.getResources().getConfiguration().orientation;
		mLastOrientation = mOrientation;

		// 读取保存的状态
		mSavedState = NaviSettings.getBasemapState(mContext);
		// Only the three navigation names are accepted. Any other stored value, browse names
		// included, leaves mCurBaseMapViewState at its previous static value (the 3D heading-up
		// default on first load), while mSavedState keeps the stored string.
		if ("2D正北-导航态".equals(mSavedState)) {
			mCurBaseMapViewState = "2D正北-导航态";
		} else if ("3D车头向上-导航态".equals(mSavedState)) {
			mCurBaseMapViewState = "3D车头向上-导航态";
		} else if ("一键全览".equals(mSavedState)) {
			mCurBaseMapViewState = "一键全览";
		}
		Logger.info(TAG, "mCurBaseMapViewState = " + mCurBaseMapViewState);

		// Seeds the return targets so that node view and full view can be left before any
		// transition has recorded them.
		mLastStateForNodeView = mCurBaseMapViewState;

		// Full view cannot be its own 'state before full view', so in that case the target falls
		// back to 3D heading-up.
		if ("一键全览".equals(mCurBaseMapViewState))
			mLastStateForFullView = "3D车头向上-导航态";
		else
			mLastStateForFullView = mCurBaseMapViewState;

		// Raster full view returns to raster 3D until a raster 2D or 3D transition records a
		// different choice.
		mLastStateForFullViewRaster = "放大图3D-导航态";
		// Tables are rebuilt on every init, and runBaseMapStateMachine depends on them existing.
		initStateTable();
	}

	// 为每个状态建立 动作 -> 下一个状态 的跳转表
	private void initStateTable() {
		// Each table maps an action name to the next state name, and runBaseMapStateMachine
		// ignores an action missing from the current table after logging a warning. Targets are
		// either states registered in stateTables or bracketed pseudo-states that a restore helper
		// resolves. Every table is freshly allocated, replacing the previous map.
		StateTransitionTable.north2DNaviTable = new HashMap<String, String>();
		StateTransitionTable.north2DNaviTable.clear();
		// The 2D button and the compass both flip to 3D heading-up, and car3DNaviTable holds the
		// mirror entries back to 2D.
		StateTransitionTable.north2DNaviTable.put("2D正北按钮", "3D车头向上-导航态");
		StateTransitionTable.north2DNaviTable.put("指南针点击", "3D车头向上-导航态");
		// Dragging, the zoom buttons, map-status changes and POI taps all enter the matching
		// browse state, which arms the ten-second auto return.
		StateTransitionTable.north2DNaviTable.put("拖动地图", "2D正北-浏览态");
		StateTransitionTable.north2DNaviTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.north2DNaviTable.put("[一键全览]按钮点击", "一键全览");
		StateTransitionTable.north2DNaviTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.north2DNaviTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		// Return trip, via-point deletion and reroute success re-enter the current navigation
		// state, so its camera layout is applied again.
		StateTransitionTable.north2DNaviTable.put("更多菜单[获取返程]", "2D正北-导航态");
		StateTransitionTable.north2DNaviTable.put("更多菜单[删除中转点]", "2D正北-导航态");
		// The enlarged-intersection message switches to the raster view of the same mode: raster
		// 2D from the north-up tables and raster 3D from the heading-up tables.
		StateTransitionTable.north2DNaviTable.put("收到放大图显示消息", "放大图2D-导航态");
		StateTransitionTable.north2DNaviTable.put("收到偏航算路成功消息", "2D正北-导航态");
		// Rotation maps a state to its own navigation state, so the anchors and offsets for the
		// new orientation are recomputed.
		StateTransitionTable.north2DNaviTable.put("横竖屏变化", "2D正北-导航态");
		StateTransitionTable.north2DNaviTable.put("放大缩小按钮点击", "2D正北-浏览态");
		StateTransitionTable.north2DNaviTable.put("地图状态(level, overlook, rotation)变化", "2D正北-浏览态");
		StateTransitionTable.north2DNaviTable.put("周边搜索POI麻点点击", "2D正北-浏览态");

		StateTransitionTable.north2DBrowseTable = new HashMap<String, String>();
		StateTransitionTable.north2DBrowseTable.clear();
		// Browse tables add the recentre button and '[自动回车位]', both returning to the navigation
		// state, plus the via-point dialog confirmation that leads to the node view.
		StateTransitionTable.north2DBrowseTable.put("回车位按钮", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("指南针点击", "3D车头向上-导航态");
		StateTransitionTable.north2DBrowseTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.north2DBrowseTable.put("[一键全览]按钮点击", "一键全览");
		StateTransitionTable.north2DBrowseTable.put("拖动地图", "2D正北-浏览态");
		StateTransitionTable.north2DBrowseTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.north2DBrowseTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		StateTransitionTable.north2DBrowseTable.put("更多菜单[获取返程]", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("更多菜单[删除中转点]", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("[自动回车位]", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("收到放大图显示消息", "放大图2D-导航态");
		StateTransitionTable.north2DBrowseTable.put("收到偏航算路成功消息", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("横竖屏变化", "2D正北-导航态");
		StateTransitionTable.north2DBrowseTable.put("放大缩小按钮点击", "2D正北-浏览态");
		StateTransitionTable.north2DBrowseTable.put("地图状态(level, overlook, rotation)变化", "2D正北-浏览态");
		StateTransitionTable.north2DBrowseTable.put("周边搜索POI麻点点击", "2D正北-浏览态");
		StateTransitionTable.north2DBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		StateTransitionTable.car3DNaviTable = new HashMap<String, String>();
		StateTransitionTable.car3DNaviTable.clear();
		StateTransitionTable.car3DNaviTable.put("3D车头向上按钮", "2D正北-导航态");
		StateTransitionTable.car3DNaviTable.put("指南针点击", "2D正北-导航态");
		StateTransitionTable.car3DNaviTable.put("拖动地图", "3D车头向上-浏览态");
		StateTransitionTable.car3DNaviTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.car3DNaviTable.put("[一键全览]按钮点击", "一键全览");
		StateTransitionTable.car3DNaviTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.car3DNaviTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		StateTransitionTable.car3DNaviTable.put("更多菜单[获取返程]", "3D车头向上-导航态");
		StateTransitionTable.car3DNaviTable.put("更多菜单[删除中转点]", "3D车头向上-导航态");
		StateTransitionTable.car3DNaviTable.put("收到放大图显示消息", "放大图3D-导航态");
		StateTransitionTable.car3DNaviTable.put("收到偏航算路成功消息", "3D车头向上-导航态");
		StateTransitionTable.car3DNaviTable.put("横竖屏变化", "3D车头向上-导航态");
		StateTransitionTable.car3DNaviTable.put("放大缩小按钮点击", "3D车头向上-浏览态");
		StateTransitionTable.car3DNaviTable.put("地图状态(level, overlook, rotation)变化", "3D车头向上-浏览态");
		StateTransitionTable.car3DNaviTable.put("周边搜索POI麻点点击", "3D车头向上-浏览态");

		StateTransitionTable.car3DBrowseTable = new HashMap<String, String>();
		StateTransitionTable.car3DBrowseTable.clear();
		StateTransitionTable.car3DBrowseTable.put("回车位按钮", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("指南针点击", "2D正北-导航态");
		StateTransitionTable.car3DBrowseTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.car3DBrowseTable.put("[一键全览]按钮点击", "一键全览");
		StateTransitionTable.car3DBrowseTable.put("拖动地图", "3D车头向上-浏览态");
		StateTransitionTable.car3DBrowseTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.car3DBrowseTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		StateTransitionTable.car3DBrowseTable.put("更多菜单[获取返程]", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("更多菜单[删除中转点]", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("[自动回车位]", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("收到放大图显示消息", "放大图3D-导航态");
		StateTransitionTable.car3DBrowseTable.put("收到偏航算路成功消息", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("横竖屏变化", "3D车头向上-导航态");
		StateTransitionTable.car3DBrowseTable.put("放大缩小按钮点击", "3D车头向上-浏览态");
		StateTransitionTable.car3DBrowseTable.put("地图状态(level, overlook, rotation)变化", "3D车头向上-浏览态");
		StateTransitionTable.car3DBrowseTable.put("周边搜索POI麻点点击", "3D车头向上-浏览态");
		StateTransitionTable.car3DBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		// The full-view toggles (the 2D button, the compass and the full-view button) lead to the
		// pseudo-state that restoreFromFullView resolves to the 2D or 3D mode used before full
		// view.
		StateTransitionTable.fullViewTable = new HashMap<String, String>();
		StateTransitionTable.fullViewTable.clear();
		StateTransitionTable.fullViewTable.put("2D正北按钮", "[简易诱导]全览之前的状态：2D/3D");
		StateTransitionTable.fullViewTable.put("指南针点击", "[简易诱导]全览之前的状态：2D/3D");
		StateTransitionTable.fullViewTable.put("拖动地图", "一键全览-浏览态");
		StateTransitionTable.fullViewTable.put("[一键全览]按钮点击", "[简易诱导]全览之前的状态：2D/3D");
		// An enlarged intersection keeps full view, now as raster full view.
		StateTransitionTable.fullViewTable.put("收到放大图显示消息", "放大图全览-导航态");
		StateTransitionTable.fullViewTable.put("收到偏航算路成功消息", "一键全览");
		StateTransitionTable.fullViewTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.fullViewTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		StateTransitionTable.fullViewTable.put("更多菜单[获取返程]", "一键全览");
		StateTransitionTable.fullViewTable.put("更多菜单[删除中转点]", "一键全览");
		StateTransitionTable.fullViewTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.fullViewTable.put("放大缩小按钮点击", "一键全览-浏览态");
		StateTransitionTable.fullViewTable.put("地图状态(level, overlook, rotation)变化", "一键全览-浏览态");
		StateTransitionTable.fullViewTable.put("横竖屏变化", "一键全览");
		StateTransitionTable.fullViewTable.put("周边搜索POI麻点点击", "一键全览-浏览态");

		StateTransitionTable.fullViewBrowseTable = new HashMap<String, String>();
		StateTransitionTable.fullViewBrowseTable.clear();
		StateTransitionTable.fullViewBrowseTable.put("回车位按钮", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("指南针点击", "[简易诱导]全览之前的状态：2D/3D");
		StateTransitionTable.fullViewBrowseTable.put("[一键全览]按钮点击", "[简易诱导]全览之前的状态：2D/3D");
		StateTransitionTable.fullViewBrowseTable.put("拖动地图", "一键全览-浏览态");
		StateTransitionTable.fullViewBrowseTable.put("[自动回车位]", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("收到放大图显示消息", "放大图全览-导航态");
		StateTransitionTable.fullViewBrowseTable.put("收到偏航算路成功消息", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("[设置终点]按钮点击", "地图选点");
		StateTransitionTable.fullViewBrowseTable.put("更多菜单中[设置中转点]按钮点击", "地图选点");
		StateTransitionTable.fullViewBrowseTable.put("更多菜单[获取返程]", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("更多菜单[删除中转点]", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("更多菜单中的[线路概览]按钮点击", "分段浏览页");
		StateTransitionTable.fullViewBrowseTable.put("横竖屏变化", "一键全览");
		StateTransitionTable.fullViewBrowseTable.put("放大缩小按钮点击", "一键全览-浏览态");
		StateTransitionTable.fullViewBrowseTable.put("周边搜索POI麻点点击", "一键全览-浏览态");
		StateTransitionTable.fullViewBrowseTable.put("地图状态(level, overlook, rotation)变化", "一键全览-浏览态");
		StateTransitionTable.fullViewBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		// Node view has five actions. Leaving it, or a reroute, goes to the pseudo-state resolved
		// by restoreFromNodeView, while rotation and POI taps re-enter node view.
		StateTransitionTable.nodeViewTable = new HashMap<String, String>();
		StateTransitionTable.nodeViewTable.clear();
		StateTransitionTable.nodeViewTable.put("路径详情页[返回导航]", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.nodeViewTable.put("路径详情页[开始导航]", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.nodeViewTable.put("收到偏航算路成功消息", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.nodeViewTable.put("横竖屏变化", "分段浏览页");
		StateTransitionTable.nodeViewTable.put("周边搜索POI麻点点击", "分段浏览页");

		// Confirming the via-point dialog, or the destination entry, leads to the node view.
		// Cancels, back and reroute return to the remembered navigation state.
		StateTransitionTable.selectPointTable = new HashMap<String, String>();
		StateTransitionTable.selectPointTable.clear();
		StateTransitionTable.selectPointTable.put("[设置中转点]对话框确认", "分段浏览页");
		// This key, '更多菜单中[设置终点]按钮点击', differs from the '[设置终点]按钮点击' key the other tables use to
		// enter point selection.
		StateTransitionTable.selectPointTable.put("更多菜单中[设置终点]按钮点击", "分段浏览页");
		StateTransitionTable.selectPointTable.put("[设置中转点]对话框取消", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.selectPointTable.put("[设置终点]对话框取消", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.selectPointTable.put("选点页面[返回]", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.selectPointTable.put("收到偏航算路成功消息", "[简易诱导]上一次导航态：2D/3D/全览");
		StateTransitionTable.selectPointTable.put("横竖屏变化", "地图选点");

		// Raster tables mirror the navigation tables but stay among raster states. Hiding the
		// enlarged view, by button or by message, and reroute success leave raster for the plain
		// navigation state of the same 2D or 3D mode.
		StateTransitionTable.raster2DNaviTable = new HashMap<String, String>();
		StateTransitionTable.raster2DNaviTable.clear();
		StateTransitionTable.raster2DNaviTable.put("2D正北按钮", "放大图3D-导航态");
		StateTransitionTable.raster2DNaviTable.put("拖动地图", "放大图2D-浏览态");
		StateTransitionTable.raster2DNaviTable.put("指南针点击", "放大图3D-导航态");
		StateTransitionTable.raster2DNaviTable.put("[一键全览]按钮点击", "放大图全览-导航态");
		StateTransitionTable.raster2DNaviTable.put("点击放大图隐藏按钮", "2D正北-导航态");
		StateTransitionTable.raster2DNaviTable.put("收到放大图隐藏消息", "2D正北-导航态");
		StateTransitionTable.raster2DNaviTable.put("收到偏航算路成功消息", "2D正北-导航态");
		StateTransitionTable.raster2DNaviTable.put("横竖屏变化", "放大图2D-导航态");
		StateTransitionTable.raster2DNaviTable.put("放大缩小按钮点击", "放大图2D-浏览态");
		StateTransitionTable.raster2DNaviTable.put("地图状态(level, overlook, rotation)变化", "放大图2D-浏览态");
		StateTransitionTable.raster2DNaviTable.put("周边搜索POI麻点点击", "放大图2D-浏览态");

		StateTransitionTable.raster2DBrowseTable = new HashMap<String, String>();
		StateTransitionTable.raster2DBrowseTable.clear();
		StateTransitionTable.raster2DBrowseTable.put("回车位按钮", "放大图2D-导航态");
		StateTransitionTable.raster2DBrowseTable.put("指南针点击", "放大图3D-导航态");
		StateTransitionTable.raster2DBrowseTable.put("拖动地图", "放大图2D-浏览态");
		StateTransitionTable.raster2DBrowseTable.put("[自动回车位]", "放大图2D-导航态");
		StateTransitionTable.raster2DBrowseTable.put("[一键全览]按钮点击", "放大图全览-导航态");
		StateTransitionTable.raster2DBrowseTable.put("收到放大图隐藏消息", "2D正北-导航态");
		StateTransitionTable.raster2DBrowseTable.put("点击放大图隐藏按钮", "2D正北-导航态");
		StateTransitionTable.raster2DBrowseTable.put("收到偏航算路成功消息", "2D正北-导航态");
		StateTransitionTable.raster2DBrowseTable.put("横竖屏变化", "放大图2D-导航态");
		StateTransitionTable.raster2DBrowseTable.put("放大缩小按钮点击", "放大图2D-浏览态");
		StateTransitionTable.raster2DBrowseTable.put("地图状态(level, overlook, rotation)变化", "放大图2D-浏览态");
		StateTransitionTable.raster2DBrowseTable.put("周边搜索POI麻点点击", "放大图2D-浏览态");
		StateTransitionTable.raster2DBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		StateTransitionTable.raster3DNaviTable = new HashMap<String, String>();
		StateTransitionTable.raster3DNaviTable.clear();
		StateTransitionTable.raster3DNaviTable.put("3D车头向上按钮", "放大图2D-导航态");
		StateTransitionTable.raster3DNaviTable.put("拖动地图", "放大图3D-浏览态");
		StateTransitionTable.raster3DNaviTable.put("指南针点击", "放大图2D-导航态");
		StateTransitionTable.raster3DNaviTable.put("[一键全览]按钮点击", "放大图全览-导航态");
		StateTransitionTable.raster3DNaviTable.put("收到放大图隐藏消息", "3D车头向上-导航态");
		StateTransitionTable.raster3DNaviTable.put("点击放大图隐藏按钮", "3D车头向上-导航态");
		StateTransitionTable.raster3DNaviTable.put("收到偏航算路成功消息", "3D车头向上-导航态");
		StateTransitionTable.raster3DNaviTable.put("横竖屏变化", "放大图3D-导航态");
		StateTransitionTable.raster3DNaviTable.put("放大缩小按钮点击", "放大图3D-浏览态");
		StateTransitionTable.raster3DNaviTable.put("地图状态(level, overlook, rotation)变化", "放大图3D-浏览态");
		StateTransitionTable.raster3DNaviTable.put("周边搜索POI麻点点击", "放大图3D-浏览态");

		StateTransitionTable.raster3DBrowseTable = new HashMap<String, String>();
		StateTransitionTable.raster3DBrowseTable.clear();
		StateTransitionTable.raster3DBrowseTable.put("回车位按钮", "放大图3D-导航态");
		StateTransitionTable.raster3DBrowseTable.put("指南针点击", "放大图2D-导航态");
		StateTransitionTable.raster3DBrowseTable.put("拖动地图", "放大图3D-浏览态");
		StateTransitionTable.raster3DBrowseTable.put("[自动回车位]", "放大图3D-导航态");
		StateTransitionTable.raster3DBrowseTable.put("[一键全览]按钮点击", "放大图全览-导航态");
		StateTransitionTable.raster3DBrowseTable.put("收到放大图隐藏消息", "3D车头向上-导航态");
		StateTransitionTable.raster3DBrowseTable.put("点击放大图隐藏按钮", "3D车头向上-导航态");
		StateTransitionTable.raster3DBrowseTable.put("收到偏航算路成功消息", "3D车头向上-导航态");
		StateTransitionTable.raster3DBrowseTable.put("横竖屏变化", "放大图3D-导航态");
		StateTransitionTable.raster3DBrowseTable.put("放大缩小按钮点击", "放大图3D-浏览态");
		StateTransitionTable.raster3DBrowseTable.put("地图状态(level, overlook, rotation)变化", "放大图3D-浏览态");
		StateTransitionTable.raster3DBrowseTable.put("周边搜索POI麻点点击", "放大图3D-浏览态");
		StateTransitionTable.raster3DBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		StateTransitionTable.rasterFullViewNaviTable = new HashMap<String, String>();
		StateTransitionTable.rasterFullViewNaviTable.clear();
		// Raster full-view toggles use their own pseudo-state, which restoreRasterFullView
		// resolves from mLastStateForFullViewRaster.
		StateTransitionTable.rasterFullViewNaviTable.put("2D正北按钮", "[放大图]全览之前的状态：2D/3D");
		StateTransitionTable.rasterFullViewNaviTable.put("指南针点击", "[放大图]全览之前的状态：2D/3D");
		StateTransitionTable.rasterFullViewNaviTable.put("拖动地图", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewNaviTable.put("[一键全览]按钮点击", "[放大图]全览之前的状态：2D/3D");
		// Hiding the enlarged view from raster full view returns to ordinary full view, not to 2D
		// or 3D.
		StateTransitionTable.rasterFullViewNaviTable.put("收到放大图隐藏消息", "一键全览");
		StateTransitionTable.rasterFullViewNaviTable.put("点击放大图隐藏按钮", "一键全览");
		StateTransitionTable.rasterFullViewNaviTable.put("收到偏航算路成功消息", "一键全览");
		StateTransitionTable.rasterFullViewNaviTable.put("横竖屏变化", "放大图全览-导航态");
		StateTransitionTable.rasterFullViewNaviTable.put("放大缩小按钮点击", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewNaviTable.put("地图状态(level, overlook, rotation)变化", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewNaviTable.put("周边搜索POI麻点点击", "放大图全览-浏览态");

		StateTransitionTable.rasterFullViewBrowseTable = new HashMap<String, String>();
		StateTransitionTable.rasterFullViewBrowseTable.clear();
		StateTransitionTable.rasterFullViewBrowseTable.put("回车位按钮", "放大图全览-导航态");
		StateTransitionTable.rasterFullViewBrowseTable.put("指南针点击", "[放大图]全览之前的状态：2D/3D");
		StateTransitionTable.rasterFullViewBrowseTable.put("[一键全览]按钮点击", "[放大图]全览之前的状态：2D/3D");
		StateTransitionTable.rasterFullViewBrowseTable.put("拖动地图", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewBrowseTable.put("[自动回车位]", "放大图全览-导航态");
		StateTransitionTable.rasterFullViewBrowseTable.put("收到放大图隐藏消息", "一键全览");
		StateTransitionTable.rasterFullViewBrowseTable.put("点击放大图隐藏按钮", "一键全览");
		StateTransitionTable.rasterFullViewBrowseTable.put("收到偏航算路成功消息", "一键全览");
		StateTransitionTable.rasterFullViewBrowseTable.put("横竖屏变化", "放大图全览-导航态");
		StateTransitionTable.rasterFullViewBrowseTable.put("放大缩小按钮点击", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewBrowseTable.put("地图状态(level, overlook, rotation)变化", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewBrowseTable.put("周边搜索POI麻点点击", "放大图全览-浏览态");
		StateTransitionTable.rasterFullViewBrowseTable.put("[设置中转点]对话框确认", "分段浏览页");

		// Registers the fourteen tables by state name. A current state with no entry here, such as
		// a pseudo-state, makes runBaseMapStateMachine log a warning and return.
		StateTransitionTable.stateTables = new HashMap<String, HashMap<String, String>>();
		StateTransitionTable.stateTables.clear();
		StateTransitionTable.stateTables.put("2D正北-导航态", StateTransitionTable.north2DNaviTable);
		StateTransitionTable.stateTables.put("2D正北-浏览态", StateTransitionTable.north2DBrowseTable);
		StateTransitionTable.stateTables.put("3D车头向上-导航态", StateTransitionTable.car3DNaviTable);
		StateTransitionTable.stateTables.put("3D车头向上-浏览态", StateTransitionTable.car3DBrowseTable);
		StateTransitionTable.stateTables.put("一键全览", StateTransitionTable.fullViewTable);
		StateTransitionTable.stateTables.put("一键全览-浏览态", StateTransitionTable.fullViewBrowseTable);
		StateTransitionTable.stateTables.put("分段浏览页", StateTransitionTable.nodeViewTable);
		StateTransitionTable.stateTables.put("地图选点", StateTransitionTable.selectPointTable);
		StateTransitionTable.stateTables.put("放大图2D-导航态", StateTransitionTable.raster2DNaviTable);
		StateTransitionTable.stateTables.put("放大图2D-浏览态", StateTransitionTable.raster2DBrowseTable);
		StateTransitionTable.stateTables.put("放大图3D-导航态", StateTransitionTable.raster3DNaviTable);
		StateTransitionTable.stateTables.put("放大图3D-浏览态", StateTransitionTable.raster3DBrowseTable);
		StateTransitionTable.stateTables.put("放大图全览-导航态", StateTransitionTable.rasterFullViewNaviTable);
		StateTransitionTable.stateTables.put("放大图全览-浏览态", StateTransitionTable.rasterFullViewBrowseTable);
	}

	/**
	 * 状态机切换的执行
	 * 
	 * @param Action
	 *            ，当前事件
	 */
	public void runBaseMapStateMachine(String Action) {
		// Transition driver. Under LOCK the action is looked up in the current state's table, and
		// the state changes only on a hit. The log line, statistics, view change, update of
		// remembered states and persistence through applySavedState then run outside the lock. A
		// miss returns early with no view change, although the orientation fields have already
		// advanced.
		String strToastAction = new String();
		String strLastState = mCurBaseMapViewState;
		String strNextState = mCurBaseMapViewState;
		String strAction = Action;

		// 记录最近一次屏幕方向
		mLastOrientation = mOrientation;
		// Orientation is sampled on every call so the changeTo methods choose anchors for the
		// current screen and the log shows whether the screen rotated.
		mOrientation = mContext.getResources().getConfiguration().orientation;

		synchronized (BaseMapStateMachine.LOCK) {
			HashMap<String, String> dictActionState = new HashMap<String, String>();
			dictActionState.clear();
			// Null when the current state has no registered table, for example after a restore
			// helper matched none of its branches.
			dictActionState = StateTransitionTable.stateTables.get(mCurBaseMapViewState);
			if (null == dictActionState) {
				Logger.warn(BaseMapStateMachine.TAG, "不存在该状态对应的状态机，请完善逻辑!");
				return;
			}

			// Example: in '3D车头向上-导航态', the action '拖动地图' yields '3D车头向上-浏览态'. An action the table
			// lacks, such as '[自动回车位]' in a navigation state, yields null and the call ends.
			strNextState = dictActionState.get(strAction);
			if (null == strNextState) {
				Logger.warn(BaseMapStateMachine.TAG, "状态 (" + strLastState + ") 无法执行action = " + strAction + " 的跳转，请完善逻辑!");
				return;
			}
			// The raw target is stored even when it is a pseudo-state; the restore helper called
			// below then overwrites it with the concrete state it selects.
			mCurBaseMapViewState = strNextState;
		}

		Logger.warn(BaseMapStateMachine.TAG, "runBaseMapStateMachine 状态机跳转：");
		strToastAction = "";
		// Each side of the arrow is tagged portrait for 1 or landscape for 2. For any other
		// orientation, that side's bracketed state is omitted entirely.
		if (1 == mLastOrientation)
			strToastAction += "([竖屏]" + strLastState + ")";
		else if (2 == mLastOrientation)
			strToastAction += "([横屏]" + strLastState + ")";
		strToastAction += ("   -----  " + strAction + "  ----->   ");
		if (1 == mOrientation)
			strToastAction += ("([竖屏]" + strNextState + ")");
		else if (2 == mOrientation)
			strToastAction += ("([横屏]" + strNextState + ")");
		Logger.warn(BaseMapStateMachine.TAG, strToastAction);

		// The engine's locate mode is reported together with the old state, the action and the new
		// state to the UI-action statistics.
		int mat = NaviSession.getInstance().getNavLocateMode();

		// 行为统计
		NaviStatistics.getInstance().recordUiAction(mat, strLastState, strAction, strNextState);

		// 设置地图状态
		if (strNextState.equals("2D正北-导航态")) {
			// 2D and 3D states, navigation or browse, all record their navigation name as the
			// saved mode and as the return target for both node view and full view.
			changeToNorth2DState();
			mSavedState = "2D正北-导航态";
			mLastStateForNodeView = "2D正北-导航态";
			mLastStateForFullView = "2D正北-导航态";
		} else if (strNextState.equals("2D正北-浏览态")) {
			changeToNorth2DBrowseState();
			mSavedState = "2D正北-导航态";
			mLastStateForNodeView = "2D正北-导航态";
			mLastStateForFullView = "2D正北-导航态";
		} else if (strNextState.equals("3D车头向上-导航态")) {
			changeToCar3DState();
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeView = "3D车头向上-导航态";
			mLastStateForFullView = "3D车头向上-导航态";
		} else if (strNextState.equals("3D车头向上-浏览态")) {
			changeToCar3DBrowseState();
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeView = "3D车头向上-导航态";
			mLastStateForFullView = "3D车头向上-导航态";
		} else if (strNextState.equals("[简易诱导]上一次导航态：2D/3D/全览")) {
			// restoreFromNodeView picks full view, 3D or 2D from mLastStateForNodeView and sets
			// the concrete current state.
			restoreFromNodeView();
		} else if (strNextState.equals("[简易诱导]全览之前的状态：2D/3D")) {
			// restoreFromFullView picks 2D or 3D from mLastStateForFullView.
			restoreFromFullView();
		} else if (strNextState.equals("一键全览")) {
			// Full view updates the saved mode and the node-view target but leaves
			// mLastStateForFullView on the prior 2D or 3D mode, which is what restoreFromFullView
			// later returns to.
			changeToFullViewState();
			mSavedState = "一键全览";
			mLastStateForNodeView = "一键全览";
		} else if (strNextState.equals("一键全览-浏览态")) {
			changeToFullViewBrowseState();
			mSavedState = "一键全览";
			mLastStateForNodeView = "一键全览";
		} else if (strNextState.equals("分段浏览页")) {
			// Node view and point selection record nothing, so leaving them returns to whatever
			// mode was active before they were entered.
			changeToNodeViewState(strAction);
		} else if (strNextState.equals("地图选点")) {
			changeToSelectPtState();
		} else if (strNextState.equals("放大图2D-导航态")) {
			// Raster transitions save the plain 2D or 3D mode but record return targets only in
			// the raster fields.
			changeToRasterMapState();
			mSavedState = "2D正北-导航态";
			mLastStateForNodeViewRaster = "放大图2D-导航态";
			mLastStateForFullViewRaster = "放大图2D-导航态";
		} else if (strNextState.equals("放大图2D-浏览态")) {
			changeToRasterMap2DBrowseState();
			mSavedState = "2D正北-导航态";
			mLastStateForNodeViewRaster = "放大图2D-导航态";
			mLastStateForFullViewRaster = "放大图2D-导航态";
		} else if (strNextState.equals("放大图3D-导航态")) {
			changeToRasterMap3DState();
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeViewRaster = "放大图3D-导航态";
			mLastStateForFullViewRaster = "放大图3D-导航态";
		} else if (strNextState.equals("放大图3D-浏览态")) {
			changeToRasterMap3DBrowseState();
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeViewRaster = "放大图3D-导航态";
			mLastStateForFullViewRaster = "放大图3D-导航态";
		} else if (strNextState.equals("放大图全览-导航态")) {
			// Raster full view saves '一键全览' and leaves mLastStateForFullViewRaster on the raster
			// 2D or 3D mode in use before it.
			changeToRasterMapFullViewState();
			mSavedState = "一键全览";
			mLastStateForNodeViewRaster = "一键全览";
		} else if (strNextState.equals("放大图全览-浏览态")) {
			changeToRasterMapFullViewBrowseState();
			mSavedState = "一键全览";
			mLastStateForNodeViewRaster = "一键全览";
		} else if (strNextState.equals("[放大图]上一次导航态：2D/3D/全览")) {
			restoreRasterNodeView();
		} else if (strNextState.equals("[放大图]全览之前的状态：2D/3D")) {
			restoreRasterFullView();
		}

		// The folded saved mode is persisted after every successful transition.
		applySavedState();
	}

	/**
	 * 设置基础地图为"2D正北-导航态"
	 */
	private synchronized void changeToNorth2DState() {
		// North-up 2D navigation. It is also called directly by restoreBaseMapState and by the
		// restore helpers, which set the state names themselves.
		Logger.debug(TAG, "changeToNorth2DState");
		// set MapView status
		NaviGuideManager.getInstance().refreshPanelsForMode();
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_2d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(false);
		// POI layer and light bar on; see setLayerState for how bubbles are cleared.
		setLayerState(true, true);
		NaviGuideManager.getInstance().getPanelById(21).show();

		// The second display-style argument is 1 when NaviState.displayStyleFlag is set and 0
		// otherwise. Style 1 is shared by the 2D, 3D and raster navigation states.
		boolean destNearby = NaviGuideManager.NaviState.displayStyleFlag;
		NavEngine.getInstance().switchNaviDisplayStyle(1, destNearby ? 1 : 0);
		// The north-up states use rotate mode 1, and the heading-up states use mode 0.
		NavEngine.getInstance().setRotateMode(1);

		// set MapView anchor
		cancelAutoReturn();
		// The auto return was cancelled just above, so a browse-state timer cannot fire after
		// navigation resumes. The base map is re-enabled because the full-view states turn it off.
		NaviMapManager.getInstance().setBaseMapEnabled(true);
		// The marker anchor comes from static offsets read at call time, so they must be assigned
		// before this runs.
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.PortraitNaviAnchor.offsetX,
					BaseMapStateMachine.PortraitNaviAnchor.offsetY);
		} else if (2 == mOrientation)
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.LandscapeNaviAnchor.offsetX,
					BaseMapStateMachine.LandscapeNaviAnchor.offsetY);

		// The stored scale is clamped by getClampedLevel: below 15 becomes 15 and above 19 becomes
		// 18.
		int level = getClampedLevel();

		BaseMapStateMachine.CarLocation carLoc = new BaseMapStateMachine.CarLocation();
		carLoc = getCarLocation();

		// getMapStatus may return null; in that case no camera change is made, but the flags set
		// above stay applied.
		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			st.rotation = 1;
			st.overlooking = 0;
			st.xOffset = 0;
			st.yOffset = 0;
			st.level = level;
			// The map recentres on the car only when a position is known and neither coordinate is
			// 0; otherwise the current centre is kept.
			if ((null != carLoc) && (0 != carLoc.screenX) && (0 != carLoc.screenY)) {
				st.centerPtX = carLoc.screenX;
				st.centerPtY = carLoc.screenY;
			}

			// The whole status is applied in one animated call with the argument 300, the same
			// value every camera change in this class uses.
			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}
	}

	/**
	 * 设置基础地图为"2D正北-浏览态"
	 */
	private synchronized void changeToNorth2DBrowseState() {
		// Browse variant: only icons, flags and layers change, the camera stays where the user put
		// it, and a ten-second auto return is armed.
		Logger.debug(TAG, "changeToNorth2DBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		setLayerState(true, true);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(true);
		// 10秒后自动回车位
		scheduleAutoReturn(10);
		NaviMapManager.getInstance().setBaseMapEnabled(true);

		// Centres on a POI bubble requested before this browse state was entered; see
		// applyPendingBubble.
		applyPendingBubble();
	}

	/**
	 * 设置基础地图为"3D车头向上-导航态"
	 */
	private synchronized void changeToCar3DState() {
		// Heading-up 3D navigation. Flags are set up as in the 2D state, then the camera is tilted
		// to -45, turned to the engine's current angle and offset vertically by the window-height
		// formula.
		int tilty = 0;
		int rotation = 0;
		int level = 0;
		Logger.debug(TAG, "changeToCar3DState");
		// set MapView status
		NaviGuideManager.getInstance().refreshPanelsForMode();
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_3d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(false);
		setLayerState(true, true);
		NaviGuideManager.getInstance().getPanelById(21).show();

		boolean destNearby = NaviGuideManager.NaviState.displayStyleFlag;
		NavEngine.getInstance().switchNaviDisplayStyle(1, destNearby ? 1 : 0);

		cancelAutoReturn();
		NaviMapManager.getInstance().setBaseMapEnabled(true);
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.PortraitNaviAnchor.offsetX,
					BaseMapStateMachine.PortraitNaviAnchor.offsetY);
		} else if (2 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.LandscapeNaviAnchor.offsetX,
					BaseMapStateMachine.LandscapeNaviAnchor.offsetY);
		}

		level = getClampedLevel();

		BaseMapStateMachine.CarLocation carLoc = new BaseMapStateMachine.CarLocation();
		carLoc = getCarLocation();

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			st.xOffset = 0;
			// Example: if |bottom - top| is 875, yOffset = -(875 - 75) * 0.25 = -200. At 75, yOffset is 0. Below
			// 75, yOffset turns positive. The cast truncates toward zero.
			st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
			// The engine angle is truncated to int, so the map turns to the car heading as it is
			// at the time of the call.
			rotation = (int) NavEngine.getInstance().getRotateAngle();
			tilty = -45;
			st.rotation = rotation;
			st.overlooking = tilty;
			st.level = level;
			if ((null != carLoc) && (0 != carLoc.screenX) && (0 != carLoc.screenY)) {
				st.centerPtX = carLoc.screenX;
				st.centerPtY = carLoc.screenY;
			}

			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}

		// Rotate mode 0 is set after the camera change, whereas the 2D state sets mode 1 before
		// it.
		NavEngine.getInstance().setRotateMode(0);
	}

	/**
	 * 设置基础地图为"3D车头向上-浏览态"
	 */
	private synchronized void changeToCar3DBrowseState() {
		// Heading-up counterpart of the 2D browse state. The tilt and rotation the user left are
		// kept, and the auto return is armed.
		Logger.debug(TAG, "changeToCar3DBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		setLayerState(true, true);
		NavEngine.getInstance().setBrowseStatus(true);
		NavEngine.getInstance().setSelectPointState(false);
		// 10秒后自动回车位
		scheduleAutoReturn(10);

		NaviMapManager.getInstance().setBaseMapEnabled(true);

		applyPendingBubble();
	}

	private synchronized void restoreFromFullView() {

		// Only 2D and 3D names match here, with browse names mapped to their navigation form.
		// Example: entering full view from '3D车头向上-浏览态' recorded '3D车头向上-导航态', so leaving it runs
		// changeToCar3DState.
		if (mLastStateForFullView.equals("3D车头向上-浏览态") || mLastStateForFullView.equals("3D车头向上-导航态")) {
			changeToCar3DState();

			// The state is set after the view change, so the pseudo-state name is replaced by a
			// real state that has a table. Both return targets are reset to it.
			mCurBaseMapViewState = "3D车头向上-导航态";
			mSavedState = mCurBaseMapViewState;

			mCurBaseMapViewState = mSavedState;
			mLastStateForNodeView = mCurBaseMapViewState;
			mLastStateForFullView = mCurBaseMapViewState;
		} else if (mLastStateForFullView.equals("2D正北-导航态") || mLastStateForFullView.equals("2D正北-浏览态")) {
			changeToNorth2DState();

			mCurBaseMapViewState = "2D正北-导航态";
			mSavedState = mCurBaseMapViewState;
			mCurBaseMapViewState = mSavedState;
			mLastStateForNodeView = mCurBaseMapViewState;
			mLastStateForFullView = mCurBaseMapViewState;
		}
	}

	/**
	 * Resolves the pseudo-state reached when leaving node view or point selection: full view, 3D
	 * or 2D according to mLastStateForNodeView, with browse names mapped to their navigation form.
	 */
	private synchronized void restoreFromNodeView() {
		Logger.debug(BaseMapStateMachine.TAG, "changeToPreviousState, mLastStateForNodeView = "
				+ mLastStateForNodeView);
		Logger.debug(BaseMapStateMachine.TAG, "changeToPreviousState, mLastStateForFullView = "
				+ mLastStateForFullView);
		// Returning to full view resets only the node-view target, so mLastStateForFullView still
		// names the mode that was active before full view.
		if (mLastStateForNodeView.equals("一键全览-浏览态") || mLastStateForNodeView.equals("一键全览")) {
			changeToFullViewState();

			mCurBaseMapViewState = "一键全览";
			mSavedState = mCurBaseMapViewState;
			mLastStateForNodeView = mCurBaseMapViewState;
		} else if (mLastStateForNodeView.equals("3D车头向上-浏览态") || mLastStateForNodeView.equals("3D车头向上-导航态")) {
			changeToCar3DState();

			mCurBaseMapViewState = "3D车头向上-导航态";
			mSavedState = mCurBaseMapViewState;
			mCurBaseMapViewState = mSavedState;
			mLastStateForNodeView = mCurBaseMapViewState;
			mLastStateForFullView = mCurBaseMapViewState;
		} else if (mLastStateForNodeView.equals("2D正北-导航态") || mLastStateForNodeView.equals("2D正北-浏览态")) {
			changeToNorth2DState();

			mCurBaseMapViewState = "2D正北-导航态";
			mSavedState = mCurBaseMapViewState;
			mCurBaseMapViewState = mSavedState;
			mLastStateForNodeView = mCurBaseMapViewState;
			mLastStateForFullView = mCurBaseMapViewState;
		}
	}

	/**
	 * 设置基础地图为"一键全览"
	 */
	private synchronized void changeToFullViewState() {
		// Full view: engine style 3, base map off, marker at the navigation anchor. No camera
		// status is set, and the browse and select-point flags are left as they were.
		Logger.debug(TAG, "changeToFullViewState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_2d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_open);
		NaviGuideManager.getInstance().refreshPanelsForMode();
		setLayerState(true, true);
		NaviGuideManager.getInstance().getPanelById(21).show();

		// The second argument is 1 in portrait and 3 in landscape; raster full view uses 2 and 4
		// instead.
		if (1 == mOrientation) {
			NavEngine.getInstance().switchNaviDisplayStyle(3, 1);
		} else if (2 == mOrientation) {
			NavEngine.getInstance().switchNaviDisplayStyle(3, 3);
		}
		// The base map is off here and in full-view browse. Every 2D, 3D, raster 2D/3D, node-view
		// and select-point change turns it back on.
		NaviMapManager.getInstance().setBaseMapEnabled(false);
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.PortraitNaviAnchor.offsetX,
					BaseMapStateMachine.PortraitNaviAnchor.offsetY);
		} else if (2 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.LandscapeNaviAnchor.offsetX,
					BaseMapStateMachine.LandscapeNaviAnchor.offsetY);
		}
	}

	/**
	 * 设置基础地图为"一键全览-浏览态"
	 */
	private synchronized void changeToFullViewBrowseState() {
		// Browse on top of full view: flags and icons only, the base map stays off, and this
		// method arms no auto return itself.
		Logger.debug(TAG, "changeToFullViewBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_open);
		setLayerState(true, true);
		NavEngine.getInstance().setBrowseStatus(true);
		NavEngine.getInstance().setSelectPointState(false);

		NaviMapManager.getInstance().setBaseMapEnabled(false);

		applyPendingBubble();
	}

	/**
	 * 设置基础地图为"分段浏览页"
	 */
	private synchronized void changeToNodeViewState(String action) {
		// Node-view page. The overview setting depends on the interaction state, the POI layer and
		// light bar are turned off, engine style 2 is applied, the marker is centred, and the
		// camera is flattened north-up.
		Logger.debug(TAG, "changeToNodeViewState");

		// set MapView status
		NaviGuideManager.getInstance().getPanelById(18).hide();
		// Panel 18 is hidden before the panels are refreshed for the new mode.
		NaviGuideManager.getInstance().refreshPanelsForMode();

		cancelAutoReturn();

		Logger.debug(BaseMapStateMachine.TAG, "NaviStatus.mCurInterActionState = " + NaviGuideManager.NaviState.interactionState);
		switch (NaviGuideManager.NaviState.interactionState) {
		case 3:
		case 4:
			// In interaction states 3 and 4 the overview is enabled only when not navigating;
			// while navigating, its setting is left unchanged.
			if (!NaviSession.getInstance().isNavigating()) {
				NaviGuideManager.getInstance().setOverviewEnabled(true);
			}
			break;
		default:
			NaviGuideManager.getInstance().setOverviewEnabled(false);
			break;
		}

		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(true);
		// With the POI layer enabled, this hides the layer and light bar; bubbles are cleared in
		// either case.
		setLayerState(false, false);

		if (action.equals("更多菜单中[设置终点]按钮点击") || action.equals("[设置中转点]对话框确认")) {
			NavEngine.getInstance().switchNaviDisplayStyle(2, NaviMapManager.SavedMapState.mapReady ? 1 : 0);
		} else {
			NavEngine.getInstance().switchNaviDisplayStyle(2, NaviMapManager.SavedMapState.mapReady ? 1 : 0);
		}

		// Arms the compass toggle so the first compass tap on this page takes case 2, the tilted
		// heading-up camera.
		BaseMapStateMachine.mBrowseToggle = 2;

		NaviMapManager.getInstance().setBaseMapEnabled(true);
		// The marker is centred through ScreenCenter. Only yOffset, rotation and tilt are reset;
		// xOffset and the level keep their current values.
		NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.ScreenCenter.offsetX,
				BaseMapStateMachine.ScreenCenter.offsetY);

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			st.rotation = 1;
			st.overlooking = 0;
			st.yOffset = 0;

			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}
	}

	/**
	 * 设置基础地图为"地图选点"
	 */
	private synchronized void changeToSelectPtState() {
		// Point selection: the select-point flag is on, the POI layer is off, the marker sits at
		// SelectPointAnchor, and the camera is north-up and flat with rotate mode 0. Browse status
		// is not changed.
		Logger.debug(TAG, "changeToSelectPtState");
		NavEngine.getInstance().setSelectPointState(true);
		setLayerState(false, false);
		NaviMapManager.getInstance().setBaseMapEnabled(true);
		NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.SelectPointAnchor.offsetX,
				BaseMapStateMachine.SelectPointAnchor.offsetY);

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			st.rotation = 1;
			st.overlooking = 0;
			st.yOffset = 0;

			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}

		NavEngine.getInstance().setRotateMode(0);
	}

	/**
	 * 设置基础地图为"放大图2D-导航态"
	 */
	private synchronized void changeToRasterMapState() {
		// Raster 2D navigation: like the 2D state, but the light bar stays off, the marker uses
		// the raster anchors, and the camera offset depends on orientation.
		int level = 0;
		Logger.debug(TAG, "changeToRasterMapState");
		// set MapView status
		NaviGuideManager.getInstance().refreshPanelsForMode();
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_2d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(false);
		// The POI layer is on and the light bar off in every raster state.
		setLayerState(true, false);
		boolean destNearby = NaviGuideManager.NaviState.displayStyleFlag;
		NavEngine.getInstance().switchNaviDisplayStyle(1, destNearby ? 1 : 0);
		NavEngine.getInstance().setRotateMode(1);

		cancelAutoReturn();
		NaviMapManager.getInstance().setBaseMapEnabled(true);
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterPortraitAnchor.offsetX,
					BaseMapStateMachine.RasterPortraitAnchor.offsetY);
		} else if (2 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterLandscapeAnchor.offsetX,
					BaseMapStateMachine.RasterLandscapeAnchor.offsetY);
		}

		level = getClampedLevel();

		BaseMapStateMachine.CarLocation carLoc = new BaseMapStateMachine.CarLocation();
		carLoc = getCarLocation();

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			st.rotation = 1;
			st.overlooking = 0;
			// Portrait shifts vertically by the yOffset formula. Landscape shifts horizontally: if |right
			// - left| is 1280, xOffset becomes 320.
			if (1 == mOrientation) {
				st.xOffset = 0;
				st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
			} else if (2 == mOrientation) {
				// The cast truncates: a width of 1281 gives 320.25, which is stored as 320.
				st.xOffset = (long) (Math.abs(st.winRound.right - st.winRound.left) * 0.25);
				st.yOffset = 0;
			}
			st.level = level;

			if ((null != carLoc) && (0 != carLoc.screenX) && (0 != carLoc.screenY)) {
				st.centerPtX = carLoc.screenX;
				st.centerPtY = carLoc.screenY;
			}

			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}
	}

	/**
	 * 设置基础地图为"放大图2D-浏览态"
	 */
	private synchronized void changeToRasterMap2DBrowseState() {
		// Raster 2D browse: the camera is left as it is, and a ten-second auto return is armed.
		Logger.debug(TAG, "changeToRasterMap2DBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		setLayerState(true, false);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(true);
		scheduleAutoReturn(10);
		NaviMapManager.getInstance().setBaseMapEnabled(true);

		applyPendingBubble();
	}

	/**
	 * 设置基础地图为"放大图3D-导航态"
	 */
	private synchronized void changeToRasterMap3DState() {
		// Raster 3D: tilt -45 and the engine's rotation as in changeToCar3DState, with the raster
		// anchors and orientation-dependent offsets.
		int tilty = 0;
		int rotation = 0;
		int level = 0;

		Logger.debug(TAG, "changeToRasterMap3DState");
		// set MapView status
		NaviGuideManager.getInstance().refreshPanelsForMode();
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_3d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		NavEngine.getInstance().setSelectPointState(false);
		NavEngine.getInstance().setBrowseStatus(false);
		setLayerState(true, false);

		boolean destNearby = NaviGuideManager.NaviState.displayStyleFlag;
		NavEngine.getInstance().switchNaviDisplayStyle(1, destNearby ? 1 : 0);

		cancelAutoReturn();
		NaviMapManager.getInstance().setBaseMapEnabled(true);
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterPortraitAnchor.offsetX,
					BaseMapStateMachine.RasterPortraitAnchor.offsetY);
		} else if (2 == mOrientation) {

			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterLandscapeAnchor.offsetX,
					BaseMapStateMachine.RasterLandscapeAnchor.offsetY);

		}

		level = getClampedLevel();

		BaseMapStateMachine.CarLocation carLoc = new BaseMapStateMachine.CarLocation();
		carLoc = getCarLocation();

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			if (1 == mOrientation) {
				st.xOffset = 0;
				st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
			} else if (2 == mOrientation) {
				// In landscape both offsets are set: a width of 1280 and a height of 875 give
				// xOffset 320 and yOffset -200.
				st.xOffset = (long) (Math.abs(st.winRound.right - st.winRound.left) * 0.25);
				st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
			}

			rotation = (int) NavEngine.getInstance().getRotateAngle();
			tilty = -45;
			st.rotation = rotation;
			st.overlooking = tilty;
			st.level = level;

			if ((null != carLoc) && (0 != carLoc.screenX) && (0 != carLoc.screenY)) {
				st.centerPtX = carLoc.screenX;
				st.centerPtY = carLoc.screenY;
			}

			NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
		}

		NavEngine.getInstance().setRotateMode(0);
	}

	/**
	 * 设置基础地图为"放大图3D-浏览态"
	 */
	private synchronized void changeToRasterMap3DBrowseState() {
		Logger.debug(TAG, "changeToRasterMap3DBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_close);
		setLayerState(true, false);
		NavEngine.getInstance().setBrowseStatus(true);
		NavEngine.getInstance().setSelectPointState(false);

		scheduleAutoReturn(10);
		NaviMapManager.getInstance().setBaseMapEnabled(true);

		applyPendingBubble();
	}

	/**
	 * 设置基础地图为"放大图全览-导航态"
	 */
	private synchronized void changeToRasterMapFullViewState() {
		// Raster full view: style 3 with 2 in portrait or 4 in landscape, base map off, marker at
		// the raster anchor, and no camera change.
		Logger.debug(TAG, "changeToRasterMapFullViewState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_2d);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_open);
		NaviGuideManager.getInstance().refreshPanelsForMode();
		setLayerState(true, false);

		if (1 == mOrientation) {
			NavEngine.getInstance().switchNaviDisplayStyle(3, 2);
		} else if (2 == mOrientation) {
			NavEngine.getInstance().switchNaviDisplayStyle(3, 4);
		}
		NaviMapManager.getInstance().setBaseMapEnabled(false);
		if (1 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterPortraitAnchor.offsetX,
					BaseMapStateMachine.RasterPortraitAnchor.offsetY);
		} else if (2 == mOrientation) {
			NaviMapManager.getInstance().showMarkerAt(BaseMapStateMachine.RasterLandscapeAnchor.offsetX,
					BaseMapStateMachine.RasterLandscapeAnchor.offsetY);
		}

	}

	/**
	 * 设置基础地图为"放大图全览-浏览态"
	 */
	private synchronized void changeToRasterMapFullViewBrowseState() {
		Logger.debug(TAG, "changeToRasterMapFullViewBrowseState");
		// set MapView status
		NaviGuideManager.getInstance().setTurnIcon(R.drawable.nav_btn_loc_center);
		NaviGuideManager.getInstance().setFullViewIcon(R.drawable.nav_btn_full_view_open);
		setLayerState(true, false);
		NavEngine.getInstance().setBrowseStatus(true);
		NavEngine.getInstance().setSelectPointState(false);
		NaviMapManager.getInstance().setBaseMapEnabled(false);
		// This is the only method in the class that enables the overlay.
		NaviMapManager.getInstance().setOverlayEnabled(true);

		applyPendingBubble();
	}

	/**
	 * Returns from raster full view to raster 3D or 2D according to mLastStateForFullViewRaster,
	 * saving the matching plain mode. Example: after init the field holds '放大图3D-导航态', so the
	 * first exit goes to raster 3D.
	 */
	private synchronized void restoreRasterFullView() {
		if (mLastStateForFullViewRaster.equals("放大图3D-导航态") || mLastStateForFullViewRaster.equals("放大图3D-浏览态")) {
			changeToRasterMap3DState();

			mCurBaseMapViewState = "放大图3D-导航态";
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeViewRaster = mCurBaseMapViewState;
			mLastStateForFullViewRaster = mCurBaseMapViewState;
		} else if (mLastStateForFullViewRaster.equals("放大图2D-导航态") || mLastStateForFullViewRaster.equals("放大图2D-浏览态")) {
			changeToRasterMapState();

			mCurBaseMapViewState = "放大图2D-导航态";
			mSavedState = "2D正北-导航态";
			mLastStateForNodeViewRaster = mCurBaseMapViewState;
			mLastStateForFullViewRaster = mCurBaseMapViewState;
		}

	}

	/**
	 * Resolves a raster return target: raster full view, raster 3D or raster 2D according to
	 * mLastStateForNodeViewRaster.
	 */
	private synchronized void restoreRasterNodeView() {
		Logger.debug(BaseMapStateMachine.TAG, "changeToPreviousState, mLastStateForNodeViewRaster = "
				+ mLastStateForNodeViewRaster);
		Logger.debug(BaseMapStateMachine.TAG, "changeToPreviousState, mLastStateForFullViewRaster = "
				+ mLastStateForFullViewRaster);

		if (mLastStateForNodeViewRaster.equals("放大图全览-导航态") || mLastStateForNodeViewRaster.equals("放大图全览-浏览态")) {
			changeToRasterMapFullViewState();

			mCurBaseMapViewState = "放大图全览-导航态";
			mSavedState = "一键全览";
			mLastStateForNodeViewRaster = mCurBaseMapViewState;
		}

		// This is not an else-if. After the full-view branch runs, the field holds '放大图全览-导航态',
		// which neither test below matches, so each call applies at most one view change.
		if (mLastStateForNodeViewRaster.equals("放大图3D-导航态") || mLastStateForNodeViewRaster.equals("放大图3D-浏览态")) {
			changeToRasterMap3DState();

			mCurBaseMapViewState = "放大图3D-导航态";
			mSavedState = "3D车头向上-导航态";
			mLastStateForNodeViewRaster = mCurBaseMapViewState;
		} else if (mLastStateForNodeViewRaster.equals("放大图2D-导航态") || mLastStateForNodeViewRaster.equals("放大图2D-浏览态")) {
			changeToRasterMapState();

			mCurBaseMapViewState = "放大图2D-导航态";
			mSavedState = "2D正北-导航态";
			mLastStateForNodeViewRaster = mCurBaseMapViewState;
		}
	}

	// 分段浏览页中指南针切换用：1 = 下次切到2D正北，2 = 下次切到3D车头向上
	private static int mBrowseToggle = 1;

	/**
	 * Compass handler for the node-view page, alternating between two cameras through
	 * mBrowseToggle. Case 1 gives a north-up flat camera with rotate mode 1; case 2 gives tilt -45
	 * at the engine's heading with rotate mode 0. Any other toggle value does nothing.
	 */
	public synchronized void toggleCarCenterOffset() {
		MapStatus st;

		switch (mBrowseToggle) {
		case 1: {
			st = NaviMapManager.getInstance().getMapStatus();
			if (null != st) {
				st.rotation = 1;
				st.overlooking = 0;
				// The vertical offset is applied only while panel 15 is visible; otherwise the
				// camera is centred with yOffset 0.
				if (NaviGuideManager.getInstance().getPanelById(15).isVisible()) {
					st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
				} else
					st.yOffset = 0;

				NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
			}

			// The toggle flips even when the map status is null, so the next tap still alternates.
			NavEngine.getInstance().setRotateMode(1);
			mBrowseToggle = 2;
			break;
		}
		case 2: {
			st = NaviMapManager.getInstance().getMapStatus();
			if (null != st) {
				// The same height-based offset as the 3D navigation state: a height of 875 gives
				// -200.
				st.yOffset = (long) (0.0 - ((Math.abs(st.winRound.bottom - st.winRound.top)) - 75) * 0.25);
				st.rotation = (int) NavEngine.getInstance().getRotateAngle();
				st.overlooking = -45;

				NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
			}

			NavEngine.getInstance().setRotateMode(0);
			mBrowseToggle = 1;
			break;
		}
		default:
			break;
		}
		return;
	}

	/**
	 * Snapshot taken by saveMapStatus, and the latest values read by onMapStatusChanged; comparing
	 * the two decides whether a map change fires a transition.
	 */
	private float mSavedLevel;
	private float mCurLevel;
	private int mSavedRotation;
	private int mCurRotation;
	private int mSavedOverlook;
	private int mCurOverlook;

	/**
	 * Call before a map change is expected. It stores the level and both angles so
	 * onMapStatusChanged can detect a difference; until it runs, the saved values are 0.
	 */
	public void saveMapStatus() {
		// Layer update type is 2 here and 1 in onMapStatusChanged.
		NavEngine.getInstance().setNaviLayerUpdateType(2);

		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			mSavedLevel = st.level;
			// mSavedOverlook takes rotation and mSavedRotation takes overlooking.
			// onMapStatusChanged fills the current fields the same way, so each comparison still
			// pairs the same MapStatus field.
			mSavedOverlook = st.rotation;
			mSavedRotation = st.overlooking;
		}
	}

	/**
	 * 拖动地图后更新地图状态 涉及状态转换：2D正北--导航--->2D正北--浏览
	 */
	public void onMapDragged() {
		// Every state except node view and point selection fires the drag action, and all twelve
		// listed states have a '拖动地图' entry.
		if (mCurBaseMapViewState.equals("2D正北-导航态") || mCurBaseMapViewState.equals("2D正北-浏览态") || mCurBaseMapViewState.equals("3D车头向上-导航态")
				|| mCurBaseMapViewState.equals("3D车头向上-浏览态") || mCurBaseMapViewState.equals("一键全览")
				|| mCurBaseMapViewState.equals("一键全览-浏览态") || mCurBaseMapViewState.equals("放大图2D-导航态")
				|| mCurBaseMapViewState.equals("放大图2D-浏览态") || mCurBaseMapViewState.equals("放大图3D-导航态")
				|| mCurBaseMapViewState.equals("放大图3D-浏览态") || mCurBaseMapViewState.equals("放大图全览-导航态")
				|| mCurBaseMapViewState.equals("放大图全览-浏览态")) {
			runBaseMapStateMachine("拖动地图");
		}
	}

	/**
	 * 地图状态更新后保存缩放级别，普通模式下 level/overlook/rotation 有变化时切换状态
	 */
	public void onMapStatusChanged() {

		// Runs on each map status update. It refreshes the panels, stores the zoom if a 2D or 3D
		// state is active, then fires the map-change action in view mode 1 when the level or
		// either angle differs from the saveMapStatus snapshot.
		NavEngine.getInstance().setNaviLayerUpdateType(1);
		NaviGuideManager.getInstance().refreshPanelsForMode();

		// 保存地图的zoom级别
		saveZoomLevel();

		// 判断当前地图状态是否改变
		mCurLevel = NaviMapManager.getInstance().getZoomLevel();
		MapStatus st = NaviMapManager.getInstance().getMapStatus();
		if (null != st) {
			// When a status is available, its level replaces the zoom level read just above.
			mCurLevel = st.level;
			mCurOverlook = st.rotation;
			mCurRotation = st.overlooking;
		}

		if (getViewMode() == 1) {
			// The comparison is exact, so any level change counts. Firing does not refresh the
			// snapshot; only saveMapStatus does.
			if (mSavedLevel != mCurLevel || mSavedOverlook != mCurOverlook || mSavedRotation != mCurRotation) {
				runBaseMapStateMachine("地图状态(level, overlook, rotation)变化");
			}
		}

	}

	/**
	 * 指南针点击后更改地图状态
	 */
	public void onCompassClick() {

		// On the node-view page the compass only toggles the camera. Elsewhere it runs the
		// machine, which in point selection finds no compass entry and logs a warning.
		if (getViewMode() == 2) {
			// 分段浏览页点击指南针 切换模式
			BaseMapStateMachine.getInstance().toggleCarCenterOffset();
		} else {
			NaviStatistics.recordBehaviour("navi_navipage_compass_click");
			runBaseMapStateMachine("指南针点击");
		}
	}

	/**
	 * 读取保存的缩放级别：小于15取15，大于19取18
	 */
	public int getClampedLevel() {
		// Examples: 12 becomes 15, 17 stays 17, 19 stays 19, and 20 becomes 18.
		int level = NaviSettings.getScaleLevel(mContext);
		if (level < 15) {
			level = 15;
		} else if (level > 19) {
			level = 18;
		}
		return level;
	}

	/**
	 * 保存当前地图缩放级别并统计
	 */
	public void saveZoomLevel() {
		// Only 2D and 3D states, navigation or browse, persist zoom; full view, raster, node view
		// and point selection do not.
		if (mCurBaseMapViewState.equals("2D正北-导航态") || mCurBaseMapViewState.equals("2D正北-浏览态") || mCurBaseMapViewState.equals("3D车头向上-导航态")
				|| mCurBaseMapViewState.equals("3D车头向上-浏览态")) {
			// There is a floor at 15 but no ceiling; getClampedLevel caps values above 19 when the
			// level is read back.
			int level = NaviMapManager.getInstance().getZoomLevel();
			if (level < 15) {
				level = 15;
			}
			NaviSettings.setScaleLevel(mContext, level);
			NavEngine.getInstance().setZoomInLevel(level);
			NaviStatistics.getInstance().scheduleScaleReport(level);
		}
	}

	/**
	 * Same as saveZoomLevel, but it uses the level supplied by the caller instead of the map's.
	 */
	public void applyZoomLevel(int level) {
		if (mCurBaseMapViewState.equals("2D正北-导航态") || mCurBaseMapViewState.equals("2D正北-浏览态") || mCurBaseMapViewState.equals("3D车头向上-导航态")
				|| mCurBaseMapViewState.equals("3D车头向上-浏览态")) {
			if (level < 15) {
				level = 15;
			}
			NaviSettings.setScaleLevel(mContext, level);
			NavEngine.getInstance().setZoomInLevel(level);
			NaviStatistics.getInstance().scheduleScaleReport(level);
		}
	}

	/**
	 * Restarts the timer, so repeated drags keep pushing the auto return back. time is in seconds:
	 * 10 gives a 10000 ms delay.
	 */
	public void scheduleAutoReturn(int time) {
		// Removing the pending task first keeps at most one auto return queued.
		mHandler.removeCallbacks(mAutoReturnTask);
		mHandler.postDelayed(mAutoReturnTask, time * 1000);
	}

	/**
	 * Called when entering the 2D, 3D, raster 2D/3D navigation and node-view states.
	 */
	public void cancelAutoReturn() {
		mHandler.removeCallbacks(mAutoReturnTask);
	}

	/**
	 * Static marker offsets passed to showMarkerAt. Each group serves one layout and must be
	 * assigned before the change methods read it.
	 */
	public static class ScreenCenter {
		public static int offsetX;
		public static int offsetY;
	}

	public static class SpareAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	/**
	 * Raster anchors for portrait and landscape, used by the raster navigation and raster
	 * full-view states.
	 */
	public static class RasterPortraitAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	public static class RasterLandscapeAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	public static class SelectPointAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	/**
	 * Navigation anchors used by the 2D, 3D and full-view states.
	 */
	public static class PortraitNaviAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	public static class LandscapeNaviAnchor {
		public static int offsetX;
		public static int offsetY;
	}

	/**
	 * Car position as two ints; callers treat 0 in either field as unknown.
	 */
	private class CarLocation {
		int screenX;
		int screenY;
	}

	/**
	 * Returns null only when the engine gives no car point and no location is held. The first
	 * choice is the engine's car point under 'ptx'/'pty'; otherwise the held longitude and
	 * latitude are converted with coordTransGc2Mc and read under 'ptX'/'ptY'.
	 */
	private CarLocation getCarLocation() {
		BaseMapStateMachine.CarLocation carLoc = new BaseMapStateMachine.CarLocation();

		Bundle b1 = new Bundle();

		if (NavEngine.getInstance().getCarPoint(b1)) {
			carLoc.screenX = b1.getInt("ptx");
			carLoc.screenY = b1.getInt("pty");
		} else if (null == LocationHolder.location) { // GPS未定位成功的情况
			Logger.warn(BaseMapStateMachine.TAG, "GPS还未定位成功，无法移动到当前车点！");
			carLoc = null;
		} else {
			b1 = NavEngine.getInstance().coordTransGc2Mc(LocationHolder.location.getLongitude(),
					LocationHolder.location.getLatitude());
			carLoc.screenX = b1.getInt("ptX");
			carLoc.screenY = b1.getInt("ptY");
		}
		return carLoc;
	}

	/**
	 * 启动选点界面
	 */
	public void startSelectPoint(int type) {

		// mContext must be an Activity: the select-point activity is started for a result with
		// request code 1002, and the selection type is passed as an extra.
		Logger.debug("启动选点界面");
		Intent mapIntent = new Intent(mContext, SelectPointTask.class);
		// The action string is set in addition to the explicit class target.
		mapIntent.setAction("com.baidu.BaiduMap.map_act_select_point");
		mapIntent.putExtra("pt_sel_type", type);
		((Activity) mContext).startActivityForResult(mapIntent, 1002);
	}

	/** poi气泡是否要显示 */
	private boolean mBubbleShow;
	/** poi坐标 */
	private GeoPoint mBubbleLocation;

	/**
	 * Records a bubble to centre on. The next browse-state change consumes it through
	 * applyPendingBubble, and until then setLayerState does not clear bubbles while the layer is
	 * shown.
	 */
	public void setBubble(boolean bshow, GeoPoint bubbleLocation) {

		mBubbleShow = bshow;
		mBubbleLocation = bubbleLocation;
	}

	/** poi图层是否要显示 */
	private boolean mLayerVisible;

	/**
	 * Master switch for the POI layer: when false, setLayerState only clears bubbles and
	 * applyPendingBubble does nothing.
	 */
	public void setLayerVisible(boolean bshow) {
		mLayerVisible = bshow;
	}

	public boolean isLayerVisible() {
		return mLayerVisible;
	}

	/**
	 * bLayerShow drives the engine's POI layer and bDeleteShow the light bar, both only when the
	 * layer is enabled. Bubbles are cleared in every case except one: layer enabled, shown, and a
	 * bubble pending.
	 */
	private void setLayerState(boolean bLayerShow, boolean bDeleteShow) {
		if (mLayerVisible) {
			NavEngine.getInstance().setPoiShow(bLayerShow);
			NaviGuideManager.getInstance().setLightBarVisible(bDeleteShow);
			if (bLayerShow) {
				if (!mBubbleShow) {
					NaviGuideManager.getInstance().showPoiBubbles((List) null, false);
				}
			} else {
				NaviGuideManager.getInstance().showPoiBubbles((List) null, false);
			}
		} else {
			NaviGuideManager.getInstance().showPoiBubbles((List) null, false);
		}
	}

	/**
	 * Centres on the pending bubble once. Its coordinates are used only if the point exists and
	 * neither E6 value is 0, but the status is animated even without them. The pending flag is
	 * cleared afterwards so later browse changes do not recentre.
	 */
	private void applyPendingBubble() {
		if (mLayerVisible && mBubbleShow) {
			MapStatus st = NaviMapManager.getInstance().getMapStatus();
			if (null != st) {
				if (mBubbleLocation != null && mBubbleLocation.getLongitudeE6() != 0 && mBubbleLocation.getLatitudeE6() != 0) {
					st.centerPtX = mBubbleLocation.getLongitudeE6();
					st.centerPtY = mBubbleLocation.getLatitudeE6();
				}

				NaviMapManager.getInstance().setMapStatusAnimated(st, 300);
			}

			mBubbleShow = false;
		}
	}
}
