/*
 * Activity that, once created, hands itself and its launching Intent to
 * FunnyMediaPicker.launchFromProxy, and the results of the camera and document picker back to
 * FunnyMediaPicker.onActivityResult.
 */
package com.belletec.sdk.mediapicker

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * 代理 Activity：创建后将启动它的 Intent 交给 [FunnyMediaPicker] 继续处理。
 */
class FunnyMediaPickerProxyActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the activity is fully created when handed over.
        FunnyMediaPicker.launchFromProxy(this, intent)
    }

    @Deprecated("ComponentActivity.onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FunnyMediaPicker.onActivityResult(this, requestCode, resultCode, data)
    }
}
