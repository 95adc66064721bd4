/*
 * Clickable text span that runs a supplied callback when tapped, and draws its text blue with no
 * underline.
 */
package com.belletec.sdk.login.style

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class FunnyAgreementSpan(val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) { onClick.invoke() }
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.BLUE
        ds.isUnderlineText = false
    }
}
