package com.baidu.ar.component;

import com.baidu.ar.scene.SceneObject;
import com.baidu.ar.scene.SceneVisitor;

/**
 * A part attached to a scene object and advanced with it every frame.
 */
public abstract class Component {
    public abstract boolean update(float timeDelta, SceneObject owner);

    public boolean accept(SceneVisitor v) {
        return false;
    }
}
