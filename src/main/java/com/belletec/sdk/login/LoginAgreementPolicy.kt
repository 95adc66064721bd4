/*
 * Asks for agreement confirmation first for every login category except phone login and
 * account-password login.
 */
package com.belletec.sdk.login

import com.belletec.sdk.core.enums.AuthCategory

internal object LoginAgreementPolicy {

    fun shouldConfirmBeforeLoginOption(category: Int): Boolean {
        return category != AuthCategory.PHONE_LOGIN.key && category != AuthCategory.ACCOUNT_PASSWORD.key
    }
}
