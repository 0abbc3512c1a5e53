/*
 * Loads component APKs and tracks, per package name, the WrappedFragmentActivity that hosts each
 * one, together with which ComBasePage classes belong to which package. loadAsync builds a
 * DexClassLoader and an AssetManager for the APK on a single background thread, then posts the
 * rest back through ToastHandler.postToMain. That posted step creates or reuses the wrapper,
 * stores it and calls the LaunchListener. Callers reach the shared state through the singleton
 * returned by getInstance. setHostActivity should run before any load, because the host is both
 * each wrapper's parent and the fallback class loader.
 */
package com.baidu.components.platform.manager.launch;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.baidumaps.BackgroundActivity;
import com.baidu.components.platform.api.ComBasePage;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.ToastHandler;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ApkLoader implements ComponentConstants {

	private FragmentActivity hostActivity;
	/**
	 * A single worker thread runs loads one at a time in submission order; the maps are written
	 * only inside the runnable each load posts back.
	 */
	private Executor loadExecutor = Executors.newSingleThreadExecutor();

	// key为package name
	protected Map<String,WrappedFragmentActivity> wrappedActivities = new HashMap<String, WrappedFragmentActivity>();
	/**
	 * Filled by registerPage; a page counts as loaded only when this gives a non-empty package and
	 * that package also has a live entry in wrappedActivities.
	 */
	protected Map<Class<? extends ComBasePage>, String> packageNames = new HashMap<Class<? extends ComBasePage>, String>();
	
	/**
	 * Keyed by Class.getName(), so the string lookups in isPageRegistered and getPageClass need
	 * the fully qualified name; registering the same class again replaces the entry.
	 */
	protected Map<String, Class<? extends ComBasePage>> pageClasses = 
			new HashMap<String, Class<? extends ComBasePage>>();
	
	protected ApkLoader() {
	}

	public void setHostActivity(FragmentActivity originActivity) {
		// The stored host becomes the parent of every WrappedFragmentActivity built later, and its
		// loader is returned by getClassLoaderForPage for unregistered pages.
		this.hostActivity = originActivity;
	}

	protected static ApkLoader instance = new ApkLoader();
	public static ApkLoader getInstance() {
		return instance;
	}

	public WrappedFragmentActivity getWrappedActivity(FragmentActivity activity,Class<? extends ComBasePage> clazz) {
		// Returns null both for a class never registered and for one whose package wrapper is
		// missing or finishing.
		if(!isPageLoaded(clazz)) {
			Logger.logWarning("no activiy for getApkFragmentActivity: " + clazz.getName());
			return null;
		}
		return wrappedActivities.get(packageNames.get(clazz));
	}

	/**
	 * 后台VC改用当前的宿主Activity
	 * */
	public void updateWrappedActivity(String packageName) {
		// If the package was never loaded, get returns null and the next line throws
		// NullPointerException; launchNative catches any exception here and reloads the package.
		WrappedFragmentActivity wrappedActivity = wrappedActivities.get(packageName);
		if (wrappedActivity.isBackGroundActivity()) {
			FragmentActivity parentActivity = ComponentManager.getInstance()
					.getCurrentTask();
			// Rebinds only when a current task exists and is not itself a BackgroundActivity;
			// otherwise the wrapper stays bound to its background activity.
			if (parentActivity != null
					&& !(parentActivity instanceof BackgroundActivity)) {
				wrappedActivity.setWrappedFragmentActivity(ComponentManager.getInstance()
						.getCurrentTask(), packageName);
			}
		}
	}

	public WrappedFragmentActivity getWrappedActivityByPackage(String packageName) {
		return wrappedActivities.get(packageName);
	}

	public boolean isPageLoaded(Class<? extends ComBasePage> clazz) {
		String packageName = packageNames.get(clazz);
		if(TextUtils.isEmpty(packageName)) {// 说明相应的page页面没被组件注册过
			return false;
		}
		return isActivityAlive(packageName);
	}
	
	public boolean isActivityAlive(String packageName) {
		if(!TextUtils.isEmpty(packageName)) {
			Activity wrappedActivity = wrappedActivities.get(packageName);
			// A finishing wrapper counts as dead, so isPackageLoaded fails and the next native
			// launch loads the package again.
			return wrappedActivity != null && !wrappedActivity.isFinishing();
		}
		return false;
	}

	/**
	 * A later call for the same class overwrites its package mapping; nothing checks whether the
	 * package name is already taken.
	 */
	public void registerPage(Class<? extends ComBasePage> clazz, String packageName) {
		pageClasses.put(clazz.getName(), clazz);
		// TODO check if packageName registered
		packageNames.put(clazz, packageName);
	}

	/**
	 * One load request: reads the APK path and package from the config once at construction and
	 * carries the start arguments through to the listener.
	 */
	private class LoadTask implements Runnable {
		private String apkPath;
		private String packageName;
		private LaunchListener listener;
		private ComponentConfig comInfo;
		private Bundle startArgs;

		public LoadTask(ComponentConfig comInfo,Bundle startArgs,LaunchListener listener) {
			this.comInfo = comInfo;
			this.apkPath = comInfo.getApkPath();
			this.packageName = comInfo.getPackageName();
			this.listener = listener;
			this.startArgs = startArgs;
		}

		@Override
		public void run() {
			// Both objects are built off the main thread on every run, even when the posted step
			// ends up keeping an existing wrapper and discarding them.
			final ClassLoader cl = createDexClassLoader(
					apkPath);
			final AssetManager am = createAssetManager(apkPath);
			ToastHandler.postToMain(new Runnable() {
				@Override
				public void run() {
					Activity preWrappedActivity = wrappedActivities.get(packageName);
					ClassLoader tempCL = cl;
					AssetManager tempAM = am;
					// Three cases. If there is no previous wrapper, the new loader and assets are
					// used. A live previous wrapper only triggers the listener, and no new wrapper
					// is built. A finishing one is rebuilt around its own class loader and assets,
					// so classes loaded before keep the same Class identity.
					if(preWrappedActivity != null) {
						if(!preWrappedActivity.isFinishing()) {
							if(listener != null) {
								listener.onLaunchReady(comInfo,startArgs);
							}
							return;
						}
						tempCL = preWrappedActivity.getClassLoader();
						tempAM = preWrappedActivity.getAssets();
					}
					
					WrappedFragmentActivity wrappedActivity = new WrappedFragmentActivity(
							hostActivity,
							tempAM, packageName, tempCL);
					// On failure the map is left unchanged and the listener is not called, so the
					// next launch of this package tries to load again.
					if(!wrappedActivity.initSuccess()) {
						Logger.logWarning("wrappedActivity init failed, packageName: " + packageName);
						ToastHandler.showShortToast("服务不可用...");
					} else {
						wrappedActivities.put(packageName, wrappedActivity);
						if(listener != null) {
							listener.onLaunchReady(comInfo,startArgs);
						}
					}
				}
			});
		}

	}

	public void loadAsync(ComponentConfig comInfo,Bundle startArgs,LaunchListener listener) {
		// Returns at once; the listener runs later from the runnable posted back by LoadTask.
		loadExecutor.execute(new LoadTask(comInfo,startArgs,listener));
	}
	
	public ClassLoader getClassLoaderByPackage(String packageName) {
		if(!isActivityAlive(packageName)) {
			return null;
		}
		return wrappedActivities.get(packageName).getClassLoader();
	}
	
	/**
	 * Unregistered pages fall back to the host's loader. Unlike getClassLoaderByPackage, this does
	 * not check liveness and expects a wrapper to be stored for the package.
	 */
	public ClassLoader getClassLoaderForPage(Class<? extends ComBasePage> pageClazz) {
		String packageName = packageNames.get(pageClazz);
		if(TextUtils.isEmpty(packageName)) {
			Logger.logWarning("packageName not found by getApkClassLoader, "+pageClazz);
			return hostActivity.getClassLoader();
		}
		return wrappedActivities.get(packageName).getClassLoader();
	}
	
	public String getPackageNameForPage(Class<? extends ComBasePage> pageClass) {
		String packageName = packageNames.get(pageClass);
		if(TextUtils.isEmpty(packageName)){
			Logger.logWarning("getPackageName failed: " + pageClass.getSimpleName());
			return null;
		}
		
		return packageName;
	}
	
	private ClassLoader createDexClassLoader(String apkPath) {
		// Context.getDir creates the private "dex" directory if needed; DexClassLoader writes the
		// optimized code there, and its parent loader gets first chance at each class.
		File dexOutputDir = appContext.getDir("dex", 0);
		String dexout =dexOutputDir.getAbsolutePath();
		DexClassLoader dexClassLoader = new DexClassLoader(apkPath,dexout,null,appContext.getClassLoader());
		return dexClassLoader;
		
	}

	private AssetManager createAssetManager(String dexPath) {
		try {
			// addAssetPath is reached by reflection because it is not public API; any reflective
			// failure is printed and the method returns null.
			AssetManager assetMag = AssetManager.class.newInstance();
			Method method = assetMag.getClass().getDeclaredMethod("addAssetPath",
					new Class[] { String.class });
			method.invoke(assetMag, new Object[] { dexPath });
			return assetMag;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		Log.i("test","getAssetManager failed");
		return null;
		
	}

	public boolean isPageRegistered(String pageClazzName) {
		return pageClasses.containsKey(pageClazzName);
	}

	/**
	 * Returns null, after logging, when the name was never registered.
	 */
	public Class<? extends ComBasePage> getPageClass(String pageClazzName) {
		Class<? extends ComBasePage> pageClazz = pageClasses.get(pageClazzName);
		if(pageClazz == null) {
			Logger.logWarning("not ComBasePage found, please call register com page first for : " + pageClazzName);
		}
		return pageClazz;
	}

	/**
	 * Called on the thread that runs the runnable LoadTask posts back, once the package's wrapper
	 * is stored or a live one already exists.
	 */
	public interface LaunchListener {
		public void onLaunchReady(ComponentConfig comInfo,Bundle startArgs);
	}
}
