/*
 * Opens the user center, optionally native only, reporting through a lifecycle and returning
 * whether it opened.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity

interface INativeModeResultAwareFunnyUserCenter {
	/**
	 * 打开用户中心，并返回打开结果。
	 */
	fun openUserCenter(
		activity: Activity,
		openMode: UserCenterOpenMode,
		nativeOnly: Boolean,
		lifecycle: UserCenterLaunchLifecycle
	): Boolean
}
