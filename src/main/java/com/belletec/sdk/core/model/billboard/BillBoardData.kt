/*
 * Holds billboard announcements, which may be null, plus popup begin and end values that read as
 * zero when absent.
 */
package com.belletec.sdk.core.model.billboard

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.model.Announcement

data class BillBoardData(

    var list: List<Announcement>?,

    @SerializedName("pop_up_begin_unix")
    var popupBeginUnix: Long = 0,

    @SerializedName("pop_up_end_unix")
    var popupEndUnix: Long = 0

)
