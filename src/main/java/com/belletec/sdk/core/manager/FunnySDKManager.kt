package com.belletec.sdk.core.manager

import android.app.Activity

import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.R
import com.belletec.sdk.core.interfaces.IFunnyModule
import com.belletec.sdk.core.interfaces.IPayInit

import java.lang.reflect.Method

import org.json.JSONObject

object FunnySDKManager {
    var iPayInit: IPayInit? = null
    private var isInitModule: Boolean = false
    var payInitMethod: Method?= null
    var payInstance: Any?= null

    fun init(activity: Activity) {
        //初始化module
        initModule(activity)
    }

    private fun initModule(activity: Activity) {
        // Startup runs at most once per process after the flag is set.
        if (isInitModule) return
        val moduleKey = activity.getString(R.string.funny_sdk_module_startup)
        val listModuleClasses = ParcelManifestUtil.findSupportMetaData4Key(activity, moduleKey)
        // Returns without setting the flag, so a later call reads the manifest again.
        if (listModuleClasses.isEmpty()) {
            return
        }
        // One try covers the whole loop. An exception from any class stops the remaining entries
        // from loading.
        try {
            for(entry in listModuleClasses.entries) {
                val moduleClassIndex = entry.key
                val moduleClass = entry.value
                Logger.logDebug("FunnySDKManager=> initModule supportSdkPlatform4Value=>index: $moduleClassIndex, Value: $moduleClass")
                val currentClz = Class.forName(moduleClass)
                Logger.logDebug("FunnySDKManager=> initModule currentClz: ${currentClz.name}")
                // A class that gets IFunnyModule through a superclass, such as BaseFunnyModule,
                // counts as well.
                val implementsFunnyModule = IFunnyModule::class.java.isAssignableFrom(currentClz)
                if (implementsFunnyModule) {
                    Logger.logDebug("FunnySDKManager=> initModule implementsFunnyModule")
                    // Each module class needs a public no-argument constructor.
                    val iFunnyModule = currentClz.getDeclaredConstructor().newInstance() as IFunnyModule
                    iFunnyModule.init(activity, HashMap())
                }

                // Set after every entry, including classes that do not implement IFunnyModule.
                isInitModule = true
            }
        } catch (e: Exception) {
            Logger.logDebug("FunnySDKManager=> initModule error. message=${e.message}")
        }
    }

    private fun initPayModule(activity: Activity) {
        try {
            val initModuleTaskClz = Class.forName("com.belletec.sdk.pay.core.InitModuleTask")
            val initModuleMethod = initModuleTaskClz.getDeclaredMethod(
                "initModule",
                Activity::class.java,
                Boolean::class.java
            )

            payInitMethod = initModuleTaskClz.getDeclaredMethod(
                "init",
                Activity::class.java,
                String::class.java
            )
            payInstance = initModuleTaskClz.getDeclaredConstructor().newInstance()

            //初始化
            initModuleMethod.invoke(payInstance, activity, true)

            //init
            payInitMethod?.invoke(payInstance, activity, JSONTool.toJson(JSONObject()))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logInfo("支付未进行初始化！")
        }
    }

    fun getActivity(): Activity? {
        return GlobalManager.getActivity()
    }

    enum class PackageEnv(val code: Int) {
        Release(1),
        Internal(2),
        Invitation(3)
    }

}
