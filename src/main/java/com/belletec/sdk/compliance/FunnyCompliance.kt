/*
 * Thin facade over the AntiAddictionService singleton. Callers should set the observer before
 * executeAntiAddiction, as ComplianceImpl does, so that check results have a receiver.
 */
package com.belletec.sdk.compliance

import android.content.Context
import com.belletec.sdk.compliance.interfaces.IComplianceListener
import com.belletec.sdk.core.model.login.RealNameCerResult

/**
 * 防沉迷入口类
 */
object FunnyCompliance {

    /**
     * 防沉迷服务实例（内部使用）
     */
    private val service: AntiAddictionService = AntiAddictionService.getInstance()

    /**
     * 开始防沉迷检查
     *
     * @param context Activity Context
     */
    fun executeAntiAddiction(context: Context) {
        service.startCheckAntiAddiction(context)
    }

    /**
     * 获取当前实名结果
     */
    fun getCurrentRealNameCer(): RealNameCerResult? {
        return service.getCerModel()
    }

    /**
     * 设置观察者
     *
     * @param observer 观察者实例
     */
    fun setObserver(observer: IComplianceListener) {
        service.setObserver(observer)
    }

    /**
     * 移除观察者
     */
    fun removeObserver() {
        service.removeObserver()
    }
}
