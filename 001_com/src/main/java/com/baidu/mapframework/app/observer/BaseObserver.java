package com.baidu.mapframework.app.observer;

import java.util.Observer;

/**
 * Base of the objects that observe the search results and other observables.
 */
public abstract class BaseObserver implements Observer {
}
