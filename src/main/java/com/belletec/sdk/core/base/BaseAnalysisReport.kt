/*
 * Builds analytics payloads as JSON strings and passes them with an event name to the track data
 * manager; subclasses inherit both helpers.
 */
package com.belletec.sdk.core.base

import com.belletec.sdk.core.event.TrackDataManager
import com.belletec.sdk.core.utils.Logger
import org.json.JSONObject

open class BaseAnalysisReport {
    
    fun reportPageShow(pageName: String) {
        try {
            val json = JSONObject().apply {
                put(AnalysisJsonKey.CURRENT_PAGE, pageName)
            }
            reportEvent(AnalysisEventName.PAGE_SHOW, json.toString())
        } catch (e: Exception) { // $COVERAGE-OFF$
            // A failure while building the JSON is only logged, so that page-show event is dropped
            // and the caller never sees an error.
            Logger.logInfo("BaseAnalysisReport=>reportPageShow - error:${e.message}")
        } // $COVERAGE-ON$
    }

    fun reportEvent(eventName: String, properties: String) {
        TrackDataManager.reportEventData(eventName, properties)
    }
}
