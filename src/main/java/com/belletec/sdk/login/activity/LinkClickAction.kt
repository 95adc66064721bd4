/*
 * Binds one URL span to the activity, so invoking it hands that span's url to handleLinkClick.
 */
package com.belletec.sdk.login.activity

import android.text.style.URLSpan

class LinkClickAction(private val span: URLSpan, private val activity: FunnyLoginActivity): () -> Unit {
    override fun invoke() {
        this.activity.handleLinkClick(this.span.url)
    }
}
