package com.belletec.eventAnalyzer;

import android.app.Activity;

import java.util.HashMap;

/**
 * The analytics module as the SDK core finds it by name (FunnyBootstrapImpl, FunnyComponentManager):
 * it registers the core's channel on FunnyBridge and reports the core's events on it. The events
 * wait in FunnyBridge until the game starts it.
 */
public class FunnyBridgeService {

    public void initFunnyDB(Activity activity, HashMap<String, String> params, int reportChannel, boolean enableDebug) {
        FunnyBridge.debuggable(enableDebug);
        FunnyBridge.getInstance().initialize(activity, params, reportChannel);
    }

    public void reportEvent(String eventName, String eventParam, int reportChannel) {
        FunnyBridge.getInstance().reportEvent(eventName, eventParam, reportChannel);
    }
}
