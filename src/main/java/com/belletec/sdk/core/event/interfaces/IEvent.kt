/*
 * Event contract: processData returns the event to serialize, or null to skip reporting.
 */
package com.belletec.sdk.core.event.interfaces

interface IEvent {
    fun processData(): IEvent?
    fun getJsonStr(): String
    fun getName(): String
}
