/*
 * Contract for registering an activity, initializing FunnyDB given storage access, and reporting
 * events.
 */
package com.belletec.sdk.core.interfaces;

import android.app.Activity;

public interface IFunnyBootstrap
{
    void registerComponent(Activity context);

    void initFunnyDB(Activity activity, boolean hasStorageRw);

    void reportEvent(String event, String object, final int type);
}
