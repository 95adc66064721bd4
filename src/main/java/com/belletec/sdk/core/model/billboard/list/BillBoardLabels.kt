/*
 * Groups billboard announcements under labels; the whole labels list may be null.
 */
package com.belletec.sdk.core.model.billboard.list

data class BillBoardLabels(
    val labels :List<Labels>?
)
