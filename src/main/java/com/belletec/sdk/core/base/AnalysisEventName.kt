/*
 * Event name strings passed to the analytics reporter, covering page shows, button clicks and the
 * charge order flow.
 */
package com.belletec.sdk.core.base

object AnalysisEventName {
    const val PAGE_SHOW = "page_show"

    const val BUTTON_CLICK = "button_click"

    const val BUTTON_CLICK_RES = "button_click_res"

    const val CHARGE_ORDER = "charge_order"

    const val CHARGE_START = "charge_start"

    const val CHARGE_COMPLETE = "charge_complete"
}
