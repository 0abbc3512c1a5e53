/*
 * Starts components by registry id. Components whose type is native load their APK through
 * ApkLoader, then get their ComMgr singleton by reflection and launch it. Every other type opens a
 * WebComContainer page through TaskManagers. After each launch, launchComponent asks
 * ComponentUpdateController to check for updates. downloadThenLaunch first unzips a component not
 * yet marked unzipped on a new thread, and posts launchComponent back to the main looper only if
 * the unzip succeeds.
 */
package com.baidu.components.platform.manager.launch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.components.platform.api.ComMgr;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentInitializer;
import com.baidu.components.platform.manager.component.ComponentLoadRunnable;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.update.ComponentUpdateController;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.manager.util.ToastHandler;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComponentLaunchController implements ComponentConstants{

	/**
	 * Handed to ApkLoader.loadAsync, so a finished asynchronous load continues straight into
	 * launchComMgr with the original config and arguments.
	 */
	protected ApkLoader.LaunchListener launchListener;
	
	private final String tag;
	
	protected ComponentLaunchController() {
		tag = "ComponentLaunchController";
		launchListener = new ApkLoader.LaunchListener() {
			
			@Override
			public void onLaunchReady(ComponentConfig comInfo, Bundle startArgs) {
				ComponentLaunchController.this.onLaunchReady();
				launchComMgr(comInfo, startArgs);
			}
		};
	}
	
	protected static ComponentLaunchController instance = new ComponentLaunchController();
	public static ComponentLaunchController getInstance() {
		return instance;
	}
	
	/**
	 * 根据组件类型启动native组件或web组件, 之后检查组件更新.
	 * native组件的加载是异步的
	 * 
	 * @param comId
	 * @param bundle
	 */
	public void launchComponent(String comId,Bundle bundle) {
		// An unknown id does nothing: no launch, no toast and no update check.
		ComponentConfig comInfo = ComponentRegistry.getInstance().findComponent(comId);
		if(comInfo != null) {
			// Matching ignores case; any other type, including a null one, goes to the web
			// container.
			if("native".equalsIgnoreCase(comInfo.getType())) {
				launchNative(comInfo, bundle);
			} else {
				launchWebComponent(comId, bundle);
			}
			// For native components this runs while the asynchronous load may still be pending.
			ComponentUpdateController.getInstance().checkAndUpdate(comInfo);
		}
	}
	
	public void downloadThenLaunch(final String comId,final Bundle bundle) {
		ComponentConfig comInfo = ComponentRegistry.getInstance().findComponent(comId);
		if(comInfo != null) {
			// Unzips only when the component is not yet marked unzipped. The launch is then posted
			// from the unzip thread to the main thread, and only on success.
			if(!comInfo.isComUnzipOk()){
				new Thread(new ComponentLoadRunnable(comInfo.getId(), comInfo.getOldZipPath(), comInfo.getCurrentMd5(), true, true, new ComponentLoadRunnable.LoadCallback(){

					@Override
					public void onUnzipped(String dest) {
					}

					@Override
					public void onUnzipFailed() {
						new Handler(Looper.getMainLooper()).post(new Runnable(){
							public void run(){
							}
						});
					
					}
					

					@Override
					public void onMd5Checked(String fileMd5, String jsonMd5) {
					}

					@Override
					public void onStatusChanged(ComponentInitializer.InitStatus status) {
						ToastHandler.postToMain(new Runnable() {
							@Override
							public void run() {
								comInfo.isNative();
							}
						});
						// The flag is recorded before the launch is posted. After a success, later
						// calls skip unzipping; after a failure, the next call unzips again.
						comInfo.setComUnzipOk(status == ComponentInitializer.InitStatus.success);
						if(status != ComponentInitializer.InitStatus.success){
							new Handler(Looper.getMainLooper()).post(new Runnable(){
								public void run(){
								}
							});
						
						}else{
							// 解压成功后启动组件
							new Handler(Looper.getMainLooper()).post(new Runnable(){
								public void run(){
									// Goes through launchComponent, so the registry lookup, the
									// type dispatch and the update check all run again.
									launchComponent(comId, bundle);
								}
							});
						}
						
					}

				})).start();
			}else{
				launchComponent(comId, bundle);
			}
		
		}
	}

	
	private void launchNative(ComponentConfig comInfo,Bundle startArgs) {
		// A missing or finishing wrapper means an asynchronous load; a live one is rebound to the
		// current task and launched synchronously.
		if(!isPackageLoaded(comInfo)) {
			startLoading(comInfo,startArgs);
		} else {
			try {
				ApkLoader.getInstance().updateWrappedActivity(comInfo.getPackageName());
			} catch (Exception e) {
				// 更新VC失败时重新加载
				startLoading(comInfo,startArgs);
			}
			launchComMgr(comInfo,startArgs);
		}
	}

	private void launchComMgr(ComponentConfig comInfo,Bundle startArgs) {
		String comMgrClassName = comInfo.getComMgrClassName();
		// An empty class name stops the launch before any class loading happens.
		if(TextUtils.isEmpty(comMgrClassName)) {
			ToastHandler.showShortToast("服务暂时不可用...");
			return;
		}
		String packageName = comInfo.getPackageName();
		try {
			// step1. 使用classloader加载Class
			Class<? extends ComMgr> comMgrClass = (Class<? extends ComMgr>) ApkLoader.getInstance().
					getClassLoaderByPackage(packageName).loadClass(comMgrClassName);
			// step2. 实例化Instance
			Method instanceMtd = comMgrClass.getDeclaredMethod("Instance");
			// The ComMgr class must declare a static no-argument method named Instance;
			// setAccessible lets a non-public one be called, and invoke(null) works because it is
			// static.
			instanceMtd.setAccessible(true);     
			ComMgr comMgr = (ComMgr)instanceMtd.invoke(null);
			// step3. setComPackageName
			comMgr.setComPackageName(packageName);
			// step4.  updateApiImpl
			comMgr.updateApiImpl();
			comMgr.launch(startArgs);
			return;
		} catch (ClassNotFoundException e) {
			Logger.logWarning("launchNativePageWithUIStack occur ClassNotFoundException: " + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Logger.logWarning("launchNativePageWithUIStack occur NoSuchMethodException: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Logger.logWarning("launchNativePageWithUIStack occur IllegalArgumentException: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Logger.logWarning("launchNativePageWithUIStack occur IllegalAccessException: " + e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Logger.logWarning("launchNativePageWithUIStack occur InvocationTargetException: " + e.getMessage());
			e.printStackTrace();
		}
		// Reached only when one of the reflective steps throws one of the caught exceptions; the
		// success path returns early above.
		ToastHandler.showShortToast("服务暂时不可用...");
		return;
	}

	public void launchPage(Class<? extends BasePage> comPageClazz, String pageTagString,Bundle startArgs) {
		// Binds the page class to the current task's class, then starts it in the current task,
		// using the tag as the page tag.
		TaskManagers.get().bindPageToTask(ComponentManager.getInstance().getCurrentTaskClass(),
				comPageClazz);
		TaskManagers.get().startPage(ComponentManager.getInstance().getCurrentTask(),
				comPageClazz.getName(), pageTagString, startArgs);
	}
	
	/**
	 * Loaded means ApkLoader holds a wrapper for the package that is not finishing.
	 */
	private boolean isPackageLoaded(ComponentConfig comInfo) {
		String packageName = comInfo.getPackageName();
		return ApkLoader.getInstance().isActivityAlive(packageName);
	}

	private void startLoading(ComponentConfig comInfo,Bundle startArgs) {
		// The component ends up launched by launchListener when ApkLoader finishes the load.
		prepareLaunch();
		ApkLoader.getInstance().loadAsync(comInfo,startArgs,launchListener);
	}
	
	private void prepareLaunch() {
		ToastHandler.postToMain(new Runnable() {
			public void run() {
			}
		});
	}
	
	private void onLaunchReady() {
		ToastHandler.postToMain(new Runnable() {
			public void run() {
			}
		});
	}
	
	/**
	 * 通过WebComContainer容器启动web组件
	 * @param comId
	 * @param bundle
	 */
	private void launchWebComponent(String comId, Bundle bundle) {
		Bundle comBundle = new Bundle();
		// Both keys are written into the caller's bundle, which is therefore changed by this call.
		bundle.putString("com_id", comId);
		// A launch by category names no page: it opens the component's default entry.
		if (!bundle.containsKey(COM_ENTRY_PATH_KEY)) {
			bundle.putString(COM_ENTRY_PATH_KEY, PageTypes.DEFAULT);
		}
		comBundle.putString("com_tag", "com");
		// Copied after com_tag is set, so any com_tag key in the caller's bundle replaces "com".
		comBundle.putAll(bundle);
		launchPage(WebComContainer.class, 
				bundle.getString("com_entry_path"), comBundle);
	}

	
	/**
	 * Opens the container with an empty page tag and only the URL and the "http" tag in its
	 * arguments.
	 */
	public void launchUrl(String comId, String url) {
		Bundle comBundle = new Bundle();
		comBundle.putString("com_url", url);
		comBundle.putString("com_tag", "http");
		launchPage(WebComContainer.class, "", comBundle);
	}
	
}
