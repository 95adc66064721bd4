/*
 * Starts the modules registered for one ModuleReflectInfo. It reads the manifest meta-data entries
 * for that key and treats each value as a class name. Each class is built through its no-argument
 * constructor, then init is called with the activity and the config GlobalManager holds for the
 * module's key. Log lines are prefixed by moduleTag when it is set.
 */
package com.belletec.sdk.core.common

import android.app.Activity
import com.belletec.sdk.core.interfaces.IFunnyModule
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ParcelManifestUtil

/**
 * Instantiates and initializes the modules whose class names are declared under the module's manifest meta-data key
 */
fun moduleInitReflection(activity: Activity, moduleReflectInfo: ModuleReflectInfo) {
    val currentClzName = if (moduleReflectInfo.moduleTag.isEmpty()) "moduleInitReflection" else "${moduleReflectInfo.moduleTag}.moduleInitReflection"
    val supportSdkPlatform = ParcelManifestUtil.findSupportMetaData4Key(activity, moduleReflectInfo.metaDataKey)
    // No declared entries means nothing to start, and only a log line is written.
    if (supportSdkPlatform.isEmpty()) {
        Logger.logInfo("$currentClzName=>init - ${moduleReflectInfo.moduleName} module isEmpty")
        return
    }
    // Each entry has its own try: a missing class, an absent constructor, a class that is not an
    // IFunnyModule or an init that throws is logged as an error, and the remaining entries still
    // start.
    val iterator: MutableIterator<Map.Entry<String, String>> = supportSdkPlatform.entries.iterator()
    while (iterator.hasNext()) {
        val (index, value) = iterator.next()
        try {
            Logger.logDebug("$currentClzName=>init - supportSdkPlatform4Value=>index: $index, Value: $value")
            // get current clz and init
            val currentClz = Class.forName(value)
            Logger.logDebug("$currentClzName=>init - currentClz: ${currentClz.name}")
            val sdkInit = currentClz.getDeclaredConstructor().newInstance() as IFunnyModule
            sdkInit.init(activity, GlobalManager.getModuleConfigModel(sdkInit.moduleKey()))
        } catch (e: Exception) {
            Logger.logError("$currentClzName=>init - ${'$'}${moduleReflectInfo.moduleName} module error. message:${e.message}")
        }
    }
}
