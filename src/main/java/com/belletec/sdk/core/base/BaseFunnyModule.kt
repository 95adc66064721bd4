/*
 * Base for SDK modules; unless a subclass overrides moduleKey, every module reports the DEFAULT
 * category.
 */
package com.belletec.sdk.core.base

import com.belletec.sdk.core.enums.ModuleCategory
import com.belletec.sdk.core.interfaces.IFunnyModule

/**
 * 模块顶级基类
 */
abstract class BaseFunnyModule : IFunnyModule {
    /**
     * 模块标识
     */
    override fun moduleKey(): ModuleCategory {
        return ModuleCategory.DEFAULT
    }
}
