/*
 * A policy version and URL, both nullable; PrivacyPolicyManagerKotlin compares versions and saves
 * it as JSON.
 */
package com.support.utils

data class PrivacyPolicy(val policyVersion: Int? = null, val policyUrl: String? = null)
