/*
 * Keeps one process-wide wrapper around the native VersionUpdate object and relays its messages to
 * a listener. getInstance creates the native object and, on success, a Handler plus a
 * ResultDispatcher, then registers the handler with MessageProxy for the four MessageIds values
 * and 2000. Those messages then flow from the handler to the dispatcher to the ResultListener.
 * startUpdate packs device details from DeviceInfo into a Bundle for the native call, and the
 * query methods read native state, answering false or null when the native object is absent.
 * release undoes this and clears the singleton so the next getInstance starts over.
 */
package com.baidu.platform.comapi.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.engine.MessageProxy;

public class VersionUpdateManager {
	/**
	 * Set on the first getInstance and reset to null by release, so a later getInstance builds a
	 * fresh native object.
	 */
	private static VersionUpdateManager instance = null;
	private ResultDispatcher dispatcher = null;
	private com.baidu.platform.comjni.base.versionupdate.VersionUpdate versionUpdate = null;
	private Handler handler = null;
	
	private VersionUpdateManager() {}
	
	/**
	 * The instance is stored even when initialize returns false. It then holds no native object,
	 * so queries answer false or null and startUpdate does nothing.
	 */
	public static VersionUpdateManager getInstance() {
		if (instance == null) {
			instance = new VersionUpdateManager();
			instance.initialize();
		}
		
		return instance;
	}
	
	boolean initialize() {
		if (versionUpdate == null) {
			versionUpdate = new com.baidu.platform.comjni.base.versionupdate.VersionUpdate();
			// A zero result from create means no native object was made; clearing the field makes
			// the other methods treat the manager as uninitialized.
			if (versionUpdate.create() == 0) {
				versionUpdate = null;
				return false;
			}
			
			dispatcher = new ResultDispatcher();
			
			// Handler() with no Looper binds to the calling thread's Looper, so dispatch and
			// listener callbacks run on the thread that first called getInstance.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// release nulls dispatcher on this same instance, so messages still queued
					// after release are dropped here.
					if (dispatcher != null) {
						dispatcher.dispatchMessage(msg);
						super.handleMessage(msg);
					}
				}
			};
			
