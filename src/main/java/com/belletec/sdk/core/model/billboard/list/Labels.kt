/*
 * Holds the announcements that belong to one billboard label entry.
 */
package com.belletec.sdk.core.model.billboard.list

import com.belletec.sdk.core.model.Announcement

data class Labels(
    val announcements :List<Announcement>
)
