/*
 * Drives component updates over HTTP through one shared client, request-parameter builders and
 * response callbacks. A version check sends the component's key and current version.
 * UpdateCheckCallback then stores the new MD5 and file URL on the component and reports
 * NeedToUpdate, and checkAndUpdate hands those values to the UpdateScheduler download. The list
 * request instead feeds UpdateInfoListCallback, which fills UpdateInfoCache. downloadAndSave skips
 * the scheduler and checks the MD5 of the fetched bytes before writing them to disk.
 */
package com.baidu.components.platform.manager.update;

import android.os.Handler;

import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.update.download.UpdateListener;
import com.baidu.components.platform.manager.update.download.UpdateScheduler;
import com.baidu.components.platform.manager.util.FileUtils;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.Md5Util;
import com.baidu.mapframework.http.HttpBinaryCallback;
import com.baidu.mapframework.http.HttpRequestParams;
import com.baidu.mapframework.http.MapHttpClient;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * update功能的控制类，和update具体实现隔离
 */
public class ComponentUpdateController implements ComponentConstants {
	private static ComponentUpdateController instance = new ComponentUpdateController();
	/**
	 * One client is shared by every request made through this controller.
	 */
	private static MapHttpClient httpClient = new MapHttpClient();
	private static final String TAG = "ComponentUpdateController";

	private ComponentUpdateController() {
	}

	public static ComponentUpdateController getInstance() {
		if (instance == null) {
			instance = new ComponentUpdateController();
		}
		return instance;
	}

	/**
	 * Asks for the full update list. The handler only hears of failures, while a parsed success
	 * goes into UpdateInfoCache.
	 */
	public void requestUpdateInfoList(Handler handler) {
		String url = getUpdateServerUrl();
		UpdateListRequestParams updateInfoListRequestParam = new UpdateListRequestParams();
		updateInfoListRequestParam.setKey("");
		updateInfoListRequestParam.setCategory("components");
		updateInfoListRequestParam.setChannel("example");
		HttpRequestParams params;
		params = new HttpRequestParams(updateInfoListRequestParam
				.toParams());
		httpClient.request(url, params,
				new UpdateInfoListCallback(handler));
	}

	private String getUpdateServerUrl() {
		String url = UpdateUrls.UPDATE_URL;
		return url;
	}

	// 请求组件版本信息
	public void requestComponentUpdate(ComponentConfig componentInfo,
			UpdateListener updateListener) {
		// A null config sends nothing, and the listener is never called.
		if (componentInfo == null) {
			return;
		}

		String url = getUpdateServerUrl();
		UpdateRequestParams updateRequestParam = new UpdateRequestParams();

		// The update key must be non-empty, otherwise UpdateRequestParams.toParams yields an empty
		// map and the request carries no parameters.
		updateRequestParam.setKey(componentInfo.getUpdateKey());
		updateRequestParam.setChannel("example");
		updateRequestParam.setCategory("app");
		updateRequestParam.setSv(componentInfo.getVersion());
		Logger.logWithTag(TAG, url);
		Logger.logWithTag(TAG, updateRequestParam.toParams().toString());
		Logger.logMessage("\u5411\u670d\u52a1\u7aef\u8bf7\u6c42\u5b57\u6bb5" + updateRequestParam.toParams());
		HttpRequestParams params = new HttpRequestParams(updateRequestParam.toParams());
		httpClient.request(url, params,
				new UpdateCheckCallback(componentInfo, updateListener));
	}

	public void applyPatch(String oldComponentPath, String newComponentPath,
			String updatePath, UpdateListener listener) {
		UpdateScheduler.getInstance().schedulePatch(oldComponentPath,
				newComponentPath, updatePath, listener);
	}

	public void downloadComponent(String downloadUrl, String downloadFilePath,
			String md5, UpdateListener updateListener) {
		// download下载压缩包
		UpdateScheduler.getInstance().scheduleDownload(downloadFilePath,
				downloadUrl, md5, updateListener);
	}

	/**
	 * Holds the whole body in memory and writes it to downloadPath only after its MD5 matches,
	 * reporting MD5_NOT_MATCH, UPDATE_SUCCESS or DOWNLOAD_FAILED from onData.
	 */
	public void downloadAndSave(String downloadUrl, final String downloadPath,
			final String md5ExpectedValue, final UpdateListener updateListener) {
		httpClient.download(downloadUrl, new HttpBinaryCallback() {
			@Override
			public void onData(byte[] data) {
				// the bytes must have the MD5 (hex, as the update server gives it) the caller expects
				if (!Md5Util.toHexString(Md5Util.digest(data)).equalsIgnoreCase(md5ExpectedValue)) {
					updateListener.onStatusChanged(UpdateListener.Status.MD5_NOT_MATCH);
					return;
				}
				FileOutputStream stream = null;
				BufferedOutputStream bufferedOutput = null;
				try {
					File destFile = FileUtils.prepareFile(downloadPath);
					stream = new FileOutputStream(destFile);
					bufferedOutput = new BufferedOutputStream(stream);
					bufferedOutput.write(data);
					bufferedOutput.flush();
					// Success is reported only after the flush, so the bytes have left the buffer
					// before the listener acts.
					updateListener.onStatusChanged(UpdateListener.Status.UPDATE_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					updateListener.onStatusChanged(UpdateListener.Status.DOWNLOAD_FAILED);
				} finally {
					// Each stream is closed on its own, so the file stream is still released when
					// wrapping it in the buffer failed.
					if (bufferedOutput != null) {
						try {
							bufferedOutput.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}

			}
		});
	}

	/*
	 * 检查更新
	 */
	public void checkAndUpdate(final ComponentConfig componentInfo) {
		// Returns without a request when isLoaded or hasStoredMd5 reports true.
		if (componentInfo.isLoaded()) {
			return;
		}

		if (componentInfo.hasStoredMd5()) {
			return;
		}
		Logger.logMessage("\u8fdb\u5165\u68c0\u67e5\u66f4\u65b0");
		// 判断当前网络连接状态
		if (NetworkUtils.isSimReady(appContext)) {
			// Marked before the request goes out, so the mark is in place before any callback
			// runs.
			componentInfo.markLoaded();
			requestComponentUpdate(componentInfo, new UpdateListener() {

				@Override
				public void onStatusChanged(Status status) {
					// Only NeedToUpdate starts a download; every other status ends the check here.
					if (status.equals(Status.NeedToUpdate)) {
						// The URL and MD5 read here were stored on the config by
						// UpdateCheckCallback just before it reported NeedToUpdate.
						downloadComponent(componentInfo.getUpdateFileUrl(),
								componentInfo.getNewZipPath(),
								componentInfo.getNewVersionMd5(),
								new UpdateListener() {

									@Override
									public void onStatusChanged(Status status) {
										// Only a success saves the new version MD5; a failed
										// download saves nothing here.
										if (status.isSuccess()) {
											componentInfo.saveNewVersionMd5();
											Logger.logWithTag(
													"LoadComponentRunnable",
													"\u4e0b\u8f7d\u6210\u529f"
															+ componentInfo
																	.getNewVersionMd5());
										}
									}

									@Override
									public void onProgress(int persent) {
									}
								});
					}
				}

				@Override
				public void onProgress(int persent) {
				}
			});
		}
	}
}
