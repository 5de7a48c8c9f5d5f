package com.cydevio.security.mobile.bean

/**
 *
 * @property pwdRule String?
 * @property pwdRuleDesc String?
 */
data class PwdRule(
    val pwdRule: String?,
    val pwdRuleDesc: String?
)
