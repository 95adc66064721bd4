/*
 * Singleton that takes all of its behaviour from BaseGlobalSettingImpl.
 */
package com.belletec.sdk.base.manager

import com.belletec.sdk.base.impl.BaseGlobalSettingImpl

object BaseGlobalManager : BaseGlobalSettingImpl()
