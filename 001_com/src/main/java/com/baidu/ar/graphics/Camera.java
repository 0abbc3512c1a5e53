package com.baidu.ar.graphics;

import com.baidu.ar.system.ArConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * The eye of the scene. Its view matrix (world: x east, y north, z up) comes from the device
 * rotation given by setRotation; draw loads it and keeps it in ArConfig.modelMatrix for
 * projecting points to the screen.
 */
public class Camera {
    private final float[] rotation = new float[16];
    private volatile boolean hasRotation;

    public Camera() {
        android.opengl.Matrix.setIdentityM(rotation, 0);
    }

    /**
     * rotation is the row-major device-to-world matrix of SensorManager.getRotationMatrix; read
     * column-major it is the world-to-device view matrix.
     */
    public void setRotation(float[] deviceToWorld) {
        synchronized (rotation) {
            System.arraycopy(deviceToWorld, 0, rotation, 0, 16);
        }
        hasRotation = true;
    }

    public boolean update(float timeDelta) {
        return hasRotation;
    }

    public void draw(GL10 gl) {
        synchronized (rotation) {
            System.arraycopy(rotation, 0, ArConfig.modelMatrix, 0, 16);
        }
        gl.glLoadMatrixf(ArConfig.modelMatrix, 0);
    }
}
