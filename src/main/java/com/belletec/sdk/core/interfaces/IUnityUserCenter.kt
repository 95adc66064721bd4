/*
 * Contract handed to BaseEngineManager.openUserCenter: binding, switching, logout and
 * deregistration actions, several keyed by a callbackId string, plus getters for URL, web config
 * and token.
 */
package com.belletec.sdk.core.interfaces

interface IUnityUserCenter {
    fun BindProviderAccount(callbackId:String, type:String)
    fun UnBind(callbackId:String, id:String)
    fun GetWebConfig():String
    fun UpdateUserProfile(callbackId:String)
    fun GetUrl():String
    fun Logout()
    fun DeleteLoginRecord(id:String)
    fun SwitchAccount(callbackId:String, id:String)
    fun GetCurrentTokenValue():String
    fun AccountDidDeregister()
    fun SwitchOtherAccount()
}
