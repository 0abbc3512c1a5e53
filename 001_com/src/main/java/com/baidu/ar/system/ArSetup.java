/*
 * Builds one AR session on an activity: attach fills a scene with a shared Camera, an empty first
 * node and one GeoObject per stored point, then stacks the camera preview, a transparent GL view
 * and the bubble overlay in a FrameLayout exposed as rootView. The GL renderer updates and draws
 * the scene every frame and then advances the overlay, while the Tracker feeds device rotation
 * into the same Camera from sensor events. The viewport and projection it writes into the
 * inherited ArConfig statics are shared with the scene objects. attach must run before release,
 * which stops the sensors and pauses rendering.
 */
package com.baidu.ar.system;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.ar.geo.GeoObject;
import com.baidu.ar.graphics.Camera;
import com.baidu.ar.gui.ArOverlay;
import com.baidu.ar.scene.Scene;
import com.baidu.ar.scene.SceneObject;
import com.baidu.baidumaps.ar.ArDataHolder;
import com.baidu.baidumaps.ar.ArPointManager.ArPoint;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * One AR session: camera preview, a transparent GL view that projects the nearby points, the
 * bubble overlay, and the orientation tracker that turns the view with the device.
 */
public class ArSetup extends ArConfig {
    public Context context;
    public Scene scene;
    public View rootView;
    public Controller controller;
    private ArOverlay overlay;
    private GLSurfaceView glView;

    public static class Controller {
        public View popupView;
        public Tracker tracker;
    }

