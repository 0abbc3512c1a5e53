/*
 * Base class for walking a scene by double dispatch. visitScene calls accept on each node and then
 * applyScene; applyGeo runs each component's accept before applyObject. The other entry points
 * each forward to one hook, and every hook returns false until a subclass overrides it.
 */
package com.baidu.ar.scene;

import com.baidu.ar.component.Component;
import com.baidu.ar.geo.GeoObject;
import com.baidu.ar.graphics.Shape;
import com.baidu.ar.util.ObjectList;

public abstract class SceneVisitor {

    /**
     * The node count is read once before the loop, and the results of accept are ignored; only
     * applyScene decides the return value.
     */
    public boolean visitScene(Scene world) {
        int lenght = world.size;
        for (int i = 0; i < lenght; ++i) {
            world.get(i).accept(this);
        }
        return applyScene(world);
    }
    
    public boolean applyScene(Scene x) {
        return false;
    }

    public boolean applyGeo(SceneObject obj) {
        ObjectList<Component> x = obj.components;
        int lenght = obj.components.size;
        for (int i = 0; i < lenght; ++i) {
            x.get(i).accept(this);
        }
        return applyObject(obj);
    }

    public boolean applyObject(SceneObject x) {
        return false;
    }

    public boolean visitShape(Shape shape) {
        return applyShape(shape);
    }

    public boolean applyShape(Shape x) {
        return false;
    }

    public boolean applyGeoObject(GeoObject geoObj) {
        return visitGeo(geoObj);
    }

    public boolean visitGeo(GeoObject x) {
        return false;
    }

    public boolean visitNode(SceneNode abstractObj) {
        return applyNode(abstractObj);
    }
    
    public boolean applyNode(SceneNode x) {
        return false;
    }
 
}
