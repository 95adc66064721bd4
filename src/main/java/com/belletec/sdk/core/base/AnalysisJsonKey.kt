/*
 * Property keys used inside the JSON payload of analytics events; the page-show report puts the
 * page name under CURRENT_PAGE.
 */
package com.belletec.sdk.core.base

object AnalysisJsonKey {
    const val CURRENT_PAGE = "curr_page"
    const val CLICK_BUTTON = "click_button"
    const val POST_DATA = "post_data"
    const val RETURN_CODE = "return_code"
    const val RETURN_MESSAGE = "return_message"
    /**
     * Some keys carry a leading '#', so payloads must use these constants rather than the bare
     * names.
     */
    const val ORDER_ID = "#order_id"
    const val ORDER_STATUS = "order_status"
    const val RESULT_CODE = "result_code"
    const val RESULT_MESSAGE = "result_message"
    const val PRODUCT_NAME = "product_name"
    const val METHOD = "#method"
    const val PRODUCT_ID = "#product_id"
    const val CURRENCY = "#currency"
    const val UNIT_PRICE = "#unit_price"
    const val AMOUNT = "#amount"
    const val QUANTITY = "#quantity"

}
