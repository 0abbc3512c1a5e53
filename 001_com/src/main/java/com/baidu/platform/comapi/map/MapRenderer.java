/*
 * Renders the map through native code once it has a base-map pointer. Until setBaseMapPtr supplies
 * a value above zero, each frame only clears the screen. After that, each frame resizes the native
 * map at most twice after each size change, then renders through the pointer. The owning view sets
 * the size fields and resets resizeCount when its surface changes.
 */
package com.baidu.platform.comapi.map;

import android.opengl.GLSurfaceView;

import com.baidu.platform.comapi.util.DeviceInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapRenderer implements GLSurfaceView.Renderer {

    /** debug标记 */
    private static final boolean DEBUG = false;

    private final String tag = "GL Renderer";

    /**
     * -1 means no base map; isBaseMapReady needs a positive value, so 0 also counts as not ready.
     */
    private int baseMapPtr = -1;
    
    // 当前TouchProxy的宽度
    public int viewWidth;
    
    // 当前TouchProxy的高度
    public int viewHeight;
    
    //surface尺寸变化后，已调用底图resize的次数
    public  int resizeCount = 0;
    
    private RenderCallback recycler;

    public interface RenderCallback {
        void onSurfaceReady();
    }

    public MapRenderer(RenderCallback recycler) {
    	//记住重建者
        this.recycler = recycler;
    }

    public void setBaseMapPtr(int baseMapPtr) {
        this.baseMapPtr = baseMapPtr;
    }

    private boolean isBaseMapReady() {
        return baseMapPtr > 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on every surface creation, before the ready check, so it also runs while the
        // pointer is unset.
        nativeInit();

        //底图可用时通知回调
        if(isBaseMapReady()) {
        	// The callback and the GL version and renderer strings are taken only when the base
        	// map is ready.
        	recycler.onSurfaceReady();
			//获取设备 OpenGL ES 版本
			String strVer = gl.glGetString(GL10.GL_VERSION);
			//获取设备显卡信息
			String strRender = gl.glGetString(GL10.GL_RENDERER);
			//保存设备显卡信息
			DeviceInfo.getInstance().setGlInfo(strRender, strVer);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	nativeResize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    	if (!isBaseMapReady()) {
    		 drawDefaultFrame(gl);
    	} else {
    		//surfaceview大小发生变化后，最多调用两次底图resize
			if (resizeCount <=1) {
				// Counts 0 and 1 both resize, so after a reset two frames call nativeResize and
				// later frames skip it.
				nativeResize(viewWidth, viewHeight);
				resizeCount++;
			}
			nativeRender(baseMapPtr);
    	}
       
    }

    private void drawDefaultFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glClearColor(0.85f, 0.80f, 0.80f, 0.0f);
    }

    /**
     * JNI init_basemap
     */
    private static native void nativeInit();

    /**
     * JNI resize
     * @param width 渲染宽度
     * @param height 渲染高度
     */
    private static native void nativeResize(int width, int height);

    /**
     * JNI rendertoBaseMap
     * @param nBaseMapPoint 底图指针
     */
    private static native void nativeRender(int nBaseMapPoint);
}
