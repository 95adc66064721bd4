/*
 * Singleton that routes SDK calls to one registered INativeCallback. Most methods forward with the
 * safe-call operator, so before register runs they do nothing and billboardIsRead yields false.
 * Local key-value storage is handled here instead: each call builds a SharePreference on the
 * activity. getGustId goes to DeviceUtil. These work even when no callback is registered. Several
 * methods write their arguments to the debug log.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import android.content.pm.PackageManager

import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreference
import com.belletec.sdk.core.interfaces.IFeedBack
import com.belletec.sdk.core.interfaces.INativeCallback
import com.belletec.sdk.core.interfaces.IUnityUserCenter
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener
import com.belletec.sdk.network.HttpCallback

import org.json.JSONException

object BaseEngineManager {
    private const val TAG = "BaseEngineManager=>"
    /**
     * Single slot: a later register call replaces the earlier implementation, and while it is null
     * every forwarding call below is skipped.
     */
    private var nativeCallback: INativeCallback? = null

    fun register(callback: INativeCallback) {
        nativeCallback = callback
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun initSDK(activity: Activity, appId: String, config: String) {
        Logger.logDebug("$TAG initSDK appId: $appId, config: $config")
        nativeCallback?.initSDK(activity, appId, config)
    }

    fun authLogin(activity: Activity, authPlatform: AuthPlatform, listener: IAuthLoginListener) {
        nativeCallback?.authLogin(activity, authPlatform, listener)
    }

    fun openUserCenter(activity: Activity, url: String) {
        nativeCallback?.openUserCenter(activity, url)
    }

    fun openUserCenter(activity: Activity, iUnityUserCenter: IUnityUserCenter) {
        nativeCallback?.openUserCenter(activity, iUnityUserCenter)
    }

    fun openBillBoard(activity: Activity, data: String) {
        nativeCallback?.openBillBoard(activity, data)
    }

    fun billboardIsRead(id: String): Boolean {
        // With no callback the elvis operator returns false, so an unregistered engine reports
        // every billboard id as unread.
        return nativeCallback?.billboardIsRead(id) ?: false
    }

    fun billboardMarkReadStatus(id: String, isRead: Boolean) {
        nativeCallback?.billboardMarkReadStatus(id, isRead)
    }

    fun fetchBillBoardData(httpCallback: HttpCallback) {
        nativeCallback?.fetchBillBoardData(httpCallback)
    }

    fun openFeedback(activity: Activity, playlerID: String) {
        nativeCallback?.openFeedback(activity, playlerID)
    }

    fun openFeedback(activity: Activity, playlerID: String, iFeedBack: IFeedBack) {
        nativeCallback?.openFeedback(activity, playlerID, iFeedBack)
    }

    fun saveData(activity: Activity, key: String, data: String) {
        Logger.logDebug("$TAG SaveLocalData - key: $key, data: $data")
        SharePreference(activity).saveData(key, data)
    }

    fun getLocalData(activity: Activity, key: String): String? {
        // Null is passed as the second argument; whatever getStrData returns, null included, is
        // logged and returned unchanged.
        val localData = SharePreference(activity).getStrData(key, null)
        Logger.logDebug("$TAG GetLocalData - key: $key, localData: $localData")
        return localData
    }

    fun deleteLocalData(activity: Activity, key: String) {
        Logger.logDebug("$TAG DeleteLocalData - key: $key")
        SharePreference(activity).removeKey(key)
    }

    fun showDatePicker(activity: Activity, date: String, listener: OnTimeSelectListener) {
        nativeCallback?.showDatePicker(activity, date, listener)
    }

    @Throws(JSONException::class)
    fun trackData(data: String, eventName: String) {
        nativeCallback?.trackData(data, eventName)
    }

    fun setLanguage(activity: Activity, language: String){
        nativeCallback?.setLanguage(activity, language)
    }

    /**
     * Bypasses nativeCallback; when and on which thread callBack runs is up to
     * DeviceUtil.getDeviceIdWithGPSPlayerId.
     */
    fun getGustId(activity: Activity, callBack: (gustId: String, PlayerId: String) -> Unit){
       DeviceUtil.getDeviceIdWithGPSPlayerId(activity, callBack)
    }

    fun logout() {
        nativeCallback?.logout()
    }
}
