/*
 * Shows compliance dialogs and forwards countdown calls for Unity callers. ShowComplianceDialog
 * switches to the main thread and closes every tracked dialog. It then builds a ComplianceDialog
 * on UnityPlayer.currentActivity and records it in dialogMap under the caller's key. A key is
 * reported through postComplianceOkClicked when its button is pressed, or when its dialog is still
 * showing at the next close. The countdown methods only delegate to the
 * ComplianceCountdown.instance singleton.
 */
package com.belletec.sdk.compliance.unity

import android.app.Dialog
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.compliance.ComplianceCountdown
import com.belletec.sdk.compliance.ComplianceDialog
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FunnySdkComplianceWrapper4Unity {

    companion object {
        private const val TAG = "FunnySdkWrapper4Unity=>"
    }

    /**
     * Dialogs are stored by callback key, and entries stay after their dialog is dismissed until
     * closePresentDialog clears the whole map.
     */
    val dialogMap = HashMap<String, Dialog>()

    /**
     * 显示合规弹窗
     *
     * @param title 弹窗标题
     * @param content 弹窗内容
     * @param actionString 确定提示文字
     * @param key 确定按钮回调标识
     */
    fun ShowComplianceDialog(title: String, content: String, actionString: String, key: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Closing first means a dialog still on screen reports its own key as clicked before
            // the new one replaces it.
            closePresentDialog()

            val dialog = ComplianceDialog(
                UnityPlayer.currentActivity,
                title,
                content,
                actionString
            ) {
                FunnyUnityListenerManager.postComplianceOkClicked(key)
                dismiss()
            }
            dialog.show()
            // The dialog is recorded only after it is shown, so a later close can find it and
            // report its key.
            dialogMap[key] = dialog
        }
    }

    /**
     * 关闭弹窗
     */
    fun closePresentDialog() {
        try {
            if (dialogMap.count() > 0) {
                for (item in dialogMap) {
                    // Dialogs already dismissed through their button are skipped, so their key is
                    // not posted a second time.
                    if (item.value.isShowing) {
                        FunnyUnityListenerManager.postComplianceOkClicked(item.key)
                        item.value.dismiss()
                    }
                }
                dialogMap.clear()
            }
        } catch (ex: Exception) {
            Logger.logWarn("FunnySdkComplianceWrapper4Unity=>closePresentDialog error. ex:${ex.message}")
        }
    }

    /**
     * 设置倒计时
     *
     * @param seconds 提示时长
     */
    fun UpdateCountdown4Compliance(seconds: Int) {
        ComplianceCountdown.instance.updateCountdown(seconds)
    }

    /**
     * 重置模块弹窗提示
     */
    fun ResetWarning4Compliance() {
        ComplianceCountdown.instance.resetWarning()
    }

    /**
     * 获得当前的倒计时时长
     */
    fun GetCountdown4Compliance(): Int {
        return ComplianceCountdown.instance.getCountdown()
    }
}
