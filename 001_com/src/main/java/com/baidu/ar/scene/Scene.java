/*
 * Holds the scene's nodes together with the camera that views them, and draws and updates them.
 * draw loads the identity matrix, lets the camera draw, then draws each non-null node in list
 * order; update runs the camera and then every node. accept hands the scene to a SceneVisitor.
 */
package com.baidu.ar.scene;

import com.baidu.ar.graphics.Camera;
import com.baidu.ar.util.ObjectList;
import com.baidu.ar.util.Vector3;

import javax.microedition.khronos.opengles.GL10;

public class Scene extends ObjectList<SceneNode> implements Renderable, Updatable {

    private Camera camera;

    public Scene(Camera glCamera) {
        this.camera = glCamera;
    }

    @Override
    public boolean addNode(SceneNode x) {
        // Null and nodes already in the list are rejected with false, so each node appears once.
        return x != null && indexOf(x) == -1 ? super.addNode(x) : false;
    }

    @Override
    public boolean removeNode(SceneNode x) {
        return x == null ? false : super.removeNode(x);
    }

    public boolean accept(SceneVisitor v) {
        return v.visitScene(this);
    }

    @Override
    public void draw(GL10 gl) {

        // Resetting first means the camera always starts from the identity matrix.
        gl.glLoadIdentity();

        camera.draw(gl);

        for (int i = 0; i < size; ++i) {

            if (get(i) != null) {
                get(i).draw(gl);
            }
        }
    }

    @Override
    public boolean update(float timeDelta) {

        camera.update(timeDelta);

        for (int i = 0; i < size; ++i) {

            get(i).update(timeDelta);
        }

        return true;
    }
    
    public Camera getCamera() {
        return camera;
    }

    public void setScreenPosition(Vector3 myScreenPosition) {
    }

    public void setRotation(Vector3 myRotation) {
    }

    public void setScale(Vector3 myScale) {
    }

    public void setCamera(Camera myCamera) {
        this.camera = myCamera;
    }

}
