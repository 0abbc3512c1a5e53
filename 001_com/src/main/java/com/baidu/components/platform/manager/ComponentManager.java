/*
 * Central singleton that decides whether to launch a plugin component, and which one, then hands
 * it to ComponentLaunchController.downloadThenLaunch. Host pages enter through launchMapPage. Only
 * POI list or detail pages qualify, and the category comes from the caller or from the "placename"
 * argument. launchCategoryPage then starts the first launchable component in that category. A
 * component is launchable when cloud config and its own flag both enable it, and for web
 * components only when console-log support is reported. Web components also get their parameters
 * stored in PlatformMessageHandler's data cache before launch. The class also keeps the current
 * task and an init flag. launchOpenApi waits for ComponentInitializer before launching.
 */
package com.baidu.components.platform.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.components.platform.api.ComBasePage;
import com.baidu.components.platform.api.PageNavigator;
import com.baidu.components.platform.manager.component.ComponentConfig;
import com.baidu.components.platform.manager.component.ComponentInitController;
import com.baidu.components.platform.manager.component.ComponentInitializer;
import com.baidu.components.platform.manager.component.ComponentRegistry;
import com.baidu.components.platform.manager.launch.ApkLoader;
import com.baidu.components.platform.manager.launch.ComponentLaunchController;
import com.baidu.components.platform.manager.status.CloudComponentConfig;
import com.baidu.components.platform.manager.util.ComponentPreferences;
import com.baidu.components.platform.manager.util.Logger;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 潜在职责集合
 * 1. 发起下载，调度ComponentLaunchController
 * 2. 记录现在的Activity对象
 * 3. 实现一个中介者功能，调度其他组件
 * 
 */
public class ComponentManager implements ComponentConstants {
  /**
   * Built eagerly; the constructor fills the page maps so every lookup below finds them ready.
   */
  protected static ComponentManager instance = new ComponentManager();

  private BaseTask currentTask;
  private boolean initialized = false;
  private View.OnClickListener clickListener;
  /**
   * Maps a host page class name to its PageTypes alias; its keys also serve as the set of POI
   * pages for isPoiPage.
   */
  private Map<String, String> pageAliases;
  /**
   * Only "scope" is mapped, to SCENERY; every other POI type falls back to MAP in
   * getCategoryForPoiType.
   */
  private Map<String, PageCategory> categoryByPoiType;

  protected ComponentManager() {
    initPageMaps();
  }

  public static ComponentManager getInstance() {
    return instance;
  }

  private void initPageMaps() {
    pageAliases = new HashMap<String, String>();
    pageAliases.put(PoiListPage.class.getName(), PageTypes.LIST);
    pageAliases.put(PoiPlaceDetailPage.class.getName(), PageTypes.DETAIL);

    categoryByPoiType = new HashMap<String, PageCategory>();
    categoryByPoiType.put("scope", PageCategory.SCENERY);
  }

  public String getPageAlias(String mapPageClassName) {
    // Unknown names pass through unchanged: PoiListPage's class name gives "list", while any other
    // name returns itself.
    return pageAliases.containsKey(mapPageClassName) ? pageAliases
        .get(mapPageClassName) : mapPageClassName;
  }

  public boolean launchMapPage(PageCategory pageCategory,
      String pageClsName, String pageTagString, Bundle pageArgs) {
    boolean launched = false;
    // Non-POI pages return false before pageArgs is touched.
    if (!isPoiPage(pageClsName)) {
      return launched;
    }

    ComponentConfig.readSearchKey(pageArgs);
    String comPageClassName = getPageAlias(pageClsName);

    PageCategory exactCategory = pageCategory;
    // A null or default category is replaced by the one looked up from "placename": "scope" gives
    // SCENERY and the launch proceeds. If the looked-up category is also null or default, nothing
    // launches.
    if (isCategoryInvalid(pageCategory)) {
      exactCategory = getPoiCategory(pageArgs);
      if (isCategoryInvalid(exactCategory)) {
        return launched;
      }
    }
    // The method returns true only when some component in the category is launchable and a launch
    // was started.
    if (isCategoryAvailable(exactCategory)) {
      launchCategoryPage(exactCategory, comPageClassName, pageArgs);
      launched = true;
    }
    return launched;
  }

