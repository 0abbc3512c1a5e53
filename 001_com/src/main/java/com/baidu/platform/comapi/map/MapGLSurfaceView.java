/*
 * Hosts a natively rendered base map in a GLSurfaceView. The view owns a MapController, a
 * LayerBinder and a MapProjection that both wrap that controller, and a MapRenderer that draws
 * through the native base map. The constructor sets up the controllers, then gestures, the EGL
 * config and the renderer, in that order. initMap then builds the base map, registers this view
 * with the controller, adds a fixed stack of layers and gives the base-map pointer to the
 * renderer. Touch, key, surface and lifecycle callbacks go to the controller, and most getters and
 * setters read or rewrite the controller's MapStatus.
 */
package com.baidu.platform.comapi.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comapi.util.EglConfigChecker;
import com.baidu.platform.comjni.map.basemap.AppBaseMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MapGLSurfaceView extends GLSurfaceView implements
		View.OnKeyListener, MapViewDelegate,
        MapRenderer.RenderCallback, MapViewAccess{
	
    /** debug标记 */
    private static final boolean DEBUG = false;

    private static final String TAG = "GLSurfaceView";
	/**
	 * Shared by all instances. release decrements it and tears down this view's own controller,
	 * binder and projection.
	 */
	private static int sViewCount = 0;
	/**
	 * Static, so every instance shares it: addBaseMapLayers stores the compass layer id here, and
	 * the view that ran initMap last sets its value.
	 */
	public static int currentLayerId;


    static {
        currentLayerId = 0;
    }

    /**
     * Set in initRenderer and cleared by release; isDestroyed tests it for null.
     */
    MapRenderer renderer;
	private GestureDetector gestureDetector;
	private GestureController gestureController;
	private boolean trafficEnabled = false;
    private boolean satelliteEnabled = false;
    private boolean indoorEnabled = false;

    	 // 地图控制器
		MapController mapController = null;
		// 图层操作对象
		LayerBinder layerBinder = null;

	 //投影
		MapProjection projection = null;

        /**
         * Overlays now on the base map. addOverlay and removeOverlay lock on this list, and
         * getOverlays returns this same instance.
         */
        private List<Overlay> overlays = new ArrayList<Overlay>();

	//当前TouchProxy的宽度
    private int viewWidth = 0;
    
    //当前TouchProxy的高度
    private int viewHeight = 0;

    /**
     * A set, so a listener added twice is kept once; onResume and onPause notify listeners in no
     * fixed order.
     */
    private HashSet<MapLifecycleListener> lifecycleListeners = new HashSet<MapLifecycleListener>();

    public int pendingMode;
	
	public MapGLSurfaceView(Context context) {
		super(context);
		sViewCount++;
		// Must run before initGestures, because GestureController is built with mapController and
		// would otherwise get null.
		initControllers();
		try {
			 //优先采用16位色彩
			if (EglConfigChecker.isSupported(5, 6, 5, 0, 24, 0)) {
				 // Asks for 5/6/5-bit red/green/blue, no alpha, a 24-bit depth buffer and no
				 // stencil.
				 setEGLConfigChooser(5,6,5,0,24,0);
			} else {
				// Falls back to the stock chooser with a depth buffer when that exact config is
				// not supported.
				setEGLConfigChooser(true);
			}
		} catch (IllegalArgumentException e) {
			//如果配置错误，则使用默认配置
			setEGLConfigChooser(true);
		}		
		// initRenderer comes last because GLSurfaceView needs the config chooser set before
		// setRenderer, which starts the GL thread.
		initGestures();
		initRenderer();
	}

	public void initMap(Bundle param) {
        // Rebuilds any of the three helpers that is null, so the base map below is built on the
        // same controller that the binder and projection wrap.
        initControllers();
		// The base map must exist before addBaseMapLayers, which adds every layer through
		// getBaseMap() and does nothing if it is null.
		mapController.initBaseMap(param, layerBinder);
		//初始化mapcontroller的代理对象
		mapController.setMapViewDelegate((MapViewDelegate) this);
		// Layers are added before the renderer gets the base-map pointer; until that pointer is
		// positive, MapRenderer only clears the screen.
		addBaseMapLayers();
		//初始化mapcontroller的surfaceview代理对象
		mapController.setMapViewAccess((MapViewAccess)(this));
         //设置渲染器中的basemap指针
        renderer.setBaseMapPtr(mapController.getBaseMapPtr());
        //通过 bundle 来传递参数
        AppBaseMap appBaseMap = mapController.getBaseMap();
        // Bundle settings are applied last, once the base map and its layers exist, and are
        // skipped when there is no base map.
        if (appBaseMap != null) {
            appBaseMap.applyBundle(param);
        }
	}
	
	private void initGestures() {
		// The controller and detector are built only once; a repeat call only sets the key
		// listener and long-click flag again.
		if (gestureController == null) {
			gestureController = new GestureController(mapController);
			gestureDetector = new GestureDetector(getContext(), gestureController);
		}
		setOnKeyListener (this);
        // Long-clickable lets super.onTouchEvent detect long presses on events that the gesture
        // detector and controller leave unhandled.
        setLongClickable(true);
	}
	
	private void initControllers() {
		// Each helper is created only when null, so repeat calls keep existing instances.
		if (mapController == null) {
			mapController = new MapController();
		}
		if (layerBinder == null) {
			layerBinder = new LayerBinder(mapController);
		}
		if (projection == null) {
			projection = new MapProjection(mapController);
		}
	}

	private void initRenderer () {
		// Passes this view as the RenderCallback, so the renderer's onSurfaceReady reaches the
		// base map through this view.
		renderer = new MapRenderer(this);
        setRenderer(renderer);
	}

    /**
     * 清除base map上所有图层
     */
    private void clearLayers() {
        AppBaseMap baseMap = mapController.getBaseMap();
        // Bindings are cleared only when both a base map and a binder exist.
        if (baseMap != null && layerBinder != null) {
            // 清除bind关系
            layerBinder.clearBindings();
        }
    }

    /**
     * 向basemap添加各图层
     */
    private  void addBaseMapLayers() {
        AppBaseMap baseMap = mapController.getBaseMap();
        int id;
        if (baseMap != null) {
            // Each block below follows one pattern: addLayer returns an id, an id of 0 skips that
            // layer, otherwise the layer is shown, given its clickability and bound to its
            // singleton. Clearing first makes a repeat call start from an empty binder.
            clearLayers();
            //添加底图图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, BaseMapLayer.getInstance());
            }

            //添加规划路线图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, RouteLayer.getInstance());
            }

            //添加交通图
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, TrafficLayer.getInstance());
            }
            //添加热力图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, HeatMapLayer.getInstance());
            }

            //添加地理编码图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, RgcLayer.getInstance());
            }

            // 添加itsroute图层
            id = baseMap.addLayer(8, 180000, "itsroute");
            if (0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, ItsRouteLayer.getInstance());
            }

            //添加3D建筑物图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, BuildingLayer.getInstance());
            }

            //添加收藏点图层
            id = baseMap.addLayer(0, 0, "favorite");
            if(0 != id) {
                // Starts visible only if FavoriteLayer's own visibility flag is set; every other
                // layer here starts shown.
                baseMap.showLayer(id, FavoriteLayer.getInstance().isVisible());
                baseMap.setLayerClickable(id, true);
                layerBinder.bind(id, FavoriteLayer.getInstance());
            }

            //添加定位图层
            id = baseMap.addLayer(8, 1000, "location");
            if(0 != id) {
            	baseMap.showLayer(id, true);
            	baseMap.setLayerClickable(id, true);
            	layerBinder.bind(id, LocationLayer.getInstance());
    		}
                
            id = baseMap.addLayer(0, 0, "smshare");
            // Unlike the other checks, this one also skips negative ids.
            if(id > 0) {
            	baseMap.showLayer(id, true);
            	baseMap.setLayerClickable(id, true);
            	layerBinder.bind(id, ShareLayer.getInstance());
    		}

            //添加文字标注图层
            id = baseMap.addLayer(0, 0, "default");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                layerBinder.bind(id, TextLabelLayer.getInstance());
            }
            
           //添加罗盘图层
            id = baseMap.addLayer(0, 0, "compass");
            if(0 != id) {
            	// Publishes the compass layer id through the shared static field.
            	currentLayerId = id;
            	baseMap.showLayer(id, true);
            	baseMap.setLayerClickable(id, true);
            	layerBinder.bind(id, CompassLayer.getInstance());
    		}
            
            //popup图层
            id = baseMap.addLayer(0, 0, "popup");
            if(0 != id) {
                baseMap.showLayer(id, true);
                baseMap.setLayerClickable(id, false);
                // Not bound to the binder; its id is recorded in the controller's layerIdMap under
                // "popup" instead.
                mapController.layerIdMap.put("popup", id);
            }

            //添加streetpopup图层
            id = baseMap.addLayer(2, 0, "streetpopup");
            // Neither bound nor recorded, so this method keeps no reference to the id.
            if (0 != id) {
                baseMap.setLayerClickable(id, false);
                baseMap.showLayer(id, true);
            }
        }
    }

    /**
     * 添加Overlay
     * @param overlay 待添加的Overlay
     */
    @Override
    public boolean addOverlay(Overlay overlay) {
        // Returns false for a null overlay, a missing base map, any type other than 27, or an
        // addLayer id of 0.
        boolean bRet = false ;
        if(null == overlay) {
            return bRet ;
        }
        AppBaseMap baseMap = mapController.getBaseMap();
        if(null == baseMap) {
            return bRet ;
        }
        synchronized(overlays) {
			// Overlays of type 27 are cast to ItemOverlay below, so every overlay of that type
			// must be one.
			if(overlay.type == 27){
            	//添加到底图
                overlay.layerId = baseMap.addLayer(0,0 ,"item") ;
                if(0 != overlay.layerId) {
                    // The list entry and onAdded both happen under the lock, before the layer is
                    // shown, made clickable and refreshed.
                    overlays.add(overlay) ;
                    ((ItemOverlay)overlay).onAdded();
                    baseMap.showLayer(overlay.layerId, true);
                    baseMap.setLayerClickable(overlay.layerId, true);
                    baseMap.updateLayer(overlay.layerId);
                    bRet = true ;
                }
            }
		}
        return bRet ;
    }

    /**
     * 移除Overlay
     * @param overlay 待移除的Overlay
     */
    @Override
    public boolean removeOverlay(Overlay overlay) {
        // Returns true for any overlay of type 27, even one that was never added; other types
        // change nothing.
        boolean bRet = false ;
        if(null == overlay) {
            return bRet ;
        }
        AppBaseMap baseMap = mapController.getBaseMap();
        if(null == baseMap) {
            return bRet ;
        }
        synchronized(overlays) {
            if(overlay.type == 27){
                // The layer is emptied, made unclickable and refreshed before the native layer is
                // removed.
                baseMap.clearLayer(overlay.layerId);
                baseMap.setLayerClickable(overlay.layerId, false);
                baseMap.updateLayer(overlay.layerId);

                baseMap.removeLayer(overlay.layerId);
                overlays.remove(overlay) ;
                bRet = true ;
                // Zeroing layerId marks the overlay as detached, since its old id was removed
                // above.
                overlay.layerId = 0 ;
            }

        }
        return bRet ;
    }

	public void release() {

		sViewCount --;
		// Binder and projection are dropped only inside this branch, together with the controller,
		// so a second release skips them.
		if (mapController != null) {
			mapController.release();
			mapController = null;

			layerBinder.clearBindings();
			layerBinder = null;
			
			projection = null;
		}
		// isDestroyed reads this null.
		renderer = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
        // A null holder skips the validity check; an invalid surface is passed straight to
        // surfaceDestroyed.
        if(null != holder) {
            if (!holder.getSurface().isValid()) {
                // If the surface is not valid, make sure all the EGL11 stuff is released.
                surfaceDestroyed(holder);
            }
        }		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	
	@Override
	public boolean onKey (View v, int keyCode, KeyEvent event) {
		boolean result = false;
		// Only key events for this view are handled; others return false.
		if (this != v) return result;
		
		// 方向键移动地图
		if (event.getAction () == KeyEvent.ACTION_DOWN) {
			// On key-down each arrow scrolls 50 in its direction, for example left gives
			// scrollBy(-50, 0). Key-up and other keys return false so they propagate.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT : 
				mapController.scrollBy(-50, 0);
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				mapController.scrollBy(50, 0);
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP :
				mapController.scrollBy(0, -50);
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN :
				mapController.scrollBy(0, 50);
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Set on detach, so the thread replacement runs on the next attach.
	 */
	private boolean glThreadPatchNeeded = false;

	/**
	 * Below API 14 only, this builds a new GLThread by reflection, stores it in mGLThread and
	 * starts it. A reflection failure is printed and the patch is skipped. The flag is cleared
	 * either way, so it runs once per re-attach.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//判断当前android version
		if (Build.VERSION.SDK_INT < 14) {
			try {
				// The field is looked up on every attach below API 14 but used only when the
				// detach flag is set.
				Field mGLThreadFiled = GLSurfaceView.class.getDeclaredField("mGLThread");
				if (glThreadPatchNeeded && mGLThreadFiled != null) {
					mGLThreadFiled.setAccessible(true);
					 //利用反射取到GLThread
				    String clzGLThreadName = "android.opengl.GLSurfaceView$GLThread";
				    String clzRendererName = "android.opengl.GLSurfaceView$Renderer";
				    Class<?> clzGLThread = Class.forName(clzGLThreadName);
				    Object newGLThread = null;
				    if (clzGLThread != null) {
					   Class<?>[] paramsTypes = new Class[2];
					   paramsTypes[0] = GLSurfaceView.class;
					   paramsTypes[1] = Class.forName(clzRendererName);
					   // Uses the GLThread constructor that takes the view and a Renderer, and
					   // passes this view and the current renderer.
					   Constructor<?> validCons = clzGLThread.getDeclaredConstructor(paramsTypes);
					   if (validCons != null) {
							 validCons.setAccessible(true);
							 newGLThread = validCons.newInstance(this, renderer);
					   }
				    }
					
					if (newGLThread != null) {
						// Stored in the view before start, so the view already refers to the new
						// thread once it runs.
						mGLThreadFiled.set(this, newGLThread);
						((Thread) newGLThread).start();
		            }

				}
			} catch (ClassNotFoundException e) {
				System.out.println(e.toString());
			} catch (NoSuchFieldException e) {
				System.out.println(e.toString());
			} catch (NoSuchMethodException e) {
				System.out.println(e.toString());
			} catch (InstantiationException e) {
				System.out.println(e.toString());
			} catch (InvocationTargetException e) {
				System.out.println(e.toString());
			} catch (IllegalAccessException e) {
				System.out.println(e.toString());
			}
			
			glThreadPatchNeeded = false;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (Build.VERSION.SDK_INT < 14) {
			glThreadPatchNeeded  = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Sizes go to the renderer and resizeCount is reset before super.surfaceChanged, so the GL
		// thread's next frames resize the native map to the new size.
		renderer.viewWidth = w;
		renderer.viewHeight = h;
		viewWidth = w;
		viewHeight = h;
		renderer.resizeCount = 0;
		super.surfaceChanged(holder, format, w, h);

        // The window round is reset to the whole surface: a 1080x1920 surface gives left 0, top 0,
        // right 1080, bottom 1920.
        MapStatus st = getMapStatus();
        st.winRound.left = 0;
        st.winRound.top = 0;
        st.winRound.bottom = h;
        st.winRound.right = w;
        setMapStatus(st);

        // The controller gets the same size, which getMapWidth, getMapHeight and setCenterOffset
        // also use through viewWidth and viewHeight.
        mapController.setScreenSize(viewWidth, viewHeight);
	}

	@Override
	public void onResume() {
		// The controller and listeners resume first, then continuous rendering is set, replacing
		// any mode from setRenderMode2; super.onResume comes last and resumes the GL thread.
		if (mapController != null) {
			mapController.onResume();
		}
		for(MapLifecycleListener listener : lifecycleListeners) {
			listener.onResume(this);
		}
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		super.onResume();
	}

	@Override
	public void onPause() {
		// The controller and listeners pause before super.onPause pauses the GL thread.
		if (mapController != null) {
			mapController.onPause();
		}
		for(MapLifecycleListener listener : lifecycleListeners) {
			listener.onPause(this);
		}
		super.onPause();
	}

	public void addGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		// gestureController exists from construction, so gesture listeners can be added before
		// initMap.
		gestureController.addGestureListener(listener);
	}
	
	public void removeGestureListener(GestureDetector.SimpleOnGestureListener listener){
		gestureController.removeGestureListener(listener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first; the controller gets only events the
		// detector does not consume, and default handling gets the rest.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		} else if (mapController != null && mapController.handleTouchEvent(event)) {
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	// 获取地图控制器
	@Override
	public MapController getMapController(){
		// Builds a fresh controller when none exists, for example after release; the binder and
		// projection are not rebuilt here.
		if (mapController == null) {
			mapController = new MapController();
		}
		return mapController;
	}
	// 获取地图宽度（以地理坐标为单位）
	@Override
	public int getMapWidth(){
		MapProjection p = (MapProjection)getProjection();
		GeoPoint viewTopLeft = p.screenToGeo(0, 0);
		// Projects the top-left and bottom-right pixels and returns the absolute longitude
		// difference in E6 units: 116300000 and 116400000 give 100000.
		GeoPoint viewBottomRight = p.screenToGeo(viewWidth - 1, viewHeight - 1);
		
		return Math.abs(viewBottomRight.getLongitudeE6() - viewTopLeft.getLongitudeE6());
	}
	// 获取地图高度（以地理坐标为单位）
	@Override
	public int getMapHeight(){
		MapProjection p = (MapProjection)getProjection();
		GeoPoint viewTopLeft = p.screenToGeo(0, 0);
		GeoPoint viewBottomRight = p.screenToGeo(viewWidth - 1, viewHeight - 1);
		
		// Same corners as getMapWidth, using latitude instead.
		return Math.abs(viewTopLeft.getLatitudeE6() - viewBottomRight.getLatitudeE6());
	}

    // 获取Overlay列表
    @Override
    public List<Overlay> getOverlays() {
        // Returns the live list, not a copy; callers that iterate it should lock on it as
        // addOverlay and removeOverlay do.
        return overlays;
    }


    // 获取Projection
    @Override
    public ViewProjection getProjection(){
		return projection;
	}
	/** release 之后为 true */
	public boolean isDestroyed() {
		return renderer == null;
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void setVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public NaviLayer getNaviLayer() {
		return NaviLayer.getInstance();
	}

	// 获取当前地图View有效性
	@Override
    public boolean isValid2() {
    	// Reports true in every case, even after release.
    	return true;
    }

    @Override
	public boolean isSatelliteEnabled() {
		return satelliteEnabled;
	}

    @Override
	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

    @Override
	public void setSatelliteEnabled(boolean on) {
		// The flag is recorded even when there is no base map yet; in that case nothing is sent to
		// native code.
		satelliteEnabled = on;
		 AppBaseMap baseMap = mapController.getBaseMap();
	        if (baseMap != null) {
	        	baseMap.setSatelliteEnabled(satelliteEnabled);
	        }

	}

    @Override
	public void setTrafficEnabled(boolean on) {
		// As with satellite, the flag is stored even when no base map can receive it.
		trafficEnabled = on;
		AppBaseMap baseMap = mapController.getBaseMap();
		if (baseMap != null) {
			baseMap.setTrafficEnabled(trafficEnabled);
		}

	}

    @Override
	public void setRoadEnabled(boolean on) {

	}


    // 获取地图配置
    public MapConfig getMapConfig() {
    	return mapController.mapConfig;
    }

    /**
     * 执行表达动画
     */
    public void animateMapStatus(MapStatus mapStatus, int nDurationMs) {
    	mapController.animateTo(mapStatus, nDurationMs);
    }

    void setCenterOffset(int x, int y) {
    	// Offsets are measured from the view centre: in a 1080x1920 view, x 100 and y -200 move to
    	// screen point (640, 760).
    	int xx = viewWidth / 2 + x;
    	int yy = viewHeight / 2 + y;
    	mapController.moveToScreenPoint(xx, yy);
    }

    double getScaleFactor() {
    	return mapController.getScaleFactor();
    }

	// 设置地图中心点
    @Override
	public void setCenter(GeoPoint geoPoint) {
    	MapStatus mapStatus = mapController.getMapStatus();
    	// Only the centre changes, and the rest of the current status is written back. Longitude
    	// goes to X and latitude to Y.
    	mapStatus.centerPtX = geoPoint.getLongitudeE6();
    	mapStatus.centerPtY = geoPoint.getLatitudeE6();
    	mapController.setMapStatus(mapStatus);
	}
	
	
	// 返回定位地理中心点
    @Override
	public GeoPoint getCenter() {
		MapStatus mapStatus = mapController.getMapStatus();
		// Passes Y (latitude) before X (longitude), mirroring how setCenter stores them.
		GeoPoint geoPoint = new GeoPoint(mapStatus.centerPtY, mapStatus.centerPtX);
		return geoPoint;
	}

	// 设置地图显示级别: [3-19]
    @Override
	public void setZoomLevel(int zoomLevel) {
    	// Clamps to 3..19: 25 becomes 19 and 1 becomes 3.
    	int iLevel = zoomLevel;
    	if (iLevel < 3)
    	{
    		iLevel = 3;
    	}
    	else if(iLevel > 19)
    	{
    		iLevel = 19;
    	}
    	MapStatus st = getMapStatus();
    	if (null != st) {
    		st.level = iLevel;
            // The change is animated over 300 ms instead of applied at once.
            animateMapStatus(st, 300);
    	}
	}

	// 获取地图比例尺
    @Override
	public float getLevelScale() {
		return mapController.getLevelScale();
	}

	/**
	 * 设置地图的旋转
	 * @param rotation 地图旋转角
	 */
    @Override
	public void setRotation(int rotation) {
		MapStatus mapStatus = mapController.getMapStatus();
		// Read-modify-write of the current status; only the rotation changes.
		mapStatus.rotation = rotation;
		mapController.setMapStatus(mapStatus);
	}

	// 获取地图的旋转角度
    @Override
	public int getMapRotation() {
		MapStatus mapStatus = mapController.getMapStatus();
		return mapStatus.rotation;
	}

	/**
	 * 设置地图的俯视角
	 * @param overlooking 俯视角
	 */
    @Override
	public void setOverlooking(int overlooking) {
		MapStatus mapStatus = mapController.getMapStatus();
		// Read-modify-write of the current status; only the overlooking angle changes.
		mapStatus.overlooking = overlooking;
		mapController.setMapStatus(mapStatus);
	}

	// 获取地图的俯视角度
    @Override
	public int getOverlooking() {
		MapStatus mapStatus = mapController.getMapStatus();
		return mapStatus.overlooking;
	}

    /**
     * 设置地图的渲染区域
     * @param winRound 三维地图渲染区域变换参数
     */
    @Override
    public void setWinRound(MapStatus.WinRound winRound) {
        MapStatus mapStatus = mapController.getMapStatus();
        // Replaces the whole window round object in the status and writes it back.
        mapStatus.winRound = winRound;
        mapController.setMapStatus(mapStatus);
    }

    /**
     * 返回当前地图渲染区域
     */
    @Override
    public MapStatus.WinRound getWinRound() {
        MapStatus mapStatus = mapController.getMapStatus();
        return mapStatus.winRound;
    }



    /**
     * 设置地图Geo渲染区域
     * @param georound 地理变换参数
     */
    @Override
    public void setGeoRound(MapStatus.GeoRound georound) {

    }

    /**
     * 返回Geo渲染区域变换参数
     */
    @Override
    public MapStatus.GeoRound getGeoRound() {
        MapStatus mapStatus = mapController.getMapStatus();
        return mapStatus.bound;
    }


    @Override
    public void setRenderMode2(int renderMode) {
        this.setRenderMode(renderMode);
    }

    /**
     * 设置地图状态
     */
    @Override
    public void setMapStatus(MapStatus mapStatus) {
    	mapController.setMapStatus(mapStatus);
    }

    /**
     * 获取地图状态信息
     */
    @Override
    public MapStatus getMapStatus() {
    	return mapController.getMapStatus();
    }

    /**
     * 设置个性化地图样式文件路径
     */
    @Override
    public void setCustomStylePath(String strPath) {
    	if (mapController != null) {
    		mapController.setCustomStylePath(strPath);
    	}
    }
	/**
     * 根据地理范围设置适当的的屏幕等级
     * @param bound 地理范围
     */
    @Override
    public float calculateZoomLevel(MapBound bound) {
        // Returns 18 when the bound is a single point, or when the margin-reduced screen quarter
        // is not positive.
        float nLevel = 18; // 显示级别

        if (bound.leftBottomPt.x != bound.rightTopPt.x || bound.leftBottomPt.y != bound.rightTopPt.y) {
            int nw = Math.abs(bound.rightTopPt.x - bound.leftBottomPt.x);
            int nh = Math.abs(bound.leftBottomPt.y - bound.rightTopPt.y);
            int lw = 0, lh = 0;
            DeviceInfo instance = DeviceInfo.getInstance();
            int scrWidth = instance.getScreenWidth();
            int scrHeight = instance.getScreenHeight();
            int lWidth = (scrWidth - (int)(20*instance.getDensity()))/4; // 最大可以横向4-level号图片，左右各留10像素
            int lHeight = (scrHeight - (int)(100*instance.getDensity()))/4; //最大可以4-level号图片，上下各留50像素
            if (lWidth <= 0 || lHeight <= 0) {
                return nLevel;
            }
            // Halves the span until it fits: with a 1080-pixel screen at density 3, lWidth is
            // (1080-60)/4 = 255, and a width of 10000 halves six times to 156, so lw is 6.
            while (nw > lWidth) {
                nw = nw >> 1;
                lw ++;
            }
            while (nh > lHeight) {
                nh = nh >> 1;
                lh ++;
            }

            // The wider need wins: lw 6 and lh 3 give 20-6 = 14. A span that already fits gives
            // 20, which is clamped to 19.
            nLevel = 20 - Math.max(lw, lh);
            if (nLevel < 3) {
                nLevel = 3;
            } else if (nLevel > 19) {
                nLevel = 19;
            }
        }
        return nLevel;
    }
	/**
     * 是否打开室内图
     * @param on true打开室内图
     */
	@Override
	public void setIndoorEnabled(boolean on) {
		// The flag is stored even without a base map; it only reaches native code when one exists.
		indoorEnabled = on;
		AppBaseMap baseMap = mapController.getBaseMap();
        if (baseMap != null) {
        	baseMap.setIndoorEnabled(indoorEnabled);
        }

	}
	/**
     * 获取当前是是否打开室内图
     */
	@Override
	public boolean isIndoorEnabled() {
		return indoorEnabled;
	}
	/**
     * 根据地理范围和屏幕尺寸设置适当的的屏幕等级
     * @param bound 地理范围
     * @param width 屏幕宽
     * @param height 屏幕高
     */
	@Override
	public float calculateZoomLevelForSize(MapBound bound, int width, int height) {
		 float nLevel = 18; // 显示级别

		 // A non-positive size falls back to the device-screen version, which subtracts margins.
		 if (width <=0 || height <=0) {
			 return calculateZoomLevel(bound);
		 }

	        if (bound.leftBottomPt.x != bound.rightTopPt.x || bound.leftBottomPt.y != bound.rightTopPt.y) {
	            int nw = Math.abs(bound.rightTopPt.x - bound.leftBottomPt.x);
	            int nh = Math.abs(bound.leftBottomPt.y - bound.rightTopPt.y);
	            int lw = 0, lh = 0;

	            int scrWidth = width;
	            int scrHeight = height;
	            // No margins here: the quarter is taken of the whole given size, so a width of 800
	            // gives 200.
	            int lWidth = scrWidth / 4; // 最大可以横向4-level号图片，不加处理
	            int lHeight = scrHeight / 4; //最大可以4-level号图片，不加处理
	            if (lWidth <= 0 || lHeight <= 0) {
	                return nLevel;
	            }
	            while (nw > lWidth) {
	                nw = nw >> 1;
	                lw ++;
	            }
	            while (nh > lHeight) {
	                nh = nh >> 1;
	                lh ++;
	            }

	            // Same halving count and clamp to 3..19 as calculateZoomLevel.
	            nLevel = 20 - Math.max(lw, lh);
	            if (nLevel < 3) {
	                nLevel = 3;
	            } else if (nLevel > 19) {
	                nLevel = 19;
	            }
	        }
	        return nLevel;
	}

    /**
     * 当surface 准备好时候调用
     */
    @Override
    public void onSurfaceReady() {
        // Reached from MapRenderer.onSurfaceCreated on the GL thread; skipped when there is no
        // controller or base map.
        if(null != mapController && null != mapController.getBaseMap()) {
            mapController.getBaseMap().onSurfaceReady();
        }
    }

    /**
     * 添加地图View生命周期回调函数
     */
    public void addLifecycleListener(MapLifecycleListener listener) {
        // Null is ignored; the set drops duplicates.
        if(null != listener) {
            lifecycleListeners.add(listener);
        }
    }

    /**
     * 移除地图View生命周期回调函数
     */
    public void removeLifecycleListener(MapLifecycleListener listener) {
        if(null != listener) {
            lifecycleListeners.remove(listener);
        }
    }

	public LongPressListener getLongPressListener() {
		// Delegates to the gesture controller built in the constructor.
		return gestureController.getLongPressListener();
	}

	public void setLongPressListener(
			LongPressListener mOnLongPressListener) {
		gestureController.setLongPressListener(mOnLongPressListener);
	}

    @Override
    public void requestRedraw() {
        // Requests one frame.
        this.requestRender();
    }

}
