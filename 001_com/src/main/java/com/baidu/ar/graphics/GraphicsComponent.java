/*
 * A component that draws the scene object handed to setOwner; subclasses implement draw with the
 * frame's GL context.
 */
package com.baidu.ar.graphics;

import com.baidu.ar.component.Component;
import com.baidu.ar.scene.SceneObject;

import javax.microedition.khronos.opengles.GL10;

/**
 * The component that draws its owner.
 */
public abstract class GraphicsComponent extends Component {
    protected SceneObject owner;

    public void setOwner(SceneObject owner) {
        this.owner = owner;
    }

    public abstract void draw(GL10 gl);
}