			// Registration comes after dispatcher and handler exist, because routed messages go
			// straight to this handler.
			registerHandlers();
		}
		
		return true;
	}
	
	private void registerHandlers() {
		MessageProxy.registerMessageHandler(MessageIds.MSG_DOWNLOAD_START, handler);
		MessageProxy.registerMessageHandler(MessageIds.MSG_DOWNLOAD_PROGRESS, handler);
		MessageProxy.registerMessageHandler(MessageIds.MSG_INSTALL_START, handler);
		MessageProxy.registerMessageHandler(MessageIds.MSG_INSTALL_DONE, handler);
		MessageProxy.registerMessageHandler(2000, handler);
	}
	
	
	/**
	 * Mirrors registerHandlers id for id; an id left out here would keep this handler registered
	 * with MessageProxy.
	 */
	private void unregisterHandlers() {
		if (handler != null) {
			MessageProxy.unRegisterMessageHandler(MessageIds.MSG_DOWNLOAD_START, handler);
			MessageProxy.unRegisterMessageHandler(MessageIds.MSG_DOWNLOAD_PROGRESS, handler);
			MessageProxy.unRegisterMessageHandler(MessageIds.MSG_INSTALL_START, handler);
			MessageProxy.unRegisterMessageHandler(MessageIds.MSG_INSTALL_DONE, handler);
			MessageProxy.unRegisterMessageHandler(2000, handler);
		}
	}
	
	/**
	 * Unregisters the handler before releasing the native object, then drops the dispatcher and
	 * the singleton. A second call, or a call before getInstance, returns at once.
	 */
	public static void release() {
		if (instance == null)
			return; // 没有初始化，或已经释放
		
		// After a failed initialize, versionUpdate is null and no handler was made, so only the
		// singleton reference is cleared.
		if (instance.versionUpdate != null) {
			if (instance.handler != null) {
				instance.unregisterHandlers();
				instance.handler = null;
			}
			
			instance.versionUpdate.release();
			instance.versionUpdate = null;
			
			instance.dispatcher = null;
		}
		
		instance = null;
	}
	
	/**
	 * 设置结果监听器
	 * @param verUpListener 结果监听
	 */
	public void setListener(ResultListener verUpListener) {
		dispatcher.setListener(verUpListener);
	}
	
	/**
	 * 清除结果监听器
	 */
	public void clearListener() {
		dispatcher.clearListener();
	}
	
	/**
	 * 开始检查更新
	 * @param loadPath    文件下载保存路径
	 */
	public void startUpdate(String loadPath) {
		if (versionUpdate != null) {
			// All values are read from the DeviceInfo singleton at call time, so later changes
			// there affect only later calls.
			DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();
			String osv = sysOSAPIv2.getOsVersion();
			String softVer = sysOSAPIv2.getSoftVersion();
			String channel = sysOSAPIv2.getChannel();
			String mb = sysOSAPIv2.getMbModel();
			String os = "android";
			String resid = "01";
			String ver = "1";
			int screen_x = sysOSAPIv2.getScreenWidth();
			int screen_y = sysOSAPIv2.getScreenHeight();
			// Both dpi fields take the same getDpi value, e.g. 320 gives dpi_x 320 and dpi_y 320.
			int dpi_x = sysOSAPIv2.getDpi();
			int dpi_y = sysOSAPIv2.getDpi();

			Bundle b = new Bundle();
			b.putString("osv", osv);
			b.putString("sv", softVer);
			b.putString("channel", channel);
			b.putString("mb", mb);
			b.putString("os", os);
			b.putString("cuid", sysOSAPIv2.getCuid());
			b.putString("resid", resid);
			b.putString("ver", ver);
			b.putInt("screen_x", screen_x);
			b.putInt("screen_y", screen_y);
			b.putInt("dpi_x", dpi_x);
			b.putInt("dpi_y", dpi_y);
			// Built from the value set through DeviceInfo.setOem, e.g. "abc" gives
			// "map.android.abc".
			b.putString("key", "map.android." + sysOSAPIv2.getOem());
			b.putInt("gpsloc", sysOSAPIv2.getGpsState());
			b.putInt("netloc", sysOSAPIv2.getNetLocState());
			b.putString("glr", sysOSAPIv2.getGlRenderer());
			b.putString("glv", sysOSAPIv2.getGlVersion());
			b.putString("cpu", sysOSAPIv2.getCpu());
			b.putString("net", sysOSAPIv2.getNetType());
			// Results and progress come back later as messages through the registered handler, not
			// as a return value.
			versionUpdate.startUpdate(loadPath, b);
		}
	}
	
	/**
	 * 是否有更新的版本
	 * @return boolean 有新版本更新返回ture，否则返回false
	 */
	public boolean hasNewVersion() {
		// Each query below answers false when the native object is absent and otherwise returns
		// the native answer.
		return (versionUpdate != null && versionUpdate.hasNewVersion());
	}
	
	/**
	 * 是否已经下载了更新文件
	 * @return boolean 已经下载返回ture,否则返回false
	 */
	public boolean isDownloaded() {
		return (versionUpdate != null && versionUpdate.isDownloaded());
	}
	

	/**
	 * 是否处于正在升级的状态
	 * @return boolean 正在升级中返回ture，否则为false
	 */
	public boolean isUpdating() {
		return (versionUpdate != null && versionUpdate.isUpdating());
	}
	
	/**
	 * 是否已安装升级更新包
	 */
	public boolean isInstalled(String strInstallPath) {
		return (versionUpdate != null && versionUpdate.isInstalled(strInstallPath));
	}
	
	/**
	 * 获取最新版本的信息
	 * @return 最新版本的具体信息
	 */
	public VersionInfo getVersionInfo() {
		if (versionUpdate == null) {
			return null;
		}
		
		Bundle b = new Bundle();
		// The native call fills the Bundle. Keys it leaves unset read back as 0 through getInt and
		// null through getString.
		versionUpdate.getVersionInfo(b);
		
		VersionInfo upInfo = new VersionInfo();
		upInfo.oem = b.getString("oem");
		upInfo.version = b.getString("version");
		upInfo.timestamp = b.getInt("timestamp");
		upInfo.file = b.getString("file");
		upInfo.fragNum = b.getInt("frag_num");
		upInfo.fileSize = b.getInt("filesize");
		upInfo.md5sum = b.getString("md5sum");
		upInfo.desc = b.getString("desc");
		upInfo.interval = b.getInt("interval");
		upInfo.force = b.getInt("force");
		
		return upInfo;

	}
	
}
