/*
 * Turns device sensor readings into a heading in degrees and posts it on the default EventBus as
 * an AngleHolder for each processed event. Sensor registration follows the listener list: the
 * first addListener registers, removing the last one unregisters, and pauseSensing/resumeSensing
 * stop and restart it. registerSensors prefers the rotation-vector sensor and falls back to the
 * accelerometer-and-magnetometer pair or the orientation sensor. The rotationSensor field records
 * which path won, and onSensorChanged reads it to choose how the heading is computed. Register and
 * unregister share one lock.
 */
package com.baidu.mapframework.common.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.overlay.AngleHolder;
import com.baidu.mapframework.common.util.ValueSmoother;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.SdkBootstrap;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrientationManager implements SensorEventListener { 
	
	/**
	 * Created lazily on the first getInstance, using SdkBootstrap's context.
	 */
	private static OrientationManager instance;
	
	public static OrientationManager getInstance() {
		if (instance == null) {
			Context context = SdkBootstrap.getContext();
			instance = new OrientationManager(context);
		}
		return instance;
	}
	
	
	public OrientationManager(Context context) {
		this.context = context;
		this.mapModeConfig = MapViewConfig.getInstance();
		this.smoother = new ValueSmoother();
		// onSensorChanged drops every event while this field is null; rotationSensor is
		// overwritten by registerSensors.
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		rotationRegistered = false;
	}
		
	private Context context;
	private MapViewConfig mapModeConfig;
	private List<Stateful> listeners = new ArrayList<Stateful>();
	/**
	 * -1 until the first computed heading; getAngle returns it.
	 */
	private int lastOrientation = -1;
	
	/**
	 * Latest accelerometer and magnetic readings, kept between events because getRotationMatrix
	 * needs both at once.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticValues = new float[3];
	private float[] orientationAngles = new float[3];
	private float rotationMatrix[] = new float[9];
	private ValueSmoother smoother;
	/**
	 * True until any non-orientation event arrives, then false for good, so later
	 * orientation-sensor events no longer use their own azimuth.
	 */
	private boolean azimuthOnly = true;
	
	/**
	 * True while any sensor set is registered, rotation vector or fallback, not only the rotation
	 * vector.
	 */
	private boolean rotationRegistered;
	/**
	 * Set by pauseSensing when sensors ran with no listeners (started with force), so the next
	 * resumeSensing starts them again.
	 */
	private boolean restartOnResume;
	private SensorManager sensorManager = null;
    private Sensor rotationSensor = null;
    private Object lock = new Object();
    
    /**
     * 新增一个状态改变监听器.
     * 如果状态监听器的数量由0变为1, 则会同时注册传感器.
     * 如果状态监听器已经存在, 则不会重复添加.
     * @param listener			要添加的状态监听器
     * @return					如果状态监听器成功添加或已经存在, 返回true.
     * 							如果状态监听器的数量为0且注册传感器失败, 返回false.
     */
    public boolean addListener(Stateful listener) {
    	// Sensors are registered only for the first listener; if that fails, the listener is not
    	// added. Later listeners leave the sensors untouched.
    	if (listeners.size() == 0) {
    		if (!registerSensors()) {
    			return false;
    		}
    	}
    	// A duplicate is not added again, and the call still returns true.
    	if (!listeners.contains(listener)) {
    		listeners.add(listener);
    	}
    	return true;
    }

    /**
     * 移除一个状态改变监听器. 
     * 如果状态监听器的数量由1变为0, 则会同时注销传感器.
     * @param listener			要移除的状态改变监听器
     */
    public void removeListener(Stateful listener) {
    	listeners.remove(listener);
    	// Also runs when the listener was not in the list; unregisterSensors acts only while
    	// rotationRegistered is true.
    	if (listeners.size() == 0) {
    		unregisterSensors();
    	}
    }

    /**
     * 恢复传感器的使用.
     * 当使用了pauseSensing()后, 需要调用本方法恢复使用.
     * @param force				是否需要强制启动传感器
     */
    public void resumeSensing(boolean force) {
    	// With force set, sensors start even with no listeners. pauseSensing stops them in that
    	// case as well, and the next resume starts them again.
    	if (listeners.size() > 0 || force || restartOnResume) {
    		// registerSensors returns at once when already registered, so repeated resumes never
    		// register twice.
    		registerSensors();
    	}
    	// Used once, then cleared.
    	restartOnResume = false;
    }
    
    /**
     * 暂停传感器的使用.
     * 传感器暂停使用后, 需要调用resumeSensing()恢复传感器.
     */
    public void pauseSensing() {
    	// Started with force and no listeners gives true; with listeners it is false, because the
    	// listener count alone brings sensors back on resume.
    	restartOnResume = listeners.size() == 0 && rotationRegistered;
    	if (listeners.size() > 0 || rotationRegistered) {
    		unregisterSensors();
    	}
    }
	
	private boolean registerSensors() {
		synchronized (lock) {
			if (!rotationRegistered) {
				SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				if (sensorManager == null) {
					return false;
				}
				
				boolean registerOK = false;
				Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
				// Rotation vector on API 9+; COMPASS follow mode uses SENSOR_DELAY_GAME, a faster
				// rate than the SENSOR_DELAY_NORMAL used otherwise.
				if (Build.VERSION.SDK_INT >=9 && rotationSensor != null) {
					try {
						if (mapModeConfig.getFollowMode() == MapViewConfig.FollowMode.COMPASS) {
							registerOK = sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
						} else {
							registerOK = sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
						}
					} catch (Exception e) {
					}
				} 
				
				
				// On failure the rotationSensor field is cleared so onSensorChanged takes the
				// fallback path, and the flag reports whether the fallback succeeded.
				if (!registerOK) {
					this.rotationSensor = null;
					rotationRegistered = registerFallbackSensors();
					return rotationRegistered;
				} else {
					this.rotationSensor = rotationSensor;
					rotationRegistered = registerOK;
					return rotationRegistered;
				}
			}
			return true;
		}
	}
	
	private boolean registerFallbackSensors() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		Sensor acceleroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (orientSensor != null || (acceleroSensor != null && magneticSensor != null)) {
			boolean orientRegisted = false;
			boolean acceleroRegisted = false;
			boolean magneRegisted = false;
			// The pair is tried first; if only one of the two registers, it is unregistered again
			// so a half pair never stays active.
			if (acceleroSensor != null && magneticSensor != null) {
				try {
					acceleroRegisted = sensorManager.registerListener(this, acceleroSensor, SensorManager.SENSOR_DELAY_NORMAL);
					magneRegisted = sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
					if (acceleroRegisted && magneRegisted) {
						orientRegisted = true;
					} else {
						if (acceleroRegisted) {
							sensorManager.unregisterListener(this, acceleroSensor);
						}
						if (magneRegisted) {
							sensorManager.unregisterListener(this, magneticSensor);
						}
					}
				} catch (Exception e) {
					orientRegisted = false;
				}
			}

			// The orientation sensor is tried only when the pair could not be registered.
			if (!orientRegisted) {
				try {
					orientRegisted = sensorManager.registerListener(this, orientSensor, SensorManager.SENSOR_DELAY_NORMAL);
				} catch (Exception e) {
				}
			}

			return (orientRegisted || (acceleroRegisted && magneRegisted));
		}
		return false;
	}
	
	private void unregisterSensors() {
		if (this != null) {
			synchronized (lock) {
				// One unregisterListener(this) call removes every sensor this object registered.
				if (rotationRegistered == true) {
					SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
					if (sensorManager == null) {
						return;
					}
					Sensor orientSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					Sensor acceleroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
					// The flag is cleared only when the device has at least one of these sensors.
					if (orientSensor != null || (acceleroSensor != null && magneticSensor != null) || rotationSensor != null) {
						rotationRegistered = false;
						try {
							sensorManager.unregisterListener(this);
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}
		}
	}

	/**
	 * Only on devices with a rotation-vector sensor: unregisters and registers again, so the rate
	 * is chosen anew from the current follow mode; returns false otherwise.
	 */
	public boolean refreshRegistration() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return false;
		}
		Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotationSensor != null) {
			unregisterSensors();
			return registerSensors();
		}
		return false;
	}
	
	public int getAngle(){
		return lastOrientation;
	}
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!(event.sensor.getType() == Sensor.TYPE_ORIENTATION 
				|| event.sensor.getType() == Sensor.TYPE_ACCELEROMETER 
				|| event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD 
				|| event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)) {
				return;
		}
		if (sensorManager == null) {
			return;
		}
		
		int type = event.sensor.getType();

		if (type != Sensor.TYPE_ORIENTATION) {
			azimuthOnly = false;
		}
		
		// When a rotation-vector sensor is registered on SDK 9+, events from every other sensor
		// type are dropped here.
		if (rotationSensor !=null && Build.VERSION.SDK_INT >=9){
			if (Sensor.TYPE_ROTATION_VECTOR == type){
				// Radians: [0] azimuth, [1] pitch, [2] roll.
				SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
				SensorManager.getOrientation(rotationMatrix, orientationAngles);
			} else {
				return;
			}
		} else {
			if (Sensor.TYPE_ACCELEROMETER == type || Sensor.TYPE_MAGNETIC_FIELD == type) {
				if (Sensor.TYPE_ACCELEROMETER == type) {
					// Cloned because the framework may reuse the event's values array.
					accelerometerValues = (float[]) event.values.clone();
				}
				if (Sensor.TYPE_MAGNETIC_FIELD == type) {
					magneticValues = (float[]) event.values.clone();
				}
				// When no rotation matrix can be built, the event is dropped without posting.
				boolean succeed = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
				if (succeed) {
					// using the accelerometer and magnetic field values
					SensorManager.getOrientation(rotationMatrix, orientationAngles);
				} else {
					return;
				}
			}
		}
		
		
		int screenOrientation;
		int absoluteOrientation;
		
		WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mgr.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 8) {
			// Display rotation 0..3 becomes 0, 90, 180 or 270 degrees.
			screenOrientation = display.getRotation() * 90;
		} else {
			screenOrientation = display.getOrientation() * 90;
		}

		// Smoothed azimuth, rounded by adding 0.5 and truncating, plus the screen rotation; this
		// path is not reduced modulo 360, so 300 with rotation 90 gives 390.
		if (Sensor.TYPE_ORIENTATION == type && azimuthOnly) {
			// azimuth from the orientation sensor
			absoluteOrientation = (int) (smoother.smooth(event.values[0])
					+ 0.5) + screenOrientation;
		} else {
			// derive from the rotation matrix
			if (screenOrientation == 0) {
				// Natural orientation subtracts roll from azimuth, while rotated screens subtract
				// pitch, converted to degrees.
				absoluteOrientation = (int) (Math.toDegrees(orientationAngles[0] - orientationAngles[2])) + screenOrientation;
			} else {
				absoluteOrientation = (int) (Math.toDegrees(orientationAngles[0] - orientationAngles[1])) + screenOrientation;
			}
			// Adding 720 keeps results down to -720 non-negative before % 360; e.g. azimuth -30°,
			// roll 0, rotation 0 gives -30, then 690 % 360 = 330.
			absoluteOrientation = (absoluteOrientation + 720) % 360;
		}

		// 当前朝向角度发生改变
		lastOrientation = absoluteOrientation;
		
		float angle = absoluteOrientation;

		LocationManager2.LocationInfo data = LocationManager2
				.getInstance().getLocation(null);
		// Above speed 10, the location's travel direction, rounded, replaces the sensor heading in
		// the posted event; lastOrientation keeps the sensor value.
		if (data != null && data.speed > 10) {
			angle = (int) (data.direction + 0.5);
		}
		
		// Posted for every processed event, even when the angle has not changed.
		EventBus.getDefault().post(new AngleHolder((int)angle));
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


}
