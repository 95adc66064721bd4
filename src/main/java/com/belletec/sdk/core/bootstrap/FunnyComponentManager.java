/*
 * Registry that creates the bridge class by reflection, looks up its initFunnyDB and reportEvent
 * methods, and invokes them on that instance. register fills map and objectMap, keyed by simple
 * class name, and keeps only the first entry in each. registerMethod then looks up CLASS_NAME, so
 * methods become callable only for a class whose simple name is FunnyBridgeService. All state
 * lives in static maps shared by every caller.
 */
package com.belletec.sdk.core.bootstrap;

import android.app.Activity;

import com.belletec.sdk.base.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FunnyComponentManager {

  public static final String CLASS_NAME = "FunnyBridgeService";
  public static final String INIT_FUNNY_DB_NAME = "initFunnyDB";
  public static final String REPORT_EVENT_NAME = "reportEvent";
  static final Map<String, Class<?>> map = new HashMap<>();
  static final Map<String, Object> objectMap = new HashMap<>();
  static final Map<String, Method> methodMap = new HashMap<>();

  public static void register(Class<?> cls) {
    try {
      String sn = cls.getSimpleName();
      // Needs an accessible no-argument constructor; any exception here is logged and nothing is
      // stored.
      Object instance = cls.newInstance();
      if (map.size() == 0) {
        FunnyComponentManager.map.put(sn, cls);
      }
      if (objectMap.size() == 0) {
        objectMap.put(sn, instance);
      }
      registerMethod();
    } catch (Exception ex) {
      Logger.INSTANCE.logError("register error" + ex.getMessage());
    }
  }

  //注册函数方法
  public static void registerMethod() {
    try {
      Class<?> cls = map.get(CLASS_NAME);
      // getDeclaredMethod matches only methods declared on the class itself, with exactly these
      // parameter types, such as HashMap and the primitive int and boolean.
      Method methodInit  = cls.getDeclaredMethod(INIT_FUNNY_DB_NAME, Activity.class, HashMap.class, int.class, boolean.class);
      Method methodReport = cls.getDeclaredMethod(REPORT_EVENT_NAME, String.class, String.class, int.class);
      methodMap.put(INIT_FUNNY_DB_NAME, methodInit);
      methodMap.put(REPORT_EVENT_NAME, methodReport);
    } catch (Exception ex) {
      Logger.INSTANCE.logError("getDeclaredMethod error" + ex.getMessage());
    }
  }

  public static void invokeInitFunnyDBMethod(Activity activity,
                                             HashMap<String, String> params,
                                             int reportChannel, boolean isInitSuccess) {
    Object obj = objectMap.get(CLASS_NAME);
    try {
      // If registration never stored the method, getMethod returns null and the call throws, which
      // is caught and logged.
      getMethod(INIT_FUNNY_DB_NAME).invoke(obj, activity, params, reportChannel, isInitSuccess);
    } catch (Exception e) {
      Logger.INSTANCE.logError("invokeInitFunnyDB error" + e.getMessage());
    }
  }

  public static void invokeReportEventMethod(String eventName, String eventParam, int reportChannel) {
    Object obj = objectMap.get(CLASS_NAME);
    try {
      getMethod(REPORT_EVENT_NAME).invoke(obj, eventName, eventParam, reportChannel);
    } catch (Exception e) {
      Logger.INSTANCE.logError("invokeReportEvent error" + e.getMessage());
    }
  }

  public static Method getMethod(String methodName) {
    return methodMap.get(methodName);
  }

  /**
   * Removes the CLASS_NAME entry whatever cls is. objectMap and methodMap keep their entries, so
   * the invoke methods still reach the earlier instance.
   */
  public static void unRegister(Class<?> cls) {
    //当前只注册了一个组件
    map.remove(CLASS_NAME);
  }

  /**
   * Clears every class entry, whatever m is.
   */
  public static void unRegisterMethod(Method m) {
    map.clear();
  }

}
