/*
 * Keeps one process-wide navigation session: route endpoints and names, locate and route modes,
 * progress figures and state flags, plus one listener per message group. Control methods such as
 * calcRoute, startNavi, pauseNavi, resumeNavi and stopNavi first notify the NaviStateListener,
 * when one is set, and then call into the NavEngine singleton. dispatchMessage routes incoming
 * Message objects by their what code to the matching listener and reports whether it handled them.
 * reset releases the listeners and drops the instance, so the next getInstance starts from the
 * default field values.
 */
package com.baidu.navi;

import android.os.Bundle;
import android.os.Message;

import com.baidu.navi.control.NavEngine;
import com.baidu.navi.util.Logger;

public class NaviSession {
	private static final String TAG = NaviSession.class.getSimpleName();
	private NaviStateListener naviStateListener;
	private RouteMsgListener routeMsgListener;
	private AssistInfoListener assistInfoListener;
	private DataListener dataListener;
	private RasterListener rasterListener;
	private GuideListener guideListener;
	private SoundListener soundListener;
	private ExtraInfoListener extraInfoListener;
	private SpecialMsgListener specialMsgListener;
	/**
	 * This is volatile so the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile NaviSession instance = null;
	/**
	 * Accumulates route parameters: the append methods merge into it, replaceBundle swaps its
	 * whole contents, and release sets it to null.
	 */
	private Bundle mBundle = new Bundle();
	private int curNaviNodeIndex;
	private int naviNodeCount;
	private int myPtX;
	private int myPtY;
	private int endX;
	private int endY;
	private int viaX;
	private int viaY;
	private String startName;
	private String endName;
	/**
	 * Defaults to 1, which isGpsLocateMode treats as GPS locating; startNavi also uses 1 for any
	 * value other than 2.
	 */
	private int mNavLocateMode = 1;
	private int routeCalcMode = 2;
	private boolean navigating = false; // 是否正在导航中
	/**
	 * NavEngine.updateLocationGps checks this flag and drops incoming GPS fixes while it is true.
	 */
	private boolean calculating = false; // 是否正在计算路线
	private int remainDistance;
	private int remainTime;
	private boolean isEnd = false;
	private boolean startMyLocation;
	private boolean quited = false;

	public static NaviSession getInstance() {
		if (instance == null) {
			synchronized (NaviSession.class) {
				if (instance == null) {
					instance = new NaviSession();
				}
			}
		}
		return instance;
	}

	private NaviSession() {
	}

	/**
	 * Fires onNaviStop, stores the mode, and sends the engine a fresh Bundle holding only the
	 * route plan mode; NavEngine.calcNaviRoute also keeps that Bundle as NaviBundles.calcBundle.
	 * mBundle is not part of this request.
	 */
	public void calcRoute(int routeCalcMode, int locateMode) {
		if (naviStateListener != null)
			naviStateListener.onNaviStop(this);
		this.routeCalcMode = routeCalcMode;
		// 在计算路线之前，向引擎控制中传入计算路线所需的算路模式
		Bundle bundle = new Bundle();
		bundle.putInt(ExtraKeys.RoutePlanKeys.ROUTE_PLAN_MODE, this.routeCalcMode);
		NavEngine.getInstance().calcNaviRoute(bundle);
	}

	public int getCurNaviNodeIndex() {
		return curNaviNodeIndex;
	}

	public String getEndName() {
		return endName;
	}

	public int getNaviNodeCount() {
		return naviNodeCount;
	}

	public int getNavLocateMode() {
		return mNavLocateMode;
	}

	public int getRouteCalcMode() {
		return routeCalcMode;
	}

	public String getStartName() {
		return startName;
	}

	public boolean isNavigating() {
		return navigating;
	}

	public void setNavigating(boolean navigating) {
		this.navigating = navigating;
	}

	public boolean isCalculating() {
		return calculating;
	}

	public void setCalculating(boolean calculating) {
		this.calculating = calculating;
	}

