/*
 * Wraps a non-nullable list of announcements that make up billboard content.
 */
package com.belletec.sdk.core.model.billboard.content

import com.belletec.sdk.core.model.Announcement

data class BillBoardContents(

    val list :List<Announcement>

)
