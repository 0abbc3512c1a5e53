/*
 * Android service that starts or stops the component platform on command. A start makes sure
 * ComponentManager is initialized and has a current task, using a fresh BackgroundActivity when
 * none is set. It then launches the SIMPLE page category with a bundle holding COMMAND_START. A
 * stop launches the same category with COMMAND_STOP. When this start call did the initialization,
 * the launch runs about a second later on a new thread; otherwise it runs at once on the calling
 * thread.
 */
package com.baidu.components.platform.api.map;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.baidumaps.BackgroundActivity;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.PageCategory;

public class BluetoothService extends Service {
	
	/**
	 * Key for both the intent extra read here and the bundle passed on to the launched category,
	 * so the component sees the same command values.
	 */
	public static final String EXTRA_COMMAND = "command";
	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;
	
	private static final String LOG_TAG = "dev";
	private static final boolean DEBUG = false;

	/**
	 * The message content is ignored: every dispatch launches SIMPLE with COMMAND_START.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = new Bundle();
			bundle.putInt(EXTRA_COMMAND, COMMAND_START);
			ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
		}
	};

	public BluetoothService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only through start
		// commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent reaches a START_STICKY service when the system restarts it, and it is
		// treated as a start.
		if (intent == null) {
			startComponentService();
		} else {
			// A missing extra gives -1, which matches neither command, so nothing happens but the
			// service still stays sticky.
			int command = intent.getIntExtra(EXTRA_COMMAND, -1);
			if (command == COMMAND_START) {
				startComponentService();
			} else if (command == COMMAND_STOP) {
				stopComponentService();
			}
		}
		return START_STICKY;
	}

	public void startComponentService() {
		// Captured before init so the branch below knows whether this call is the one that
		// initialized the manager.
		boolean isInit = ComponentManager.getInstance().isInitialized();
		if (!isInit) { 
			ComponentManager.getInstance().init(ComponentConstants.appContext);
		}
		if (ComponentManager.getInstance().getCurrentTask() == null) {
			BackgroundActivity mActivity = new BackgroundActivity();
			ComponentManager.getInstance().setCurrentTask(mActivity);
		}
		// After a fresh init the launch waits 1000 ms on a new thread. dispatchMessage calls
		// handleMessage directly on that thread rather than queuing it.
		if (!isInit) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt is only printed; the launch still proceeds.
						e.printStackTrace();
					}
					handler.dispatchMessage(handler.obtainMessage());
				};
			}.start();
		} else {
			handler.dispatchMessage(handler.obtainMessage());
		}
	}
	
	/**
	 * Unlike start, this does no init or current-task check before launching.
	 */
	public void stopComponentService() {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_COMMAND, COMMAND_STOP);
		ComponentManager.getInstance().launchCategory(PageCategory.SIMPLE, bundle);
	}
}
