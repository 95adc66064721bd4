/*
 * Runs manual checks of OkhttpManager: one shared manager is set up lazily, and it sends GET
 * requests whose results are only logged. testGet sends its own request and then runs the two
 * gateway requests, so one call covers all three.
 */
package com.belletec.sdk.network

import android.util.Log
import java.util.HashMap

object TestOkhttpRequest {
    val mOkhttpManager = OkhttpManager()
    var isInt = false

    /**
     * The isInt flag makes repeat calls do nothing, so each test method can call init first in any
     * order.
     */
    fun init() {
        if (isInt) {
            return
        }
        mOkhttpManager.initOkHttp("", true)
        isInt = true
    }

    fun testGet() {
        init()

        val params = HashMap<String, Any>() // 可选Get请求参数
        mOkhttpManager.get(
            "http://baobab.kaiyanapp.com/",
            "api/v7/index/tab/discovery",
            params,
            object : HttpCallback {

                // This overrides the variant that takes headers as text. HttpCallback's HashMap
                // variant converts the headers to JSON and forwards them here, so both paths reach
                // this log.
                override fun onResponse(code: Int, response: String, headers: String) {
                    Log.e("TestOkhttpRequest", "testGet=>onResponse code:$code, response: $response")
                }

                override fun onFailure(code: Int, message: String) {
                    Log.e("TestOkhttpRequest", "testGet=>onFailure code:$code, message: $message")
                }
            }
        )

        testGetBillBoard()
        testGetBillBoardContent()
    }

    fun testGetBillBoard() {
        init()

        // The setting stays on the shared manager. When testGet runs this before
        // testGetBillBoardContent, the content request is sent with it still on.
        mOkhttpManager.setEnableIpConnect(true)
        val params1 = HashMap<String, Any>()
        params1["app_id"] = "YOUR_APP_ID"

        mOkhttpManager.get(
            "https://api-gateway.example/",
            "v1/app_announcement/layout",
            params1,
            object : HttpCallback {
                override fun onResponse(code: Int, response: String, headers: String) {
                    Log.e("TestOkhttpRequest", "testGetBillBoard=>onResponse code:$code, response: $response")
                }

                override fun onFailure(code: Int, message: String) {
                    Log.e("TestOkhttpRequest", "testGetBillBoard=>onFailure code:$code, message: $message")
                }
            }
        )
    }

    fun testGetBillBoardContent() {
        init()

        val params1 = HashMap<String, Any>()
        params1["app_id"] = "YOUR_APP_ID"
        // Unlike testGetBillBoard, this leaves setEnableIpConnect alone, so it uses whatever the
        // shared manager was last set to.
        mOkhttpManager.get(
            "https://api-gateway.example/",
            "v1/app_announcement/content",
            params1,
            object : HttpCallback {
                override fun onResponse(code: Int, response: String, headers: String) {
                    Log.e(
                        "TestOkhttpRequest",
                        "testGetBillBoardContent=>onResponse code:$code, response: $response"
                    )
                }

                override fun onFailure(code: Int, message: String) {
                    Log.e(
                        "TestOkhttpRequest",
                        "testGetBillBoardContent=>onFailure code:$code, message: $message"
                    )
                }
            }
        )
    }
}
