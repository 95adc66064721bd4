/*
 * Sets the agreement view's bottom margin to the funny_dp24 dimension when there are no login
 * channels and to zero otherwise, changing the layout only when the value differs.
 */
package com.belletec.sdk.login.ui

import android.view.View
import android.view.ViewGroup
import com.belletec.sdk.resource.R

object LoginAgreementBottomSpacing {

    fun sync(agreementView: View, loginChannelEmpty: Boolean) {
        // Views whose layout params carry no margins are left untouched.
        val params = agreementView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val bottomMargin = if (loginChannelEmpty) {
            agreementView.resources.getDimensionPixelSize(R.dimen.funny_dp24)
        } else {
            0
        }
        // Returning early avoids reassigning layoutParams, which would request a new layout pass
        // for no change.
        if (params.bottomMargin == bottomMargin) {
            return
        }
        params.bottomMargin = bottomMargin
        agreementView.layoutParams = params
    }
}