  private PageCategory getPoiCategory(Bundle pageArgs) {
    // pageArgs must be non-null here. A missing "placename" gives a null key, which the map does
    // not contain, so the result is MAP.
    String poiType = pageArgs.getString("placename");
    PageCategory exactCategory = getCategoryForPoiType(poiType);
    return exactCategory;
  }

  private boolean isCategoryInvalid(PageCategory pageCategory) {
    return pageCategory == null || !pageCategory.isNonDefault();
  }

  public PageCategory getCategoryForPoiType(String poiType) {
    return categoryByPoiType.containsKey(poiType) ? categoryByPoiType
        .get(poiType) : PageCategory.MAP;
  }

  public boolean isPoiPage(String mapPageClassName) {
    return pageAliases.containsKey(mapPageClassName);
  }

  public void setCurrentTask(BaseTask activity) {
    // Also hands the task to ApkLoader as its host activity; onInitDone is then called and
    // currently does nothing.
    currentTask = activity;
    ApkLoader.getInstance().setHostActivity(activity);
    onInitDone();
  }

  public BaseTask getCurrentTask() {
    return currentTask;
  }

  public Class<?> getCurrentTaskClass(){
	  // Requires a task to have been set; with a null currentTask, getClass throws
	  // NullPointerException.
	  return currentTask.getClass();
  }
  
