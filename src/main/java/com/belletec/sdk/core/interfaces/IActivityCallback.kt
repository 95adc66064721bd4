/*
 * Lets a caller ask its implementer to finish, through one method.
 */
package com.belletec.sdk.core.interfaces

interface IActivityCallback {
    fun finish()
}
