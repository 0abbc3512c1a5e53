/*
 * Groups network listeners by an integer key and delivers message 540 to the group named in arg2,
 * with arg1 telling data apart from timeout or failure; NetworkManager supplies the response
 * bytes.
 */
package com.baidu.platform.comapi.network;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class NetworkDispatcher extends Handler {
	private SparseArray<List<NetworkListener>> listenersByKey = new SparseArray<List<NetworkListener>>();
	private NetworkManager manager = null;

	void setManager(NetworkManager netWorkChannel) {
		manager = netWorkChannel;
	}

	void clearManager() {
		manager = null;
	}

	void addListener(NetworkListener listener, int key) {
		List<NetworkListener> list = listenersByKey.get(key);
		if (null != list) {
			if (!list.contains(listener))
				list.add(listener);
		} else {
			list = new ArrayList<NetworkListener>();
			list.add(listener);
			listenersByKey.put(key, list);
		}
	}

	void removeListener(NetworkListener listener, int key) {
		List<NetworkListener> list = listenersByKey.get(key);
		if (null != list) {
			// An emptied list stays in the map, and dispatch returns early for it.
			list.remove(listener);
		}
	}

	public void dispatch(Message msg) {
		byte[] byteAllData = null;

		if (msg.what == 540 && listenersByKey != null) {
			List<NetworkListener> registered = listenersByKey.get(msg.arg2);
			if (null == registered || registered.isEmpty()) {
				return;
			}
			// Iterating over a copy lets listeners add or remove themselves during callbacks
			// without a ConcurrentModificationException.
			List<NetworkListener> innerListeners = new ArrayList<NetworkListener>(registered);
			switch (msg.arg1) {
			case NetworkEvent.EVENT_DATA:
				if (manager != null) {
					// The response is fetched once and the same array goes to every listener; if
					// no manager is set, data events are dropped.
					byteAllData = manager.getResponseData();
					for (NetworkListener listener : innerListeners) {
						listener.onData(byteAllData);
					}
				}
				break;
			case NetworkEvent.EVENT_TIMEOUT:
			case NetworkEvent.EVENT_FAILED:
				for (NetworkListener listener : innerListeners) {
					// onError receives the event code itself, 1 for a timeout or 2 for a failure.
					listener.onError(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}
}
