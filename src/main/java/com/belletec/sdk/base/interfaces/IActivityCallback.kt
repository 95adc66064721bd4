/*
 * Single-method callback through which code can ask its implementer to finish.
 */
package com.belletec.sdk.base.interfaces

interface IActivityCallback {
    fun finish()
}
