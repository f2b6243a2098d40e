package com.support.utils

/**
 * policyVersion and policyUrl come from the JSON; message and spannableTextLength are filled in
 * afterwards by PrivacyPolicyManager.
 */
data class PrivacyPolicyModel(
    val policyVersion: Int? = null,
    val policyUrl: String? = null
) {
    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore these two fields.
     */
    var message: String? = null
    var spannableTextLength: Int? = null
}
