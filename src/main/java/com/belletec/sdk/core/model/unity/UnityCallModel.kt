/*
 * Carries a method name, its parameters and a callable id for Gson; parameterString serializes the
 * parameter map again through JSONTool on every read.
 */
package com.belletec.sdk.core.model.unity

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.utils.JSONTool

data class UnityCallModel(
    @SerializedName("method")
    val method: String = "",

    @SerializedName("parameters")
    val parametersMap: HashMap<String, Any> = HashMap(),

    @SerializedName("callableId")
    val callableId: String = ""
) {

    val parameterString: String
        get() {
            return JSONTool.toJson(parametersMap)
        }
}
