package com.baidu.ar.scene;

/**
 * A node of the scene: updated and drawn every frame, and open to scene visitors.
 */
public abstract class SceneNode implements Updatable, Renderable {
    public boolean accept(SceneVisitor v) {
        return v.visitNode(this);
    }
}
