/*
 * Platform-side contract that BaseEngineManager forwards its calls to after register.
 * BaseEngineManager never calls saveData, getLocalData, deleteLocalData or getGustId on it. It
 * handles storage itself with SharePreference and gets the guest id through DeviceUtil, so those
 * members are not reached through that manager.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity
import android.content.pm.PackageManager

import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener
import com.belletec.sdk.network.HttpCallback

import org.json.JSONException

interface INativeCallback {
    /**
     * Declared for Java callers; BaseEngineManager.initSDK passes this exception on without
     * catching it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun initSDK(activity: Activity, appId: String, config: String)
    fun authLogin(activity: Activity, authPlatform: AuthPlatform, listener: IAuthLoginListener)
    fun openUserCenter(activity: Activity, url: String)
    fun openUserCenter(activity: Activity, iUnityUserCenter: IUnityUserCenter)
    fun openBillBoard(activity: Activity, data: String)
    fun billboardIsRead(id: String): Boolean
    fun billboardMarkReadStatus(id: String, isRead: Boolean)
    fun fetchBillBoardData(httpCallback: HttpCallback)
    fun openFeedback(activity: Activity, playerID: String)
    fun openFeedback(activity: Activity, playerID: String, iFeedBack: IFeedBack)
    fun saveData(activity: Activity, key: String, data: String)
    fun getLocalData(activity: Activity, key: String): String?
    fun deleteLocalData(activity: Activity, key: String)
    fun showDatePicker(activity: Activity, date: String, listener: OnTimeSelectListener)
    @Throws(JSONException::class)
    fun trackData(data: String, eventName: String)
    fun setLanguage(activity: Activity, language: String)
    /**
     * The callback receives two strings, the guest id first and the player id second.
     */
    fun getGustId(activity: Activity, callBack: (gustId: String, PlayerId: String) -> Unit)
    fun logout()
}
