/*
 * Immutable state for the mine screen: user name and account, a face flag and a version-tip flag.
 */
package com.cydevio.security.mobile.ui.mine

data class MineStates(
    val userRealName: String = "",
    val userAccount: String = "",
    val hasFace: Boolean = false,
    val showVersionTip: Boolean = false
)
