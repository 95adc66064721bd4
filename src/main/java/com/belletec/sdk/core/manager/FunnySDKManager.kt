/*
 * Starts the SDK in two stages. First, init runs initModule, which reads class names from manifest
 * meta-data under a key taken from a string resource and loads each one by reflection. For each
 * class whose chain directly implements IFunnyModule, it creates an instance and calls its init
 * with an empty config map. Second, init starts the core managers one after another in a fixed
 * order. The isInitModule flag guards initModule, so a successful scan is not repeated, but the
 * core manager calls run on every init.
 */
package com.belletec.sdk.core.manager

import android.app.Activity

import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.R
import com.belletec.sdk.core.compliance.ComplianceCoreManager
import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.googleplaygames.GooglePlayGamesCoreManager
import com.belletec.sdk.core.interfaces.IFunnyModule
import com.belletec.sdk.core.interfaces.IPayInit
import com.belletec.sdk.core.manager.login.LoginCoreManager
import com.belletec.sdk.core.operations.OperationsCoreManager
import com.belletec.sdk.core.pay.PayCoreManager
import com.belletec.sdk.core.privacy.PrivacyCoreManager
import com.belletec.sdk.core.usercenter.UserCenterCoreManager

import java.lang.reflect.Method

import org.json.JSONObject

object FunnySDKManager {
    var iPayInit: IPayInit? = null
    /**
     * Becomes true after the first entry gets through its try block, whether or not that class is
     * a module. An empty list, or a run where every entry throws, leaves it false, so the next
     * init scans again.
     */
    private var isInitModule: Boolean = false
    var payInitMethod: Method?= null
    var payInstance: Any?= null

    fun init(activity: Activity) {
        //初始化module
        initModule(activity)
        // Each core manager creates the module tasks that the manifest names under its
        // com.belletec.sdk.<module>.module.init key, and those register their implementations.
        PrivacyCoreManager.init(activity)
        LoginCoreManager.init(activity)
        ComplianceCoreManager.init(activity)
        PayCoreManager.init(activity)
        OperationsCoreManager.init(activity)
        UserCenterCoreManager.init(activity)
        CustomerCoreManager.init(activity)
        GooglePlayGamesCoreManager.init(activity)
    }

    private fun initModule(activity: Activity) {
        if (isInitModule) return
        // The meta-data key comes from a string resource, so which entries are read depends on
        // that resource's value.
        val moduleKey = activity.getString(R.string.funny_sdk_module_startup)
        val listModuleClasses = ParcelManifestUtil.findSupportMetaData4Key(activity, moduleKey)
        if (listModuleClasses.isEmpty()) {
            return
        }
        // Each entry has its own try, so an exception from one class is logged as an error and the
        // entries after it still load.
        for(entry in listModuleClasses.entries) {
            try {
                val moduleClassIndex = entry.key
                val moduleClass = entry.value
                Logger.logDebug("FunnySDKManager=> initModule supportSdkPlatform4Value=>index: $moduleClassIndex, Value: $moduleClass")
                // An unknown class name throws ClassNotFoundException here; the catch below logs
                // it and the loop moves on to the next entry.
                val currentClz = Class.forName(moduleClass)
                Logger.logDebug("FunnySDKManager=> initModule currentClz: ${currentClz.name}")
                var implementsFunnyModule = false
                // The interfaces of the class and of its superclasses are checked, so a module
                // task that extends BaseFunnyModule counts.
                val interfaces = generateSequence<Class<*>>(currentClz) { it.superclass }.flatMap { it.interfaces.asSequence() }
                for (currentInterface in interfaces) {
                    // Interfaces are matched by fully qualified name. Only interfaces declared
                    // directly on a class in the chain count, not interfaces that themselves
                    // extend IFunnyModule.
                    if (currentInterface.name == IFunnyModule::class.java.name) {
                        implementsFunnyModule = true
                        break
                    }
                }
                if (implementsFunnyModule) {
                    Logger.logDebug("FunnySDKManager=> initModule implementsFunnyModule")
                    // Needs a no-argument constructor: getDeclaredConstructor throws
                    // NoSuchMethodException without one, and newInstance fails on one that is not
                    // accessible.
                    val iFunnyModule = currentClz.getDeclaredConstructor().newInstance() as IFunnyModule
                    iFunnyModule.init(activity, HashMap())
                }

                isInitModule = true
            } catch (e: Exception) {
                // Only the message is logged, without the stack trace, so a failing entry is
                // identified by the debug lines logged before it.
                Logger.logError("FunnySDKManager=> initModule error. message=${e.message}")
            }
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

    /**
     * Returns whatever GlobalManager holds, which may be null.
     */
    fun getActivity(): Activity? {
        return GlobalManager.getActivity()
    }

    /**
     * Each value carries an integer code, 1 to 3 in declaration order; no lookup from a code back
     * to a value is defined here.
     */
    enum class PackageEnv(val code: Int) {
        Release(1),
        Internal(2),
        Invitation(3)
    }

}
