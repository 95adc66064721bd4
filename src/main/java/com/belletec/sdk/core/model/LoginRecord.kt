/*
 * Holds a stored login's token and profile, read from JSON keys token and profile, and exposes
 * fields from them with defaults when either is null.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserProfile

data class LoginRecord(
    @SerializedName("token")
    var innerToken: InnerToken? = null,
    @SerializedName("profile")
    var profile: UserProfile? = null,
) {
    val sub: String get() = innerToken?.sub ?: ""

    val userId : String get() = profile?.userId ?: ""

    val isGuest: Boolean get() = profile?.guest ?: false

    /**
     * A missing token gives code -1, which fromCode returns as an unnamed category equal to
     * Unknown.
     */
    val loginCategory get() = LoginCategory.fromCode(innerToken?.loginCategory ?: -1)

}
