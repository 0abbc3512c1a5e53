/*
 * Collects navigation usage statistics through one shared instance and forwards each event to
 * StatisticsManager, always tagged with mode=nav. Most public methods map a UI action, mode or
 * result code to one StatisticsKeys event and send it at once through recordBehaviour. Two events
 * are delayed: scheduleMinuteReport and scheduleScaleReport post a task on handler 60 seconds
 * ahead, and each new call cancels the pending one, so only the latest call's report fires.
 * reportRouteDuration sends the elapsed navigation time to a server with a HEAD request on a new
 * thread, retrying after non-200 answers. destroy cancels pending tasks and drops the instance, so
 * later calls must go through a fresh getInstance.
 */
package com.baidu.navi.statistics;

import android.content.res.Configuration;
import android.os.Handler;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.navi.control.NaviGuideManager.NaviState;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.TimeFormatter;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NaviStatistics {
	/**
	 * 单例变量---声明
	 * */
	private volatile static NaviStatistics sInstance = null;
	/**
	 * Starts true and is cleared after the first recordFirstGpsSuccess, so that event is sent at
	 * most once per instance. destroy followed by getInstance yields a new instance with the flag
	 * true again.
	 */
	private Boolean gpsReportPending = true;
	/**
	 * Holds the last level passed to scheduleScaleReport; scaleTask reads it when it fires, not
	 * when it was posted.
	 */
	private int scaleLevel;
	private final String TAG = NaviStatistics.class.getSimpleName();
	/**
	 * Created during construction, so it is bound to the Looper of the thread that first calls
	 * getInstance, and both delayed tasks run on that thread. dispose sets it to null.
	 */
	private Handler handler = new Handler();

	// 1分钟统计项 Runnable
	final Runnable minuteTask = new Runnable() {
		@Override
		public void run() {
			// Fires once, 60 seconds after the latest scheduleMinuteReport. It does not repost
			// itself, so each further report needs another schedule call.
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_NAVI_1MIN);
		}
	};

	// 地图缩放级别统计项 Runnable
	final Runnable scaleTask = new Runnable() {
		@Override
		public void run() {
			// Example: scheduleScaleReport(10), then scheduleScaleReport(14) thirty seconds later,
			// yields one event with l=14, sixty seconds after the second call.
			recordBehaviourWithParam(StatisticsKeys.NAVI_NAVIPAGE_SCALE_TOP10,
					StatisticsKeys.KEY_LEVEL, Integer.toString(scaleLevel));
		}
	};

	/**
	 * 单例方法---私有构造
	 * */
	private NaviStatistics() {

	}

	/**
	 * 单例方法---获取实例
	 * */
	public static NaviStatistics getInstance() {
		// Double-checked locking: the unsynchronized check skips the lock once the instance
		// exists, and the second check inside stops two threads that both saw null from creating
		// two instances.
		if (sInstance == null) {
			synchronized (NaviStatistics.class) {
				if (sInstance == null) {
					sInstance = new NaviStatistics();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 销毁资源
	 * */
	public static void destroy() {
		if (sInstance != null) {
			synchronized (NaviStatistics.class) {
				if (sInstance != null) {
					// dispose runs under the class lock so it cannot interleave with getInstance
					// creating an instance.
					sInstance.dispose();
				}
			}
		}
		// Clearing the reference makes the next getInstance build a new instance with a new
		// handler and reset flags.
		sInstance = null;
	}

	/**
	 * 释放资源
	 * */
	private void dispose() {
		if (handler != null) {
			Logger.debug(TAG, "dispose ~~");
			// Removing both callbacks keeps a pending minute or scale report from firing after
			// destroy.
			handler.removeCallbacks(minuteTask);
			handler.removeCallbacks(scaleTask);
			handler = null;
		}
	}

	/** 静态方法 记录统计项 */
	public static void recordBehaviour(String key) {
		// The mode parameter is put before sendStatAction so it goes with this event.
		StatisticsManager.getInstance().putParam("mode", "nav");
		StatisticsManager.getInstance().sendStatAction(key);
	}

	/** 静态方法 记录统计项(带参数) */
	public static void recordBehaviourWithParam(String key, String paramKey,
			String paramValue) {
		// Both the caller's parameter and mode are put before the send. For example, scaleTask
		// sends navi_navipage_scale_top10 with l=<level> and mode=nav.
		StatisticsManager.getInstance().putParam(paramKey, paramValue);
		StatisticsManager.getInstance().putParam("mode", "nav");
		StatisticsManager.getInstance().sendStatAction(key);
	}

	/** 对外接口 按钮点击统计 (locateMode: 1 为导航, 2 为模拟导航) */
	public void recordUiAction(int locateMode, String oldstate, String action,
			String nextstate) {
		// Actions are matched by exact label text. locateMode 1 selects the navigation-page key
		// and 2 the demo-page key; any other mode, or an unmatched action, records nothing.
		if ("回车位按钮".equals(action)) {
			if (locateMode == 1) {
				recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_ENTERBUTTON);
			} else if (locateMode == 2) {
				recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_ENTERBUTTON);
			}
		} else if ("3D车头向上按钮".equals(action)) {
			// The 3D button counts only when it leads to the 2D north-up navigation state; any
			// other next state records nothing.
			if ("2D正北-导航态".equals(nextstate)) {
				if (locateMode == 1) {
					recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_ENTERBUTTON_NORTH);
				} else if (locateMode == 2) {
					recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_ENTERBUTTON_NORTH);
				}
			}
		} else if ("2D正北按钮".equals(action)) {
			if ("3D车头向上-导航态".equals(nextstate)) {
				if (locateMode == 1) {
					recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_ENTERBUTTON_CAR);
				} else if (locateMode == 2) {
					recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_ENTERBUTTON_CAR);
				}
			}
		} else if ("指南针点击".equals(action)) {
			if ("2D正北-导航态".equals(nextstate)) {
				recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_COMPASS_2D_NORTH);
			} else if ("3D车头向上-导航态".equals(nextstate)) {
				recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_COMPASS_3D_CAR);
			}
		} else if ("[一键全览]按钮点击".equals(action)) {
			// Opening is judged from the next state first. The old state is checked for a close
			// only when the next state is not one of the two full-view states.
			if ("一键全览".equals(nextstate)
					|| "放大图全览-导航态".equals(nextstate)) {
				recordBehaviour(StatisticsKeys.NAVI_FULL_VIEW_OPEN);
			} else if ("一键全览".equals(oldstate)
					|| "放大图全览-导航态".equals(oldstate)) {
				recordBehaviour(StatisticsKeys.NAVI_FULL_VIEW_CLOSE);
			}
		} else if ("横竖屏变化".equals(action)) {
			// Orientation is read after the change, so portrait counts as landscape-to-portrait,
			// and any other value, including undefined, counts as the reverse.
			Configuration cf = BaiduMapApplication.getInstance()
					.getResources().getConfiguration();
			if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				recordBehaviour(StatisticsKeys.NAVI_HORIZONTAL_SCREEN_TO_VERTICAL);
			} else {
				recordBehaviour(StatisticsKeys.NAVI_VERTICAL_SCREEN_TO_HORIZONTAL);
			}
		}
	}

	/** 向统计服务器发送 HEAD 请求, 返回 HTTP 状态码 */
	private static int pingServer(long navtime) {
		// Builds the query from device model, OS version, software version and cuid. The first
		// three are URL-encoded; cuid is appended as is.
		DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();
		String mb = sysOSAPIv2.getMbModel();
		String os = sysOSAPIv2.getOsVersion();
		String sv = sysOSAPIv2.getSoftVersion();
		String cuid = sysOSAPIv2.getCuid();
		String result = "s";
		// Stays 0 if encoding, the request or reading the status throws, so callers get 0 instead
		// of an exception.
		int RET = 0;
		HttpParams httpParams = new BasicHttpParams();
		// The connect timeout and the socket read timeout are each 2000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
		HttpConnectionParams.setSoTimeout(httpParams, 2000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		try {
			result += "&mb=" + URLEncoder.encode(mb, "UTF-8") + "&os="
					+ URLEncoder.encode(os, "UTF-8") + "&sv="
					+ URLEncoder.encode(sv, "UTF-8") + "&cuid=" + cuid;

			// Example: navtime 125 yields URL_ROUTE_BASE + "125s&mb=…&os=…&sv=…&cuid=…", with the
			// leading "s" of result directly after the seconds.
			String url = StatisticsKeys.URL_ROUTE_BASE + navtime + result;
			Logger.debug(NaviStatistics.class.getSimpleName(), "URL:" + url);
			HttpHead httpHead = new HttpHead(url);
			HttpResponse httpResponse = httpClient.execute(httpHead);

			RET = httpResponse.getStatusLine().getStatusCode();
			Logger.debug(NaviStatistics.class.getSimpleName(), url
					+ " HttpHead 服务器返回状态:" + httpResponse.getStatusLine());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure and releases the client's connections; each call
			// builds and shuts down its own client.
			httpClient.getConnectionManager().shutdown();
		}
		return RET;
	}

	/** 上报统计 */
	public static void reportRouteDuration(final int locateMode) {
		long currentTime = new Date().getTime();
		// Whole seconds since NaviState.lastStartTime, truncated by integer division: 3999 ms
		// gives 3, which is not reported, and 4000 ms gives 4, which is.
		final long navtime = (currentTime - NaviState.lastStartTime) / 1000;
		boolean bSendNetwork = navtime > 3; // 导航时间3秒以上才上报
		if (bSendNetwork) {
			Logger.debug(NaviStatistics.class.getSimpleName(), "本次导航耗时：" + navtime
					+ "秒," + TimeFormatter.formatElapsed(navtime)
					+ "");

			// Only locateMode 1 sends the report; other modes only log the duration.
			if (1 == locateMode) {
				// The request runs on a new thread so the caller is not blocked by network
				// timeouts.
				new Thread() {
					@Override
					public void run() {
						// Allows up to three attempts. A 200 stops at once; any other code,
						// including 0 from a failed request, uses up one attempt and a one-second
						// wait; an exception escaping pingServer ends the loop. Example: codes
						// 500, 0, 0 give three attempts and three one-second sleeps.
						int cntReConnect = 3;
						while (cntReConnect > 0) {
							try {
								int errCode = pingServer(navtime);
								if (errCode == 200) {
									Logger.error(
											NaviStatistics.class.getSimpleName(),
											"NETWORK_NORMAL, NOT try again! ");
									break;
								} else {
									cntReConnect--;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Logger.error(
											NaviStatistics.class.getSimpleName(),
											"NETWORK ERROR, try again! ");
								}
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
					}
				}.start();
			}
		}
	}

	/** 发起算路方式统计 */
	public void recordRouteCalcMode(int RouteCalcMode) {
		// 路径规划算路总次数
		recordBehaviour(StatisticsKeys.NAVI_PLAN_ALL_COUNT);
		// Uses exact equality only: 2, 4, 8 and 32 each add one specific key. Any other value,
		// such as 6, counts only toward the total.
		if (RouteCalcMode == 2) {
			recordBehaviour(StatisticsKeys.NAVI_PLAN_MINTIME_COUNT);
		} else if (RouteCalcMode == 4) {
			recordBehaviour(StatisticsKeys.NAVI_PLAN_MINDIST_COUNT);
		} else if (RouteCalcMode == 8) {
			recordBehaviour(StatisticsKeys.NAVI_PLAN_MINHIGHWAY_COUNT);
		} else if (RouteCalcMode == 32) {
			recordBehaviour(StatisticsKeys.NAVI_PLAN_AVOIDTRAFFICJAM_COUNT);
		}
	}

	/** 路线列表点击统计 */
	public void recordRouteListClick(boolean isNavigating) {
		if (isNavigating) {
			recordBehaviour(StatisticsKeys.NAVI_ROUTEDESCPAGE_LIST_CLICK);
		} else {
			recordBehaviour(StatisticsKeys.NAVI_ROUTEDESCPAGE_PLANROUTE_LIST_CLICK);
		}
	}

	/** 增加放大 */
	public void recordZoomIn(int locateMode) {
		// Follows the same locateMode convention as recordUiAction: 1 means navigation page, 2
		// means demo page, and any other value records nothing.
		if (locateMode == 1) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_ZOOMIN_CLICK);
		} else if (locateMode == 2) {
			recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_ZOOMIN_CLICK);
		}
	}

	/** 减小放大 */
	public void recordZoomOut(int locateMode) {
		if (locateMode == 1) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_ZOOMOUT_CLICK);
		} else if (locateMode == 2) {
			recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_ZOOMOUT_CLICK);
		}
	}

	/** 导航成功统计 */
	public void recordNavSuccess(int locateMode) {
		// For mode 2 the success and quit keys keep the navipage prefix with a demo suffix, unlike
		// the zoom keys, which use the demopage prefix.
		if (locateMode == 1) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_NAVI_SUCCESS);
		} else if (locateMode == 2) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_DEMO_SUCCESS);
		}
	}

	/** 导航退出统计 */
	public void recordNavQuit(int locateMode) {
		if (locateMode == 1) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_NAVI_QUIT);
		} else if (locateMode == 2) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_DEMO_QUIT);
		}
	}

	/** 1分钟统计调度 */
	public void scheduleMinuteReport() {
		// Removing first keeps at most one minute task pending. Calling again within the minute
		// pushes the report back to 60 seconds after the latest call.
		handler.removeCallbacks(minuteTask);
		handler.postDelayed(minuteTask, 60 * 1000);
	}

	/** 首次定位成功统计 */
	public void recordFirstGpsSuccess() {
		// gps计数
		if (gpsReportPending) {
			// Clearing the flag after sending means later GPS successes on this instance record
			// nothing.
			recordBehaviour(StatisticsKeys.NAVI_COUNT_GPS_SUCCESS);
			gpsReportPending = false;
		}
	}

	/** 语音消息点击 */
	public void recordVoiceManual(int locateMode) {
		if (1 == locateMode) {
			recordBehaviour(StatisticsKeys.NAVI_NAVIPAGE_VOICE_MANUAL);
		} else if (2 == locateMode) {
			recordBehaviour(StatisticsKeys.NAVI_DEMOPAGE_VOICE_MANUAL);
		}
	}

	/** 地图缩放调度 */
	public void scheduleScaleReport(int level) {
		// The level is stored before posting so the task reports the newest one. As with
		// scheduleMinuteReport, each call restarts the 60-second delay.
		scaleLevel = level;
		handler.removeCallbacks(scaleTask);
		handler.postDelayed(scaleTask, 60 * 1000);
	}

	/** hud-镜像统计 */
	public void recordHudMirror(boolean isMirror) {
		if (isMirror) {
			recordBehaviour(StatisticsKeys.NAVI_HUDVIEW_ERECT_TO_MIRROR);
		} else {
			recordBehaviour(StatisticsKeys.NAVI_HUDVIEW_MIRROR_TO_ERECT);
		}
	}

	/** 算路结果统计 */
	public void recordYawingResult(int val, int isManual) {

		// Only manual results (isManual == 1) are counted; val 0 counts as success and any other
		// value as failure.
		if (isManual == 1) {
			if (val != 0) {
				recordBehaviour(StatisticsKeys.NAVI_YAWING_FAIL_COUNT);
			} else {
				recordBehaviour(StatisticsKeys.NAVI_YAWING_SUCCESS_COUNT);
			}
		}
	}

	/** 周边搜索按钮点击 */
	public void recordNearbySearch(int type) {
		// Types 0 to 3 each map to one nearby-search key; any other value records nothing.
		switch (type) {
		case 0:
			recordBehaviour(StatisticsKeys.NAVI_NEARBY_SEARCH_PARKING);
			break;
		case 1:
			recordBehaviour(StatisticsKeys.NAVI_NEARBY_SEARCH_GAS_STATION);
			break;
		case 2:
			recordBehaviour(StatisticsKeys.NAVI_NEARBY_SEARCH_TOILET);
			break;
		case 3:
			recordBehaviour(StatisticsKeys.NAVI_NEARBY_SEARCH_SERVICE_AREA);
			break;
		}
	}

}
