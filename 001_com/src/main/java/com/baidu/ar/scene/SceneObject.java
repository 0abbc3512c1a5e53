/*
 * Scene node carrying a list of components and an optional graphics component. update hands each
 * non-null component the timeDelta and this object. draw renders the graphics in white when there
 * are graphics. Without them, it projects worldPos through the matrices and viewport stored in
 * ArConfig into screenPos, as pixels from the top-left with depth in z.
 */
package com.baidu.ar.scene;

import android.opengl.GLU;

import com.baidu.ar.component.Component;
import com.baidu.ar.graphics.GraphicsComponent;
import com.baidu.ar.util.ObjectList;
import com.baidu.ar.util.Vector3;
import com.baidu.ar.system.ArConfig;

import javax.microedition.khronos.opengles.GL10;

public class SceneObject extends SceneNode {

    ObjectList<Component> components = new ObjectList<Component>();
    GraphicsComponent graphics;

    public Vector3 worldPos = new Vector3();
    public Vector3 screenPos = new Vector3();
    public double heading = 0;
    public double tilt = 0;

    public SceneObject() {
    }

    public void setComponents(ObjectList<Component> myComponents) {
        this.components = myComponents;
    }

    public GraphicsComponent getGraphics() {
        return graphics;
    }


    @Override
    public boolean update(float timeDelta) {
        int lenght = components.size;
        for (int i = 0; i < lenght; ++i) {
            if (components.get(i) != null) components.get(i).update(timeDelta, this);
        }
        return true;
    }

    /**
     * A graphics component both becomes the graphics and joins the list. Null is ignored, since
     * instanceof fails for it, and a component already in the list is not added twice.
     */
    public void addComponent(Component comp){
        if(comp instanceof GraphicsComponent){
            setGraphics((GraphicsComponent)comp);
        }
        if (comp != null && components.indexOf(comp) == -1) {
            components.addNode(comp);
        }

    }

    /**
     * The component must not be null; it is told that this object owns it.
     */
    public void setGraphics(GraphicsComponent myGraphicsComponent) {
        this.graphics = myGraphicsComponent;
        this.graphics.setOwner(this);
    }

    public ObjectList<Component> getComponents() {
        return components;
    }

    @Override
    public void draw(GL10 gl) {
        if (graphics == null) {

            float objX = worldPos.x;// 顶点坐标X
            float objY = worldPos.y;// 顶点坐标Y
            float objZ = worldPos.z;// 顶点坐标Z

            float win[] = new float[3];
            GLU.gluProject(objX, objY, objZ, ArConfig.modelMatrix, 0,
                    ArConfig.projectionMatrix, 0, ArConfig.viewport, 0, win,
                    0);

            screenPos.x = win[0];
            // OpenGL window y grows upward from the bottom. Subtracting it from the viewport
            // height gives top-down pixels, so 1900 in a 1920-high viewport becomes 20.
            screenPos.y = ArConfig.viewport[3] - win[1];// 记住Y的坐标转换
            screenPos.z = win[2];

        } else {

            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.draw(gl);

        }
    }


}
