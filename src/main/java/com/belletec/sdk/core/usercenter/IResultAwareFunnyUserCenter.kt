/*
 * Opens the user center in a given mode and returns whether it opened, reporting via a lifecycle.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity

interface IResultAwareFunnyUserCenter {
	/**
	 * 打开用户中心，并返回打开结果。
	 */
	fun openUserCenter(
		activity: Activity,
		openMode: UserCenterOpenMode,
		lifecycle: UserCenterLaunchLifecycle
	): Boolean
}
