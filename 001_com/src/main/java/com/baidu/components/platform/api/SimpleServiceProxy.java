/*
 * One host Service stands in for component services declared nowhere in the manifest. Each intent
 * names the real service by class and package extras. loadService creates at most one instance per
 * class name with that package's class loader, calls its onCreate and keeps it in a static list.
 * The matching service then receives the proxy's start, bind, unbind, rebind, task-removed, memory
 * and configuration callbacks. The proxy stops itself once a stop leaves the list empty.
 */
package com.baidu.components.platform.api;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.components.platform.manager.launch.ApkLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* 该Service将接受所有Bind和StopIntent， 并将这些请求和操作转发到具体的Service， 负责具体Service的生命周期维护<br>
*/
public class SimpleServiceProxy extends Service implements ServiceConstants {

  /**
   * This list is static, so it outlives a single proxy instance and is shared by all of them. It
   * holds component services in creation order.
   */
  private static List<Service> runningServices = new ArrayList<Service>();

  String[] emptyStrings = new String[0];

  private void loadService(Intent intent) {
    String comServiceName = intent
        .getStringExtra(ServiceConstants.KEY_SERVICE_CLASS);
    String comPackageName = intent
        .getStringExtra(ServiceConstants.KEY_SERVICE_PACKAGE);

    boolean serviceLoaded = false;
    // The name is matched exactly here, so a second start or bind for a loaded class reuses the
    // existing instance.
    for (Service service : runningServices) {
      if (service.getClass().getName().equals(comServiceName)) {
        serviceLoaded = true;
        break;
      }
    }

    if (!serviceLoaded) {
      ClassLoader cl = ApkLoader.getInstance().getClassLoaderByPackage(
          comPackageName);
      // Without a class loader for the package nothing is created, and the later findService
      // returns null.
      if (cl != null) {
        Class<?> serviceClazz;
        try {
          serviceClazz = cl.loadClass(comServiceName);

          Service service;
          try {
            // The class needs an accessible no-argument constructor. onCreate runs before the
            // instance joins the list.
            service = (Service) serviceClazz.newInstance();

            service.onCreate();
            runningServices.add(service);

          } catch (InstantiationException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }

        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void handleStopCommand(Intent intent) {

    // service stop flow
    String action = intent
        .getStringExtra(ServiceConstants.KEY_SERVICE_COMMAND);
    // Nothing happens unless the command extra equals CMD_STOP_SERVICE. The named service is
    // destroyed and dropped, and the proxy stops when none remain.
    if (ServiceConstants.CMD_STOP_SERVICE.equals(action)) {
      Service service = findService(intent);
      if (service != null) {
        service.onDestroy();
        runningServices.remove(service);
      }
      if (runningServices.isEmpty()) {
        stopSelf();
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // The service is loaded first so a first bind can create it. A service that cannot be found
    // binds to null.
    loadService(intent);

    Service service = findService(intent);
    if (service != null) {
      return service.onBind(intent);
    }

    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent skips loading and forwarding entirely.
    if (intent != null) {
      loadService(intent);

      // A stop runs before the lookup. The stopped service is gone by then, so its stop intent is
      // not forwarded to onStartCommand.
      handleStopCommand(intent);

      Service service = findService(intent);
      if (service != null) {

        // started only while bluetooth is on, without holding the main thread to wait for it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so such devices never
        // forward the command.
        if (adapter != null && adapter.isEnabled()) {
          return service.onStartCommand(intent, flags, startId);
        }
      }
    }
    // START_STICKY is also returned for a null intent, an unknown service or bluetooth off.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removing through the iterator avoids a ConcurrentModificationException. Null entries are
    // skipped and stay in the list.
    Iterator<Service> iterator = runningServices.iterator();
    while (iterator.hasNext()) {
      Service service = iterator.next();
      if (service != null) {
        service.onDestroy();
        iterator.remove();
      }
      if (runningServices.isEmpty()) {
        stopSelf();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    for(Service service : runningServices) {
      service.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    for(Service service : runningServices) {
      service.onLowMemory();
    }
  }

  @Override
  @SuppressLint("NewApi")
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    for(Service service : runningServices) {
      service.onTrimMemory(level);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // The component's own onUnbind result is returned when it is found, and the proxy's default
    // otherwise.
    Service service = findService(intent);
    if (service != null) {
      return service.onUnbind(intent);
    }
    return super.onUnbind(intent);
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    Service service = findService(intent);
    if (service != null) {
      service.onRebind(intent);
    }
  }

  @Override
  @SuppressLint("NewApi")
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Service service = findService(rootIntent);
    if (service != null) {
      service.onTaskRemoved(rootIntent);
    }
  }

  private Service findService(Intent intent) {
    // A missing or empty class extra finds nothing. Otherwise the first running service whose
    // class name matches, ignoring case, is returned.
    String serviceClassName = intent.getStringExtra(
        ServiceConstants.KEY_SERVICE_CLASS);
    if (!TextUtils.isEmpty(serviceClassName)) {
      for(Service service : runningServices) {
        if (service.getClass().getName().equalsIgnoreCase(serviceClassName)) {
          return service;
        }
      }
    }
    return null;
  }

}
