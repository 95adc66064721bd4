package com.belletec.sdk.main

/**
 * Fixed marker string that trackData returns to JavaScript after forwarding.
 */
const val TRACK_DATA_RET_STR = "trackData"