	/**
	 * The listener's onNaviPause callback runs before the engine receives the control code.
	 */
	public void resumeNavi() {
		if (naviStateListener != null)
			naviStateListener.onNaviPause(this);
		NavEngine.getInstance().naviControlProc(266600449, 0, 0);
	}

	/**
	 * Returns true only when one of the cases below matches; unknown codes return false.
	 */
	public boolean dispatchMessage(Message msg) {
		boolean handled = true;
		// Without a route listener nothing is dispatched, and every message, including guide,
		// sound or data codes, returns false.
		if (routeMsgListener == null) {
			return false;
		}
		switch (msg.what) {
		case 267583513:
			routeMsgListener.onRouteMsgA(msg);
			break;
		case 267583488:
			routeMsgListener.onRouteMsgB(msg);
			break;
		case 267583492:
			routeMsgListener.onRouteMsgC(msg);
			break;
		case 267583521:
			// For this code, an arg1 of 4 first reports a successful start to the state listener;
			// the route listener then gets the message as it does for any other arg1.
			if (msg.arg1 == 4) {
				if (naviStateListener != null)
					naviStateListener.onNaviStartWithState(this, true);
			}
			routeMsgListener.onRouteMsgD(msg);
			break;
		case 265486370:
			routeMsgListener.onRouteMsgE(msg);
			break;
		case 267583529:
			if (routeMsgListener != null) {
				routeMsgListener.onRouteMsgF(msg);
			}
			break;
		case 267583504:
			guideListener.onGuideStart(msg);
			break;
		case 267557273:
			guideListener.onGuideUpdate(msg);
			break;
		case 267583497:
			guideListener.onGuideStop(msg);
			break;
		case 267583509:
			guideListener.onGuideReset(msg);
			break;
		case 267583512:
			assistInfoListener.onAssistStart(msg);
			break;
		case 267583510:
			assistInfoListener.onAssistUpdate(msg);
			break;
		case 267583511:
			assistInfoListener.onAssistStop(msg);
			break;
		case 267583490:
			dataListener.onDataStart(msg);
			break;
		case 267583491:
			dataListener.onDataUpdate(msg);
			break;
		case 267583489:
			dataListener.onDataStop(msg);
			break;
		case 267583505:
			rasterListener.onRasterUpdate(msg);
			break;
		case 267583507:
			rasterListener.onRasterStart(msg);
			break;
		case 267583506:
			rasterListener.onRasterStop(msg);
			break;
		case 267583523:
			soundListener.onSoundStart(msg);
			break;
		case 267583524:
			soundListener.onSoundUpdate(msg);
			break;
		case 267583525:
			soundListener.onSoundStop(msg);
			break;
		case 267583526:
			if (extraInfoListener != null) {
				extraInfoListener.onExtraInfoUpdate(msg);
			}
			break;
		case 267583527:
			if (extraInfoListener != null) {
				extraInfoListener.onExtraInfoChange(msg);
			}
			break;
		case 267583528:
			if (extraInfoListener != null) {
				extraInfoListener.onExtraInfoReset(msg);
			}
			break;
		case 267583584:
			if (specialMsgListener != null) {
				specialMsgListener.onSpecialMessage(msg);
			}
			break;
		default:
			// 不是自身消息类型
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Drops the bundle and all listeners; it is called only from reset.
	 */
	private void release() {
		mBundle = null;

		naviStateListener = null;
		routeMsgListener = null;
		assistInfoListener = null;
		dataListener = null;
		rasterListener = null;
		guideListener = null;
		soundListener = null;
		extraInfoListener = null;
		specialMsgListener = null;
	}

	/**
	 * After this the old instance has no listeners and a null bundle, so code still holding it has
	 * to call getInstance again for a fresh session.
	 */
	public static void reset() {
		if (null != instance) {
			synchronized (NaviSession.class) {
				if (instance != null) {
					instance.release();
				}
			}
		}
		instance = null;
	}

	public void clearBundle() {
		mBundle.clear();
	}

	/**
	 * Works the same as replaceBundle: previous contents are cleared, not merged.
	 */
	public void setBundle(Bundle bundle) {
		replaceBundle(bundle);
	}

	/**
	 * Fires the listener's onNaviResume callback, then sends the engine its control code.
	 */
	public void pauseNavi() {
		if (naviStateListener != null)
			naviStateListener.onNaviResume(this);
		NavEngine.getInstance().naviControlProc(266600450, 0, 0);
	}

	public void setCurNaviNodeIndex(int curNaviNodeIndex) {
		this.curNaviNodeIndex = curNaviNodeIndex;
	}

	public void setEndName(String endPOIName) {
		this.endName = endPOIName;
	}

	/**
	 * route plan parameter
	 */
	public void appendEndBundle(Bundle bundle) {
		// A null bundle is ignored. Otherwise keys already in mBundle are overwritten, so an
		// earlier "ptx" is replaced by the new end point's "ptx", and the engine end point is set
		// from the passed bundle alone.
		if (bundle != null) {
			mBundle.putAll(bundle);
			NavEngine.getInstance().setNaviEndPoint(bundle);
		}
	}

	public void replaceBundle(Bundle bundle) {
		mBundle.clear();
		mBundle.putAll(bundle);
	}

	public void setNaviStateListener(NaviStateListener listener) {
		this.naviStateListener = listener;
	}

	public void setNaviNodeCount(int naviNodeCount) {
		this.naviNodeCount = naviNodeCount;
	}

	public void setRouteMsgListener(RouteMsgListener listener) {
		this.routeMsgListener = listener;
	}

	public void setAssistInfoListener(AssistInfoListener listener) {
		this.assistInfoListener = listener;
	}

	public void setDataListener(DataListener listener) {
		this.dataListener = listener;
	}

	public void setRasterListener(RasterListener listener) {
		this.rasterListener = listener;
	}

	public void setGuideListener(GuideListener listener) {
		this.guideListener = listener;
	}

	public void setSoundListener(SoundListener listener) {
		this.soundListener = listener;
	}

	public void setExtraInfoListener(ExtraInfoListener listener) {
		this.extraInfoListener = listener;
	}

	public void setSpecialMsgListener(SpecialMsgListener listener) {
		this.specialMsgListener = listener;
	}

	/**
	 * route plan parameter
	 */
	public void setNavLocateMode(int navLocateMode) {
		Logger.debug(TAG, "mNavLocateMode = " + navLocateMode);

		this.mNavLocateMode = navLocateMode;
	}

	public void setRouteCalcMode(int routeCalcMode) {
		this.routeCalcMode = routeCalcMode;
	}

	/**
	 * The end point is set only if the engine accepts the start point; neither result reaches the
	 * caller.
	 */
	public void validateRoute(Bundle startBundle, Bundle endBundle) {
		boolean success = false;
		success = NavEngine.getInstance().setNaviStartPoint(startBundle);
		if (success) {
			NavEngine.getInstance().setNaviEndPoint(endBundle);
		}
	}

	public void setStartName(String startPOIName) {
		this.startName = startPOIName;
	}

	public void appendStartBundle(Bundle startBundle) {
		// Follows the same merge rules as appendEndBundle, so start and end keys with equal names
		// overwrite each other in mBundle while the engine receives each bundle separately.
		if (startBundle != null) {
			mBundle.putAll(startBundle);
			NavEngine.getInstance().setNaviStartPoint(startBundle);
		}
	}

	/**
	 * guide control method
	 */
	public void startNavi() {
		// Fires onNaviExit on the state listener before the engine starts.
		if (naviStateListener != null)
			naviStateListener.onNaviExit(this);
		// 定位方式 2 以外一律按 1 启动
		if (mNavLocateMode == 2) {
			NavEngine.getInstance().startNavi(2, null);
		} else {
			NavEngine.getInstance().startNavi(1, null);
		}
		// This is set whether or not the engine call succeeded, since its boolean result is
		// ignored here.
		navigating = true;
	}

	public void stopNavi() {
		if (naviStateListener != null)
			naviStateListener.onNaviReset(this);
		// The navigating flag is not cleared here; only setNavigating changes it after startNavi.
		NavEngine.getInstance().stopNavi();
	}

	public boolean isGpsLocateMode() {
		// Returns true only for mode 1, so a default session reports GPS locating; mode 0 returns
		// false here, yet startNavi still starts it as 1.
		return mNavLocateMode == 1;
	}

	/**
	 * @return the remainDistance
	 */
	public int getRemainDistance() {
		return remainDistance;
	}

	/**
	 * @param remainDistance
	 *            the remainDistance to set
	 */
	public void setRemainDistance(int remainDistance) {
		this.remainDistance = remainDistance;
	}

	/**
	 * @return the remainTime
	 */
	public int getRemainTime() {
		return remainTime;
	}

	/**
	 * @param remainTime
	 *            the remainTime to set
	 */
	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	public void setRemainDistanceAndTime(int remainDistance, int remainTime) {
		this.remainDistance = remainDistance;
		this.remainTime = remainTime;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public void setMyPtX(int ptX) {
		this.myPtX = ptX;
	}

	public int getMyPtX() {
		return myPtX;
	}

	public void setMyPtY(int ptY) {
		this.myPtY = ptY;
	}

	public int getMyPtY() {
		return myPtY;
	}

	public void setEndX(int ptX) {
		this.endX = ptX;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndY(int ptY) {
		this.endY = ptY;
	}

	public int getEndY() {
		return endY;
	}

	public void setViaX(int vixX) {
		this.viaX = vixX;
	}

	public int getViaX() {
		return viaX;
	}

	public void setViaY(int viaY) {
		this.viaY = viaY;
	}

	public int getViaY() {
		return viaY;
	}

	public boolean isStartMyLocation() {
		return startMyLocation;
	}

	public void setStartMyLocation(boolean isStartMyLoaction) {
		this.startMyLocation = isStartMyLoaction;
	}

	public boolean isQuited() {
		return quited;
	}

	public void setQuited(boolean quited) {
		this.quited = quited;
	}

	/**
	 * Receives the session itself from the control methods above; dispatchMessage calls only
	 * onNaviStartWithState, with true.
	 */
	public interface NaviStateListener {
		void onNaviStart(NaviSession session);

		void onNaviStartWithState(NaviSession session, boolean success);

		void onNaviPause(NaviSession session);

		void onNaviResume(NaviSession session);

		void onNaviStop(NaviSession session);

		void onNaviExit(NaviSession session);

		void onNaviReset(NaviSession session);
	}

	/**
	 * This and each remaining listener interface receives the raw Message from dispatchMessage,
	 * unchanged, for the codes mapped to it.
	 */
	public interface RouteMsgListener {
		void onRouteMsgA(Message msg);

		void onRouteMsgB(Message msg);

		void onRouteMsgC(Message msg);

		void onRouteMsgD(Message msg);

		void onRouteMsgE(Message msg);

		void onRouteMsgF(Message msg);
	}

	public interface DataListener {
		void onDataStart(Message msg);

		void onDataUpdate(Message msg);

		void onDataStop(Message msg);
	}

	public interface RasterListener {
		void onRasterStart(Message msg);

		void onRasterUpdate(Message msg);

		void onRasterStop(Message msg);
	}

	public interface AssistInfoListener {
		void onAssistStart(Message msg);

		void onAssistUpdate(Message msg);

		void onAssistStop(Message msg);
	}

	public interface GuideListener {
		void onGuideStart(Message msg);

		void onGuideUpdate(Message msg);

		void onGuideStop(Message msg);

		void onGuideReset(Message msg);
	}

	public interface SoundListener {
		void onSoundStart(Message msg);

		void onSoundUpdate(Message msg);

		void onSoundStop(Message msg);
	}

	public interface ExtraInfoListener {
		void onExtraInfoUpdate(Message msg);
		void onExtraInfoChange(Message msg);
		void onExtraInfoReset(Message msg);
	}

	public interface SpecialMsgListener {
		void onSpecialMessage(Message msg);
	}
}
