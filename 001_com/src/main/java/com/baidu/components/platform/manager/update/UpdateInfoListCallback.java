/*
 * Parses the server's update list into UpdateInfoItem objects keyed by package id and swaps them
 * into UpdateInfoCache in one step. Failures reach the optional handler as empty messages:
 * MSG_UPDATE_FAILED for a transport failure or a non-"0" error, and MSG_PARSE_ERROR for JSON that
 * cannot be read. A success sends no message.
 */
package com.baidu.components.platform.manager.update;

import android.os.Handler;

import com.baidu.mapframework.http.HttpTextCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取更新信息列表回调
 *
 */
public class UpdateInfoListCallback extends HttpTextCallback {
	public static final int MSG_UPDATE_FAILED = 5001;
	public static final int MSG_PARSE_ERROR = 5002;
	private Handler handler = null;

	public UpdateInfoListCallback(Handler mHandler) {
		this.handler = mHandler;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject result = jsonObject.getJSONObject("result");

			String error = result.getString("error");
			// 如果解析到error为0则正常返回了
			if (error.equals("0")) {
				// 详细数据
				JSONObject packages = jsonObject.getJSONObject("packages");
				// Each key of packages is a package id, and its value is an object whose fields
				// are all read as required strings.
				Iterator<String> iterate = packages.keys();
				HashMap<String, UpdateInfoItem> updateInfoItemMap = new HashMap<String, UpdateInfoItem>();
				while (iterate.hasNext()) {
					String id = iterate.next();
					JSONObject updateInfoDetail = packages.getJSONObject(id);
					String oem = updateInfoDetail.getString("oem");
					updateInfoDetail.optBoolean("false");
					String version = updateInfoDetail.getString("version");
					String timestamp = updateInfoDetail.getString("timestamp");
					String file = updateInfoDetail.getString("file");
					String fileSize = updateInfoDetail.getString("filesize");
					String md5sum = updateInfoDetail.getString("md5sum");
					String desc = updateInfoDetail.getString("desc");
					String forceFromServer = updateInfoDetail.getString("force");
					String updateModel = updateInfoDetail
							.getString("updateModel");

					UpdateInfoItem updateInfoItem = new UpdateInfoItem();
					updateInfoItem.id = id;
					updateInfoItem.oem = oem;
					updateInfoItem.version = version;
					updateInfoItem.file = file;
					updateInfoItem.fileSize = fileSize;
					updateInfoItem.timestamp = timestamp;
					updateInfoItem.md5sum = md5sum;
					updateInfoItem.desc = desc;
					updateInfoItem.force = forceFromServer;
					updateInfoItem.updateModel = updateModel;
					updateInfoItemMap.put(id, updateInfoItem);
				}
				// 需要清理原有内容
				UpdateInfoCache.getInstance().replaceItems(updateInfoItemMap);
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_UPDATE_FAILED);
				}
			}
		} catch (JSONException e1) {
			if (handler != null) {
				handler.sendEmptyMessage(MSG_PARSE_ERROR);
			}
			e1.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		if (handler != null) {
			// A network failure uses the same code as a server error, so the handler cannot tell
			// the two apart.
			handler.sendEmptyMessage(MSG_UPDATE_FAILED);
		}
	}
}
