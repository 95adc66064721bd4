/*
 * Holds the login verification response that Gson reads from snake_case JSON keys, and turns it
 * into the SDK's token, user profile and real-name status objects. Two private getters guard the
 * token and the nppa status against null. The derived methods read through those getters, so they
 * never pass a null string onward. getUserProfile calls getLoginCategory, which decodes the
 * guarded token through JWTUtil, so the profile's category always comes from the same token that
 * getOauth2Token returns.
 */
package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.utils.JWTUtil

data class VerifyLimitResult(
    @SerializedName("ret_code")
    var statusCode: Int,
    @SerializedName("ret_message")
    val retMessage: String? = "",
    @SerializedName("oauth_access_token")
    var oauthToken: String = "",
    /**
     * 有效时间
     */
    @SerializedName("expires_in")
    var expiresIn: Long = 0L,
    @SerializedName("private_info")
    var privateInfo: UserPrivateInfo? = null,
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("display_name")
    var displayName: String = "",
    @SerializedName("picture_url")
    var pictureUrl: String = "",
    @SerializedName("delete_flag")
    var deleteFlag: Boolean = false,
    var deadline: Long = 0L,
    var account: String = "",
    var mainland: Boolean = true,
    @SerializedName("correlated_name")
    var correlatedName: String = "",
    @SerializedName("status_message")
    var statusMessage: String = "",
    var guest: Boolean = false,
    @SerializedName("private_info_enable")
    var privateInfoEnable: Boolean = false,
    @SerializedName("unblocked_at")
    var unblockedAt: Long = 0L,
    @SerializedName("nppa_status")
    var nppaStatus: String = "1", // "1" 登录成功 "2" 防大沉迷认证中 "3" 防大沉迷认证失败
    var adult: Boolean = true,
    @SerializedName("remain_time")
    var remainTime: Long = 0L,
    @SerializedName("union_id")
    var unionId: String = "",
    @SerializedName("open_id")
    var openId: String = ""
) {
    // Gson may leave non-null fields as null, so guard them here
    private val safeOauthToken: String
        get() = oauthToken ?: ""

    /**
     * A null or empty status becomes "1". For example, "" becomes "1", which getRealNameCerType
     * maps to SUCCESS.
     */
    private val safeNppaStatus: String
        get() = (nppaStatus ?: "").ifEmpty { "1" }

    val oauth2Token: OAuth2Token
        get() = OAuth2Token(safeOauthToken, expiresIn)

    /**
     * JWTUtil receives "" rather than null when the token is missing.
     */
    fun getLoginCategory() = JWTUtil.getLoginCategory(safeOauthToken)

    // Each string field falls back to "" with ?: for the same null reason. The arguments are
    // positional, so their order must follow the UserProfile constructor.
    val userProfile: UserProfile
        get() = UserProfile(
            privateInfo,
            userId ?: "",
            displayName ?: "",
            pictureUrl ?: "",
            deleteFlag,
            deadline,
            account ?: "",
            mainland,
            correlatedName ?: "",
            statusMessage ?: "",
            guest,
            privateInfoEnable,
            unblockedAt,
            safeNppaStatus,
            adult,
            remainTime,
            unionId ?: "",
            openId ?: "",
            getLoginCategory(),
        )

    fun getRealNameCerType(): RealNameCerType {
        // "2" means the check is still pending. Any other value, such as "3", falls through to
        // FAILED.
        return when (safeNppaStatus) {
            "1" -> RealNameCerType.SUCCESS
            "2" -> RealNameCerType.WAITING
            else -> RealNameCerType.FAILED
        }
    }
}
