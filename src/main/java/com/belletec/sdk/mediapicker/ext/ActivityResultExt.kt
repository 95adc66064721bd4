/*
 * Starts an activity-result contract from an activity at any point of its life: the launcher is
 * registered on the activity's result registry under a key of its own, launched at once, and
 * unregistered when its single result comes back.
 */
package com.belletec.sdk.mediapicker.ext

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import java.util.concurrent.atomic.AtomicInteger

private val nextKey = AtomicInteger()

fun <I, O> ComponentActivity.startContractForResult(
    contract: ActivityResultContract<I, O>,
    input: I,
    callback: (O) -> Unit
) {
    lateinit var launcher: ActivityResultLauncher<I>
    launcher = activityResultRegistry.register("funny_media_picker_${nextKey.incrementAndGet()}", contract) { result ->
        launcher.unregister()
        callback(result)
    }
    launcher.launch(input)
}
