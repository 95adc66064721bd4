/*
 * Holds the titles of the privacy, terms and child links.
 */
package com.belletec.sdk.core.privacy

data class PrivacyAgreementLinkTitles(
    val privacy: String,
    val terms: String,
    val child: String
)