    public void attach(Activity activity) {
        context = activity;
        final Camera camera = new Camera();
        scene = new Scene(camera);
        // Node 0 holds no point; node i shows point i-1 in bubble i-1.
        scene.addNode(new SceneObject());
        ArrayList<ArPoint> points = ArDataHolder.getInstance().getPointManager().points;
        for (int i = 0; i < points.size(); i++) {
            GeoObject geo = new GeoObject(points.get(i));
            geo.popupId = i;
            scene.addNode(geo);
        }
        // Flags the points for re-placement, since each GeoObject constructor places nothing while
        // no location fix is available.
        ArSettings.needRefresh = true;
        overlay = new ArOverlay(this);
        // One bubble per point, so bubble index i matches the popupId of point i.
        overlay.popupManager.createPopups(points.size());

        glView = new GLSurfaceView(activity);
        // 8 bits per RGBA channel, 16-bit depth and no stencil; the alpha channel lets the
        // translucent surface show the preview underneath.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places the GL surface above the preview's surface while ordinary views such as the
        // overlay still draw over it.
        glView.setZOrderMediaOverlay(true);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            private long last;

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Clearing to zero alpha leaves every undrawn pixel transparent, so the preview
                // shows through.
                gl.glClearColor(0, 0, 0, 0);
                // Seeds the clock so the first frame's delta counts from surface creation.
                last = SystemClock.uptimeMillis();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
                viewport[0] = 0;
                viewport[1] = 0;
                viewport[2] = width;
                viewport[3] = height;
                // 60-degree vertical field of view with near 1 and far 10000 map units; a
                // 1080x1920 surface gives aspect 0.5625, and every size change recomputes it.
                android.opengl.Matrix.perspectiveM(projectionMatrix, 0, 60f, (float) width / height, 1f, 10000f);
                gl.glMatrixMode(GL10.GL_PROJECTION);
                gl.glLoadMatrixf(projectionMatrix, 0);
                gl.glMatrixMode(GL10.GL_MODELVIEW);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                long now = SystemClock.uptimeMillis();
                // Milliseconds to seconds, as Updatable expects; 16 ms between frames gives 0.016.
                float delta = (now - last) / 1000f;
                last = now;
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
                // Update comes before draw so each frame shows that tick's state; the overlay
                // advances only after the scene has drawn.
                scene.update(delta);
                scene.draw(gl);
                overlay.update(delta);
            }
        });

        FrameLayout root = new FrameLayout(activity);
        // Views added later lie on top: preview at the bottom, then GL, then the overlay.
        root.addView(new CameraPreview(activity));
        root.addView(glView);
        root.addView(overlay.getView());
        rootView = root;

        controller = new Controller();
        controller.popupView = overlay.getView();
        controller.tracker = new Tracker(activity, camera, overlay);
        // Listeners register at once; the camera gets a rotation only after both sensors have
        // reported.
        controller.tracker.setRunning(true);
    }

    /**
     * Must follow attach, which creates controller and glView; the preview camera is released
     * separately when its surface is destroyed.
     */
    public void release() {
        controller.tracker.setRunning(false);
        glView.onPause();
    }

    /**
     * Follows the device with the accelerometer and the magnetic sensor: the camera gets the
     * rotation for a landscape screen, the sand table the compass heading, and the overlay the
     * tilt as message -4096 (lparam: angle of gravity above the screen plane, wparam: its sign
     * sideways).
     */
    public static class Tracker implements SensorEventListener {
        private final SensorManager sensors;
        private final Camera camera;
        private final ArOverlay overlay;
        private final float[] gravity = new float[3];
        private final float[] magnetic = new float[3];
        private final float[] rotation = new float[16];
        private final float[] remapped = new float[16];
        private final float[] angles = new float[3];
        private boolean hasGravity;
        private boolean hasMagnetic;
        private boolean running;

        Tracker(Context context, Camera camera, ArOverlay overlay) {
            this.sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.camera = camera;
            this.overlay = overlay;
        }

        public void setRunning(boolean run) {
            // Repeat calls are ignored so listeners are never registered twice; without a sensor
            // service tracking never starts.
            if (run == running || sensors == null) {
                return;
            }
            running = run;
            if (run) {
                sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_GAME);
                sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_GAME);
            } else {
                sensors.unregisterListener(this);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The raw latest sample is kept unfiltered; a rotation needs one sample of each
                // kind.
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
                // up is gravity in the screen's y-z plane and atan2 gives the tilt toward x: g =
                // (4.9, 0, 8.5) gives up 8.5 and about 30 degrees. The int casts truncate, so y
                // readings between -1 and 1 send 0.
                double up = Math.sqrt(gravity[1] * gravity[1] + gravity[2] * gravity[2]);
                overlay.dispatchMessage(-4096, (int) gravity[1],
                        (int) Math.toDegrees(Math.atan2(gravity[0], up)));
            } else {
                // Only the accelerometer and magnetic sensors are registered, so every other event
                // is magnetic.
                System.arraycopy(event.values, 0, magnetic, 0, 3);
                hasMagnetic = true;
            }
            if (hasGravity && hasMagnetic
                    && SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) {
                // Remaps for a landscape screen: device y becomes the new x axis and device -x the
                // new y axis.
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X, remapped);
                camera.setRotation(remapped);
                SensorManager.getOrientation(remapped, angles);
                // Azimuth of the remapped matrix, from -180 to 180 degrees, is the heading for the
                // landscape view.
                overlay.sandTable.setAngle((float) Math.toDegrees(angles[0]));
                // postInvalidate queues the redraw whichever thread delivers the event.
                overlay.sandTable.postInvalidate();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Shows the back camera behind the AR views; without a camera the view stays empty.
     */
    private static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private android.hardware.Camera device;

        CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Opens the first back-facing camera; it returns null when the device has none.
                device = android.hardware.Camera.open();
                if (device != null) {
                    device.setPreviewDisplay(holder);
                    device.startPreview();
                }
            } catch (Exception e) {
                // Failures go through surfaceDestroyed so a camera opened before the error is
                // still released.
                surfaceDestroyed(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (device != null) {
                // Preview stops before release, and clearing the field makes a second call do
                // nothing.
                device.stopPreview();
                device.release();
                device = null;
            }
        }
    }
}
