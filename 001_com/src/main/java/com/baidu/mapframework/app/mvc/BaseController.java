/*
 * Observable-based controller: registered views become its observers and receive data pushed
 * through notifyView, while update calls it gets as an Observer are routed to onData.
 */
package com.baidu.mapframework.app.mvc;

import java.util.Observable;
import java.util.Observer;

/** Controller of the MVC pages: observes search results and notifies its registered views. */
public abstract class BaseController extends Observable implements Observer {
	public void registerView(BaseView view) {
		addObserver(view);
		onAttach(view);
	}

	public void unregisterView(BaseView view) {
		deleteObserver(view);
		onDetach(view);
	}

	public void notifyView(Object data) {
		notifyChange(data);
	}

	public void notifyChange(Object data) {
		// setChanged must come first, because notifyObservers sends nothing while the changed flag
		// is clear.
		setChanged();
		notifyObservers(data);
	}

	public void onAttach(BaseView view) {
	}

	public void onDetach(BaseView view) {
	}

	public void onData(Object data) {
	}

	@Override
	public void update(Observable observable, Object data) {
		onData(data);
	}
}
