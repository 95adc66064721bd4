package com.belletec.sdk.base.share.interfaces

/**
 * Implementation stored per platform by ShareConfigManager.register, with init and share steps.
 */
interface IShare {
    fun init()
    fun share()
}
