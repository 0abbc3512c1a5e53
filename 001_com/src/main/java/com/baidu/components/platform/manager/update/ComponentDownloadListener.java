/*
 * Marks a component installable once its background download succeeds: on a success status it
 * looks up the component by the id given at construction, flags it installable, saves its new
 * version MD5 and logs a message.
 */
package com.baidu.components.platform.manager.update;

import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.update.download.UpdateListener;
import com.baidu.components.platform.manager.util.Logger;

/*
 * 后台下载组件
 */
public class ComponentDownloadListener implements UpdateListener {
	private String componentId;

	public ComponentDownloadListener(String gatewayName) {
		this.componentId = gatewayName;
	}

	@Override
	public void onStatusChanged(Status status) {
		// Any status that is not a success leaves the component untouched, and progress reports
		// are ignored.
		if (status.isSuccess()) {
			// 通知可以安装
			ComponentRegistry.getInstance().findComponent(componentId)
					.setCanInstall(true);
			ComponentRegistry.getInstance().findComponent(componentId)
					.saveNewVersionMd5();
			Logger.logMessage("\u4e0b\u8f7d\u6210\u529f");
		}
	}

	@Override
	public void onProgress(int persent) {
	}

}
