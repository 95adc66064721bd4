/*
 * Relays user-center results to every registered IUserCenterNotify listener; each publish call
 * walks the shared list in registration order and calls onSuccess or onFailure on each.
 */
package com.belletec.sdk.core.manager

import com.belletec.sdk.core.interfaces.IUserCenterNotify

object UserCenterObserverManager {
    private val mIUserCenterList : MutableList<IUserCenterNotify> = mutableListOf()

    fun register(iUserCenterNotify: IUserCenterNotify){
        // Duplicates are not rejected, so a listener added twice is notified twice, and one
        // unRegister removes only one copy.
        mIUserCenterList.add(iUserCenterNotify)
    }

    fun unRegister(iUserCenterNotify: IUserCenterNotify){
        mIUserCenterList.remove(iUserCenterNotify)
    }

    fun publishOnSuccessData(id : String, message : String){
        val iterator = mIUserCenterList.iterator()
        while (iterator.hasNext()) {
            iterator.next().onSuccess(id, message)
        }
    }

    fun publicOnFailData(id : String,statusCode : Int, message: String){
        val iterator = mIUserCenterList.iterator()
        while (iterator.hasNext()) {
            iterator.next().onFailure(id, statusCode, message)
        }
    }
}
