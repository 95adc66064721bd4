/*
 * Loads the event-analyzer bridge class by name when the app manifest enables it, then forwards
 * database initialisation and event reports to that class through FunnyComponentManager.
 * registerComponent must run first, because it sets initialized and the other two methods return
 * silently until then. initFunnyDB passes the access key, secret and endpoint from EnvConfig, with
 * channel 1.
 */
package com.belletec.sdk.core.bootstrap;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.belletec.sdk.base.config.EnvConfig;
import com.belletec.sdk.base.utils.Logger;
import com.belletec.sdk.core.interfaces.IFunnyBootstrap;

import java.util.HashMap;

public class FunnyBootstrapImpl implements IFunnyBootstrap {
  boolean initialized = false;
  String funnyBridgeServiceName = "com.belletec.eventAnalyzer.FunnyBridgeService";
  @Override
  public void registerComponent(Activity activity) {
    if (!initialized) {
      register(activity);
      // Set even when the manifest flag is off or the class fails to load, so registration is
      // tried only once per instance. Later calls then reach FunnyComponentManager, which logs an
      // error when nothing was registered.
      initialized = true;
    }
  }

  @Override
  public void initFunnyDB(Activity activity, boolean isInitSuccess) {
    if (!initialized) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("accessKeyId", EnvConfig.INSTANCE.getDBAccessKeyId());
    params.put("accessKeySecret", EnvConfig.INSTANCE.getDBAccessSecret());
    params.put("endPoint", EnvConfig.INSTANCE.getDBEndPoint());
    FunnyComponentManager
        .invokeInitFunnyDBMethod(activity, params, 1,
            isInitSuccess);
  }

  @Override
  public void reportEvent(String eventName, String eventParam, int reportChannel) {
    if (!initialized) {
      return;
    }
    FunnyComponentManager.invokeReportEventMethod(eventName, eventParam, reportChannel);
  }

  //注册组件
  private void register(Activity activity) {
    // Registration only happens when the manifest meta-data flag com.belletec.eventAnalyzer.loader
    // is true.
    if (this.isComponentLoaded(activity, "db_model")) {
      // 注册 DB_MODEL
      Class<?> cls2;
      try {
        cls2 = Class.forName(funnyBridgeServiceName);
        FunnyComponentManager.register(cls2);
      } catch (Exception e) {
        // On a load failure, shows the exception's class name in a short toast as well as logging
        // it.
        Toast.makeText(activity, e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
        Logger.INSTANCE.logError("forName error:" + e.getClass().getSimpleName());
      }
    }
  }

  //判断组件是否加载，需要根据组件类型进行动态判断
  private boolean isComponentLoaded(Activity activity, String name) {
    // Only "db_model" is recognised; any other name returns false.
    if (name.equals("db_model")) {
      try {
        ApplicationInfo appInfo = activity
            .getApplication()
            .getPackageManager()
            .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = appInfo.metaData;
        // A missing meta-data bundle or a missing key both give false.
        return metaData != null && metaData.getBoolean("com.belletec.eventAnalyzer.loader");
      } catch (PackageManager.NameNotFoundException e) {
        Logger.INSTANCE.logError("getMetaData error:" + e.getClass().getSimpleName());
        return false;
      }
    }
    return false;
  }
}
