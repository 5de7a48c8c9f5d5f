/*
 * One immutable value holds the whole session screen: refresh flag, empty-view switch, session
 * list and time text, defaulting to idle and empty.
 */
package com.cydevio.security.mobile.ui.sessionManager

import com.cydevio.security.mobile.bean.SessionManager
import com.cydevio.security.mobile.view.SmartSwipeStateFlag

data class SessionManagerStates(
    val refreshFlag: SmartSwipeStateFlag = SmartSwipeStateFlag.IDLE,
    val showEmptyView: Boolean = false,
    val sessionManagerList: List<SessionManager> = emptyList(),
    val sessionTime: String = ""
)
