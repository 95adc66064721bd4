/*
 * Keeps an ordered list of activities with the most recently pushed one at the end, so callers can
 * find the top activity, inspect the stack or close everything. Push moves an existing entry to
 * the top instead of duplicating it, and pop removes it by identity. The copy-on-write list lets
 * iteration run while other calls change it.
 */
package com.belletec.sdk.core.common

import android.app.Activity
import android.os.Process
import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.CopyOnWriteArrayList

object ActivityStack {
    private val activityStack = CopyOnWriteArrayList<Activity>()

    /**
     * 添加Activity到栈中
     */
    fun pushActivity(activity: Activity) {
        // Removing any earlier entry first keeps each activity listed once; pushing A, B, then A
        // again gives B -> A.
        activityStack.removeAll { it === activity }
        activityStack.add(activity)
        Logger.logDebug("ActivityStack - pushActivity: ${activity.localClassName}, stack size: ${activityStack.size}")
    }

    /**
     * 从栈中移除Activity
     */
    fun popActivity(activity: Activity) {
        val removed = activityStack.removeAll { it === activity }
        Logger.logDebug("ActivityStack - popActivity: ${activity.localClassName}, removed: $removed, stack size: ${activityStack.size}")
    }

    /**
     * 获取栈顶Activity
     */
    fun getTopActivity(): Activity? {
        return activityStack.lastOrNull()
    }

    /**
     * 获取当前栈中的Activity列表
     */
    fun getActivityStack(): List<Activity> {
        return activityStack.toList()
    }

    /**
     * 获取栈中Activity数量
     */
    fun getActivityStackSize(): Int {
        return activityStack.size
    }

    /**
     * 判断栈中是否还有Activity
     */
    fun hasActivitiesInStack(): Boolean {
        return activityStack.isNotEmpty()
    }

    /**
     * 清空栈
     */
    fun clearStack() {
        activityStack.clear()
        Logger.logDebug("ActivityStack - clearStack")
    }

    /**
     * 根据类名获取栈中对应的Activity数量
     */
    fun countActivityByClassName(className: String): Int {
        return activityStack.count { it.localClassName == className }
    }

    /**
     * 获取栈的简要信息（用于调试）
     */
    fun getStackInfo(): String {
        return activityStack.joinToString(" -> ") { it.localClassName }
    }

    /**
     * 退出应用并清空所有Activity
     */
    fun exitApp() {
        // 关闭所有Activity
        for (activity in activityStack) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activityStack.clear()

        // 结束当前进程
        Process.killProcess(Process.myPid())
    }
}
