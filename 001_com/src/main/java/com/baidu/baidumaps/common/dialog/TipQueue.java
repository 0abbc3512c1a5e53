/*
 * Shows queued UserTip objects one at a time. start creates a handler on the main looper and a
 * worker thread that, holding the queue's lock, polls a tip, posts it for present on the main
 * thread if needsShow passes, then waits on the queue until notifyQueue, notifyQueueAll or stop
 * wakes it. Tips must be enqueued before start, since finding the queue empty makes the worker
 * post MSG_IDLE, which the handler ignores, and end.
 */
package com.baidu.baidumaps.common.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public final class TipQueue {

	static class Holder {

		final static TipQueue INSTANCE = new TipQueue();

	}

	static final String TAG = "UserTipsQueue";
	static final boolean DEBUG = false;
	static final int MSG_SHOW = 1;
	static final int MSG_IDLE = 2;
	static TipThread thread;
	static TipHandler handler;

	static boolean running = false;

	Queue<UserTip> queue;

	private TipQueue() {
		queue = new LinkedList<UserTip>();
	}

	public static TipQueue getInstance() {
		return Holder.INSTANCE;
	}

	public void enqueue(UserTip tip) {
		synchronized (queue) {
			queue.add(tip);
		}
	}

	public void start() {
		if (!running) {
			handler = new TipHandler(Looper.getMainLooper());
			thread = new TipThread("MapUserTipsThread");
			running = true;
			thread.start();
		}
	}

	public void stop() {
		synchronized (queue) {
			running = false;
			queue.notify();
		}
	}

	public void notifyQueue() {
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	public void notifyQueueAll() {
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	private void log(String logString) {
	}

	public static boolean isRunning() {
		return running;
	}

	class TipHandler extends Handler {
		public TipHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				UserTip tip = (UserTip) msg.obj;
				// A tip already posted is not presented once stop has run.
				if (running) {
					tip.present();
				}
				break;
			}
		}
	}

	class TipThread extends Thread {

		public TipThread(String threadName) {
			super(threadName);
		}

		@Override
		public void run() {
			log("TipsQueue is running!");
			synchronized (queue) {
				while (running) {
					try {
						if (queue.isEmpty()) {
							Message msg = Message.obtain();
							msg.what = MSG_IDLE;
							handler.sendMessage(msg);
						} else if (!running) {
							log("TipsQueue has been stopped!");
						} else {
							UserTip tip = queue.poll();
							if (tip == null) {
								continue;
							}
							if (tip.needsShow()) {
								Message msg = Message.obtain();
								msg.what = MSG_SHOW;
								msg.obj = tip;
								handler.sendMessage(msg);
								// sleep keeps the lock but wait releases it, so a wake sent from a
								// tip between poll and wait blocks instead of being lost.
								sleep(200);
								queue.wait();
							}
							// canSkip false moves on to the next tip; true ends the worker.
							if (!tip.canSkip()) {
								continue;
							}
							log("TipsQueue has been interrupted!");
						}
						break;
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!running) {
					log("TipsQueue has been stopped!");
				}
			}
			log("All tips have been processed.Quit!");
		}
	}
}
