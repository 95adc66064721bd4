/*
 * Sends the third-party login requests to the account server for WeChat, QQ, Google Play, Twitter,
 * Facebook and TapTap. Each method puts its provider credential under that provider's key, then
 * merges in the shared device and app parameters. The map is then posted to baseUrl with the
 * provider's path, and the outcome goes to the caller's HttpCallback.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.manager.HttpManager
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.network.HttpCallback
import java.util.HashMap

object LoginRequestManager {

    /**
     * Read once, when the object is first used, so later environment changes are not picked up.
     */
    val baseUrl = EnvConfig.getServerBaseUrl()

    val WECHAT_PATH = "v1/account/login_by_wechat"
    val QQ_PATH = "v1/account/login_by_qq"
    val TAPTAP_PATH = "v1/account/login_by_taptap"

    fun loginByWechat(activity: Activity, code: String, callback: HttpCallback) {
        val params = hashMapOf<String, Any>()
        params["code"] = code
        // Merged after the credential. Its keys differ from every credential key, so nothing is
        // overwritten.
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, WECHAT_PATH, params, null, callback)
    }

    fun loginByQQ(activity: Activity, accessToken: String, callback: HttpCallback) {
        val params = hashMapOf<String, Any>()
        params["access_token"] = accessToken
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, QQ_PATH, params, null, callback)
    }

    val GOOGLE_PLAY_PATH = "v1/account/login_by_google_play"

    fun loginByGoogle(
        activity: Activity,
        nickName: String,
        idToken: String,
        email: String,
        callback: HttpCallback
    ) {
        val params = hashMapOf<String, Any>()
        params["id_token"] = idToken
        params["email"] = email
        // The Google nickname is sent as correlated_name, as with Twitter.
        params["correlated_name"] = nickName
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, GOOGLE_PLAY_PATH, params, null, callback)
    }

    val TWITTER_PATH = "v1/account/login_by_twitter"

    fun loginByTwitter(activity: Activity, userId: String, nickName: String, callback: HttpCallback) {
        val params = hashMapOf<String, Any>()
        params["user_id"] = userId
        params["correlated_name"] = nickName
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, TWITTER_PATH, params, null, callback)
    }

    val FACEBOOK_PATH = "v1/account/login_by_facebook"

    fun loginByFacebook(activity: Activity, inputToken: String, callback: HttpCallback) {
        val params = hashMapOf<String, Any>()
        // Facebook sends correlated_name empty, because no nickname is passed in.
        params["correlated_name"] = ""
        params["input_token"] = inputToken
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, FACEBOOK_PATH, params, null, callback)
    }

    fun loginByTapTap(activity: Activity, accessToken: String, callback: HttpCallback) {
        val params = hashMapOf<String, Any>()
        params["access_token"] = accessToken
        params.putAll(baseRequestParams(activity))
        HttpManager.post(baseUrl, TAPTAP_PATH, params, null, callback)
    }

    /**
     * device_id comes from the Android id, not from GlobalManager's guest id. app_id is read at
     * request time, so setAppId must already have run for it to be filled.
     */
    private fun baseRequestParams(activity: Activity): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            put("device_id", DeviceUtil.getAndroidId((activity)))
            put("device_name", DeviceUtil.getDeviceName((activity)))
            put("app_id", GlobalManager.getAppId())
        }
    }

}
