package com.baidu.mapframework.app.observer;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the objects that observe the search results and other observables; notifications a
 * subclass does not handle are ignored.
 */
public abstract class BaseObserver implements Observer {
    @Override
    public void update(Observable observable, Object data) {
    }
}
