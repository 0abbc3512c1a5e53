/*
 * Carries an arbitrary payload object, an integer index and a Bundle kept behind a plain getter
 * and setter.
 */
package com.baidu.baidumaps.route;

import android.os.Bundle;

public class RouteBundleHolder {

    public Object payload;
    public int index;
    private Bundle bundle;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return this.bundle;
    }
}