  /**
   * 初始化状态管理
   */
  public void init(Context context) {
    // Runs only once. The flag is set before ComponentInitController.init, so a call made during
    // that init does not start it again.
    if (!initialized) {
      Logger.logWithTag("ComponentManager", "inited "
          + this);
      initialized = true;
      ComponentInitController.getInstance().init();
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isComponentIdLaunchable(String comId) {
    ComponentConfig comInfo = ComponentRegistry.getInstance()
        .findComponent(comId);
    // An id not found in the registry is never launchable.
    return comInfo == null ? false : isComponentLaunchable(comInfo);
  }

  public boolean isComponentLaunchable(ComponentConfig comInfo) {
    // The three checks are short-circuited in this order, so later ones run only when earlier ones
    // pass.
    return CloudComponentConfig.getInstance().isEnabled(comInfo)
        && isComponentEnabled(comInfo)
        && isComponentPermitted(comInfo);
  }

  public boolean isComponentPermitted(ComponentConfig comInfo) {
    // Native components are always permitted; web components only when the console cache reports
    // console-log support.
    return !comInfo.isWebView() ? true : ComponentPreferences
        .getConsoleCache().isSupportConsoleLog();
  }

  private boolean isComponentEnabled(ComponentConfig comInfo) {
    return comInfo.isEnable();
  }

  public boolean isCategoryAvailable(PageCategory category) {
    List<ComponentConfig> listComWithCategory = ComponentRegistry
        .getInstance().findByCategory(category);
    // An empty category list leaves available false.
    int size = listComWithCategory.size();
    boolean available = false;
    for (int i = 0; i < size; i++) {
      if (isComponentLaunchable(listComWithCategory.get(i))) {
        available = true;
        break;
      }
    }
    return available;
  }

  public void launchComponentWithData(String comId, String comData) {
    Bundle data = new Bundle();
    // 原组件数据
    data.putString(COM_DATA_KEY, comData);
    // If the component is not launchable, nothing happens and the caller gets no signal.
    launchComponentIfAvailable(comId, data);
  }

  public void launchComponentWithEntry(String comId, String comData,
      String entry) {
    Bundle data = new Bundle();
    // 原组件数据
    data.putString(COM_DATA_KEY, comData);

    data.putString(COM_ENTRY_PATH_KEY, entry);

    launchComponentIfAvailable(comId, data);
  }
  
  
  /**
   * 调用组件入口，并传递相关参数
   * @param comId 组件id
   */
  public void launchComponentWithParams(String comId, String comData,String param,
		  String entry) {
	  Bundle data = new Bundle();
	  // 原组件数据
	  data.putString(COM_DATA_KEY, comData);
	  data.putString(COM_ENTRY_PATH_KEY, entry);
	  
	  // The param JSON is flattened into the bundle after the two puts above, so a param key named
	  // like COM_DATA_KEY or COM_ENTRY_PATH_KEY replaces those values.
	  data.putAll(JsonUtils.toBundle(param));
	  ComponentConfig componentInfo = ComponentRegistry.getInstance().findComponent(comId);
      
		// For a web component with a non-empty param, the param with the POI uid added is saved
		// under the component's entry path. Then removeData is called for the same id and path
		// with comData.
		if (!TextUtils.isEmpty(param) && componentInfo != null && !componentInfo.isNative()) {
			PlatformMessageHandler.getInstance().saveData(comId,
					componentInfo.getEntryPath(entry), componentInfo.withPoiUid(param));
			PlatformMessageHandler.getInstance().removeData(comId,
					componentInfo.getEntryPath(entry),comData);
		}
		// These cache writes happen before the launchability check below, so they run even when no
		// launch follows.
		launchComponentIfAvailable(comId, data);
  }

  public void launchComponentIfAvailable(String comId, Bundle data) {
    if (isComponentIdLaunchable(comId)) {
      ComponentLaunchController.getInstance().downloadThenLaunch(comId,
          data);
    }
  }

  public void launchComponentInfo(ComponentConfig info, Bundle data) {
    launchComponentIfAvailable(info.getId(), data);
  }

  public void launchComponent(String comId) {
    // Launches with an empty data string.
    launchComponentWithData(comId, "");
  }

  public void launchCategoryPage(PageCategory category,
      String pageClassName, Bundle data) {
    List<ComponentConfig> comCategoryLists = ComponentRegistry.getInstance()
        .findByCategory(category);
    Logger.logMessage("发现" + comCategoryLists.size() + "个符合"
        + category.toString() + "的组件");
    int size = comCategoryLists.size();
    // Components are tried in registry order and only the first launchable one starts; the rest
    // are only logged.
    for (int i = 0; i < size; i++) {
      ComponentConfig comInfo = comCategoryLists.get(i);
      if (isComponentLaunchable(comInfo)) {
        // The whole bundle becomes the JSON param, the cached result under "JsonData" becomes
        // comData (null when absent), and pageClassName becomes the entry.
        String jsonParams = bundleToJson(data);
		String resultCache = data.getString("JsonData");
		launchComponentWithParams(comInfo.getId(), resultCache, jsonParams,
				pageClassName);
		break;
      } else {
        Logger.logMessage("符合要求的组件状态：" + comInfo.getName() + ":"
            + comInfo.isEnable());
      }
    }
  }

  public void launchCategory(PageCategory category, Bundle data) {
    System.out.println("launchComponentCategory data " + data);
    List<ComponentConfig> comCategoryLists = ComponentRegistry.getInstance()
        .findByCategory(category);
    Logger.logMessage("发现" + comCategoryLists.size() + "个符合"
        + category.toString() + "的组件");
    int size = comCategoryLists.size();
    for (int i = 0; i < size; i++) {
      ComponentConfig comInfo = comCategoryLists.get(i);
      if (isComponentLaunchable(comInfo)) {
        // A web page reads its params from the data cache (getPageParam), as launchCategoryPage
        // leaves them there.
        if (!comInfo.isNative()) {
          PlatformMessageHandler.getInstance().saveData(comInfo.getId(),
              comInfo.getEntryPath(PageTypes.DEFAULT), bundleToJson(data));
        }
        // Calls the launch controller directly because launchability was already checked above.
        ComponentLaunchController.getInstance().downloadThenLaunch(
            comInfo.getId(), data);
        break;
      } else {
        Logger.logMessage("符合要求的组件状态：" + comInfo.getName() + ":"
            + comInfo.isEnable());
      }
    }
  }

  public void launchCategoryWithData(PageCategory category,
      String comData) {
    Bundle data = new Bundle();
    // 原组件数据
    data.putString(COM_DATA_KEY, comData);
    // The bundle holds only COM_DATA_KEY, so launchCategoryPage reads a null "JsonData" and passes
    // null as comData, with "default" as the entry.
    launchCategoryPage(category, PageTypes.DEFAULT, data);
  }

  public void launchCategoryWithLog(PageCategory category) {
    Logger.logVerbose("launchComponentCategory "
        + category.getCategoryName() + ": " + System.currentTimeMillis());
    // Launches with an empty bundle, so the component gets no parameters.
    launchCategory(category, new Bundle());
  }

  /**
   * Does nothing.
   */
  public void applySwitcherConfig(JSONObject switcherJson) {
  }

  public boolean isPageAvailable(String pageClassName) {
    return ApkLoader.getInstance().isPageRegistered(pageClassName);
  }

  public Class<? extends ComBasePage> getPageClass(String pageClassName) {
    return ApkLoader.getInstance().getPageClass(pageClassName);
  }

  private String bundleToJson(Bundle data) {
    // Converts the bundle to a JSON string through JsonUtils; the result is used as component
    // params and cached data.
    return JsonUtils.toJson(data).toString();
  }

  public void setClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * 初始化完成时回调
   */
  private void onInitDone() {
  }

	/**
	 * @param openApiParam key: comName, param
	 */
	public void launchOpenApi(Map<String, String> openApiParam) {
		boolean loadFailed = false;
		PageCategory category;

		System.out.println("launchComponentUseOpenApi");

		System.out.println("openApiParam" + openApiParam);

		// With no parameters at all, the user is sent to the main map page.
		if (openApiParam == null) {
			PageNavigator.navigateMapPage(MapFramePage.class, null);
			return;
		}

		if (!openApiParam.containsKey(OpenApiKeys.COM_NAME_KEY)) {
			loadFailed = true;
		}
		
		category = PageCategory.fromName(openApiParam.get(OpenApiKeys.COM_NAME_KEY));
		
		if(category == PageCategory.MAP){
			loadFailed = true;
		}
		
		// Before init completes, launch is deferred to the listener. That path checks only
		// category availability and launches with an empty bundle, so param values are not passed.
		if (!ComponentInitializer.isInitialized()) {
			ComponentInitializer.setInitListener(new ComponentInitializer.InitListener() {

				@Override
				public void onInitComplete() {
					if (!isCategoryAvailable(category)) {
						System.out.println("isComponentCategoryAvailable = false");
						PageNavigator.navigateMapPage(MapFramePage.class, null);
					}else{
						System.out.println("launchComponentCategory "+String.valueOf(category));
						launchCategoryWithLog(category);
					}
				}
			});
			// Registered after the listener is set.
			ComponentInitController.getInstance().registerDefaultCallback();
		}else{
			if (!isCategoryAvailable(category)) {
				loadFailed = true;
			}
			System.out.println("loadFailed " + loadFailed);
			if (loadFailed) {
				PageNavigator.navigateMapPage(MapFramePage.class, null);
			}else {
			
			
			// Logs a fixed action name before the launch.
			ActionLogger.getInstance().send("OpenApi:mc_taxi");
			// 设置参数值
			Bundle bundle = new Bundle();
			String params = openApiParam.get(OpenApiKeys.PARAM_KEY);
			if (params != null) {
				try {
					JSONObject job = new JSONObject(params);
					Iterator<String> keys = job.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Each value is read as an int: {"a":"3","b":"x"} puts a=3 and b=-1, since
						// optInt parses numeric strings and falls back to -1.
						int value = job.optInt(key, -1);
						bundle.putInt(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			launchCategory(category, bundle);
		}
	}
	}

  private void addComButton(){
	  // Builds a "com" button on appContext that calls clickListener and adds it to the current
	  // task's content; a current task must be set.
	  Button btn = new Button(appContext);
	  btn.setText("com");
	  btn.setOnClickListener(clickListener);
	  ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
			  ViewGroup.LayoutParams.WRAP_CONTENT,
			  ViewGroup.LayoutParams.WRAP_CONTENT
			  );
	  getCurrentTask().addContentView(btn, lp);
  }
  
  interface LaunchCallback {
	  void onReady();
	  void onFailed();
  }
}
