/*
 * Handles the server's reply to one component version check by writing the result onto the given
 * ComponentConfig and then telling the optional listener. The reply must carry result.error equal
 * to "0" and a content object with version, file and md5sum. Anything else, including a network
 * failure or malformed JSON, is reported as Error.
 */
package com.baidu.components.platform.manager.update;

import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.update.download.UpdateListener;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.mapframework.http.HttpTextCallback;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 从服务器端获取更新文件url回调
 */
public class UpdateCheckCallback extends HttpTextCallback {
	private ComponentConfig component;
	private UpdateListener listener = null;

	public UpdateCheckCallback(ComponentConfig componentInfo,
			UpdateListener updateListener) {
		super();
		this.component = componentInfo;
		this.listener = updateListener;
	}

	/*
	 * 访问服务器端失败会进入该回调
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		// The listener may be null, in which case failures pass silently.
		if (listener != null) {
			listener.onStatusChanged(UpdateListener.Status.Error);
		}
	}

	@Override
	public void onResponse(String data) {
		try {
			Logger.logMessage("\u670d\u52a1\u5668\u8fd4\u56dejson\uff1a" + data);
			// getJSONObject and getString throw JSONException on a missing key, so any absent
			// field ends in the catch below.
			JSONObject jsonObject = new JSONObject(data);
			JSONObject result = jsonObject.getJSONObject("result");

			String error = result.getString("error");
			if (error.equals("0")) {
				// 详细数据
				JSONObject content = jsonObject.getJSONObject("content");
				// 版本信息
				String version = content.getString("version");
				// 下载地址
				String downloadUrl = content.getString("file");
				// md5code
				String md5sum = content.getString("md5sum");
				// The MD5 is stored before the version test, so it is set on the component even
				// when no update follows.
				component.setNewVersionMd5(md5sum);
				Logger.logMessage("\u8bbf\u95ee\u670d\u52a1\u5668\u4fe1\u606f,\u5f53\u524dVersion:"
						+ component.getVersion() + "\u3002\u670d\u52a1\u5668\u7aefVersion" + version);
				// A server version equal to or older than the current one means no update; for
				// example, server "1.9" against current "1.10" compares negative.
				if (compareVersions(version, component.getVersion()) <= 0) {
					component.setUpdate(false);
					if (listener != null) {
						listener.onStatusChanged(UpdateListener.Status.NoNeedToUpdate);
					}
					return;
				}
				component.setUpdate(true);
				// 存储下载地址
				component.setUpdateFileUrl(downloadUrl);
				// 有更新
				if (listener != null) {
					listener.onStatusChanged(UpdateListener.Status.NeedToUpdate);
				}
			} else {
				// 返回错误
				if (listener != null) {
					listener.onStatusChanged(UpdateListener.Status.Error);
				}
			}

		} catch (JSONException e) {
			if (listener != null) {
				listener.onStatusChanged(UpdateListener.Status.Error);
			}
		}
	}

	/** Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9". */
	private static int compareVersions(String a, String b) {
		// Missing parts count as 0, so "2" equals "2.0"; for "3.1.2" against "3.1" the third part
		// gives 2 - 0 = 2, a positive result.
		String[] pa = a.split("\\."), pb = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int d = Integer.parseInt(i < pa.length ? pa[i].trim() : "0") - Integer.parseInt(i < pb.length ? pb[i].trim() : "0");
				if (d != 0) {
					return d;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			// Any part that is not an integer, as in "1.0b", makes the whole comparison fall back
			// to plain string order.
			return a.compareTo(b);
		}
	}
}
