/*
 * Lists the session manager screen's actions, each with its payload; list fetches refresh by
 * default and logouts default to isListLogFragment true.
 */
package com.cydevio.security.mobile.ui.sessionManager

sealed class SessionManagerIntent {
    data class GetSessionList(val isRefresh: Boolean = true) :
        SessionManagerIntent()

    data class SessionLogout(val isListLogFragment: Boolean = true, val tatId: String) :
        SessionManagerIntent()

    data class RemoveLogOutSession(val tgtId: String) : SessionManagerIntent()
    object BeginRefresh : SessionManagerIntent()
    /**
     * sessionTime arrives as a Long, while SessionManagerStates keeps it as a String.
     */
    data class DurationIncrement(val sessionTime: Long) : SessionManagerIntent()
}
