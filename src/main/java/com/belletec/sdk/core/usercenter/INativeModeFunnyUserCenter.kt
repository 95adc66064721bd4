/*
 * Opens the user center in a given mode, optionally restricted to native presentation.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity

interface INativeModeFunnyUserCenter {
	/**
	 * 打开用户中心，nativeOnly 指定是否仅使用原生方式。
	 */
	fun openUserCenter(
		activity: Activity,
		openMode: UserCenterOpenMode,
		nativeOnly: Boolean
	)
}
