/*
 * Chooses the CreationExtras for building a view model. A custom producer's result wins, and the
 * activity's defaults are used when there is no producer or it returns null.
 */
package com.belletec.sdk.login.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * CreationExtras 提供者
 *
 * 提供 ViewModel 创建所需的额外参数：
 * - 如果自定义提供者返回了值，使用自定义值
 * - 否则使用 Activity 的默认 CreationExtras
 */
 class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity): () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // Copied into a local so that the safe call works on one stable value.
        val extrasProducer = this.extrasProducer
        return (extrasProducer?.invoke() ?: this.activity.defaultViewModelCreationExtras)
    }
}
