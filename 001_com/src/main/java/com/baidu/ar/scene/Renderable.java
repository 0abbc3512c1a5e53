/*
 * Something drawn into the current GL frame; SceneNode implements it.
 */
package com.baidu.ar.scene;

import javax.microedition.khronos.opengles.GL10;

public interface Renderable {
    void draw(GL10 gl);
}
