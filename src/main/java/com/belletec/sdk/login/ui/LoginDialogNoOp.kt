/*
 * A private function object that takes no arguments and does nothing.
 */
package com.belletec.sdk.login.ui

private object LoginDialogNoOp : () -> Unit {
    override fun invoke() = Unit
}
