package com.baidu.ar.graphics;

import com.baidu.ar.scene.SceneVisitor;

/**
 * A drawable shape; visitors reach it through visitShape.
 */
public abstract class Shape extends GraphicsComponent {
    @Override
    public boolean accept(SceneVisitor v) {
        return v.visitShape(this);
    }
}
