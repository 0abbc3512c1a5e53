/*
 * Callback taking an orientation code; RotateLayout implements it to turn its children.
 */
package com.baidu.ar.gui;

public interface OrientationListener {
	public void onOrientationChanged(int orientation);
}
