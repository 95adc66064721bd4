package com.belletec.sdk.core.compliance.observer

import com.belletec.sdk.core.compliance.FunnyComplianceListener

/**
 * 实名认证SDK内部观察者
 *
 */
interface IComplianceObserver : FunnyComplianceListener
