/*
 * Sends login button analytics through reportEvent as JSON payloads, under the events button_click
 * and button_click_res. A click can be stashed in tmpParams, by saveReportButtonClick or by
 * reportButtonClick with saveRequestData. reportButtonClickResClear can then send the result
 * together with that click's page, button and post data. Every report catches its own exceptions
 * and only logs them, so callers never see a failure.
 */
package com.belletec.sdk.core.login

import com.belletec.sdk.core.base.BaseAnalysisReport
import com.belletec.sdk.core.utils.Logger
import org.json.JSONObject

object LoginAnalysisReportManager : BaseAnalysisReport() {
    /**
     * Holds only the last saved click; each save clears it first, so a second save before the
     * result replaces the first.
     */
    private val tmpParams = HashMap<String, String>()

    fun reportButtonClick(pageName: String?, buttonName: String, postData: String = "", saveRequestData: Boolean = false) {
        try {
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClick - input pageName:$pageName, buttonName:$buttonName, postData:$postData, saveRequestData:$saveRequestData")
            // postData goes only into the cache here; the button_click payload itself carries just
            // page and button.
            if (saveRequestData) {
                tmpParams.clear()
                tmpParams["curr_page"] = pageName ?: ""
                tmpParams["click_button"] = buttonName
                tmpParams["post_data"] = postData
            }

            val json = JSONObject()
            // With org.json, putting a null value removes the key, so a null pageName leaves
            // curr_page out rather than sending the empty string the cache would hold.
            json.put("curr_page", pageName)
            json.put("click_button", buttonName)

            val payload = json.toString()
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClick - event:button_click, payload:$payload")
            this.reportEvent("button_click", payload)
        } catch (e: Exception) {
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClick - error:${e.message}")
        }
    }

    fun reportButtonClickRes(pageName: String, buttonName: String, postData: String, resultCode: Int ,resultMessage: String) {
        try {
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickRes - input pageName:$pageName, buttonName:$buttonName, postData:$postData, resultCode:$resultCode, resultMessage:$resultMessage")
            val json = JSONObject()
            json.put("curr_page", pageName)
            json.put("click_button", buttonName)
            json.put("post_data", postData)
            json.put("result_code", resultCode)
            json.put("result_message", resultMessage)

            val payload = json.toString()
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickRes - event:button_click_res, payload:$payload")
            this.reportEvent("button_click_res", payload)
        } catch (e: Exception) {
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickRes - error:${e.message}")
        }
    }

    fun saveReportButtonClick(pageName: String?, buttonName: String, postData: String = "") {
        Logger.logInfo("LoginAnalysisReportManager=>saveReportButtonClick - input pageName:$pageName, buttonName:$buttonName, postData:$postData")
        tmpParams.clear()
        tmpParams["curr_page"] = pageName ?: ""
        tmpParams["click_button"] = buttonName
        tmpParams["post_data"] = postData
    }

    fun reportButtonClickResClear(resultCode: Int ,resultMessage: String) {
        try {
            // Reads the cache without clearing it, so with no save since the last report the same
            // click is sent again, and with no save at all every field is an empty string.
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickResClear - input resultCode:$resultCode, resultMessage:$resultMessage, cachedParams:$tmpParams")
            val json = JSONObject()
            json.put("curr_page", tmpParams["curr_page"] ?: "")
            json.put("click_button", tmpParams["click_button"] ?: "")
            json.put("post_data", tmpParams["post_data"] ?: "")
            json.put("result_code", resultCode)
            json.put("result_message", resultMessage)

            val payload = json.toString()
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickResClear - event:button_click_res, payload:$payload")
            this.reportEvent("button_click_res", payload)
        } catch (e: Exception) {
            Logger.logInfo("LoginAnalysisReportManager=>reportButtonClickResClear - error:${e.message}")
        }
    }
}
