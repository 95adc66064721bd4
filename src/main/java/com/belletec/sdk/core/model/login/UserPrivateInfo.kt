/*
 * Plain holder for a user's private sex and birthday strings.
 */
package com.belletec.sdk.core.model.login

data class UserPrivateInfo(var sex: String = "", var birthday: String = "")
