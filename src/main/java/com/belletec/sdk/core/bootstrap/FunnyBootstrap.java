/*
 * Static entry point that forwards to one FunnyBootstrapImpl built at class load:
 * registerComponent registers and then initialises with the caller's success flag, and reportEvent
 * always passes channel 1.
 */
package com.belletec.sdk.core.bootstrap;

import android.app.Activity;

import com.belletec.sdk.core.interfaces.IFunnyBootstrap;

public class FunnyBootstrap {
   private static final IFunnyBootstrap bootStrapImpl;

   public static void registerComponent(Activity activity, boolean isInitSuccess) {
      bootStrapImpl.registerComponent(activity);
      bootStrapImpl.initFunnyDB(activity, isInitSuccess);
   }

   public static void reportEvent(String eventName, String eventParam) {
      bootStrapImpl.reportEvent(eventName, eventParam, 1);
   }

   static {
      bootStrapImpl = new FunnyBootstrapImpl();
   }
}
